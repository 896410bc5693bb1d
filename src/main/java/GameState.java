/*
 * Holds everything the game knows in one object that the canvas and the tests pass around: the
 * image and font slots, the table and the round, the stored progress, the career, the menu and the
 * switches that drive the screens. The constructor fills every textStyles slot, so no font slot is
 * null, while all 40 image slots start as null.
 */
import javax.microedition.lcdui.Image;

/**
 * Everything the game knows: the images and fonts, the table, the round, the settings, the career,
 * the menu and the switches that drive the screens.
 */
public class GameState {
   public Image[] images = new Image[40];
   public TextStyle[] textStyles = new TextStyle[10];
   public Battlefield battlefield = new Battlefield();
   public Round round = new Round();
   public Progress progress = new Progress();
   public Career career = new Career();
   public Menu menu = new Menu();
   public int mode;
   public int screenId;
   public int tickMode = -268435456;
   public int timer;
   public int phase;
   public int subPhase;
   public int stage;
   public boolean standingsShown;
   public boolean revealCards;
   public boolean dialogShown;
   public String messageTitle = "";
   public String messageText = "";
   public String handDescription = "";
   public String caption = "";
   public String currentText = "";
   public int headerImage = 28;
   public int cardBack = 2;
   public boolean scored;
   public boolean locked;
   public boolean runOutFlop;
   public boolean flipped;
   public boolean exitRequested;
   /**
    * keyBuffer holds up to six key codes and keyIndex the next slot to fill; CheatTest sets
    * keyIndex back to 0 to begin a fresh sequence.
    */
   public int[] keyBuffer = new int[6];
   public int keyIndex;
   public int[] palette = new int[6];

   public GameState() {
      for (int i = 0; i < this.textStyles.length; i++) {
         this.textStyles[i] = new TextStyle();
      }
   }
}
