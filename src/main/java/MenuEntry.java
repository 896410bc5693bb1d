/**
 * One menu of the menu table: its items, the item selected at first, its layout (1 carousel, 2 list
 * with header, 3 pages) and its kind (its index in the table).
 */
public class MenuEntry {
   public Button[] items;
   public int defaultSelection;
   public int layout;
   public int kind;

   /**
    * The items array is stored as given. kind also indexes GameConstants.pageCounts.
    */
   public MenuEntry(Button[] items, int defaultSelection, int layout, int kind) {
      this.items = items;
      this.defaultSelection = defaultSelection;
      this.layout = layout;
      this.kind = kind;
   }
}
