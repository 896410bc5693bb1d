import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Hand evaluation (lower score = stronger hand), best five of seven, kickers and split pots. */
public class HandRulesTest {
   @BeforeClass
   public static void start() throws Exception {
      Host.start();
   }

   /** "AS TD 2C": rank 2..9, T, J, Q, K, A and suit S, H, D, C. */
   static Card[] cards(String text) {
      String[] t = text.split(" ");
      Card[] c = new Card[t.length];
      for (int i = 0; i < t.length; i++) {
         c[i] = new Card();
         // indexOf gives 0 for '2', so adding 2 makes ranks 2..14 with the ace as 14. An unknown
         // character gives 1 as a rank and -1 as a suit.
         c[i].rank = "23456789TJQKA".indexOf(t[i].charAt(0)) + 2;
         c[i].suit = "SHDC".indexOf(t[i].charAt(1));
      }
      return c;
   }

   static int score(String hand) {
      return GameCanvas.evaluateHand(cards(hand));
   }

   /** A showdown table: the board, and the hole cards of the seats in hand. */
   static GameState table(String board, String[] holes) {
      GameState s = new GameState();
      // Screen 13 is the showdown screen, where four cards of one suit count as no hand.
      s.screenId = 13;
      deal(s, board, holes);
      return s;
   }

   /** Lays out the board and gives hole cards to the seats that get some; they are in the hand. */
   static void deal(GameState s, String board, String[] holes) {
      Card[] b = cards(board);
      // Only the first five board cards are read: three flop cards, then the turn and the river. A
      // board with fewer than five throws.
      System.arraycopy(b, 0, s.battlefield.communityCards, 0, 3);
      s.battlefield.turnCard = b[3];
      s.battlefield.riverCard = b[4];
      for (int i = 0; i < holes.length; i++) {
         // A null entry leaves that seat as it was.
         if (holes[i] != null) {
            s.battlefield.seats[i].holeCards = cards(holes[i]);
            s.battlefield.seats[i].inHand = true;
         }
      }
   }

   @Test
   public void eachCategoryScoresInItsBandStrongestFirst() {
      // Strongest and weakest hand of each category, from straight flush down to high card.
      String[] hands = {"AS KS QS JS TS", "5H 4H 3H 2H AH", "AS AH AD AC KS", "2S 2H 2D 2C 3S",
         "AS AH AD KS KH", "2S 2H 2D 3S 3H", "AS 9S 7S 4S 2S", "7D 6D 5D 3D 2D", "AS KH QD JC TS",
         "5S 4H 3D 2C AS", "AS AH AD 9C 2S", "2S 2H 2D AC KS", "AS AH KD KC 2S", "3S 3H 2D 2C AS",
         "AS AH 9D 5C 2S", "2S 2H 9D 7C AS", "AS JH 9D 5C 3S", "7S 6H 5D 3C 2S"};
      // Each pair of entries is the strongest and weakest of one band. Only the ranks that define
      // the hand count, so all pairs of aces score 292 whatever their kickers. High cards run from
      // 305 (ace) to 312 (seven), and ties are left to compareKickers and compareFlushes.
      int[] expected = {1, 10, 11, 23, 24, 179, 180, 187, 189, 198, 199, 211, 212, 289, 292, 304, 305, 312};
      for (int i = 0; i < hands.length; i++) {
         assertEquals(hands[i], expected[i], score(hands[i]));
      }
      // 305 is the ace-high score, so this wrap-around hand counts as high card only.
      assertEquals("K-A-2-3-4 does not wrap around into a straight", 305,
         GameCanvas.evaluateBasic(cards("KS AH 2D 3C 4S")));
   }

   @Test
   public void bestFiveOfSevenAreChosen() {
      GameState s = new GameState();
      // The state is passed because the flush rule depends on its screenId, as the last check
      // shows.
      assertEquals("royal flush among seven", 1, GameCanvas.bestHandOfSeven(s, cards("2H AS 3D KS QS JS TS")));
      assertEquals("aces full of kings, not the trips", 24, GameCanvas.bestHandOfSeven(s, cards("AH AD KC AC KS 2H 7D")));
      assertEquals("king-high straight, not the nine-high", 190,
         GameCanvas.bestHandOfSeven(s, cards("9C TD JH QS KC 8D 2H")));
      assertEquals("flush beats the straight it contains", 181,
         GameCanvas.bestHandOfSeven(s, cards("KH 9H 8H 7H 5H 6D 2C")));
      // At the showdown (screen 13) four cards of a suit are no hand: the pair of aces counts.
      s.screenId = 13;
      assertEquals(292, GameCanvas.bestHandOfSeven(s, cards("AS AH KS 9S 2S 7D 4C")));
   }

   @Test
   public void kickersBreakTiesOnlyWithinTheBestFive() {
      GameState s = table("AH 9D 7C 4S 2H", new String[]{"AS KD", "AD QC", "AC KH"});
      Seat[] seats = s.battlefield.seats;
      int pair = GameCanvas.evaluateSeat(s, seats[0]);
      assertEquals("pair of aces", 292, pair);
      // The result is -1 when the first seat wins, 1 when the second wins and 0 on a tie. The
      // score both seats share is passed in.
      assertEquals("king kicker beats queen", -1, Host.canvas.compareKickers(s.battlefield, seats[0], seats[1], pair));
      assertEquals(1, Host.canvas.compareKickers(s.battlefield, seats[1], seats[0], pair));
      assertEquals("same kickers", 0, Host.canvas.compareKickers(s.battlefield, seats[0], seats[2], pair));

      s = table("AH KD QC 9S 2H", new String[]{"AS 3D", "AD 4C"});
      // Both best fives are A A K Q 9 from the board, so the 3 and the 4 never play.
      assertEquals("the 3 and 4 are sixth cards", 0,
         Host.canvas.compareKickers(s.battlefield, s.battlefield.seats[0], s.battlefield.seats[1], 292));

      s = table("KH KD 5S 5C 2H", new String[]{"AS 3D", "QS 3C"});
      int twoPair = GameCanvas.evaluateSeat(s, s.battlefield.seats[0]);
      assertEquals("kings and fives", 231, twoPair);
      assertEquals("ace kicker beats queen", -1,
         Host.canvas.compareKickers(s.battlefield, s.battlefield.seats[0], s.battlefield.seats[1], twoPair));
   }

   @Test
   public void flushesCompareTheirFiveHighestCards() {
      GameState s = table("AS 9S 5S 4H 2D", new String[]{"KS 7S", "QS JS"});
      Seat[] seats = s.battlefield.seats;
      assertEquals("both ace-high flushes", 180, GameCanvas.evaluateSeat(s, seats[1]));
      // Both score 180, so the cards decide. A K 9 7 5 beats A Q J 9 5 at the second card.
      assertEquals(-1, Host.canvas.compareFlushes(s.battlefield, seats[0], seats[1]));
      assertEquals(1, Host.canvas.compareFlushes(s.battlefield, seats[1], seats[0]));

      s = table("AS KS 9S 5S 4S", new String[]{"2S 7H", "3S 8D"});
      // The board is a spade flush A K 9 5 4. The 2 and the 3 rank below it, so both seats play
      // the board.
      assertEquals("a sixth flush card does not count", 0,
         Host.canvas.compareFlushes(s.battlefield, s.battlefield.seats[0], s.battlefield.seats[1]));
   }

   @Test
   public void equalHandsSplitThePotAndABetterKickerTakesItAlone() {
      // findWinners fills in the winning seat indexes from the front, puts -1 after them and
      // returns how many won.
      int[] winners = new int[5];
      // Seats 0 and 1 have the same nine-high straight, seat 2 only kings, folded seat 4 a ten-high one.
      GameState s = table("5H 6D 7C 8S KH", new String[]{"9C 2D", "9D 3C", "KS 2H", null, "9H TH"});
      // Seat 4 holds the best straight but is out of the hand, so it must not win.
      s.battlefield.seats[4].inHand = false;
      assertEquals(2, Host.canvas.findWinners(s, winners));
      assertArrayEquals(new int[]{0, 1, -1, -1, -1}, winners);
      // The result is settled, and the shares are paid when the next hand begins (stage 1: no new
      // deal). The message is drawn with the loaded fonts.
      s.images = Host.game().images;
      s.textStyles = Host.game().textStyles;
      s.battlefield.totalPot = 1001;
      // 1001 split two ways gives 500 each. The remaining chip goes to no one.
      s.round.stage = 1;
      Host.canvas.updateResultPhase(s, 2, Host.g);
      Host.canvas.startHand(s, Host.g);
      int[] stacks = {s.battlefield.seats[0].stack, s.battlefield.seats[1].stack, s.battlefield.seats[2].stack};
      assertArrayEquals("500 each, the odd chip is not paid", new int[]{500, 500, 0}, stacks);

      // Seats 0 and 1 tie on aces with K Q 9, seat 2 has the jack kicker.
      s = table("AH KD QC 9S 2H", new String[]{"AS 3D", "AD 4C", "AC JH"});
      // Seat 2 has A A K Q J, which beats the A A K Q 9 of the other two, so it wins alone.
      assertEquals(1, Host.canvas.findWinners(s, winners));
      assertEquals(2, winners[0]);
   }
}
