/*
 * Checks initDeck, shuffle and dealRound on fresh GameStates, using the canvas made once by
 * Host.start. The shuffle test expects 52 distinct, in-range Card objects through 20 shuffles. The
 * deal test seats three of the five seats and checks the deal order, the per-hand reset of bet and
 * maxBet, the positions after the button and how the button moves over the seated seats.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shuffle, the deal and the seating order around the dealer button. */
public class DealingTest {
   @BeforeClass
   public static void start() throws Exception {
      Host.start();
   }

   @Test
   public void shuffleKeepsThe52CardsInRange() {
      GameState s = new GameState();
      GameCanvas.initDeck(s);
      List before = Arrays.asList(s.battlefield.deck.clone());
      for (int n = 0; n < 20; n++) {
         Host.canvas.shuffle(s.battlefield.deck);
         HashSet seen = new HashSet();
         for (int i = 0; i < 52; i++) {
            Card c = s.battlefield.deck[i];
            assertTrue(c.rank >= 2 && c.rank <= 14 && c.suit >= 0 && c.suit <= 3);
            // rank * 4 + suit gives each card its own number, 8 for rank 2 suit 0 up to 59 for
            // rank 14 suit 3, so a repeat means a duplicated card.
            assertTrue("card twice", seen.add(Integer.valueOf(c.rank * 4 + c.suit)));
         }
         assertTrue("same Card objects", before.containsAll(Arrays.asList(s.battlefield.deck)));
      }
      // After 20 shuffles the order is expected to differ from the fresh deck.
      assertFalse("order changed", before.equals(Arrays.asList(s.battlefield.deck)));
   }

   @Test
   public void dealGivesTwoCardsToEachSeatedSeatThenTheBoardAndMovesTheButton() {
      GameState s = new GameState();
      GameCanvas.initDeck(s);
      Seat[] seats = s.battlefield.seats;
      // Each seat starts with stack 500 + index and a bet of 7; after the deal, seat 3 has maxBet
      // 503, equal to its stack, and bet 0.
      for (int i : new int[]{0, 1, 3}) {
         seats[i].seated = true;
         seats[i].stack = 500 + i;
         seats[i].bet = 7;
      }
      Host.canvas.dealRound(s);
      Card[] deck = s.battlefield.deck;
      // One card to each seated seat in turn, then a second round, then flop, turn and river.
      Card[] dealt = {seats[0].holeCards[0], seats[1].holeCards[0], seats[3].holeCards[0], seats[0].holeCards[1],
         seats[1].holeCards[1], seats[3].holeCards[1], s.battlefield.communityCards[0],
         s.battlefield.communityCards[1], s.battlefield.communityCards[2], s.battlefield.turnCard,
         s.battlefield.riverCard};
      for (int i = 0; i < dealt.length; i++) {
         assertSame("card " + i, deck[i], dealt[i]);
      }
      assertNull("empty seats get no cards", seats[2].holeCards[0]);
      assertTrue(seats[3].inHand && !seats[2].inHand);
      assertEquals(503, seats[3].maxBet);
      assertEquals(0, seats[3].bet);
      assertTrue("first button on seat 0", seats[0].dealer && !seats[1].dealer);
      // Positions start after the button: seat 1, seat 3, then the button.
      int[] positions = {2, 0, -1, 1, -1};
      for (int i = 0; i < 5; i++) {
         assertEquals("position of seat " + i, positions[i], seats[i].position);
      }
      // The button moves to the next seated seat each hand: 1, then 3 (skipping 2), then 0.
      for (int expected : new int[]{1, 3, 0}) {
         Host.canvas.dealRound(s);
         // currentSeat is checked as the button's seat after each deal.
         assertEquals(expected, s.round.currentSeat);
         assertTrue(seats[expected].dealer);
      }
   }
}
