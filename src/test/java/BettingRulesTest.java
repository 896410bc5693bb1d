/*
 * Tests the betting helpers of GameCanvas on small hand-built tables. bets and acting build a
 * GameState with no game running, while applyPreflopMove and applyPostflopMove run on the canvas
 * that Host.start makes once for the class. Each test sets seat fields, bets and round flags,
 * calls one helper, and checks the bets, stacks and pot, or the chosen round.action and amount.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Bet capping, the end of a betting round, and the limits that override the computer's moves. */
public class BettingRulesTest {
   @BeforeClass
   public static void start() throws Exception {
      Host.start();
   }

   /** Seats 0..n-1 in hand with the given bets, each with a stack of 100. */
   static GameState bets(int[] bets) {
      GameState s = new GameState();
      for (int i = 0; i < bets.length; i++) {
         Seat seat = s.battlefield.seats[i];
         seat.inHand = seat.seated = true;
         seat.bet = bets[i];
         seat.stack = 100;
         s.battlefield.totalPot += bets[i];
      }
      return s;
   }

   /** A computer seat (kind 0 reads no AI table) about to act; mode 2 makes drawState a no-op. */
   static GameState acting(int stack, int currentBet) {
      GameState s = bets(new int[]{0});
      s.mode = 2;
      Seat seat = s.battlefield.seats[0];
      seat.stack = stack;
      seat.holeCards = HandRulesTest.cards("7S 2D");
      s.battlefield.currentBet = currentBet;
      s.battlefield.bigBlind = 20;
      s.battlefield.betStep = 40;
      s.battlefield.communityCards = HandRulesTest.cards("KH 9C 4D");
      s.round.stage = 3;
      return s;
   }

   /**
    * Capping at 30, seat 0's bet of 50 gives 20 back, so its stack of 100 becomes 120 and the pot
    * of 100 becomes 80. Seat 1 is already at 30, and seat 2 is out of the hand, keeping the 60 set
    * after the pot was summed.
    */
   @Test
   public void capBetsReturnsTheExcessOverTheLimit() {
      GameState s = bets(new int[]{50, 30, 20});
      s.battlefield.seats[2].inHand = false;
      s.battlefield.seats[2].bet = 60;
      GameCanvas.capBets(s, 30);
      Seat[] seats = s.battlefield.seats;
      assertEquals(30, seats[0].bet);
      assertEquals(120, seats[0].stack);
      assertEquals(30, seats[1].bet);
      assertEquals("folded seat untouched", 60, seats[2].bet);
      assertEquals(100 - 20, s.battlefield.totalPot);
      assertEquals(30, s.battlefield.currentBet);
   }

   /**
    * Bets of 20, 20 and 10 are unequal; with seat 2 out, the two bets of 20 match; with only seat
    * 0 left the result is false.
    */
   @Test
   public void betsAreEqualOnlyAmongSeatsInHandAndWithTwoOrMore() {
      GameState s = bets(new int[]{20, 20, 10});
      assertFalse(GameCanvas.allBetsEqual(s));
      s.battlefield.seats[2].inHand = false;
      assertTrue("folded seat's bet ignored", GameCanvas.allBetsEqual(s));
      s.battlefield.seats[1].inHand = false;
      assertFalse("one seat left", GameCanvas.allBetsEqual(s));
   }

   /**
    * The call costs 100 - 40 = 60, so a stack of 60 would go to zero and counts as not covering,
    * while 61 leaves a chip.
    */
   @Test
   public void playerCannotCoverCallWhenCallingTakesAllHisChips() {
      GameState s = new GameState();
      Seat player = s.battlefield.seats[3];
      s.battlefield.currentBet = 100;
      player.bet = 40;
      player.stack = 60;
      assertTrue(GameCanvas.playerCannotCoverCall(s));
      player.stack = 61;
      assertFalse(GameCanvas.playerCannotCoverCall(s));
   }

   /**
    * Facing 100, a stack of 100 is short and a stack of 101 is not for kind 0; kind 3 still holds
    * at 100 + 8 * 40 = 420 and stops at 421.
    */
   @Test
   public void isShortStackedHoldsForAShortSeatOrWithinTheHandLimit() {
      GameState s = acting(100, 100);
      Seat seat = s.battlefield.seats[0];
      assertTrue("short", GameCanvas.isShortStacked(s, seat));
      seat.stack = 101;
      assertFalse("kind 0 has no limit", GameCanvas.isShortStacked(s, seat));
      seat.kind = 3;
      seat.stack = 100 + 8 * 40;
      assertTrue("kind 3 limit is 8 big bets", GameCanvas.isShortStacked(s, seat));
      seat.stack++;
      assertFalse(GameCanvas.isShortStacked(s, seat));
   }

   /**
    * After an all-in, a raise (3) becomes a call (2) and a fold (1) stays a fold; a seat that has
    * already raised cannot raise again. A stack of 80 facing 100 turns the call into an all-in
    * raise of 80 and sets all three all-in flags.
    */
   @Test
   public void applyPreflopMoveCallsAfterAnAllInAndPushesAShortSeatAllIn() {
      GameState s = acting(1000, 100);
      Seat seat = s.battlefield.seats[0];
      s.round.someoneAllIn = true;
      s.round.action = 3;
      Host.canvas.applyPreflopMove(s, seat, Host.g);
      assertEquals("raise becomes a call", 2, s.round.action);
      s.round.action = 1;
      Host.canvas.applyPreflopMove(s, seat, Host.g);
      assertEquals("a fold stays a fold", 1, s.round.action);

      s.round.someoneAllIn = false;
      seat.hasRaised = true;
      s.round.action = 3;
      Host.canvas.applyPreflopMove(s, seat, Host.g);
      assertEquals("no second raise by the same seat", 2, s.round.action);

      s = acting(80, 100);
      seat = s.battlefield.seats[0];
      s.round.action = 2;
      Host.canvas.applyPreflopMove(s, seat, Host.g);
      assertEquals(3, s.round.action);
      assertEquals(80, s.round.amount);
      assertTrue(seat.allIn && s.round.someoneAllIn && s.battlefield.allInFlag);
   }

   /**
    * With options filled by one value, any choice read from them is that value: after an all-in a
    * raise becomes a call, with no bet to face a fold becomes a check (4), and a stack of 80
    * facing 100 goes all in.
    */
   @Test
   public void applyPostflopMoveCallsAfterAnAllInChecksInsteadOfFoldingAndPushesShortSeats() {
      GameState s = acting(1000, 100);
      Seat seat = s.battlefield.seats[0];
      s.round.someoneAllIn = true;
      Arrays.fill(s.round.options, 3);
      Host.canvas.applyPostflopMove(s, seat, Host.g);
      assertEquals("raise becomes a call", 2, s.round.action);

      s = acting(1000, 0);
      Arrays.fill(s.round.options, 1);
      Host.canvas.applyPostflopMove(s, s.battlefield.seats[0], Host.g);
      assertEquals("no bet yet: check rather than fold", 4, s.round.action);

      s = acting(80, 100);
      seat = s.battlefield.seats[0];
      s.round.betStanding = true;
      Arrays.fill(s.round.options, 2);
      Host.canvas.applyPostflopMove(s, seat, Host.g);
      assertEquals(3, s.round.action);
      assertEquals(80, s.round.amount);
      assertTrue(seat.allIn && s.round.someoneAllIn && s.battlefield.allInFlag);
   }
}
