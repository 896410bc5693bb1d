import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class PauseResumeTest {
   @Test
   public void aPauseByTheHostOpensTheInGameMenuAndResumeKeepsTheSameCanvas() throws Exception {
      Host.start();
      Host.quickGame();
      GameState game = Host.game();
      Host.midlet.pauseApp();
      assertTrue(Host.midlet.shouldResume);
      Host.frames(5);
      Host.midlet.startApp();
      assertFalse(Host.midlet.shouldResume);
      assertSame(Host.canvas, Display.getDisplay(Host.midlet).getCurrent());
      Host.frames(5);
      assertTrue(game.menu.open);
      assertEquals("in-game menu", 18, game.menu.menuId);
      Host.press(javax.microedition.lcdui.Canvas.FIRE);
      assertFalse(game.menu.open);
      assertEquals(1, game.phase);
   }
}
