/*
 * Starts a quick game and checks the table it deals. Five seated players have hole cards and
 * distinct names, and seat 3 is YOU. The game is outside the campaign, and stacks plus pot hold
 * 250000 chips, 1500 of them blinds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuickGameTest {
   @Test
   public void quickGameSeatsFiveNamedPlayersWithFreePlayStacks() throws Exception {
      Host.start();
      Host.quickGame();
      GameState game = Host.game();
      assertFalse(game.career.inCampaign);
      assertEquals("free-play header", 28, game.headerImage);
      Seat[] seats = game.battlefield.seats;
      int chips = game.battlefield.totalPot;
      for (int i = 0; i < 5; i++) {
         assertTrue(seats[i].seated);
         assertNotNull(seats[i].holeCards[0]);
         chips += seats[i].stack;
         for (int j = 0; j < i; j++) {
            assertFalse("distinct names", seats[i].name.equals(seats[j].name));
         }
      }
      assertEquals("YOU", seats[3].name);
      assertEquals("five stacks of 50000", 250000, chips);
      assertEquals("blinds in the pot", 1500, game.battlefield.totalPot);
   }
}
