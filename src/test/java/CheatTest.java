/*
 * Presses the MIDP key codes for 4, 2, 8, 6, 2, 6 and expects the opponents' cards shown; after
 * the flag and keyIndex are cleared, the same keys with 5 last must leave them hidden.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CheatTest {
   @Test
   public void keys428626TurnTheOpponentsCardsFaceUpAndOtherKeysDoNot() throws Exception {
      Host.start();
      int[] keys = {52, 50, 56, 54, 50, 54};
      for (int i = 0; i < keys.length; i++) {
         Host.canvas.keyPressed(keys[i]);
         Host.canvas.keyReleased(keys[i]);
      }
      assertTrue(Host.game().revealCards);
      Host.game().revealCards = false;
      Host.game().keyIndex = 0;
      keys[5] = 53;
      for (int i = 0; i < keys.length; i++) {
         Host.canvas.keyPressed(keys[i]);
      }
      assertFalse(Host.game().revealCards);
   }
}
