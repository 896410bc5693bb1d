/*
 * Opens the in-game menu with the MENU soft key during a quick game and tries each entry. FIRE on
 * the first resumes play at the action menu, and the next two open options and help; LEFT then
 * FIRE in each leads back. The last entry asks whether to leave, and YES returns to the main menu
 * with no game in progress.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InGameMenuTest {
   @Test
   public void theInGameMenuResumesOpensOptionsAndHelpAndLeavesToTheMainMenu() throws Exception {
      Host.start();
      Host.quickGame();
      GameState game = Host.game();
      Host.soft("MENU");
      assertTrue(game.menu.open);
      assertEquals("in-game menu", 18, game.menu.menuId);
      Host.press(Canvas.FIRE);
      assertFalse("resumed", game.menu.open);
      assertEquals("back at the action menu", 1, game.phase);
      Host.soft("MENU");
      Host.press(Canvas.RIGHT);
      Host.press(Canvas.FIRE);
      assertEquals("options", 4, game.menu.menuId);
      Host.press(Canvas.LEFT);
      Host.press(Canvas.FIRE);
      assertEquals("BACK to the in-game menu", 18, game.menu.menuId);
      Host.press(Canvas.RIGHT);
      Host.press(Canvas.FIRE);
      assertEquals("help", 8, game.menu.menuId);
      Host.press(Canvas.LEFT);
      Host.press(Canvas.FIRE);
      assertEquals(18, game.menu.menuId);
      Host.press(Canvas.RIGHT);
      Host.press(Canvas.FIRE);
      assertEquals("leave the table?", 7, game.menu.menuId);
      Host.soft("YES");
      assertEquals("main menu", 0, game.menu.menuId);
      assertFalse(game.menu.gameInProgress);
   }
}
