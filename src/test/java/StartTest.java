/*
 * Checks start-up: the splash was drawn and its image freed, image 33 is loaded, and the main menu
 * is open at stage 27.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
   @Test
   public void startShowsSplashLoadsAndOpensTheMainMenu() throws Exception {
      Host.start();
      GameState game = Host.game();
      assertTrue("splash drawn", GameCanvas.splashShown);
      assertNull("splash freed", game.images[27]);
      assertNotNull("last image loaded", game.images[33]);
      assertTrue(game.menu.open);
      assertEquals(0, game.menu.menuId);
      assertEquals("BOOT DONE", 27, game.stage);
   }
}
