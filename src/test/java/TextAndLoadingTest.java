/*
 * Tests the text helpers and resource loading of GameCanvas against the running game. It covers
 * money formatting, hand names built from a hand score, and line counting and drawing of text with
 * bars and wrapping. It also covers the string table read from strings_en.bin and the rewrite of
 * one PNG palette entry. The MIDlet starts once for the class because the text tests use the live
 * game's fonts and strings. One test loads a canvas subclass through its own class loader, whose
 * streams give one byte per read, then restores the shared game, seeds and strings.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Number and hand texts, text layout, the string table and the PNG palette patch. */
public class TextAndLoadingTest {
   @BeforeClass
   public static void start() throws Exception {
      Host.start();
   }

   /**
    * Reads a classpath resource one byte at a time until read returns -1, so the result never
    * depends on how much a bulk read returns.
    */
   static byte[] resource(String name) throws Exception {
      InputStream in = TextAndLoadingTest.class.getResourceAsStream(name);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int b; (b = in.read()) != -1; ) {
         out.write(b);
      }
      return out.toByteArray();
   }

   /**
    * Scores a five-card hand with evaluateHand, then lets setHandDescription turn that score into
    * the text it stores on a fresh state.
    */
   static String describe(String hand) {
      GameState s = new GameState();
      Host.canvas.setHandDescription(s, GameCanvas.evaluateHand(HandRulesTest.cards(hand)));
      return s.handDescription;
   }

   @Test
   public void formatNumberGroupsThousandsWithCommas() {
      // Commas go in every three digits from the right, so 1234567 gets two of them.
      String[] expected = {"$0", "$999", "$1,000", "$50,000", "$100,000", "$1,234,567"};
      int[] numbers = {0, 999, 1000, 50000, 100000, 1234567};
      for (int i = 0; i < numbers.length; i++) {
         assertEquals(expected[i], GameCanvas.formatNumber(null, numbers[i]));
      }
   }

   @Test
   public void handDescriptionNamesTheScoredHand() {
      assertEquals("ROYAL FLUSH", describe("AS KS QS JS TS"));
      assertEquals("KING HIGH STRAIGHT FLUSH", describe("KH QH JH TH 9H"));
      // An ace-low straight flush is named by its five, not by its ace.
      assertEquals("5 HIGH STRAIGHT FLUSH", describe("5H 4H 3H 2H AH"));
      assertEquals("FOUR 10s", describe("TS TH TD TC 2S"));
      assertEquals("KINGS FULL OF 5s", describe("KS KH KD 5S 5H"));
      // The trips name the hand and the pair follows FULL OF, whichever rank is higher.
      assertEquals("5s FULL OF KINGS", describe("5S 5H 5D KS KH"));
      assertEquals("ACES FULL OF 2s", describe("AS AH AD 2S 2H"));
      assertEquals("FLUSH", describe("AS 9S 7S 4S 2S"));
      assertEquals("5 HIGH STRAIGHT", describe("5S 4H 3D 2C AS"));
      assertEquals("THREE JACKS", describe("JS JH JD 9C 2S"));
      assertEquals("QUEENS AND 10s", describe("QS QH TD TC 2S"));
      assertEquals("9s AND 5s", describe("9S 9H 5D 5C 2S"));
      assertEquals("PAIR OF 2s", describe("2S 2H 9D 7C AS"));
      assertEquals("ACE HIGH", describe("AS JH 9D 5C 3S"));
   }

   @Test
   public void textHeightCountsLinesFromBarsAndWrapping() {
      GameState s = Host.game();
      assertEquals(13, GameCanvas.measureTextHeight(s, "AB", 1, false));
      assertEquals("one glyph height and a 1 px gap per line", 26, GameCanvas.measureTextHeight(s, "A|B", 1, false));
      // Two bars in a row leave an empty middle line, so three lines of 13 px give 39.
      assertEquals(39, GameCanvas.measureTextHeight(s, "A||B", 1, false));
      String two = "AAAAAAAAAA BBBBBBBBBB";
      assertEquals("21 chars stay on one line without wrapping", 13, GameCanvas.measureTextHeight(s, two, 1, false));
      assertEquals("wrapped at the space", 26, GameCanvas.measureTextHeight(s, two, 1, true));
      assertEquals("15 chars fit in 180 px", 13, GameCanvas.measureTextHeight(s, "AAAAAAA BBBBBBB", 1, true));
   }

   /** Rows of the image, from y0 to y1, that differ from the background in x 0..59. */
   static int inkRows(Image img, int y0, int y1) {
      int rows = 0;
      int[] line = new int[60];
      for (int y = y0; y < y1; y++) {
         // Copies one 60-pixel row at x 0 into line, with a scan length of 60.
         img.getRGB(line, 0, 60, 0, y, 60, 1);
         for (int x = 0; x < 60; x++) {
            // Alpha is masked off so only RGB is compared with the fill colour; one differing
            // pixel counts the row, and break moves to the next row.
            if ((line[x] & 0xffffff) != 0x123456) {
               rows++;
               break;
            }
         }
      }
      return rows;
   }

   @Test
   public void drawTextStartsANewLineAtABar() {
      Image img = Image.createImage(240, 266);
      Graphics g = img.getGraphics();
      g.setColor(0x123456);
      g.fillRect(0, 0, 240, 266);
      GameCanvas.drawText(g, Host.game(), 1, "AA|AA", 0, 10, 0);
      // Ink for the first line lies in rows 10 to 21, and the second line starts 13 px lower, at
      // 23.
      assertTrue("first line", inkRows(img, 10, 22) > 0);
      assertTrue("second line, 13 px lower", inkRows(img, 23, 35) > 0);
      assertEquals("nothing below", 0, inkRows(img, 36, 266));
      assertEquals("nothing above", 0, inkRows(img, 0, 10));
      // A bar as the last character must still leave the text before it drawn at y 100.
      GameCanvas.drawText(g, Host.game(), 1, "AA|", 0, 100, 0);
      assertTrue("a bar at the end", inkRows(img, 100, 112) > 0);
   }

   @Test
   public void loadLanguageReadsTheOffsetTableAndFillsTheAboutText() throws Exception {
      byte[] file = resource("/strings_en.bin");
      // The file opens with 293 two-byte offsets, one more than the 292 strings, so string i runs
      // from offset i to offset i+1, counted from byte 586, where the table ends.
      int base = 293 * 2;
      for (int i = 0; i < 292; i++) {
         // Offsets are little-endian: low byte first, high byte shifted by 8, and the masks stop
         // bytes above 127 from turning negative.
         int from = (file[2 * i] & 0xff) | (file[2 * i + 1] & 0xff) << 8;
         int to = (file[2 * i + 2] & 0xff) | (file[2 * i + 3] & 0xff) << 8;
         // String 38 is checked on its own below, by its opening text only.
         if (i != 38) {
            // ISO-8859-1 maps each byte to one character, so the byte span is the whole string.
            assertEquals("string " + i, new String(file, base + from, to - from, "ISO-8859-1"), GameCanvas.getString(i));
         }
      }
      assertEquals("QUICK GAME", GameCanvas.getString(0));
      assertEquals("ACE", GameCanvas.getString(117));
      assertTrue(GameCanvas.getString(38), GameCanvas.getString(38).startsWith("HOLDEM|VERSION 1.0.0||A GAME OF TEXAS"));
   }

   /** A canvas whose class loader hands out resource streams that give one byte a read. */
   public static class OneByteReads extends GameCanvas {
      public OneByteReads(GameMIDlet midlet) {
         super(midlet);
      }
   }

   @Test
   public void loadLanguageReadsWholeStringsFromAStreamThatGivesFewerBytes() throws Exception {
      // This loader defines only OneByteReads itself, from its class file bytes, so that class
      // belongs to it; GameCanvas and every other class come from the parent.
      ClassLoader loader = new ClassLoader(TextAndLoadingTest.class.getClassLoader()) {
         protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.equals(OneByteReads.class.getName())) {
               return super.loadClass(name, resolve);
            }
            try {
               byte[] code = resource("/" + name + ".class");
               return defineClass(name, code, 0, code.length);
            } catch (Exception e) {
               throw new ClassNotFoundException(name, e);
            }
         }

         // Wraps each resource stream so that a bulk read returns at most one byte, so loading
         // passes only if it keeps reading until each string is whole.
         public InputStream getResourceAsStream(String name) {
            return new FilterInputStream(super.getResourceAsStream(name)) {
               public int read(byte[] b, int off, int len) throws IOException {
                  return super.read(b, off, Math.min(len, 1));
               }
            };
         }
      };
      // Building another canvas can change the static game, so the current one is kept and put
      // back in finally.
      GameState kept = GameCanvas.game;
      try {
         GameCanvas canvas = (GameCanvas) loader.loadClass(OneByteReads.class.getName())
            .getConstructor(GameMIDlet.class).newInstance(Host.midlet);
         // loadLanguage fills the static string table that getString reads, so the checks below
         // see this canvas's load.
         canvas.loadLanguage();
         assertEquals("QUICK GAME", GameCanvas.getString(0));
         assertEquals("ACE", GameCanvas.getString(117));
      } finally {
         GameCanvas.game = kept;
         // Reseeding and reloading through the host's canvas put the shared generators and strings
         // back as start left them for later tests.
         Host.seed();
         Host.canvas.loadLanguage();
      }
   }

   @Test
   public void setPaletteEntryRewritesTheColourAndTheChunkCrc() throws Exception {
      byte[] png = resource("/card_num.png");
      byte[] patched = png.clone();
      // Sets palette entry 1 to 0x123456 in the copy only; the untouched original serves for the
      // byte comparison below.
      GameCanvas.setPaletteEntry(patched, 1, 0x123456);
      int type = new String(png, "ISO-8859-1").indexOf("PLTE");
      // A PNG chunk stores its data length big-endian in the four bytes before its type, and its
      // CRC right after its data.
      int length = (png[type - 4] & 0xff) << 24 | (png[type - 3] & 0xff) << 16 | (png[type - 2] & 0xff) << 8 | png[type - 1] & 0xff;
      // Data follows the 4-byte type, and entries are 3 bytes each (R, G, B), so entry 1 starts 3
      // bytes into the data.
      int entry = type + 4 + 3;
      assertEquals(0x12, patched[entry]);
      assertEquals(0x34, patched[entry + 1]);
      assertEquals(0x56, patched[entry + 2]);
      CRC32 crc = new CRC32();
      // The PNG CRC covers the chunk type and its data, 4 + length bytes starting at the type.
      crc.update(patched, type, 4 + length);
      int at = type + 4 + length;
      int stored = (patched[at] & 0xff) << 24 | (patched[at + 1] & 0xff) << 16 | (patched[at + 2] & 0xff) << 8 | patched[at + 3] & 0xff;
      assertEquals((int) crc.getValue(), stored);
      // Nothing else changes, and the patched image still decodes.
      for (int i = 0; i < png.length; i++) {
         // Every byte outside the three colour bytes and the four CRC bytes must match the
         // original.
         if ((i < entry || i > entry + 2) && (i < at || i > at + 3)) {
            assertEquals("byte " + i, png[i], patched[i]);
         }
      }
      // The patched bytes must still decode to an image.
      assertNotNull(GameCanvas.createImageFromBytes(patched));
   }
}
