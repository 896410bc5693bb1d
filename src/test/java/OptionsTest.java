/*
 * Exercises the options menu and its persistence. It plants a win count and clears it through the
 * stats page and its confirmation question. It then toggles each of the four options once and
 * restarts the game on the same record stores. Finally it checks that the four settings read back
 * as they were left.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {
   @Test
   public void optionsToggleResetStatsAndStaySetAfterARestart() throws Exception {
      Host.start();
      GameState game = Host.game();
      Progress progress = game.progress;
      progress.wins = 3;
      Host.press(Canvas.RIGHT);
      Host.press(Canvas.FIRE);
      assertEquals("options", 4, game.menu.menuId);
      for (int i = 0; i < 4; i++) {
         Host.press(Canvas.RIGHT);
      }
      Host.press(Canvas.FIRE);
      assertEquals("stats page", 5, game.menu.menuId);
      Host.press(Canvas.FIRE);
      Host.press(Canvas.RIGHT);
      Host.press(Canvas.FIRE);
      assertEquals("reset stats?", 6, game.menu.menuId);
      // DOWN selects the answer that clears the stats, as the zero win count below shows.
      Host.press(Canvas.DOWN);
      Host.press(Canvas.FIRE);
      assertEquals(0, progress.wins);
      assertEquals(4, game.menu.menuId);
      for (int i = 0; i < 5; i++) {
         Host.press(Canvas.LEFT);
      }
      boolean[] before = {progress.autoAdvance, progress.musicOff, progress.vibrateOff, progress.hintsOff};
      // Each FIRE flips the selected option and RIGHT moves on to the next, so each of the four
      // flips once.
      for (int i = 0; i < 4; i++) {
         Host.press(Canvas.FIRE);
         Host.press(Canvas.RIGHT);
      }
      boolean[] after = {progress.autoAdvance, progress.musicOff, progress.vibrateOff, progress.hintsOff};
      for (int i = 0; i < 4; i++) {
         assertTrue("option " + i + " toggled", before[i] != after[i]);
      }
      // The restart reloads progress from the record stores, so the new Progress object must match
      // the toggled values.
      Host.restart();
      progress = Host.game().progress;
      boolean[] kept = {progress.autoAdvance, progress.musicOff, progress.vibrateOff, progress.hintsOff};
      assertArrayEquals(after, kept);
   }
}
