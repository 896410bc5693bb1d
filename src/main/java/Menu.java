/**
 * The state of the menu on screen.
 */
public class Menu {
   public MenuEntry definition;
   /**
    * Tests read menuId to tell the screen: 0 the main menu, 1 CONTINUE / NEW CAREER, 3 the paged
    * intro and result screen, 19 after a won career.
    */
   public int menuId;
   public int selection;
   public boolean open;
   public int layout;
   public long keyDelay;
   public boolean pressed;
   public int firstItem;
   public boolean dirty;
   public boolean gameInProgress;
   public boolean gamePaused;
   public boolean quitPending;
   public int savedSelection;
   public int nextPage;
   public int nextAction;
   public int textVariant = 255;
}
