import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CareerLostTest {
   @Test
   public void aBustedPlayerLosesTheLevelAndReturnsToTheCareerMenu() throws Exception {
      Host.start();
      Host.press(Canvas.FIRE);
      GameState game = Host.game();
      Host.shortStack(false);
      assertTrue(Host.untilMenu(3));
      assertEquals("lost page", 4, game.menu.selection);
      assertEquals(0, game.progress.stage);
      Host.press(Canvas.FIRE);
      assertEquals("main menu on CAREER", 0, game.menu.menuId);
      assertEquals(1, game.menu.selection);
   }
}
