/*
 * Sets up a quick game with seats 0 to 2 gone and seat 4 holding a single chip, then checks three
 * steps: the won page at round stage 1, a FIRE that returns to the main menu on its first item,
 * and another FIRE that starts a new game whose first hand is dealt.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BlindKnockOutTest {
   @Test
   public void aNewGameAfterAGameEndedOnABlindKnockOutDealsItsFirstHand() throws Exception {
      Host.start();
      Host.press(Canvas.LEFT);
      final GameState game = Host.game();
      Host.shortStack(true);
      for (int i = 0; i < 3; i++) {
         game.battlefield.seats[i].seated = false;
      }
      game.battlefield.seats[4].stack = 1;
      assertTrue(Host.untilMenu(3));
      assertEquals("won page", 5, game.menu.selection);
      assertEquals("knocked out by a blind", 1, game.round.stage);
      Host.press(Canvas.FIRE);
      assertTrue(Host.untilMenu(0));
      assertEquals("main menu on QUICK GAME", 0, game.menu.selection);
      Host.press(Canvas.FIRE);
      // Waits until roundCount is 1 and seat 0 holds its first card.
      assertTrue("the new game deals", Host.until(new Host.Condition() {
         public boolean holds() {
            return game.battlefield.roundCount == 1 && game.battlefield.seats[0].holeCards[0] != null;
         }
      }, 1000, true));
   }
}
