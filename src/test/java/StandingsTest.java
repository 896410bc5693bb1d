/*
 * During a quick game, key 35 (#) shows the standings, and a second press hides them and returns
 * to phase 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StandingsTest {
   @Test
   public void poundShowsAndHidesTheStandingsDuringAHand() throws Exception {
      Host.start();
      Host.quickGame();
      GameState game = Host.game();
      Host.press(35);
      assertTrue("standings shown", game.standingsShown);
      Host.press(35);
      assertFalse("back to the table", game.standingsShown);
      assertEquals(1, game.phase);
   }
}
