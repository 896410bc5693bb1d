/*
 * Walks the help screens from the main menu by key presses. Two RIGHT moves and FIRE open help,
 * and from there the test opens the how-to-play topics, a topic's pages, the controls page and the
 * credits. Each time it checks the menu id and that FIRE or BACK leads back up.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpPagesTest {
   @Test
   public void helpTopicsControlsAndCreditsPagesOpenAndLeadBack() throws Exception {
      Host.start();
      Menu menu = Host.game().menu;
      Host.press(Canvas.RIGHT);
      Host.press(Canvas.RIGHT);
      Host.press(Canvas.FIRE);
      assertEquals("help menu", 8, menu.menuId);
      Host.press(Canvas.FIRE);
      assertEquals("how to play topics", 9, menu.menuId);
      Host.press(Canvas.FIRE);
      assertEquals("first topic: five pages", 10, menu.menuId);
      // Each FIRE turns one page, so the selection climbs from 1 to 4; FIRE on the last page
      // returns to the topics.
      for (int page = 1; page < 5; page++) {
         Host.press(Canvas.FIRE);
         assertEquals(page, menu.selection);
      }
      Host.press(Canvas.FIRE);
      assertEquals("back to the topics", 9, menu.menuId);
      Host.soft("BACK");
      assertEquals(8, menu.menuId);
      Host.press(Canvas.RIGHT);
      Host.press(Canvas.FIRE);
      assertEquals("controls page", 16, menu.menuId);
      Host.press(Canvas.FIRE);
      Host.press(Canvas.RIGHT);
      Host.press(Canvas.FIRE);
      assertEquals("credits", 17, menu.menuId);
      Host.press(Canvas.FIRE);
      Host.press(Canvas.FIRE);
      Host.press(Canvas.FIRE);
      assertEquals(8, menu.menuId);
      Host.press(Canvas.RIGHT);
      Host.press(Canvas.FIRE);
      assertEquals("BACK to the main menu", 0, menu.menuId);
   }
}
