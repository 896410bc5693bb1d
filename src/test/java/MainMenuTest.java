/*
 * Checks the main menu carousel: it opens on selection 1, LEFT and RIGHT move by one, and it wraps
 * between 0 and 4 in both directions.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
   @Test
   public void carouselMovesBothWaysAndWraps() throws Exception {
      Host.start();
      Menu menu = Host.game().menu;
      assertEquals("opens on CAREER", 1, menu.selection);
      Host.press(Canvas.RIGHT);
      assertEquals(2, menu.selection);
      Host.press(Canvas.LEFT);
      Host.press(Canvas.LEFT);
      assertEquals(0, menu.selection);
      Host.press(Canvas.LEFT);
      assertEquals("wraps to QUIT", 4, menu.selection);
      Host.press(Canvas.RIGHT);
      assertEquals(0, menu.selection);
   }
}
