/*
 * Plays free play with only the player cut to 300 chips until menu 3 opens, then checks that the
 * player is out and sees the lost page.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FreePlayLossTest {
   @Test
   public void aBustedPlayerLosesTheGame() throws Exception {
      Host.start();
      Host.press(Canvas.LEFT);
      GameState game = Host.game();
      Host.shortStack(false);
      assertTrue(Host.untilMenu(3));
      assertFalse(game.battlefield.seats[3].seated);
      assertEquals("lost page", 4, game.menu.selection);
   }
}
