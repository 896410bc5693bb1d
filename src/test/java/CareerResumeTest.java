/*
 * Starts a career, waits for the player's action menu, stacks the cards so the player's hand wins,
 * then quits through the menu and restarts. After continuing the career, the same hand must come
 * back with its pot, its seat to act and the action menu, and play on until the hand ends with a
 * WINS message.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CareerResumeTest {
   @Test
   public void aCareerLeftByQuitMidHandGoesOnWithThatHandAfterARestart() throws Exception {
      Host.start();
      Host.press(Canvas.FIRE);
      assertTrue("the player's turn", Host.until(new Host.Condition() {
         public boolean holds() {
            return Host.game().phase == 1 && !Host.game().menu.open;
         }
      }, 2000, true));
      GameState game = Host.game();
      // The cards, stored with the hand, make the player's three aces win it, as in HandTest.
      HandRulesTest.deal(game, "AS KD 8C 5H 2S", new String[]{"7C 3D", "9H 4C", "TC 6D", "AH AD", "KS KH"});
      int pot = game.battlefield.totalPot;
      int toAct = game.round.seat;
      Host.soft("MENU");
      // Four RIGHT presses reach the item that FIRE and then YES confirm; the test checks only
      // that an exit was requested.
      for (int i = 0; i < 4; i++) {
         Host.press(Canvas.RIGHT);
      }
      Host.press(Canvas.FIRE);
      Host.soft("YES");
      assertTrue(game.exitRequested);

      Host.restart();
      GameState resumed = Host.game();
      Host.press(Canvas.FIRE);
      assertEquals("CONTINUE / NEW CAREER", 1, resumed.menu.menuId);
      Host.press(Canvas.FIRE);
      Host.press(Canvas.FIRE);
      assertFalse(resumed.menu.open);
      assertEquals("the same hand", 1, resumed.battlefield.roundCount);
      assertEquals(pot, resumed.battlefield.totalPot);
      assertEquals("the player's turn again", toAct, resumed.round.seat);
      assertEquals("action menu", 1, resumed.phase);
      String result = Host.untilNextHand();
      assertNotNull("the hand ends and the next is dealt", result);
      assertTrue(result, result.indexOf("WINS") >= 0);
   }
}
