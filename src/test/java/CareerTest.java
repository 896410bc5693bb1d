/*
 * Wins career level 0 with shortStack(true) and checks the level-0 table: header image 29 and
 * 50000 chips in stack plus bet. It then checks the won page and the move to level 1 with 100000
 * chips, and after a restart checks that continuing resumes the run at level 1 with header image
 * 30.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CareerTest {
   @Test
   public void aWonLevelLeadsToTheNextAndAContinuedCareerResumesThereAfterARestart() throws Exception {
      Host.start();
      Host.press(Canvas.FIRE);
      GameState game = Host.game();
      assertEquals("intro pages", 3, game.menu.menuId);
      Host.shortStack(true);
      assertTrue(game.career.inCampaign);
      assertEquals("level 0 table", 29, game.headerImage);
      assertEquals(50000, game.battlefield.seats[3].stack + game.battlefield.seats[3].bet);
      assertTrue(Host.untilMenu(3));
      assertEquals("won page", 5, game.menu.selection);
      assertEquals(1, game.progress.stage);
      Host.press(Canvas.FIRE);
      assertEquals(1, game.career.level);
      assertEquals("next level's intro", 3, game.menu.menuId);
      assertEquals(100000, game.battlefield.seats[3].stack);

      // The new game must report the run in progress before any key is pressed.
      Host.restart();
      game = Host.game();
      assertTrue(game.progress.inRun);
      Host.press(Canvas.FIRE);
      assertEquals("CONTINUE / NEW CAREER", 1, game.menu.menuId);
      Host.press(Canvas.FIRE);
      assertTrue(Host.until(new Host.Condition() {
         public boolean holds() {
            return !Host.game().menu.open;
         }
      }, 500, true));
      assertTrue(game.career.inCampaign);
      assertEquals("resumed at level 1", 1, game.career.level);
      assertEquals(30, game.headerImage);
   }
}
