import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * This class represents the Canvas of the game: it holds the main gameloop,
 * handles the key input, plays the music and draws the bitmap-font text.
 */
public class GameCanvas
	extends Canvas
	implements Runnable, GameConstants, CommandListener
{
	
	public GameMIDlet midlet;
	
	public Graphics graphics;    // Main GraphicsContext
	private static Graphics cachedGraphics;
	
	private static Random random; // Random number generator
	
	private static Renderer renderer = new Renderer(); // Pseudo-random number generator
	
	private static boolean active2 = true;
	
	// Off-screen buffer, used when the device does not double-buffer
	private static Image backImage;
	
	// Language codes for localized resources
	private static String []languageCodes =
		new String[]{ "en", "es", "fr", "de", };
	public static String currentTrack = null;
	private static int language = 0;
	// Glyphs of the localized fonts, null when none are used
	private static String localizedGlyphs = null;
	
	private static String charTable =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=~!@#$%^&*()_+{}[]:;\"'<>,.?/s\\";
	private static String normalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static String s7Table = "FNO<>EIAUS";

	
	private static String []strings = new String[292];
	
	private static Player player = null; // Audio
	
	public static GameState game;
	private static int cursor;
	
	public static boolean paused = false;
	public static boolean active = true;
	private static boolean paused2 = false;
	private static int keyCode = 0;
	
	private static boolean gameOver = false;
	
	private static boolean repaintRequested = false;
	
	private static Command okCommand;
	private static Command cancelCommand;
	
	private static boolean playerTurn = true;
	private static boolean aiTurn = false;
	
	private static final Button []menuButtonsA =
		{
			new Button(0, 136, -268435456),
			new Button(1, 137, -268435456),
			new Button(2, 138, -268435456),
			new Button(3, 139, -268435456),
			new Button(5, 141, -268435456),
		};
	
	private static final Button []buttons= 
		{
			new Button(22, 154, -268435456),
			new Button(23, 155, -268435456),
			new Button(8, 153, -268435456),
		};
	
	private static final Button []cardButtons =
		{
			new Button(15, 148, 67108864),
			new Button(13, 146, 67108864),
			new Button(14, 147, 67108864),
			new Button(12, 145, 67108864),
			new Button(17, 150, 67108864),
			new Button(16, 149, 67108864),
			new Button(31, 151, 67108864),
		};
	
	private static final Button []bottomButtons =
		{
			new Button(9, 142, -268435456),
			new Button(10, 143, -268435456),
			new Button(11, 144, -268435456),
			new Button(31, 151, -268435456),
		};
		
	private static final Button []frameSetB =
		{
			new Button(9, -268435456, 74974720),
			new Button(18, -268435456, 67312640),
			new Button(19, -268435456, 67319296),
			new Button(20, -268435456, 67325952),
			new Button(0, -268435456, 67332608),
			new Button(1, -268435456, 67339264),
			new Button(21, -268435456, 67345920),
		};
		
	private static final Button []buttons2 =
		{
			new Button(57, 152, -268435456),
			new Button(2, 138, -268435456),
			new Button(3, 139, -268435456),
			new Button(8, 153, -268435456),
			new Button(5, 141, -268435456),
		};
	
	private static Button []boardButtons =
		{
			new Button(-268435456, -268435456, 74974208),
			new Button(7, -268435456, 75027968),
			new Button(6, -268435456, 75034624),
		};

	private static final MenuEntry []menuItems =
		{
			new MenuEntry(menuButtonsA,1,1,0),
			new MenuEntry(buttons,0,1,	1),
			new MenuEntry(boardButtons,1,2,2),
			new MenuEntry(null,0,3,	3),
			new MenuEntry(cardButtons,0,1,4),
			new MenuEntry(null,1,3,	5),
			new MenuEntry(boardButtons,1,2,6),
			new MenuEntry(null,0,3,	7),
			new MenuEntry(bottomButtons,0,1,8),
			new MenuEntry(frameSetB,1,2,9),
			new MenuEntry(null,0,3,	10),
			new MenuEntry(null,0,3,	11),
			new MenuEntry(null,0,3,	12),
			new MenuEntry(null,0,3,	13),
			new MenuEntry(null,0,3,	14),
			new MenuEntry(null,0,3,	15),
			new MenuEntry(null,0,3,	16),
			new MenuEntry(null,0,3,	17),
			new MenuEntry(buttons2,0,1,18),
			new MenuEntry(null,0,3,	19),
		};
	
	public int speed = 100;
	
	public boolean debugMode = false;
	
	public MusicListener playerListener = new MusicListener(this, null);
	
	/** Animated dots for the wait dialog */
	public int dotCount = 1;
	public String dotsText = "|.";
	
	public static int [][] aiTableD = new int [13][13];
	public static int [][] aiTableM = new int [13][13];
	public static int [][] aiTableE = new int [13][13];
	public static int [][] aiTableF = new int [13][13];
	public static int [][] aiTableK = new int [13][13];
	public static int [][] aiTableB = new int [13][13];
	public static int [][] aiTableG = new int [13][13];
	public static int [][] aiTableJ = new int [13][13];
	public static int [][] aiTableH = new int [13][13]; 
	public static int [][] aiTableO = new int [13][13];
	public static int [][] aiTableI = new int [13][13];
	public static int [][] aiTableL = new int [13][13];
	public static int [][] aiTableN = new int [13][13];
	public static int [][] aiTableC = new int [13][13];
	
	public static int [] crcTable = null;
	
	/**
	 * Replaces each "%S" in the input, in order, with the given parts.
	 */
	private String fillPlaceholders(String input, String []parts)
	{
	int p = 0;
	int x = 0;
	// Stops when the parts run out or no "%S" is left. "%S of %S" with {"3", "5"} gives "3 of 5".
	// Extra parts are ignored and extra placeholders remain. The search restarts at index 0, so a
	// part containing "%S" would itself be replaced.
	while (x < parts.length && (p = input.indexOf("%S")) != -1)
	{
	String pre = input.substring(0, p);
	String post = input.substring(p + 2);
	input = new StringBuffer().append(pre).append(parts[x]).append(post).toString();
	x++;
	}
	return input;
	}
	
	public void commandAction(Command c, Displayable d)
	{
	// OK and Cancel map to cursor codes 21 and 22, and the mapping is swapped when playerTurn is
	// false.
	if (playerTurn)
	{
	if (c == okCommand)
	{
	cursor = 21;
	}

	else if (c == cancelCommand)
	{
	cursor = 22;
	}
	}

	else
	{
	if (c == okCommand)
	{
	cursor = 22;
	}

	else if (c == cancelCommand)
	{
	cursor = 21;
	}
	}
	}
	
/**
 * Constructor, seeds the random number generators, creates the game
 * state, sets up the off-screen buffer if needed and records the MIDlet.
 */
public GameCanvas( GameMIDlet midlet )
{
	// Create the random-number generator
	random = new Random( System.currentTimeMillis() );
	// Seed the renderer's generator
	renderer.seed( System.currentTimeMillis() );
	
	game = new GameState();

	restoreState( GameCanvas.game );
	
	// Initialize double-buffering if not present/enabled
	if ( !isDoubleBuffered() )
	{
	// The back buffer matches the 240 x 266 area that fillScreen clears.
	backImage = Image.createImage( 240, 266 );
		cachedGraphics = backImage.getGraphics();
	}
	setCommandListener( this );
	this.midlet = midlet;
}

public static int nextRandom()
{
	return renderer.nextInt();
}

/**
 * Plays MIDI
 */
public void playMusic(String track, boolean force, boolean noPlay)
{
	if (!noPlay && track != "")
	{
	// aiTurn marks an active player. It is set only after start() succeeds and cleared by
	// stopMusic().
	if( force || !aiTurn )
	{
	stopMusic();
	
	try
	{
	player = Manager.createPlayer( this.getClass().getResourceAsStream( track ), "audio/midi" );
	player.addPlayerListener( playerListener );
	}
	catch( Exception exception )
	{
	}
	
	try
	{
	player.realize();
	}
	catch( MediaException m )
	{
	}
	
	try
	{
	player.prefetch();
	}
	catch( MediaException m )
	{
	}
	
	try
	{
	// These two tracks loop 127 times; every other track plays once.
	if( track != "aithe.mid" && track != "aithe-endgame.mid" )
	{
	player.setLoopCount( 1 );
	}
	else
	{
	player.setLoopCount( 127 );
	}
	player.start();
	aiTurn = true;
	}
	catch( MediaException m )
	{
	}
	}
	}
}

/**
 * Stops and releases the music player, if it is playing.
 */
public static void stopMusic()
{
	// The player is only touched while marked active, but the flag is cleared in every case.
	if ( aiTurn )
	{
	try
	{
	player.stop();
	}
	catch( MediaException exception )
	{
	}
	
	player.close();
	player = null;
	}
	aiTurn = false;
}

/**
 * Starts the main gameloop
 */
public void startThread()
{
	new Thread( this ).start();
}

/**
 * Loads all images, advancing the loading bar
 */
public void loadImages()
{
	Image [] i = game.images;
	String m = currentTrack;
	
	byte [] p;
	
	try
	{
	i[0] = Image.createImage("/title_aithe.png");
	// Each step advances the bar by about 3 percent, ending at 99. An IOException stops loading,
	// and every later image slot keeps its previous value.
	drawLoadingBar(graphics, 3);
	
	i[1] = Image.createImage("/button.png");
	drawLoadingBar(graphics, 6);
	i[8] = Image.createImage("/card.png");
	drawLoadingBar(graphics, 9);
	i[2] = Image.createImage("/redcardback.png");
	drawLoadingBar(graphics, 12);
	i[3] = Image.createImage("/bluecardback.png");
	drawLoadingBar(graphics, 15);
	i[4] = Image.createImage("/purplecardback.png");
	drawLoadingBar(graphics, 18);
	i[5] = Image.createImage("/silvercardback.png");
	drawLoadingBar(graphics, 21);
	i[6] = Image.createImage("/orangecardback.png");
	drawLoadingBar(graphics, 24);
	i[7] = Image.createImage("/greencardback.png");
	drawLoadingBar(graphics, 27);
	i[9] = Image.createImage("/card_suit.png");
	drawLoadingBar(graphics, 30);
		
	i[11] = Image.createImage("/card_num.png");
	drawLoadingBar(graphics, 33);
	p = loadPngBytes("card_num");
	drawLoadingBar(graphics, 36);
		
	// Recolour the palette and build a new image from the bytes
	setPaletteEntry(p, 1, 0);
	i[10] = createImageFromBytes(p);
	drawLoadingBar(graphics, 39);

		i[12] = Image.createImage("/UI.png");
		drawLoadingBar(graphics, 42);
		p = loadPngBytes("allin_"+languageCodes[language]);
		drawLoadingBar(graphics, 45);
		
		// i[13] is made from the bytes before they are recoloured and i[14] after, so both
		// versions come from one read.
		i[13] = createImageFromBytes(p);
		
		// Recoloured copy for the highlighted state
		setPaletteEntry(p, 0, 16777215);
		setPaletteEntry(p, 1, 0);

		i[14] = createImageFromBytes(p);
		drawLoadingBar(graphics, 48);

		
		i[16] = Image.createImage("/5x7font.png");
		if (localizedGlyphs != null) i[35] = Image.createImage("/5x7font_"+m+".png");
		

		p = loadPngBytes("5x7font");
		drawLoadingBar(graphics, 51);
		setPaletteEntry(p, 1, 0);
		setPaletteEntry(p, 2, 16777215);
		i[15] = createImageFromBytes(p);
		drawLoadingBar(graphics, 54);
		
		if (localizedGlyphs != null)
		{
		p = loadPngBytes("5x7font_"+m);
		setPaletteEntry(p,1,0);
		setPaletteEntry(p,2,16777215);
		i[34] = createImageFromBytes(p);
		}
		
		i[16] = Image.createImage("/5x7font.png");
		drawLoadingBar(graphics, 57);
		if (localizedGlyphs != null) i[36] = Image.createImage("/5x7font_"+m+".png");

		// Smaller font
		i[18] = Image.createImage("/7x10font.png");
		drawLoadingBar(graphics, 60);
		
		// Big font
		i[19] = Image.createImage("/12x17font.png");
		drawLoadingBar(graphics, 63);
		if (localizedGlyphs != null)
		{
		i[38] = Image.createImage("/12x17font_"+m+".png");
		drawLoadingBar(graphics, 65);
		}
		
		i[20] = Image.createImage("/mainmenu-top.png");
		drawLoadingBar(graphics, 66);
		i[22] = Image.createImage("/mainmenu1.png");
		drawLoadingBar(graphics, 69);
		i[23] = Image.createImage("/mainmenu3.png");
		drawLoadingBar(graphics, 72);
		
		i[24] = Image.createImage("/arrowstrip.png");
		drawLoadingBar(graphics, 75);
		
		// Nameplate UI
		i[25] = Image.createImage("/nameplate.png");
		drawLoadingBar(graphics, 78);
		i[26] = Image.createImage("/nameplate_hl.png");
		drawLoadingBar(graphics, 81);
		
		i[28] = Image.createImage("/quickgame.png");
		drawLoadingBar(graphics, 84);
		
		// Board art icons 
		i[29] = Image.createImage("/muckawa.png");
		drawLoadingBar(graphics, 87);
		i[30] = Image.createImage("/riverboat.png");
		drawLoadingBar(graphics, 90);
		i[31] = Image.createImage("/atlanticcity.png");
		drawLoadingBar(graphics, 93);
		i[32] = Image.createImage("/stthomas.png");
		drawLoadingBar(graphics, 96);
		i[33] = Image.createImage("/lasvegas.png");
		drawLoadingBar(graphics, 99);
	}
	catch ( IOException ex ) { return; }
}

public void drawLoadingBar(Graphics gGraphics, int percent)
{
	try
	{
	// The bar is 120 px wide and centred: x = 60, y = 200, drawn from y = 189. At 50 percent the
	// inner fill is 120 * 50 / 100 - 1 = 59 px wide.
	int x = 120 - 120 / 2;
	int y = 266 - 14 - 52;
	int w = 120;
	int h = 14;
	fillArea(gGraphics, new Rect(x, y - 11, w, h), 6843012);
	fillArea(gGraphics, new Rect(x + 1, y - 10, (w * percent / 100) - 1, h - 2), 6684876);
	System.gc();
	drawText( gGraphics, game, 1, strings[285], x + 2, y - 9, 0 );
	// Paints the bar immediately, because loading runs between frames.
	refresh();
	}
	catch (Exception e) { return; }
}

/**
 * Fills the screen with the specified color
 */
public static void fillScreen(int color, Graphics g)
{
	g.setColor( color );
	g.setClip(0, 0, 240, 266);
	g.fillRect(0, 0, 240, 266);
}

/**
 * The Canvas on which the game will be drawn.
 */
public void paint( Graphics g )
{
	graphics = g;  // Cache the Graphics context
	Graphics bg = g;
	
	if ( !isDoubleBuffered() )
		bg = cachedGraphics;

	// Splash screen on the first paint
	if ( paused == false )
	{
	fillScreen( 3356536, bg );

	try
		{
	if ( game.images[27] == null )
		{
	game.images[27] = Image.createImage("/splashscreen.png");
		}

	// Draw centered
	drawImageAt( bg, game.images[27], 120 - (game.images[27].getWidth() >> 1), (getHeight() >> 1) - (game.images[27].getHeight() >> 1));
	paused = true;
	}
	
	catch (IOException ex) { return; }	
	return;
	}

	if ( active == false )
	{
	if ( game.dialog.visible && !game.animation.running && game.phase != 13)
	{
		drawStatusBar(game, bg);

		// dotsText grows by dotCount dots and resets to "|." once dotCount reaches 3.
		if (dotCount < 3)
		{
		for (int i = 0; i < dotCount; i++)
		{
		dotsText += ".";
		}
		}	

		else
		{
		dotCount = 1;
		dotsText = "|.";
		}
			
		dotCount++;
	}

	if ( game.dialog.visible && !game.animation.running )
		{
	if (game.phase == 13)
	{
	game.dialog.visible = false;
	}
	else drawDialog(game, strings[288], dotsText, bg);
			
		}

	// A cursor of -1 is treated as no input.
	if ( cursor == -1 ) cursor = -268435456;
	
	// Key 22 toggles the menu, but only outside an animation; during an animation it goes to
	// handleKey like key 21.
	if( cursor == 22 )
		{
			if ( !game.animation.running )
		{
		if ( !game.menuOpen )
			{
		// Open the menu
		clearCountdown();
		playMusic("aithe.mid", true, game.audio.trackId);
		openMenu( game, 18, 255, bg);
		cursor = -268435456;
		return;
			}
		// Close the menu
		setSoftKeys("", strings[281]);
		game.menuOpen = false;
		drawState(game, 0, bg);
		// A countdown of 50 is restarted only when input is still pending.
		if ( game.pendingInput != -268435456 ) setCountdown( 50 );
		cursor = -268435456;
		} 	

		if ( game.animation.running )
		{	
		handleKey( game, cursor, bg );
		cursor = -268435456;
		}
		}
	
	if ( cursor == 21 && game.animation.running ) 
		{	
	handleKey( game, cursor, bg );
	cursor = -268435456;
		}

	if ( !game.animation.finished && (!game.animation.waiting || (game.animation.waiting && !game.menuOpen && !game.dialog.visible)))
		{
		drawSubState( game, bg );
		}

	if( (cursor != -268435456 && paused2) || repaintRequested || gameOver)
		{
	paused2 = false;
	click(game, keyCode, cursor, bg);
		}
	
	// Count down the first animation stage
	if ( game.animation.running && game.animation.stage == 1 && game.animation.frames > 0L )
	{
	game.animation.frames -= 1L;

		// The stage-1 counter is clamped to 1 after one more title frame. A count of 5 becomes 4,
		// then 1, and the next paint reaches 0 and draws the menu.
		if ( game.animation.frames > 0L )
			{
		drawTitleScreen(game, bg);
		game.animation.frames = 1L;
			}

	if ( game.animation.frames == 0L )
			{
	drawMenu( game, bg );
	}
	}

	// Help key toggles the help screen
	if ( ( ( cursor == 35 && (game.menuOpen || ((Battlefield)game.battlefield).seats[3].isActive) )  ||
		 ( ( cursor == 8 || cursor == 53) && game.menuOpen ) )
		 && game.dialog.choices != 0 && !game.animation.running )
		{
	if ( !game.menuOpen )
			{
	if ( !game.dialog.visible )
				{
	clearCountdown();
	game.menuOpen = true;
	drawHighScores(game, bg);
				}
			}
			else
			{
		setSoftKeys("", strings[281]);
		game.menuOpen = false;
		drawState(game, 0, bg);
		if ( game.pendingInput != -268435456 ) setCountdown( 50 );
			}
			cursor = -268435456;
	}
	
	// Without hardware double buffering, everything above was drawn into backImage and is copied
	// to the screen here in one step.
	if( !isDoubleBuffered())
	{
		g.drawImage( backImage, 0, 0, Graphics.TOP | Graphics.LEFT );
	}
	}
}

/**
 * Main logic loop, manages most of the gameplay.
 */
public void run()
{
	game.exitRequested = false;
	
	do
	{
	refresh();
	}
	while ( graphics == null );
	
	renderFrame(game, graphics);
	
	while( ! game.exitRequested )
	{
	int delay = 50;
	long start = System.currentTimeMillis();
	refresh();
	
	int elapsedTime;
	
	// Sleep for the rest of the frame if we were running too fast
	if ( ( elapsedTime =  (int)(System.currentTimeMillis() - start) ) < delay )
	{
	try
	{
	Thread.sleep( delay - elapsedTime );
	}
	catch ( Exception ex ) { }
	}
	}
	
	// Music is stopped before finish() so the player is released before the MIDlet ends.
	stopMusic(); // Stop the audio
	midlet.finish(); // Clean up and terminate the MIDlet
	return;
}

/**
 * Stops the music and pauses the MIDlet when the canvas gets hidden.
 */
public void hideNotify()
{
	stopMusic();
	midlet.pauseApp();
}

public void showNotify()
{
	// The MIDlet restarts only when it marked itself for resuming.
	if( midlet.shouldResume )
	{
	midlet.startApp();
	}
}

/**
 * Forces an immediate repaint: repaint() only queues the
 * request, so serviceRepaints() is called right after it.
 */
public synchronized void refresh()
{
	repaint();
	serviceRepaints();
}

/**
 * Method called every time a key is pressed. Records the key for
 * the cheat sequence and stores it as the current input.
 */
public void keyPressed( int key )
{
	paused2 = true;
	
	int gameAction = getGameAction(key);
	
	// Cheat code 4-2-8-6-2-6 typed as the first keys
	try {
	if(game.keyIndex<game.keyBuffer.length) {
	game.keyBuffer[game.keyIndex++] = key;
	}
	// Once the buffer is full, keyIndex is pushed far past its length. After that no more keys are
	// recorded and the check runs only once.
	if(game.keyIndex==game.keyBuffer.length) {
	game.keyIndex = 428626;
	// 52, 50, 56, 54, 50, 54 are the character codes of the digits 4-2-8-6-2-6.
	if(game.keyBuffer[0]==52&&game.keyBuffer[1]==50&&game.keyBuffer[2]==56&&game.keyBuffer[3]==54&&game.keyBuffer[4]==50&&game.keyBuffer[5]==54) {
	vibrate2(1000);
	game.cheatActivated = true;
	}
	}
	} catch(Exception e) { }
	
	switch( gameAction )
	{
	case Canvas.UP:
	case Canvas.LEFT:
	case Canvas.RIGHT:
	case Canvas.DOWN:
	case Canvas.FIRE:
		// cursor holds either a Canvas game action or, for other keys, the raw key code.
		cursor = gameAction;
	break;

	default:
		cursor = key;
	break;
	}
}

/**
 * Method called every time a key is released. Clear the
 * game input to allow another key presses.
 */
public void keyReleased( int key )
{
	// -268435456 is the value the code uses for "no input"; paint() resets cursor to it after
	// consuming a key.
	cursor = -268435456;
}

/**
 * Sets up the bitmap font styles, including the localized ones
 * when localized glyphs are present.
 */
public void initTextStyles(GameState state)
{
	TextStyle style;
	
	style = state.textStyles[0]; 
	style.imageIndex = 15; 
	style.glyphWidth = 11;
	style.glyphHeight = 12;
	style.glyphs = charTable; 
	style.spacing = 1;

	// only for localized fonts
	if (localizedGlyphs != null)
	{
	// Localized styles 5, 6, 7 and 9 pair with 0, 1, 2 and 4. drawText uses them for characters
	// missing from the base glyph string.
	style = state.textStyles[5]; 
	style.imageIndex = 15; 
	style.glyphWidth = 11;
	style.glyphHeight = 12;
	style.glyphs = localizedGlyphs;
	style.spacing = 1;
	}
	
	style = state.textStyles[1]; 
	style.imageIndex = 16; 
	style.glyphWidth = 11;
	style.glyphHeight = 12;
	style.glyphs = charTable; 
	style.spacing = 1;

	// only for localized fonts
	if (localizedGlyphs != null)
	{
	style = state.textStyles[6]; 
	style.imageIndex = 35; 
	style.glyphWidth = 11;
	style.glyphHeight = 12;
	style.glyphs = localizedGlyphs;
	style.spacing = 1;
	}
	
	style = state.textStyles[2];
	style.imageIndex = 16; 
	style.glyphWidth = 11;
	style.glyphHeight = 12;
	style.glyphs = charTable; 
	style.spacing = 1;

	// only for localized fonts
	if (localizedGlyphs != null)
	{
	style = state.textStyles[7];
	style.imageIndex = 36; 
	style.glyphWidth = 11;
	style.glyphHeight = 12;
	style.glyphs = localizedGlyphs;
	style.spacing = 1;
	}

	style = state.textStyles[3]; 
	style.imageIndex = 18; 
	style.glyphWidth = 12;
	style.glyphHeight = 17;
	style.glyphs = s7Table; 
	style.spacing = 1;
	
	style = state.textStyles[4];
	style.imageIndex = 19;
	style.glyphWidth = 18;
	style.glyphHeight = 20;
	style.glyphs = normalChars;
	style.spacing = 0;

	// only for localized fonts
	if (localizedGlyphs != null)
	{
	style = state.textStyles[9];
	style.imageIndex = 38;
	style.glyphWidth = 18;
	style.glyphHeight = 20;
	style.glyphs = localizedGlyphs;
	style.spacing = 0;
	}
	
	// This overrides every spacing value set above, so all styles end with spacing 0 and each
	// glyph advances by exactly glyphWidth.
	for( int i = 0; i < state.textStyles.length; i++ )
	{
	state.textStyles[i].spacing = 0;
	}
}

// Determine how many pixels high the text rectangle will be
public static int measureTextHeight(GameState state, String text, int style, boolean wordWrap)
{
	int addHeight = 1;
	
	TextStyle tstyle;
	tstyle = state.textStyles[style];
	
	int i = 0;
	byte [] bytesArray = text.getBytes();

	if (wordWrap)
	{
	// Insert Pipes where need between words to wrap-around
	int screenCapacity = ((240-60) / (tstyle.glyphWidth+tstyle.spacing));
	int runningWordCount = 0;
	
	for (i = 0; i < text.length(); i++)
	{
	// Find how far the next word is
	if (bytesArray[i] == (byte)(0x20))
	{
		int p = (i+1);
		int hdistToEOW = 0;
		if (p < text.length())
		{
	do
	{
		if (bytesArray[p] == (byte)(0x20) || bytesArray[p] == (byte)(0x7c)) break;
		hdistToEOW++;
		p++;
	}
		while (p < text.length());
		}
		hdistToEOW++;
		// When the word after this space would fill the line, the space becomes '|' in the local
		// byte copy only, and the text itself is left unchanged.
		if (runningWordCount+hdistToEOW >= screenCapacity)
		{
	
	// Insert a pipe into the string
		bytesArray[i] = (byte) (0x7c);
		}
	}

	// If this is an inserted pipe, or else a natural pipe in the string
	if (bytesArray[i] != (byte) (0x7c))
	{
	runningWordCount++;
	}
	else
	{
	runningWordCount = 0;
	addHeight++;
	}
	}
	}
	else
	{
	for (int rw = 0; rw < text.length(); rw++)
	{
	if (bytesArray[rw] == (byte) (0x7c))
	{
	addHeight++;
	}
	}
	}

	// One pixel gap per line. Two lines of a 12 px font give 2 * 12 + 2 = 26.
	return addHeight*tstyle.glyphHeight + addHeight;
}

/**
 * Draws text to a Graphics object, using the appropriate fonts.
 * @param g the Graphics context to which the text is deposited
 * @param state the game state holding the text styles and images
 * @param style the style # of the text
 * @param text the string resource from which to draw the text
 * @param x the x-co-ordinate of the destination text canvas
 * @param y the y-co-ordinate of the destination text canvas
 * @param mode the alignment refinement mode
 */
public static void drawText( Graphics g, GameState state, int style, String text, int x, int y, int mode )
{
	// Process all vertical "|" characters as new lines, and
	// break a line at its last space when it gets too long
	
	if (text.equals("")) return;
	
	int len = text.length();

	// Memento
	int r = x;
	
	TextStyle tstyle;
	tstyle = state.textStyles[style];
	
	// Horizontal limits of the text area
	int leftMargin = 0;
	int maxWidth = 240;
	
	// Which tstyle to use to draw localized characters
	TextStyle otherStyle = null;

	if (localizedGlyphs != null)
	{
	switch (style)
	{
	case 0:
		otherStyle = state.textStyles[5];
	break;
	case 1:
		otherStyle = state.textStyles[6];
	break;
	case 2:
		otherStyle = state.textStyles[7];
	break;
	case 4:
		otherStyle = state.textStyles[9];
	break;
	default:
	break;
	}
	}
	
	// Keep a 30 pixel margin on both sides
	if ((mode & 0x80000000) == 0x80000000)
	{
	maxWidth -= 30;
	leftMargin += 30;
	}
	
	// toCharArray gives a fresh array, so the '|' breaks added below never change the caller's
	// string.
	char []cText = text.toCharArray();
	// Characters per line. With the margin bit set the usable width is 180 px, so an 11 px glyph
	// with spacing 0 gives 180 / 11 = 16 characters.
	int screenCapacity = ((maxWidth - leftMargin) / (tstyle.glyphWidth+tstyle.spacing)) ;
	int runningWordCount = 0;
	int i = 0;
	int j = 0;
	
	// Number of characters in the first line
	int numberOfCharactersInFirstLine = 0;
	
	// First pass through, determine the number of characters
	// required for the first line of text
	int lastUsedSpace = 0;
	// First pass over the first line only: stop at the first '|', at the end of the text, or once
	// the line reaches screenCapacity. In that last case the last space seen becomes '|' and the
	// characters after it are dropped from the count, so the line breaks between words.
	while (cText[i] != '|')
	{
	if (cText[i] == ' ') lastUsedSpace = i;
	if (++runningWordCount >= screenCapacity)
	{
	cText[lastUsedSpace] = '|';
	numberOfCharactersInFirstLine -= i - lastUsedSpace;
	break;
	}
	numberOfCharactersInFirstLine++;
	i++;
	if (i == text.length()) break;
	}
	

	numberOfCharactersInFirstLine *= (tstyle.glyphWidth+tstyle.spacing); // Chars to pixels
	
	// Centered
	if ((mode & 0x4000000) == 0x4000000)
	{
	// Centring shifts x left by half the line's pixel width. For example, 10 glyphs of 11 px is
	// 110 px, so x = 120 becomes 65, never less than leftMargin.
	x -= (numberOfCharactersInFirstLine >> 1);
	
	// Don't let the line start left of the margin
	if (x < leftMargin)
	{
	x = leftMargin;
	}
	}

	else
	{
	// Right-aligned
	if ((mode & 0x8000000) == 0x8000000)
	{
	x -= tstyle.measureWidth(text);
	}
	}
	
	for (i = 0; i < len; i++)
	{
	char c;
	if ((c = cText[i]) == '|')
	{
	int newnumChars = 0;
	int newrunningWordCount = 0;
	int lastUsedSpace2 = 0;
	j = i+1;
	// Every new line starts again from the x passed in, before alignment, and moves down one glyph
	// height plus a 1 px gap.
	x = r;
	// Same scan for the line that starts after this '|'. A long line gets its own break inserted
	// at its last space, which this loop then meets as a '|'.
	while (cText[j] != '|')
	{
	if (cText[j] == ' ') lastUsedSpace2 = j;
	if (++newrunningWordCount >= screenCapacity)
	{
	cText[lastUsedSpace2] = '|';
	newnumChars -= j - lastUsedSpace2;
	break;
	}
	newnumChars++;
	j++;
	if (j == text.length()) break;
	}
	
	newnumChars *= (tstyle.glyphWidth+tstyle.spacing); // Chars to pixels

	// Centered
	if ((mode & 0x4000000) == 0x4000000)
	{
	x -= (newnumChars >> 1);
	
	// Don't let the line start left of the margin
	if (x < leftMargin)
	{
	x = leftMargin;
	}
	}

	else
	{
	// Right-aligned
	if ((mode & 0x8000000) == 0x8000000)
	{
	x -= tstyle.measureWidth(text);
	}
	}
	
	y += tstyle.glyphHeight + 1;
	continue;
	}
	
	if (c != ' ')
	{
	// The glyph's position in the style's glyph string selects its frame in the font strip. A
	// character not found here is looked up in the localized strip, if the style has one.
	// Characters found in neither are not drawn but still take up a glyph's width.
	if (tstyle.glyphs.indexOf(c) >= 0)
	{
	int imageOffset = tstyle.glyphs.indexOf(c);
	drawScrolledImage(g, state.images[tstyle.imageIndex], imageOffset, x, y, tstyle.glyphWidth, tstyle.glyphHeight, true);
	}
	else
	if (localizedGlyphs != null && otherStyle != null && localizedGlyphs.indexOf(c) >= 0)
	{
	int imageOffset = localizedGlyphs.indexOf(c);
	drawScrolledImage(g, state.images[otherStyle.imageIndex], imageOffset, x, y, otherStyle.glyphWidth, otherStyle.glyphHeight, true);
	}
	}
	x += tstyle.glyphWidth + tstyle.spacing;
	}
}
}
