import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class PauseResumeTest {
   @Test
   public void aPauseByTheHostThenAResumeOpensTheInGameMenu() throws Exception {
      Host.start();
      Host.quickGame();
      GameState game = Host.game();
      // A pause sent by the host must set shouldResume.
      Host.midlet.pauseApp();
      assertTrue(Host.midlet.shouldResume);
      Host.frames(5);
      // startApp runs on the host's event thread, so the flag is read before the events it queues:
      // the host then shows the canvas and sends it a late hideNotify, which pauses it again.
      final boolean[] resumed = new boolean[1];
      // callSerially puts startApp on the host's event thread, where the host itself calls it.
      Display.getDisplay(Host.midlet).callSerially(new Runnable() {
         public void run() {
            Host.midlet.startApp();
            resumed[0] = !Host.midlet.shouldResume;
         }
      });
      Host.frames(5);
      // startApp must have cleared the flag and opened the in-game menu.
      assertTrue(resumed[0]);
      assertTrue(game.menu.open);
      assertEquals("in-game menu", 18, game.menu.menuId);
   }
}
