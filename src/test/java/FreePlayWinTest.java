/*
 * Plays free play with every opponent cut to 300 chips until menu 3 opens, then checks that only
 * the player is seated and sees the won page.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FreePlayWinTest {
   @Test
   public void shortStackedOpponentsAreKnockedOutAndThePlayerWins() throws Exception {
      Host.start();
      Host.press(Canvas.LEFT);
      GameState game = Host.game();
      Host.shortStack(true);
      assertTrue(Host.untilMenu(3));
      assertEquals(1, GameCanvas.countSeated(game));
      assertTrue(game.battlefield.seats[3].seated);
      assertEquals("won page", 5, game.menu.selection);
      // 51200 is four stacks of 300 plus 50000, split between the player's stack and the pot.
      assertEquals(51200, game.battlefield.seats[3].stack + game.battlefield.totalPot);
   }
}
