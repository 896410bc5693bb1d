import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuitTest {
   @Test
   public void quitAsksFirstThenEndsTheGameLoop() throws Exception {
      Host.start();
      GameState game = Host.game();
      Host.press(Canvas.LEFT);
      Host.press(Canvas.LEFT);
      Host.press(Canvas.FIRE);
      assertEquals("quit?", 7, game.menu.menuId);
      Host.soft("NO");
      assertEquals(0, game.menu.menuId);
      assertFalse(game.exitRequested);
      Host.soft("EXIT");
      assertEquals(7, game.menu.menuId);
      Host.soft("YES");
      assertTrue(game.exitRequested);
   }
}
