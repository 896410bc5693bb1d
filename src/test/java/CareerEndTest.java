/*
 * Starts a career with the level and the stored stage both at 4, and lets the player win with
 * shortStack(true). The won page must appear with the run ended and a streak of 1, and FIRE must
 * then open menu 19.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CareerEndTest {
   @Test
   public void winningTheLastLevelWinsTheCareer() throws Exception {
      Host.start();
      Host.press(Canvas.FIRE);
      GameState game = Host.game();
      Host.shortStack(true);
      game.career.level = 4;
      game.progress.stage = 4;
      assertTrue(Host.untilMenu(3));
      assertEquals("won page", 5, game.menu.selection);
      assertFalse("run over", game.progress.inRun);
      assertEquals(1, game.progress.streak);
      Host.press(Canvas.FIRE);
      assertEquals("career won", 19, game.menu.menuId);
   }
}
