/**
 * A bitmap font: the image slot of its glyph strip, the glyph size and the characters of the strip.
 */
public class TextStyle {
   public int imageIndex;
   public int glyphWidth;
   public int glyphHeight;
   public int spacing;
   public String glyphs;

   public int measureWidth(String text) {
      // Fixed pitch, trailing spacing included: "AB" with glyph width 7 and spacing 1 gives 16.
      return text.length() * (this.glyphWidth + this.spacing);
   }
}
