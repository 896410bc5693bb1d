/**
 * A menu item: its caption, its hint and where it is drawn, packed as flags << 24 | x << 16 | y << 8.
 */
public class Button {
   public int textId;
   public int hintId;
   public int x;
   public int y;
   public int anchor;

   public Button(int textId, int hintId, int packed) {
      this.textId = textId;
      this.hintId = hintId;
      // Example: packed 0x01283C00 gives x 40 and y 60; anchor keeps 0x01000000 unshifted, and the
      // low byte is dropped.
      this.x = packed >> 16 & 255;
      this.y = packed >> 8 & 255;
      this.anchor = packed & -16777216;
   }
}
