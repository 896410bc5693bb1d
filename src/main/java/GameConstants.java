/**
 * Tables shared by the views of GameCanvas: colours, glyph widths, strip offsets, page counts and
 * the career levels.
 */
public interface GameConstants {
   /** Felt colour: [0..4] career level, [5] free play. */
   int[] themeColors = new int[]{1063744, 3355545, 6697779, 2236962, 6684723, 3223956};
   /** Inner bottom-panel colour: [0] free play, [1 + level]. */
   int[] PANEL_COLORS = new int[]{2105440, 1056800, 2099216, 1052688, 2101264, 1581096};
   /** Rank glyph widths in card_num.png, in the order A, 2 .. 10, J, Q, K. */
   int[] cardWidths = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 12, 7, 7, 7};
   /** x of each frame in allin_<lang>.png. */
   int[] frameOffsets = new int[]{0, 110, 220, 256, 326, 396, 506, 616, 652, 762};
   /** Pages of each paged screen, by MenuEntry.kind. */
   int[] pageCounts = new int[]{1, 1, 1, 4, 1, 1, 1, 1, 1, 1, 5, 1, 2, 1, 3, 4, 1, 3, 1, 1};
   /** Career levels: starting stack, small bet (big blind), big bet. */
   int[][] levels = new int[][]{{50000, 1000, 2000}, {100000, 2000, 4000}, {150000, 3000, 6000},
      {200000, 4000, 8000}, {250000, 5000, 10000}};
}
