/**
 * The game's pseudo-random generator: nextInt gives a byte, 0 to 255.
 */
public class Renderer {
   private long state;

   public void seed(long seed) {
      this.state = (seed ^ 25214903917L) & 281474976710655L;
   }

   public int nextInt() {
      this.state = this.state * 25214903917L + 11L & 281474976710655L;
      // Takes bits 40..47 of the 48-bit state, which gives 0..255.
      return (int)(this.state >>> 40) & 255;
   }
}
