/*
 * Drives one quick-game hand by key presses. It deals fixed cards so that the player's three aces
 * win the showdown, then steps from RAISE into the raise menu and back and calls. It plays on to
 * the next deal and checks the result text. chips() sums the pot and all five stacks.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HandTest {
   static int chips(GameState game) {
      int sum = game.battlefield.totalPot;
      for (int i = 0; i < 5; i++) {
         sum += game.battlefield.seats[i].stack;
      }
      return sum;
   }

   @Test
   public void aWholeHandRunsFromTheMenusToThePayoutAndTheNextDeal() throws Exception {
      Host.start();
      Host.quickGame();
      final GameState game = Host.game();
      // The cards make a showdown, whatever kinds the opponents are: the kings play on, the others
      // have nothing, and the player's three aces win.
      HandRulesTest.deal(game, "AS KD 8C 5H 2S", new String[]{"7C 3D", "9H 4C", "TC 6D", "AH AD", "KS KH"});
      assertEquals("action menu on RAISE", 3, game.round.action);
      // The action menu opens on RAISE, so this FIRE enters the raise menu and the next FIRE hits
      // its BACK entry.
      Host.press(Canvas.FIRE);
      assertEquals("raise menu", 2, game.phase);
      Host.press(Canvas.FIRE);
      assertEquals("BACK returns to the action menu", 1, game.phase);
      Host.press(Canvas.DOWN);
      assertEquals("CALL", 2, game.round.action);
      // A call adds the gap between the table's current bet and the player's own bet in seat 3.
      int pot = game.battlefield.totalPot + game.battlefield.currentBet - game.battlefield.seats[3].bet;
      Host.press(Canvas.FIRE);
      assertEquals("the call goes into the pot", pot, game.battlefield.totalPot);
      String result = Host.untilNextHand();
      assertEquals("WINS WITH THREE ACES", result);
      // 250000 is five stacks of 50000, so the payout neither made nor lost a chip.
      assertEquals("chips kept after the payout", 250000, chips(game));
   }
}
