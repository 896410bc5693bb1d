/*
 * Starts a career at level 2 and lets the player lose with shortStack(false). The lost page must
 * appear with the stored stage back at 0 and the run ended, and FIRE must then return to the main
 * menu with item 1 selected.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CareerLostTest {
   @Test
   public void aBustedPlayerLosesTheRunAndReturnsToTheCareerMenu() throws Exception {
      Host.start();
      Host.press(Canvas.FIRE);
      GameState game = Host.game();
      Host.shortStack(false);
      game.career.level = 2;
      game.progress.stage = 2;
      assertTrue(game.progress.inRun);
      assertTrue(Host.untilMenu(3));
      assertEquals("lost page", 4, game.menu.selection);
      assertEquals("the run starts again at stage 0", 0, game.progress.stage);
      assertFalse(game.progress.inRun);
      Host.press(Canvas.FIRE);
      assertEquals("main menu on CAREER", 0, game.menu.menuId);
      assertEquals(1, game.menu.selection);
   }
}
