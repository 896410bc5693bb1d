/*
 * Runs a five-seat hold'em game on a MIDP canvas: the thread from startThread calls refresh every
 * 50 ms, and paint, which refresh waits for, consumes the key stored by keyPressed or
 * commandAction, drives the menus and ticks the timer. Play is a state machine on the shared
 * static game: screenId names the next step that drawPhase enters, mode names the per-tick handler
 * that drawState calls, and the tick handlers call drawPhase once game.timer drops below zero.
 * Hands get lower-is-better scores, used by the AI tables, findWinners and the hand descriptions.
 * startUp loads strings, AI tables and images, some recoloured by editing PNG palettes, before
 * loading is cleared.
 */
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
import java.io.InputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Display;

/**
 * This class represents the Canvas of the game: it holds the main gameloop,
 * handles the key input, plays the music and draws the bitmap-font text.
 */
public class GameCanvas
	extends Canvas
	implements Runnable, GameConstants, CommandListener
{
	
	// MIDlet reference.
	public GameMIDlet midlet;
	
	/**
	 * Set on every paint call. run repaints until this is non-null, and loadImages draws its
	 * progress bar through it, so startUp cannot run before the first paint.
	 */
	public Graphics graphics;    // Main GraphicsContext
	/**
	 * Only assigned when the canvas is not double buffered. paint then draws into it and copies
	 * backImage to the real Graphics at the end of the frame.
	 */
	private static Graphics backGraphics;
	
	private static Random random; // Random number generator
	
	/**
	 * Every caller scales nextRandom() with value * n / 256 or with a bit mask, which gives 0 to
	 * n-1 when the returned value lies in 0 to 255. The shuffle, the seat names and the text
	 * variants all rely on that.
	 */
	private static Renderer byteRandom = new Renderer(); // Pseudo-random number generator
	
	// Off-screen buffer, used when the device does not double-buffer
	private static Image backImage;
	
	// Language codes for localized resources
	/**
	 * Index 0 is the default language. loadLanguage stores it as a null languageCode rather than as
	 * its code.
	 */
	private static String []languageCodes =
		new String[]{ "en", "es", "fr", "de", };
	/**
	 * loadLanguage reads it as a prefix and then rewrites it to the matched code or null.
	 * loadImages appends it to the localized font file names whenever localizedGlyphs is set.
	 */
	public static String languageCode = null;
	// The index of the current language
	/**
	 * Index into languageCodes; 0 selects "en".
	 */
	private static int languageIndex = 0;
	// Glyphs of the localized fonts, null when none are used
	private static String localizedGlyphs = null;
	
	// Character tables.
	private static String charset =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=~!@#$%^&*()_+{}[]:;\"'<>,.?/s\\";
	/**
	 * A character's position in a glyph table is the frame drawText draws from the font strip, so
	 * each table must list its glyphs in the same order as its image. textStyles[4] uses
	 * upperAlphabet.
	 */
	private static String upperAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Glyph table of textStyles[3]. A character outside it draws nothing but still advances x by
	 * one glyph width.
	 */
	private static String codeTable = "FNO<>EIAUS";

	
	// The message table.
	private static String []messageTable = new String[292];
	
	/**
	 * Created by playMusic and released only by stopMusic. stopMusic touches it only while
	 * musicPlaying is set, so a player closed after a failed start is never stopped again.
	 */
	private static Player player = null; // Audio
	
	/** Game state used by the static timer helpers. */
	public static GameState game;
	/**
	 * Written by the key and command callbacks and read by paint. It holds a Canvas game action, a
	 * raw key code, 21 or 22 from the soft commands, or -268435456 once paint has consumed the
	 * key.
	 */
	private static int currentKey;
	
	/**
	 * While it is false, the next paint draws only the splash image and returns. After that, paint
	 * skips the game logic until loading is false.
	 */
	public static boolean splashShown = false;
	/**
	 * Cleared at the end of startUp. Until then paint runs none of the menu, timer or key
	 * handling.
	 */
	public static boolean loading = true;
	private static boolean keyPending = false;
	private static int keyEventType = 0;
	
	private static boolean pauseRequested = false;
	
	private static boolean resumeRequested = false;
	
	private static Command okCommand = new Command(" ", Command.SCREEN, 1);
	private static Command cancelCommand = new Command(" ", Command.SCREEN, 1);
	
	private static boolean softKeysInOrder = true;
	private static boolean musicPlaying = false;
	
	private static final Button []mainMenuButtons =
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
	
	private static final Button []optionsMenuButtons =
		{
			new Button(15, 148, 67108864),
			new Button(13, 146, 67108864),
			new Button(14, 147, 67108864),
			new Button(12, 145, 67108864),
			new Button(17, 150, 67108864),
			new Button(16, 149, 67108864),
			new Button(31, 151, 67108864),
		};
	
	private static final Button []helpMenuButtons =
		{
			new Button(9, 142, -268435456),
			new Button(10, 143, -268435456),
			new Button(11, 144, -268435456),
			new Button(31, 151, -268435456),
		};
		
	private static final Button []howToPlayButtons =
		{
			new Button(9, -268435456, 74974720),
			new Button(18, -268435456, 67312640),
			new Button(19, -268435456, 67319296),
			new Button(20, -268435456, 67325952),
			new Button(0, -268435456, 67332608),
			new Button(1, -268435456, 67339264),
			new Button(21, -268435456, 67345920),
		};
		
	private static final Button []pauseMenuButtons =
		{
			new Button(57, 152, -268435456),
			new Button(2, 138, -268435456),
			new Button(3, 139, -268435456),
			new Button(8, 153, -268435456),
			new Button(5, 141, -268435456),
		};
	
	/**
	 * Index 0 is the header that the confirm menus relabel.
	 */
	private static Button []confirmMenuButtons =
		{
			new Button(-268435456, -268435456, 74974208),
			new Button(7, -268435456, 75027968),
			new Button(6, -268435456, 75034624),
		};

	private static final MenuEntry []menuDefinitions =
		{
			new MenuEntry(mainMenuButtons,1,1,0),
			new MenuEntry(buttons,0,1,	1),
			new MenuEntry(confirmMenuButtons,1,2,2),
			new MenuEntry(null,0,3,	3),
			new MenuEntry(optionsMenuButtons,0,1,4),
			new MenuEntry(null,1,3,	5),
			new MenuEntry(confirmMenuButtons,1,2,6),
			new MenuEntry(null,0,3,	7),
			new MenuEntry(helpMenuButtons,0,1,8),
			new MenuEntry(howToPlayButtons,1,2,9),
			new MenuEntry(null,0,3,	10),
			new MenuEntry(null,0,3,	11),
			new MenuEntry(null,0,3,	12),
			new MenuEntry(null,0,3,	13),
			new MenuEntry(null,0,3,	14),
			new MenuEntry(null,0,3,	15),
			new MenuEntry(null,0,3,	16),
			new MenuEntry(null,0,3,	17),
			new MenuEntry(pauseMenuButtons,0,1,18),
			new MenuEntry(null,0,3,	19),
		};
	
	public int speed = 100;
	
	public boolean debugMode = false;
	
	public MusicListener playerListener = new MusicListener(this, null);
	
	/** Animated dots for the wait dialog */
	public int dotCount = 1;
	public String dotsText = "|.";
	
	/**
	 * Each AI table is 13 x 13, indexed by hole card rank minus 2 as in applyPreflopMove.
	 * The number in a name is the AI kind (Seat.kind); a suited table serves two hole cards of one suit.
	 */
	public static int [][] offsuitTable7 = new int [13][13];
	public static int [][] suitedTable1 = new int [13][13];
	public static int [][] offsuitTable1 = new int [13][13];
	public static int [][] suitedTable2 = new int [13][13];
	public static int [][] offsuitTable2 = new int [13][13];
	public static int [][] suitedTable3 = new int [13][13];
	public static int [][] offsuitTable3 = new int [13][13];
	public static int [][] suitedTable4 = new int [13][13];
	public static int [][] offsuitTable4 = new int [13][13]; 
	public static int [][] suitedTable5 = new int [13][13];
	public static int [][] offsuitTable5 = new int [13][13];
	public static int [][] suitedTable6 = new int [13][13];
	public static int [][] offsuitTable6 = new int [13][13];
	public static int [][] suitedTable7 = new int [13][13];
	
	public static int [] crcTable = null;
	
	/**
	 * Replaces each "%S" in the input, in order, with the given parts.
	 */
	private String fillPlaceholders(String input, String []parts)
	{
	int p = 0;
	int x = 0;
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
	// OK and Cancel map to currentKey codes 21 and 22, and the mapping is swapped when softKeysInOrder is
	// false.
	if (softKeysInOrder)
	{
	if (c == okCommand)
	{
	currentKey = 21;
	}

	else if (c == cancelCommand)
	{
	currentKey = 22;
	}
	}

	else
	{
	if (c == okCommand)
	{
	currentKey = 22;
	}

	else if (c == cancelCommand)
	{
	currentKey = 21;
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
	// Seed the byte generator
	byteRandom.seed( System.currentTimeMillis() );
	
	game = new GameState();

	loadProgress( game );
	
	// Initialize double-buffering if not present/enabled
	if ( !isDoubleBuffered() )
	{
	backImage = Image.createImage( 240, 266 );
		backGraphics = backImage.getGraphics();
	}
	setCommandListener( this );
	this.midlet = midlet;
}

public static int nextRandom()
{
	return byteRandom.nextInt();
}

/**
 * Plays MIDI
 */
public void playMusic(String track, boolean force, boolean noPlay)
{
	if (!noPlay && track != "")
	{
	// musicPlaying marks a started player. It is set only after start() succeeds and cleared by
	// stopMusic().
	if( force || !musicPlaying )
	{
	stopMusic();
	
	try
	{
	player = Manager.createPlayer( this.getClass().getResourceAsStream( track ), "audio/midi" );
	player.addPlayerListener( playerListener );
	}
	catch( Exception exception )
	{
	return;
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
	if( track != "aithe.mid" && track != "aithe-endgame.mid" )
	{
	player.setLoopCount( 1 );
	}
	else
	{
	player.setLoopCount( 127 );
	}
	player.start();
	musicPlaying = true;
	}
	catch( MediaException m )
	{
	player.close();
	}
	}
	}
}

/**
 * Stops and releases the music player, if it is playing.
 */
public static void stopMusic()
{
	if ( musicPlaying )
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
	musicPlaying = false;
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
	Image [] images = game.images;
	String lang = languageCode;
	
	byte [] p;
	
	try
	{
	images[0] = Image.createImage("/title_aithe.png");
	drawLoadingBar(graphics, 3);
	
	images[1] = Image.createImage("/button.png");
	drawLoadingBar(graphics, 6);
	images[8] = Image.createImage("/card.png");
	drawLoadingBar(graphics, 9);
	images[2] = Image.createImage("/redcardback.png");
	drawLoadingBar(graphics, 12);
	images[3] = Image.createImage("/bluecardback.png");
	drawLoadingBar(graphics, 15);
	images[4] = Image.createImage("/purplecardback.png");
	drawLoadingBar(graphics, 18);
	images[5] = Image.createImage("/silvercardback.png");
	drawLoadingBar(graphics, 21);
	images[6] = Image.createImage("/orangecardback.png");
	drawLoadingBar(graphics, 24);
	images[7] = Image.createImage("/greencardback.png");
	drawLoadingBar(graphics, 27);
	images[9] = Image.createImage("/card_suit.png");
	drawLoadingBar(graphics, 30);
		
	images[11] = Image.createImage("/card_num.png");
	drawLoadingBar(graphics, 33);
	p = loadPngBytes("card_num");
	drawLoadingBar(graphics, 36);
		
	// Recolour the palette and build a new image from the bytes
	setPaletteEntry(p, 1, 0);
	images[10] = createImageFromBytes(p);
	drawLoadingBar(graphics, 39);

		images[12] = Image.createImage("/UI.png");
		drawLoadingBar(graphics, 42);
		p = loadPngBytes("allin_"+languageCodes[languageIndex]);
		drawLoadingBar(graphics, 45);
		
		images[13] = createImageFromBytes(p);
		
		// Recoloured copy for the highlighted state
		setPaletteEntry(p, 0, 16777215);
		setPaletteEntry(p, 1, 0);

		images[14] = createImageFromBytes(p);
		drawLoadingBar(graphics, 48);

		
		images[16] = Image.createImage("/5x7font.png");
		if (localizedGlyphs != null) images[35] = Image.createImage("/5x7font_"+lang+".png");
		

		p = loadPngBytes("5x7font");
		drawLoadingBar(graphics, 51);
		setPaletteEntry(p, 1, 0);
		setPaletteEntry(p, 2, 16777215);
		images[15] = createImageFromBytes(p);
		drawLoadingBar(graphics, 54);
		
		if (localizedGlyphs != null)
		{
		p = loadPngBytes("5x7font_"+lang);
		setPaletteEntry(p,1,0);
		setPaletteEntry(p,2,16777215);
		images[34] = createImageFromBytes(p);
		}
		
		images[16] = Image.createImage("/5x7font.png");
		drawLoadingBar(graphics, 57);
		if (localizedGlyphs != null) images[36] = Image.createImage("/5x7font_"+lang+".png");

		// Smaller font
		images[18] = Image.createImage("/7x10font.png");
		drawLoadingBar(graphics, 60);
		
		// Big font
		images[19] = Image.createImage("/12x17font.png");
		drawLoadingBar(graphics, 63);
		if (localizedGlyphs != null)
		{
		images[38] = Image.createImage("/12x17font_"+lang+".png");
		drawLoadingBar(graphics, 65);
		}
		
		images[20] = Image.createImage("/mainmenu-top.png");
		drawLoadingBar(graphics, 66);
		images[22] = Image.createImage("/mainmenu1.png");
		drawLoadingBar(graphics, 69);
		images[23] = Image.createImage("/mainmenu3.png");
		drawLoadingBar(graphics, 72);
		
		images[24] = Image.createImage("/arrowstrip.png");
		drawLoadingBar(graphics, 75);
		
		// Nameplate UI
		images[25] = Image.createImage("/nameplate.png");
		drawLoadingBar(graphics, 78);
		images[26] = Image.createImage("/nameplate_hl.png");
		drawLoadingBar(graphics, 81);
		
		images[28] = Image.createImage("/quickgame.png");
		drawLoadingBar(graphics, 84);
		
		// Board art icons 
		images[29] = Image.createImage("/muckawa.png");
		drawLoadingBar(graphics, 87);
		images[30] = Image.createImage("/riverboat.png");
		drawLoadingBar(graphics, 90);
		images[31] = Image.createImage("/atlanticcity.png");
		drawLoadingBar(graphics, 93);
		images[32] = Image.createImage("/stthomas.png");
		drawLoadingBar(graphics, 96);
		images[33] = Image.createImage("/lasvegas.png");
		drawLoadingBar(graphics, 99);
	}
	catch ( IOException ex ) { return; }
}

public void drawLoadingBar(Graphics g, int percent)
{
	try
	{
	int x = 120 - 120 / 2;
	int y = 266 - 14 - 52;
	int w = 120;
	int h = 14;
	fillArea(g, new Rect(x, y - 11, w, h), 6843012);
	fillArea(g, new Rect(x + 1, y - 10, (w * percent / 100) - 1, h - 2), 6684876);
	System.gc();
	drawText( g, game, 1, messageTable[285], x + 2, y - 9, 0 );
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
		bg = backGraphics;

	// Splash screen on the first paint
	if ( splashShown == false )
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
	splashShown = true;
	}
	
	catch (IOException ex) { return; }	
	// Without hardware double buffering the splash was drawn into backImage.
	if( !isDoubleBuffered())
	{
		g.drawImage( backImage, 0, 0, Graphics.TOP | Graphics.LEFT );
	}
	return;
	}

	if ( loading == false )
	{
	if ( game.round.playerFolded && !game.menu.open && game.screenId != 13)
	{
		drawBottomPanel(game, bg);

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

	if ( game.round.playerFolded && !game.menu.open )
		{
	if (game.screenId == 13)
	{
	game.round.playerFolded = false;
	}
	else drawMessage(game, messageTable[288], dotsText, bg);
			
		}

	// A currentKey of -1 is treated as no input.
	if ( currentKey == -1 ) currentKey = -268435456;
	
	// Key 22 toggles the menu, but only with no menu open; with a menu open it goes to
	// handleMenuKey like key 21.
	if( currentKey == 22 )
		{
			if ( !game.menu.open )
		{
		if ( !game.standingsShown )
			{
		// Open the menu
		clearTimer();
		playMusic("aithe.mid", true, game.progress.musicOff);
		openMenu( game, 18, 255, bg);
		currentKey = -268435456;
		return;
			}
		// Close the standings
		setSoftKeys("", messageTable[281]);
		game.standingsShown = false;
		drawState(game, 0, bg);
		// A timer of 50 is restarted only when a tickMode is set.
		if ( game.tickMode != -268435456 ) setTimer( 50 );
		currentKey = -268435456;
		} 	

		if ( game.menu.open )
		{	
		handleMenuKey( game, currentKey, bg );
		currentKey = -268435456;
		}
		}
	
	if ( currentKey == 21 && game.menu.open ) 
		{	
	handleMenuKey( game, currentKey, bg );
	currentKey = -268435456;
		}

	if ( !game.menu.gamePaused && (!game.menu.gameInProgress || (game.menu.gameInProgress && !game.standingsShown && !game.round.playerFolded)))
		{
		tickTimer( game, bg );
		}

	if( (currentKey != -268435456 && keyPending) || resumeRequested || pauseRequested)
		{
	keyPending = false;
	handleKey(game, keyEventType, currentKey, bg);
		}
	
	// Count down the carousel key delay
	if ( game.menu.open && game.menu.layout == 1 && game.menu.keyDelay > 0L )
	{
	game.menu.keyDelay -= 1L;

		// The carousel key delay is clamped to 1 after one more title frame. A count of 5 becomes 4,
		// then 1, and the next paint reaches 0 and draws the menu.
		if ( game.menu.keyDelay > 0L )
			{
		drawTitleScreen(game, bg);
		game.menu.keyDelay = 1L;
			}

	if ( game.menu.keyDelay == 0L )
			{
	drawMenu( game, bg );
	}
	}

	// The # key toggles the standings
	if ( ( ( currentKey == Canvas.KEY_POUND && (game.standingsShown || game.battlefield.seats[3].seated) )  ||
		 ( ( currentKey == Canvas.FIRE || currentKey == Canvas.KEY_NUM5) && game.standingsShown ) )
		 && game.round.handCount != 0 && !game.menu.open )
		{
	if ( !game.standingsShown )
			{
	if ( !game.round.playerFolded )
				{
	clearTimer();
	game.standingsShown = true;
	drawStandings(game, bg);
				}
			}
			else
			{
		setSoftKeys("", messageTable[281]);
		game.standingsShown = false;
		drawState(game, 0, bg);
		if ( game.tickMode != -268435456 ) setTimer( 50 );
			}
			currentKey = -268435456;
	}
	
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
	
	startUp(game, graphics);
	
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
	keyPending = true;
	
	int gameAction = getGameAction(key);
	
	// Cheat code 4-2-8-6-2-6 typed as the first keys
	try {
	if(game.keyIndex<game.keyBuffer.length) {
	game.keyBuffer[game.keyIndex++] = key;
	}
	if(game.keyIndex==game.keyBuffer.length) {
	game.keyIndex = 428626;
	if(game.keyBuffer[0]==Canvas.KEY_NUM4&&game.keyBuffer[1]==Canvas.KEY_NUM2&&game.keyBuffer[2]==Canvas.KEY_NUM8&&game.keyBuffer[3]==Canvas.KEY_NUM6&&game.keyBuffer[4]==Canvas.KEY_NUM2&&game.keyBuffer[5]==Canvas.KEY_NUM6) {
	vibrate(1000);
	game.revealCards = true;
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
		// currentKey holds either a Canvas game action or, for other keys, the raw key code.
		currentKey = gameAction;
	break;

	default:
		currentKey = key;
	break;
	}
}

/**
 * Method called every time a key is released. Clear the
 * game input to allow another key presses.
 */
public void keyReleased( int key )
{
	// -268435456 is the value the code uses for "no input"; paint() resets currentKey to it after
	// consuming a key.
	currentKey = -268435456;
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
	style.glyphs = charset; 
	style.spacing = 1;

	// only for localized fonts
	if (localizedGlyphs != null)
	{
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
	style.glyphs = charset; 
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
	style.glyphs = charset; 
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
	style.glyphs = codeTable; 
	style.spacing = 1;
	
	style = state.textStyles[4];
	style.imageIndex = 19;
	style.glyphWidth = 18;
	style.glyphHeight = 20;
	style.glyphs = upperAlphabet;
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
	
	for( int i = 0; i < state.textStyles.length; i++ )
	{
	state.textStyles[i].spacing = 0;
	}
}

// Determine how many pixels high the text rectangle will be
public static int measureTextHeight(GameState state, String text, int style, boolean wordWrap)
{
	int lineCount = 1;
	
	TextStyle tstyle = state.textStyles[style];
	
	int i = 0;
	byte [] bytesArray = text.getBytes();

	if (wordWrap)
	{
	// Insert Pipes where need between words to wrap-around
	int screenCapacity = ((240-60) / (tstyle.glyphWidth+tstyle.spacing));
	int lineLength = 0;
	
	for (i = 0; i < text.length(); i++)
	{
	// Find how far the next word is
	if (bytesArray[i] == ' ')
	{
		int p = (i+1);
		int hdistToEOW = 0;
		if (p < text.length())
		{
	do
	{
		if (bytesArray[p] == ' ' || bytesArray[p] == '|') break;
		hdistToEOW++;
		p++;
	}
		while (p < text.length());
		}
		hdistToEOW++;
		if (lineLength+hdistToEOW >= screenCapacity)
		{
	
	// Insert a pipe into the string
		bytesArray[i] = '|';
		}
	}

	// If this is an inserted pipe, or else a natural pipe in the string
	if (bytesArray[i] != '|')
	{
	lineLength++;
	}
	else
	{
	lineLength = 0;
	lineCount++;
	}
	}
	}
	else
	{
	for (int rw = 0; rw < text.length(); rw++)
	{
	if (bytesArray[rw] == '|')
	{
	lineCount++;
	}
	}
	}

	return lineCount*tstyle.glyphHeight + lineCount;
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

	// Start x of every line
	int lineStartX = x;
	
	TextStyle tstyle = state.textStyles[style];
	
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
	
	char []cText = text.toCharArray();
	int screenCapacity = ((maxWidth - leftMargin) / (tstyle.glyphWidth+tstyle.spacing)) ;
	int lineLength = 0;
	int i = 0;
	int j = 0;
	
	// Number of characters in the first line
	int numberOfCharactersInFirstLine = 0;
	
	// First pass through, determine the number of characters
	// required for the first line of text
	int lastUsedSpace = 0;
	while (cText[i] != '|')
	{
	if (cText[i] == ' ') lastUsedSpace = i;
	if (++lineLength >= screenCapacity)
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
	int nextLineLength = 0;
	int nextLineLastSpace = 0;
	j = i+1;
	x = lineStartX;
	while (j < len && cText[j] != '|')
	{
	if (cText[j] == ' ') nextLineLastSpace = j;
	if (++nextLineLength >= screenCapacity)
	{
	cText[nextLineLastSpace] = '|';
	newnumChars -= j - nextLineLastSpace;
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

   // Draws one frame of a strip image through a clip window.
   public static void drawScrolledImage(Graphics g, Image img, int frame, int destX, int destY, int width, int height, boolean uniformFrames) {
      g.setClip(destX, destY, width, height);
      if (uniformFrames) {
         if (img.getWidth() > img.getHeight()) {
            g.drawImage(img, destX - frame * width, destY, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawImage(img, destX, destY - frame * height, Graphics.TOP | Graphics.LEFT);
         }
      } else {
         // Frames of unequal width use a per-frame x offset looked up in frameOffsets by frame.
         // The image is never shifted vertically here.
         g.drawImage(img, destX - frameOffsets[frame], destY, Graphics.TOP | Graphics.LEFT);
      }
   }

   public static void drawLocalizedText(Graphics g, GameState state, int font, int msgId, int x, int y, int anchor) {
      drawText(g, state, font, getString(msgId), x, y, anchor);
   }

   public static String getString(int msgId) {
      return messageTable[msgId];
   }

   public void loadLanguage() {
      // The loop keeps the last language whose code starts with languageCode. With no match the
      // default is used.
      languageIndex = 0;
      if (languageCode != null) {
         for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].startsWith(languageCode)) {
               languageIndex = i;
            }
         }
      }

      if (languageIndex == 0) {
         languageCode = null;
      } else {
         languageCode = languageCodes[languageIndex];
      }

      InputStream stringFile = this.getClass().getResourceAsStream(new StringBuffer().append("/strings_").append(languageCodes[languageIndex]).append(".bin").toString());
      int[] offsets = new int[293];

      try {
         // Offset table of little-endian 16-bit entries, followed by the string bytes
         for (int i = 0; i < offsets.length; i++) {
            int lowByte = stringFile.read();
            offsets[i] = (stringFile.read() << 8) + lowByte;
         }

         DataInputStream stringData = new DataInputStream(stringFile);
         for (int i = 0; i < 292; i++) {
            byte[] strBytes = new byte[offsets[i + 1] - offsets[i]];
            stringData.readFully(strBytes);
            messageTable[i] = new String(strBytes);
         }

         stringFile.close();
         String[] formatArgs = new String[]{midlet.getAppProperty("MIDlet-Name").toUpperCase(), midlet.getAppProperty("MIDlet-Version")};
         messageTable[38] = fillPlaceholders(messageTable[38], formatArgs);
         localizedGlyphs = messageTable[291];
         // A last entry shorter than two characters means there are no localized glyphs.
         if (localizedGlyphs.length() < 2) {
            localizedGlyphs = null;
         }
      } catch (IOException e) {
      }
   }

   public void loadPoFile(int[] target, String fileName) {
      try {
         InputStream poStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).append(".po").toString());

         for (int i = 0; i < 314; i++) {
            target[i] = poStream.read();
         }

         poStream.close();
      } catch (Exception e) {
      }
   }

   public static void readMatrix(InputStream stream, int[][] matrix) {
      try {
         for (int row = 0; row < 13; row++) {
            for (int col = 0; col < 13; col++) {
               matrix[row][col] = stream.read();
            }
         }
      } catch (IOException e) {
      }
   }

   public void loadAiTables() {
      try {
         InputStream stream = this.getClass().getResourceAsStream("/ai.dat");
         readMatrix(stream, offsuitTable7);
         readMatrix(stream, suitedTable1);
         readMatrix(stream, offsuitTable1);
         readMatrix(stream, suitedTable2);
         readMatrix(stream, offsuitTable2);
         readMatrix(stream, suitedTable3);
         readMatrix(stream, offsuitTable3);
         readMatrix(stream, suitedTable4);
         readMatrix(stream, offsuitTable4);
         readMatrix(stream, suitedTable5);
         readMatrix(stream, offsuitTable5);
         readMatrix(stream, suitedTable6);
         readMatrix(stream, offsuitTable6);
         readMatrix(stream, suitedTable7);
         stream.close();
      } catch (IOException e) {
      }
   }

   public void openMenu(GameState state, int menuId, int selection, Graphics graphics) {
      boolean wasListOpen = false;
      if (menuId == 0) {
         this.setSoftKeys("", getString(280));
      } else if (menuId == 9 || menuId == 8 || menuId == 4 || menuId == 1) {
         this.setSoftKeys("", getString(278));
      } else if (menuId == 18) {
         this.setSoftKeys("", getString(279));
      } else if (menuId == 7) {
         this.setSoftKeys(getString(276), getString(275));
         state.menu.savedSelection = state.menu.selection;
      } else if (menuId == 5) {
         this.setSoftKeys("", getString(278));
      }

      // Checked before menu.open is forced to true below. A list menu that is already showing is not
      // redrawn again here.
      if (state.menu.open && state.menu.layout == 1) {
         wasListOpen = true;
      }

      state.menu.open = true;
      state.menu.dirty = true;
      state.menu.menuId = menuId;
      if (selection == 255) {
         state.menu.selection = menuDefinitions[menuId].defaultSelection;
      } else {
         state.menu.selection = selection;
      }

      state.menu.definition = menuDefinitions[menuId];
      state.menu.pressed = false;
      state.menu.layout = menuDefinitions[menuId].layout;
      switch (state.menu.layout) {
         case 1:
            if (!wasListOpen) {
               this.drawMenu(state, graphics);
            }
            break;
         case 2:
            state.menu.firstItem = 1;
            this.drawMenu(state, graphics);
            break;
         case 3:
            if (pageCounts[state.menu.definition.kind] > 1) {
               this.setSoftKeys(getString(278), getString(282));
            }

            this.renderMenuScreen(state, graphics);
      }
   }

   public static void drawMenuFrame(GameState state, int titleId, int bodyId, int duration, int wins, Graphics graphics) {
      state.menu.open = true;
      state.menu.keyDelay = 0L;
      // Menu 3 from selection 3 on uses the current career theme colour, or theme 5 when no career
      // is active.
      if (state.menu.menuId == 3 && state.menu.selection >= 3) {
         if (state.career.inCampaign) {
            fillScreen(themeColors[state.career.level], graphics);
         } else {
            fillScreen(themeColors[5], graphics);
         }
      } else {
         fillScreen(3356536, graphics);
      }

      if (titleId == -1) {
         drawText(graphics, state, 2, getString(289), 120, 1, 67108864);
      } else {
         drawLocalizedText(graphics, state, 2, titleId, 120, 1, 67108864);
      }

      drawLocalizedText(graphics, state, 2, bodyId, 3, 14, 0);
      state.menu.layout = 3;
      // The resumeFlag suppresses exactly one timestamp and is cleared when used. The time is
      // recorded only for a positive duration.
      if (state.progress.resumeFlag) {
         state.progress.resumeFlag = false;
      } else if (duration > 0) {
         state.progress.startTime = System.currentTimeMillis();
      }

   }

   public void vibrate(int vibrationLength) {
      Display.getDisplay(this.midlet).vibrate(vibrationLength);
   }

   public void idle() {
   }

   public static void fillArea(Graphics g, Rect rect, int color) {
      g.setColor(color);
      g.setClip(rect.x, rect.y, rect.width, rect.height);
      g.fillRect(rect.x, rect.y, rect.width, rect.height);
   }

   public void drawMenu(GameState state, Graphics graphics) {
      fillScreen(3356536, graphics);
      if (state.menu.layout == 2) {
         Button button = state.menu.definition.items[0];
         if (button.textId <= 0) {
            this.renderMenuScreen(state, graphics);
            this.drawMenu(state, graphics);
            return;
         }

         drawLocalizedText(graphics, state, 2, button.textId, button.x, button.y, button.anchor);
         if (button.hintId > 0) {
            drawLocalizedText(graphics, state, 2, button.hintId, 3, 25, 0);
         }

         Button labelButton = state.menu.definition.items[state.menu.firstItem];
         int index = 1;
         Rect rect = new Rect(0, 0, 240, state.textStyles[2].glyphHeight + 4);

         do {
            button = state.menu.definition.items[index];
            if (index == state.menu.selection) {
               rect.y = button.y - 2;
               fillArea(graphics, rect, 0);
            }

            drawText(graphics, state, 2, getString(labelButton.textId), button.x, button.y, button.anchor);
            index++;
            if (index <= state.menu.definition.items.length - 1) {
               labelButton = state.menu.definition.items[index];
            }
         } while (index <= state.menu.definition.items.length - 1);
      } else if (state.menu.layout == 1) {
         fillScreen(0, graphics);
         fillArea(graphics, new Rect(0, 0, 240, 150), 3356536);
         drawImageAt(graphics, state.images[20], 0, 150);
         drawImageAt(graphics, state.images[0], 97, 3);
         drawImageAt(graphics, state.images[22], 0, 0);
         drawScrolledImage(graphics, state.images[24], 0, 0, 92, 10, 19, true);
         drawScrolledImage(graphics, state.images[24], 1, 230, 92, 10, 19, true);
         Button button = state.menu.definition.items[state.menu.selection];
         String caption = getString(button.textId);
         int spaceIndex = caption.indexOf(' ');
         char[] captionChars = caption.toCharArray();
         if (spaceIndex > 0) {
            // '|' splits the caption over two lines
            captionChars[spaceIndex] = '|';
            drawText(graphics, state, 4, new String(captionChars), 120, 80 + 0 + 0, 67108864);
         } else {
            drawLocalizedText(graphics, state, 4, button.textId, 120, 92, 67108864);
         }

         if (button.hintId > 0) {
            drawLocalizedText(graphics, state, 2, button.hintId, 5, 200, 0);
         }
      }

      boolean selectPressed = state.menu.pressed;
      state.menu.pressed = false;
      this.renderMenuScreen(state, graphics);
      state.menu.pressed = selectPressed;
   }

   public static void drawImageAt(Graphics g, Image img, int x, int y) {
      g.setClip(x, y, img.getWidth(), img.getHeight());
      g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public static void drawTitleScreen(GameState state, Graphics g) {
      fillScreen(0, g);
      fillArea(g, new Rect(0, 0, 240, 150), 3356536);
      drawImageAt(g, state.images[20], 0, 150);
      drawImageAt(g, state.images[0], 97, 3);
      drawImageAt(g, state.images[23], 5, 0);
      drawScrolledImage(g, state.images[24], 0, 0, 92, 10, 19, true);
      drawScrolledImage(g, state.images[24], 1, 230, 92, 10, 19, true);
   }

   public void handleMenuKey(GameState state, int key, Graphics graphics) {
      // Soft keys whose command label is blank are ignored
      if (!softKeysInOrder
         || (okCommand.getLabel() != "" && okCommand.getLabel() != " " || currentKey != 21)
            && (cancelCommand.getLabel() != "" && cancelCommand.getLabel() != " " || currentKey != 22)) {
         if (state.menu.menuId == 5 && (currentKey == Canvas.KEY_NUM5 || currentKey == Canvas.FIRE)) {
            state.menu.keyDelay = 0L;
            this.openMenu(state, 4, 4, graphics);
         } else {
            if (state.menu.layout == 2 || state.menu.layout == 3) {
               state.menu.keyDelay = 0L;
            }

            if (state.menu.keyDelay <= 0L) {
               if (key == 21) {
                  if (state.menu.layout == 3
                     && state.menu.menuId != 7
                     && (state.menu.definition.kind != 3 || state.menu.selection <= 3)
                     && state.menu.selection > 0) {
                     if (state.menu.selection == 1) {
                        this.setSoftKeys(getString(278), getString(282));
                     } else {
                        this.setSoftKeys(getString(283), getString(282));
                     }
                  }

                  switch (state.menu.menuId) {
                     case 3:
                        if (state.menu.selection < 3) {
                           if (state.menu.selection > 0) {
                              fillScreen(3356536, graphics);
                              state.menu.selection--;
                              state.menu.firstItem = 1;
                              state.menu.dirty = true;
                              break;
                           }

                           state.menu.pressed = true;
                           if (state.career.inCampaign) {
                              this.openMenu(state, 0, 1, graphics);
                              return;
                           }

                           this.openMenu(state, 0, 0, graphics);
                           return;
                        }
                        break;
                     case 7:
                        if (!state.menu.quitPending && state.menu.gameInProgress) {
                           openMenu(game, 18, 3, graphics);
                           return;
                        }
                        if (state.menu.gameInProgress) {
                           openMenu(game, 18, 4, graphics);
                           return;
                        }
                        openMenu(game, 0, state.menu.savedSelection, graphics);
                        return;
                     case 10:
                        if (state.menu.selection > 0) {
                           fillScreen(3356536, graphics);
                           state.menu.selection--;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }

                        openMenu(state, 9, 1, graphics);
                        return;
                     case 11:
                        openMenu(state, 9, 2, graphics);
                        return;
                     case 12:
                        if (state.menu.selection > 0) {
                           fillScreen(3356536, graphics);
                           state.menu.selection--;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }

                        openMenu(state, 9, 3, graphics);
                        return;
                     case 13:
                        openMenu(state, 9, 4, graphics);
                        return;
                     case 14:
                        if (state.menu.selection > 0) {
                           fillScreen(3356536, graphics);
                           state.menu.selection--;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }

                        openMenu(state, 9, 5, graphics);
                        return;
                     case 15:
                        if (state.menu.selection > 0) {
                           fillScreen(3356536, graphics);
                           state.menu.selection--;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }

                        openMenu(state, 9, 6, graphics);
                        return;
                     case 17:
                        if (state.menu.selection > 0) {
                           fillScreen(3356536, graphics);
                           state.menu.selection--;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }

                        openMenu(state, 8, 2, graphics);
                        return;
                  }
               } else if (key == 22) {
                  state.menu.keyDelay = 5L;
                  if (state.menu.layout == 3
                     && (state.menu.menuId != 3 || state.menu.selection <= 3)
                     && state.menu.selection < pageCounts[state.menu.definition.kind] - 1) {
                     if (state.menu.selection == pageCounts[state.menu.definition.kind] - 2) {
                        this.setSoftKeys(getString(283), getString(284));
                     } else {
                        this.setSoftKeys(getString(283), getString(282));
                     }
                  }

                  switch (state.menu.menuId) {
                     case 0:
                        state.menu.quitPending = true;
                        openMenu(state, 7, 255, graphics);
                        return;
                     case 1:
                        openMenu(state, 0, 1, graphics);
                        return;
                     case 2:
                        openMenu(state, 1, 1, graphics);
                        return;
                     case 3:
                        if (state.menu.selection < 3) {
                           fillScreen(3356536, graphics);
                           state.menu.selection++;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }
                        if (state.menu.selection == 3) {
                           state.menu.pressed = true;
                           this.renderTablePages(state, graphics);
                           openMenu(state, 18, 255, graphics);
                           return;
                        }
                        this.leaveTable(state, graphics);
                        return;
                     case 4:
                        if (state.menu.gameInProgress) {
                           openMenu(state, 18, 1, graphics);
                           return;
                        }
                        openMenu(state, 0, 2, graphics);
                        return;
                     case 5:
                        openMenu(state, 4, 4, graphics);
                        return;
                     case 6:
                        openMenu(state, 4, 5, graphics);
                        return;
                     case 7:
                        if (!state.menu.quitPending) {
                           state.menu.gamePaused = false;
                           state.menu.gameInProgress = false;
                           // The mode, phase, subPhase and tickMode are reset together to the same
                           // value.
                           state.mode = -268435456;
                           state.phase = -268435456;
                           state.subPhase = -268435456;
                           state.tickMode = -268435456;
                           if (state.career.inCampaign) {
                              state.progress.inRun = true;
                              if (state.round.screen != 11) {
                                 this.saveState(state);
                              }

                              this.openMenu(state, 0, 1, graphics);
                           } else {
                              this.openMenu(state, 0, 0, graphics);
                           }
                        } else {
                           requestQuit();
                        }
                        break;
                     case 8:
                        if (state.menu.gameInProgress) {
                           openMenu(state, 18, 2, graphics);
                           return;
                        }
                        openMenu(state, 0, 3, graphics);
                        return;
                     case 9:
                        openMenu(state, 8, 0, graphics);
                        return;
                     case 10:
                        if (state.menu.selection < pageCounts[state.menu.definition.kind] - 1) {
                           state.menu.selection++;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }
                        openMenu(state, 9, 1, graphics);
                        return;
                     case 11:
                        openMenu(state, 9, 2, graphics);
                        return;
                     case 12:
                        if (state.menu.selection < pageCounts[state.menu.definition.kind] - 1) {
                           state.menu.selection++;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }
                        openMenu(state, 9, 3, graphics);
                        return;
                     case 13:
                        openMenu(state, 9, 4, graphics);
                        return;
                     case 14:
                        if (state.menu.selection < pageCounts[state.menu.definition.kind] - 1) {
                           state.menu.selection++;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }
                        openMenu(state, 9, 5, graphics);
                        return;
                     case 15:
                        if (state.menu.selection < pageCounts[state.menu.definition.kind] - 1) {
                           state.menu.selection++;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }
                        openMenu(state, 9, 6, graphics);
                        return;
                     case 16:
                        state.menu.selection = 0;
                        state.menu.pressed = true;
                        state.menu.dirty = true;
                        this.renderMenuScreen(state, graphics);
                        return;
                     case 17:
                        if (state.menu.selection < pageCounts[state.menu.definition.kind] - 1) {
                           fillScreen(3356536, graphics);
                           state.menu.selection++;
                           state.menu.firstItem = 1;
                           state.menu.dirty = true;
                           break;
                        }
                        openMenu(state, 8, 2, graphics);
                        return;
                     case 18:
                        state.menu.selection = 3;
                        state.menu.pressed = true;
                        state.menu.dirty = true;
                        this.renderMenuScreen(state, graphics);
                        return;
                     case 19:
                        openMenu(state, 0, 1, graphics);
                        return;
                  }
               }

               if (state.menu.menuId != 20) {
                  switch (state.menu.layout) {
                     case 1:
                        switch (key) {
                           case Canvas.LEFT:
                           case Canvas.KEY_NUM4:
                              if (state.menu.selection == 0) {
                                 state.menu.selection = state.menu.definition.items.length - 1;
                              } else {
                                 state.menu.selection--;
                              }

                              state.menu.keyDelay = 5L;
                              break;
                           case Canvas.RIGHT:
                           case Canvas.KEY_NUM6:
                              state.menu.keyDelay = 5L;
                              if (state.menu.selection == state.menu.definition.items.length - 1) {
                                 state.menu.selection = 0;
                              } else {
                                 state.menu.selection++;
                              }
                              break;
                           case Canvas.FIRE:
                           case Canvas.KEY_NUM5:
                              if (state.menu.menuId == 4
                                 && (
                                    state.menu.selection == 3
                                       || state.menu.selection == 1
                                       || state.menu.selection == 2
                                       || state.menu.selection == 0
                                 )) {
                                 state.menu.keyDelay = 0L;
                              } else {
                                 state.menu.keyDelay = 5L;
                              }

                              state.menu.dirty = true;
                              state.menu.pressed = true;
                        }
                        break;
                     case 2:
                        switch (key) {
                           case Canvas.UP:
                           case Canvas.KEY_NUM2:
                              state.menu.dirty = true;
                              state.menu.selection = state.menu.selection == 1 ? state.menu.definition.items.length - 1 : state.menu.selection - 1;
                              break;
                           case Canvas.DOWN:
                           case Canvas.KEY_NUM8:
                              state.menu.dirty = true;
                              state.menu.selection++;
                              if (state.menu.selection >= state.menu.definition.items.length) {
                                 state.menu.selection = 1;
                              }
                              break;
                           case Canvas.FIRE:
                           case Canvas.KEY_NUM5:
                              state.menu.pressed = true;
                              state.menu.dirty = true;
                        }

                        this.drawMenu(state, graphics);
                        break;
                     case 3:
                        switch (key) {
                           case Canvas.FIRE:
                           case Canvas.KEY_NUM5:
                              if (state.menu.menuId != 7) {
                                 if (state.menu.menuId != 3 || state.menu.selection < 3) {
                                    if (state.menu.selection < pageCounts[state.menu.definition.kind] - 1) {
                                       if (state.menu.selection == pageCounts[state.menu.definition.kind] - 2) {
                                          this.setSoftKeys(getString(283), getString(284));
                                       } else {
                                          this.setSoftKeys(getString(283), getString(282));
                                       }
                                    } else {
                                       this.setSoftKeys("", getString(278));
                                    }
                                 }

                                 state.menu.dirty = true;
                                 state.menu.pressed = true;
                              }
                        }
                  }

                  this.renderMenuScreen(state, graphics);
               }
            }
         }
      }
   }

	final static int STATE_TITLE = 0;
	final static int STATE_CAREER_MENU = 1;
	final static int STATE_NEW_CAREER_CONFIRM = 2;
	final static int STATE_TABLE_PAGES = 3;
	final static int STATE_SETTINGS = 4;
	final static int STATE_STATS = 5;
	final static int STATE_RESET_STATS_CONFIRM = 6;
	final static int STATE_QUIT_CONFIRM = 7;
	final static int STATE_HELP_MENU = 8;
	final static int STATE_HELP_TOPICS = 9;
	final static int STATE_BASICS_HELP = 10;
	final static int STATE_BETTING_HELP = 11;
	final static int STATE_HAND_RANKS_HELP = 12;
	final static int STATE_QUICK_GAME_HELP = 13;
	final static int STATE_CAREER_HELP = 14;
	final static int STATE_TIPS_HELP = 15;
	final static int STATE_CONTROLS = 16;
	final static int STATE_CREDITS = 17;
	final static int STATE_GAME_MENU = 18;
	final static int STATE_CAREER_WON = 19;

	 public void renderMenuScreen(GameState state, Graphics g)
	     {
	         switch(state.menu.definition.kind)
	         {
	         case STATE_TITLE:
	             renderTitle(state, g);
	             break;

	         case STATE_CAREER_MENU:
	             renderCareerMenu(state, g);
	             break;

	         case STATE_NEW_CAREER_CONFIRM:
	             renderNewCareerConfirm(state, g);
	             break;

	         case STATE_TABLE_PAGES:
	             renderTablePages(state, g);
	             break;

	         case STATE_SETTINGS:
	             renderSettings(state, g);
	             break;

	         case STATE_STATS:
	             renderStats(state, g);
	             break;

	         case STATE_RESET_STATS_CONFIRM:
	             renderResetStatsConfirm(state, g);
	             break;

	         case STATE_QUIT_CONFIRM:
	             renderQuitConfirm(state, g);
	             break;

	         case STATE_HELP_MENU:
	             renderHelpMenu(state, g);
	             break;

	         case STATE_HELP_TOPICS:
	             renderHelpTopics(state, g);
	             break;

	         case STATE_BASICS_HELP:
	             renderBasicsHelp(state, g);
	             break;

	         case STATE_BETTING_HELP:
	             renderBettingHelp(state, g);
	             break;

	         case STATE_HAND_RANKS_HELP:
	             renderHandRanksHelp(state, g);
	             break;

	         case STATE_QUICK_GAME_HELP:
	             renderQuickGameHelp(state, g);
	             break;

	         case STATE_CAREER_HELP:
	             renderCareerHelp(state, g);
	             break;

	         case STATE_TIPS_HELP:
	             renderTipsHelp(state, g);
	             break;

	         case STATE_CONTROLS:
	             renderControls(state, g);
	             break;

	         case STATE_CREDITS:
	             renderCredits(state, g);
	             break;

	         case STATE_GAME_MENU:
	             renderGameMenu(state, g);
	             break;
	             
	         case STATE_CAREER_WON:
	             renderCareerWon(state, g);
	             break;

	         }
	         state.menu.pressed = false;
	     }


	     public void startGame(GameState state, Graphics g)
	     {
	         if(state.career.inCampaign && state.progress.inRun)
	         {
	             loadState(state);
	             if(!state.battlefield.seats[3].seated)
	             {
	                 endTable(state, g);
	                 return;
	             }
	             // Screen 8 is the screen that endTable sets, so a run saved on that screen goes
	             // back to drawing it.
	             if(state.screenId == 8)
	             {
	                 drawPhase(state, g);
	                 return;
	             }
	             state.career.level = state.progress.stage;
	             openMenu(state, 3, 3, g);
	             return;
	         }
	         state.career.level = 0;
	         if(state.progress.hintsOff)
	             openMenu(state, 3, 3, g);
	         else
	             openMenu(state, 3, 255, g);
	     }

	     public void renderTitle(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	             switch(state.menu.selection)
	             {
	             case 0:
	                 state.career.inCampaign = false;
	                 startGame(state, g);
	                 break;

	             case 1:
	                 state.career.inCampaign = true;
	                 if(state.progress.inRun)
	                     openMenu(state, 1, 255, g);
	                 else
	                     startGame(state, g);
	                 break;

	             case 2:
	                 openMenu(state, 4, 255, g);
	                 break;

	             case 3:
	                 openMenu(state, 8, 255, g);
	                 break;

	             case 4:
	                 state.menu.quitPending = true;
	                 openMenu(state, 7, 255, g);
	                 break;
	             }
	     }

	     public void renderCareerMenu(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	             switch(state.menu.selection)
	             {
	             case 0:
	                 startGame(state, g);
	                 break;

	             case 1:
	                 confirmMenuButtons[0].textId = 29;
	                 confirmMenuButtons[0].hintId = 158;
	                 openMenu(state, 2, 255, g);
	                 break;

	             case 2:
	                 openMenu(state, 0, 1, g);
	                 break;
	             }
	     }

	     public void renderNewCareerConfirm(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	             switch(state.menu.selection)
	             {
	             case 1:
	                 openMenu(state, 1, 1, g);
	                 break;

	             case 2:
	                 state.progress.inRun = false;
	                 state.progress.stage = 0;
	                 startGame(state, g);
	                 break;
	             }
	     }

	 	public void renderTablePages(GameState state, Graphics g) {
	 		boolean started = false;
	 		if (state.menu.textVariant == 255) {
	 			state.menu.textVariant = nextRandom() * 3 / 256;
	 		}
	 		if (state.progress.resumeFlag && state.progress.stage == 0) {
	 			state.menu.selection = state.progress.savedChoice;
	 		}
	 		if (state.menu.pressed) {
	 			state.menu.textVariant = 255;
	 			switch (state.menu.selection) {
	 			case 0:
	 			case 1:
	 			case 2:
	 				state.menu.selection++;
	 				break;
	 			case 3:
	 				state.menu.open = false;
	 				if (state.career.inCampaign && state.progress.inRun) {
	 					loadState(state);
	 				} else {
	 					setupTable(state);
	 					state.screenId = 12;
	 					state.round.screen = 12;
	 				}
	 				state.menu.gameInProgress = true;
	 				startLevel(state, g);
	 				drawPhase(state, g);
	 				started = true;
	 			}
	 		}
	 		if (!started)
	 			switch (state.menu.selection) {
	 			case 0:
	 				drawMenuFrame(state, 49, 53, 7000,
	 						-268435456, g);
	 				break;

	 			case 1:
	 				drawMenuFrame(state, 48, 33, 7000,
	 						-268435456, g);
	 				break;

	 			case 2: // Fall through
	 				state.menu.selection++;
	 			case 3:
	 				setSoftKeys("", messageTable[281]);
	 				if (state.career.inCampaign)
	 					drawMenuFrame(state, 264 + (state.career.level << 1),
	 							265 + (state.career.level << 1), 9000,
	 							-268435456, g);
	 				else
	 					drawMenuFrame(state, 58, 59, 9000, -268435456, g);
	 				break;

	 			case 4:
	 			{
	 				setSoftKeys("", messageTable[284]);
	 				int titleId;
	 				int bodyId;
	 				if (state.career.inCampaign) {
	 					state.progress.stage = 0;
	 					state.progress.inRun = false;
	 					titleId = 204 + state.career.level * 6 + state.menu.textVariant;
	 					bodyId = 207 + state.career.level * 6
	 							+ state.menu.textVariant;
	 				} else {
	 					titleId = 198;
	 					bodyId = 201 + state.menu.textVariant;
	 				}
	 				drawMenuFrame(state, titleId, bodyId, -268435456,
	 						-268435456, g);
	 				playMusic("aithe.mid", false, state.progress.musicOff);
	 				break;
	 			}

	 			case 5:
	 			{
	 				setSoftKeys("", messageTable[282]);
	 				int titleId;
	 				int bodyId;
	 				if (state.career.inCampaign) {
	 					titleId = 234 + state.career.level * 6 + state.menu.textVariant;
	 					bodyId = 237 + state.career.level * 6 + state.menu.textVariant;
	 				} else {
	 					titleId = 192;
	 					bodyId = 195 + state.menu.textVariant;
	 				}
	 				drawMenuFrame(state, titleId, bodyId, -268435456,
	 						-268435456, g);
	 				break;
	 			}
	 			}
	 	}

	     public void renderSettings(GameState state, Graphics g)
	     {
	         if(!state.menu.pressed)
	         {
	             switch(state.menu.selection)
	             {
	             case 0:
	                 // String 134 is shown when a feature is enabled and 135 when it is disabled.
	                 // That is why autoAdvance maps directly here, while the three "Off" flags below map
	                 // the other way round.
	                 drawText(g, state, 3, state.progress.autoAdvance ? getString(134) : getString(135), 120, 125, 0x4000000);
	                 break;

	             case 1:
	                 drawText(g, state, 3, state.progress.musicOff ? getString(135) : getString(134), 120, 125, 0x4000000);
	                 break;

	             case 2:
	                 drawText(g, state, 3, state.progress.vibrateOff ? getString(135) : getString(134), 120, 125, 0x4000000);
	                 break;

	             case 3:
	                 drawText(g, state, 3, state.progress.hintsOff ? getString(135) : getString(134), 120, 125, 0x4000000);
	                 break;
	             }
	             return;
	         }
	         switch(state.menu.selection)
	         {
	         case 0:
	             state.progress.autoAdvance = !state.progress.autoAdvance;
	             if(!state.progress.autoAdvance)
	                 state.tickMode = -268435456;
	             drawMenu(state, g);
	             break;

	         case 1:
	             state.progress.musicOff = !state.progress.musicOff;
	             if(state.progress.musicOff)
	                 stopMusic();
	             else
	                 playMusic("aithe.mid", true, state.progress.musicOff);
	             drawMenu(state, g);
	             break;

	         case 2:
	             state.progress.vibrateOff = !state.progress.vibrateOff;
	             if(!state.progress.vibrateOff)
	                 vibrate(300);
	             else
	                 idle();
	             drawMenu(state, g);
	             break;

	         case 3:
	             state.progress.hintsOff = !state.progress.hintsOff;
	             drawMenu(state, g);
	             break;

	         case 4:
	             openMenu(state, 5, 255, g);
	             break;

	         case 5:
	             confirmMenuButtons[0].textId = 16;
	             confirmMenuButtons[0].hintId = 157;
	             openMenu(state, 6, 255, g);
	             break;

	         case 6:
	             if(state.menu.gameInProgress)
	             {
	                 openMenu(state, 18, 1, g);
	             } else
	             {
	                 openMenu(state, 0, 2, g);
	             }
	             break;
	         }
	     }

	     public void renderStats(GameState state, Graphics g)
	     {
	         if(!state.menu.pressed)
	         {
	             String statsFormat = getString(25);
	             int i = statsFormat.indexOf('%');
	             String text = (new String(statsFormat.getBytes(), 0, i - 1)) + " " + state.progress.wins;
	             int start = i + 2;
	             int j = statsFormat.indexOf('%', start);
	             text = text + (new String(statsFormat.getBytes(), start, j - start)) + state.progress.streak;
	             fillScreen(0x333778, g);
	             drawLocalizedText(g, state, 2, 17, 120, 6, 0x4000000);
	             drawText(g, state, 2, text, 14, 30, 0);
	         }
	     }

	     public void renderResetStatsConfirm(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	             switch(state.menu.selection)
	             {
	             case 2:
	                 // Option 2 resets the stats and settings before leaving; option 1 only
	                 // leaves.
	                 resetProgress(state);
	                 state.menu.gameInProgress = false;
	                 state.menu.gamePaused = false;
	                 state.mode = -268435456;
	                 state.phase = -268435456;
	                 state.subPhase = -268435456;
	                 state.tickMode = -268435456;
	                 stopMusic();
	                 openMenu(state, 4, 5, g);
	                 break;

	             case 1:
	                 openMenu(state, 4, 5, g);
	                 break;
	             }
	     }

	     public void renderQuitConfirm(GameState state, Graphics g)
	     {
	         if(!state.career.inCampaign || state.menu.quitPending)
	         {
	             // Before a press only the text frame is shown. On YES the rest of this method
	             // keeps a career run saved and leaves the table.
	             drawMenuFrame(state, state.menu.quitPending ? 5 : 45, state.menu.quitPending ? 46 : 47, 0, 0, g);
	             return;
	         }
	         state.menu.gamePaused = false;
	         state.menu.gameInProgress = false;
	         state.mode = -268435456;
	         state.phase = -268435456;
	         state.subPhase = -268435456;
	         state.tickMode = -268435456;
	         state.progress.inRun = true;
	         // Screen 11 skips the save here.
	         if(state.round.screen != 11)
	             saveState(state);
	         openMenu(state, 0, 1, g);
	     }

	     public void renderHelpMenu(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	         {
	             switch(state.menu.selection)
	             {
	             case 0:
	                 openMenu(state, 9, 255, g);
	                 break;

	             case 1:
	                 openMenu(state, 16, 255, g);
	                 break;

	             case 2:
	                 openMenu(state, 17, 255, g);
	                 break;

	             case 3:
	                 if(state.menu.gameInProgress)
	                     openMenu(state, 18, 2, g);
	                 else
	                     openMenu(state, 0, 3, g);
	                 break;
	             }
	         }
	     }

	     public void renderHelpTopics(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	         {
	             fillScreen(0x333778, g);
	             switch(state.menu.selection)
	             {
	             case 1:
	                 openMenu(state, 10, 255, g);
	                 break;

	             case 2:
	                 setSoftKeys("", messageTable[278]);
	                 openMenu(state, 11, 255, g);
	                 break;

	             case 3:
	                 openMenu(state, 12, 255, g);
	                 break;

	             case 4:
	                 openMenu(state, 13, 255, g);
	                 setSoftKeys("", messageTable[278]);
	                 break;

	             case 5:
	                 openMenu(state, 14, 255, g);
	                 break;

	             case 6:
	                 openMenu(state, 15, 255, g);
	                 break;

	             case 7:
	                 openMenu(state, 8, 0, g);
	                 break;
	             }
	         }
	     }

	     public void renderBasicsHelp(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	         {
	             switch(state.menu.selection)
	             {
	             case 0:
	             case 1:
	             case 2:
	             case 3:
	                 state.menu.selection++;
	                 state.menu.firstItem = 1;
	                 drawMenu(state, g);
	                 break;

	             case 4:
	                 openMenu(state, 9, 1, g);
	                 break;
	             }
	         } else
	         {
	             drawMenuFrame(state, 160 + state.menu.selection, 165 + state.menu.selection, 0, 0, g);
	         }
	     }

	     public void renderBettingHelp(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	         {
	             if(state.menu.selection == 0)
	                 openMenu(state, 9, 2, g);
	         } else
	         {
	             drawMenuFrame(state, 170, 171, 0, 0, g);
	         }
	     }

	     public void renderHandRanksHelp(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	         {
	             switch(state.menu.selection)
	             {
	             case 0:
	                 state.menu.selection++;
	                 state.menu.firstItem = 1;
	                 drawMenu(state, g);
	                 break;

	             case 1:
	                 openMenu(state, 9, 3, g);
	                 break;
	             }
	         } else
	         {
	             drawMenuFrame(state, 172 + state.menu.selection, 174 + state.menu.selection, 0, 0, g);
	         }
	     }

	     public void renderQuickGameHelp(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	         {
	             if(state.menu.selection == 0)
	                 openMenu(state, 9, 4, g);
	         } else
	         {
	             drawMenuFrame(state, 176, 177, 0, 0, g);
	         }
	     }

	     public void renderCareerHelp(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	         {
	             switch(state.menu.selection)
	             {
	             case 0:
	             case 1:
	                 state.menu.selection++;
	                 state.menu.firstItem = 1;
	                 drawMenu(state, g);
	                 break;

	             case 2:
	                 openMenu(state, 9, 5, g);
	                 break;
	             }
	         } else
	         {
	             drawMenuFrame(state, 178 + state.menu.selection, 181 + state.menu.selection, 0, 0, g);
	         }
	     }

	     public void renderTipsHelp(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	         {
	             switch(state.menu.selection)
	             {
	             case 0:
	             case 1:
	             case 2:
	                 state.menu.selection++;
	                 state.menu.firstItem = 1;
	                 drawMenu(state, g);
	                 break;

	             case 3:
	                 openMenu(state, 9, 6, g);
	                 break;
	             }
	         } else
	         {
	             drawMenuFrame(state, 184 + state.menu.selection, 188 + state.menu.selection, 0, 0, g);
	         }
	     }

	     public void renderControls(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	         {
	             if(state.menu.selection == 0)
	                 openMenu(state, 8, 1, g);
	         } else
	         {
	             drawMenuFrame(state, 32, 33, 0, 0, g);
	         }
	     }

	     public void renderCredits(GameState state, Graphics g)
	     {
	         if(state.menu.pressed)
	         {
	             switch(state.menu.selection)
	             {
	             case 0:
	             case 1:
	                 state.menu.selection++;
	                 state.menu.firstItem = 1;
	                 drawMenu(state, g);
	                 break;

	             case 2:
	                 openMenu(state, 8, 2, g);
	                 break;
	             }
	         } else
	         {
	             drawMenuFrame(state, 34 + state.menu.selection, 38 + state.menu.selection, 0, 0, g);
	         }
	     }

	     public void renderGameMenu(GameState state, Graphics g)
	     {
	         state.menu.gamePaused = true;
	         playMusic("aithe.mid", false, state.progress.musicOff);
	         if(state.menu.pressed)
	         {
	             switch(state.menu.selection)
	             {
	             case 0:
	                 state.menu.gamePaused = false;
	                 if(!state.menu.gameInProgress)
	                 {
	                     openMenu(state, state.menu.nextPage, state.menu.nextAction, g);
	                 } else
	                 {
	                     setSoftKeys("", messageTable[281]);
	                     stopMusic();
	                     if(state.standingsShown)
	                     {
	                         drawStandings(state, g);
	                     } else
	                     {
	                         state.timer = 30;
	                         drawState(state, 0, g);
	                     }
	                     state.menu.open = false;
	                 }
	                 break;

	             case 1:
	                 openMenu(state, 4, 255, g);
	                 break;

	             case 2:
	                 openMenu(state, 8, 255, g);
	                 break;

	             case 3:
	                 state.menu.quitPending = false;
	                 openMenu(state, 7, 255, g);
	                 break;

	             case 4:
	                 state.menu.quitPending = true;
	                 openMenu(state, 7, 255, g);
	                 break;
	             }
	         }
	     }

	     public void renderCareerWon(GameState state, Graphics g)
	     {
	         if(!state.menu.pressed)
	         {
	             setSoftKeys("", messageTable[284]);
	             drawMenuFrame(state, -1, 30, 0, 1, g);
	         } else
	         {
	             switch(state.menu.selection)
	             {
	             case 0:
	                 playMusic("aithe.mid", true, state.progress.musicOff);
	                 openMenu(state, 0, 1, g);
	                 break;
	             }
	         }
	     }

	     public void checkLevelComplete(GameState state, Graphics g)
	     {
	         if(countSeated(state) == 1 && state.battlefield.seats[3].seated)
	         {
	             openMenu(state, 3, 5, g);
	             if(state.career.inCampaign)
	             {
	                 if(!state.scored)
	                 {
	                     state.progress.wins++;
	                     state.scored = true;
	                     if(state.career.level == 4)
	                     {
	                         playMusic("aithe-endgame.mid", true, state.progress.musicOff);
	                         if(state.progress.stage != 0)
	                             state.progress.streak++;
	                         state.progress.inRun = false;
	                         state.progress.stage = 0;
	                     } else
	                     {
	                         playMusic("aithe.mid", true, state.progress.musicOff);
	                         state.progress.stage++;
	                     }
	                 }
	             } else
	             {
	                 playMusic("aithe.mid", true, state.progress.musicOff);
	             }
	         } else
	         {
	             openMenu(state, 3, 4, g);
	         }
	     }

	     
	     /**
	      * Clears the mode and tickMode, then moves to the next level, the end screen or a menu,
	      * depending on mode and outcome.
	      */
	     public void leaveTable(GameState state, Graphics g)
	     {
	         state.mode = -268435456;
	         state.phase = -268435456;
	         state.subPhase = -268435456;
	         state.tickMode = -268435456;
	         if(state.career.inCampaign)
	         {
	             if(countSeated(state) == 1 && state.battlefield.seats[3].seated)
	             {
	                 if(state.career.level < 4)
	                 {
	                     // The level is raised before setupTable so that the new stacks come
	                     // from the next row of the table.
	                     state.career.level++;
	                     setupTable(state);
	                     state.screenId = 12;
	                     state.round.screen = 12;
	                     saveState(state);
	                     state.menu.gameInProgress = false;
	                     openMenu(state, 3, 3, g);
	                 } else
	                 {
	                     state.menu.gameInProgress = false;
	                     openMenu(state, 19, 255, g);
	                     playMusic("aithe-endgame.mid", true, state.progress.musicOff);
	                 }
	             } else
	             {
	                 state.menu.gameInProgress = false;
	                 openMenu(state, 0, 1, g);
	             }
	         } else
	         {
	             state.menu.gameInProgress = false;
	             openMenu(state, 0, 0, g);
	         }
	     }

	     public void endTable(GameState state, Graphics g)
	     {
	         state.phase = 0;
	         state.subPhase = 0;
	         state.screenId = 8;
	         state.round.screen = 8;
	         state.mode = 0;
	         // -268435456 means no countdown, so clearTimer runs only when one is active.
	         if(state.tickMode != -268435456)
	         {
	             clearTimer();
	             state.tickMode = -268435456;
	         }
	         checkLevelComplete(state, g);
	     }

	     /**
	      * Clears the table and career, then deals names and stacks for a new round. Seat 3 is
	      * set up last.
	      */
	     public void setupTable(GameState state)
	     {
	         boolean campaign = state.career.inCampaign;
	         int nameIds[] = new int[5];
	         state.battlefield.reset();
	         state.career.reset();
	         state.career.inCampaign = campaign;
	         if(state.career.inCampaign)
	         {
	             state.career.level = state.progress.stage;
	             state.progress.inRun = true;
	         }
	         state.standingsShown = false;
	         state.dialogShown = false;
	         initDeck(state);
	         if(!state.career.inCampaign)
	         {
	             for(byte seat = 0; seat < 5; seat++)
	                 state.battlefield.seats[seat].stack = 50000;

	         } else
	         {
	             for(byte seat = 0; seat < 5; seat++)
	                 state.battlefield.seats[seat].stack = levels[state.career.level][0];

	         }
	         // Give every opponent seat a distinct random name entry.
	         for(byte seat = 0; seat < 5; seat++)
	            if (seat != 3){
	        	 nameIds[seat] = nextRandom() * 21 / 256;
	             for(byte other = 0; other < seat; other++)
	                 for(; nameIds[seat] == nameIds[other]; other = 0)
	                     nameIds[seat] = nextRandom() * 21 / 256;

	             state.battlefield.seats[seat].isPlayer = false;
	             state.battlefield.seats[seat].seated = true;
	             state.battlefield.seats[seat].inHand = true;
	             state.currentText = getString(61 + nameIds[seat]);

	             byte entryBytes[] = state.currentText.getBytes();
	             state.battlefield.seats[seat].kind = entryBytes[0] - 48;
	             state.battlefield.seats[seat].name = new String(entryBytes, 1, state.currentText.length() - 1);
	            }
	         state.battlefield.seats[3].isPlayer = true;
	         state.battlefield.seats[3].seated = true;
	         state.battlefield.seats[3].inHand = true;
	         // Seat 3 is set up apart from the loop and is the only seat made isPlayer. Other
	         // methods test seat 3 as the player's seat.
	         state.currentText = getString(60);
	         byte playerEntryBytes[] = state.currentText.getBytes();
	         state.battlefield.seats[3].kind = playerEntryBytes[0] - 48;
	         state.battlefield.seats[3].name = new String(playerEntryBytes, 1, state.currentText.length() - 1);
	         state.battlefield.roundCount = 0;
	         state.round.stage = 0;
	         state.round.reward = 0;
	         state.round.payoutPending = false;
	     }

	 	/**
	 	 * Stops the music and sets the table's small bet and big bet before the game is
	 	 * drawn.
	 	 */
	 	public void startLevel(GameState state, Graphics g) {
	 		stopMusic();
	 		if (!state.career.inCampaign) {
	 			state.battlefield.bigBlind = 1000;
	 			state.battlefield.betStep = 2000;
	 			state.headerImage = 28;
	 			state.cardBack = 2;
	 		} else {
	 			state.battlefield.bigBlind = levels[state.career.level][1];
	 			state.battlefield.betStep = levels[state.career.level][2];
	 			state.headerImage = state.career.level + 29;
	 			state.cardBack = state.career.level + 3;
	 		}
	 		drawGameScreen(state, g);
	 	}

	public void dealRound(final GameState state) {
		state.scored = false;
		for (int i = 0; i < 5; i++) {
			//reset seat states
			state.battlefield.seats[i].bet = 0;
			state.battlefield.seats[i].hasRaised = false;
			state.battlefield.seats[i].inHand = state.battlefield.seats[i].seated;
			state.battlefield.seats[i].maxBet = state.battlefield.seats[i].stack;
			state.battlefield.seats[i].allIn = false;
		}
		//reset betting and flags
		state.battlefield.currentBet = 0;
		state.battlefield.totalPot = 0;
		state.round.handCount = 1;
		state.round.someoneAllIn = false;
		state.battlefield.allInFlag = false;
		state.round.playerFolded = false;
		//prepare deck
		shuffle(state.battlefield.deck);
		//increment round count
		state.battlefield.roundCount++;

		if (state.battlefield.roundCount == 1) { //first round: seat 0 deals
			state.round.currentSeat = 0;
		} else {
			//move the dealer to the next seated seat
			state.round.currentSeat = (state.round.currentSeat + 1) == 5 ? 0
				: state.round.currentSeat + 1;
			while (!state.battlefield.seats[state.round.currentSeat].seated) {
				state.round.currentSeat++;
				if (state.round.currentSeat == 5) {
					state.round.currentSeat = 0;
				}
			}
		}
		//assign dealer flags
		for (int i = 0; i < 5; i++) {
			if (i == state.round.currentSeat) {
				state.battlefield.seats[i].dealer = true;
			} else {
				state.battlefield.seats[i].dealer = false;
			}
		}

		assignSeatOrder(state); //assign positions
		state.round.seat = 0; //reset position to act

		//deal hole cards
		int cur = 0;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 5; j++) {
				if (state.battlefield.seats[j].seated) {
					state.battlefield.seats[j].holeCards[i] = state.battlefield.deck[cur++];
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			state.battlefield.communityCards[i] = state.battlefield.deck[cur++];
		}
		
		state.battlefield.turnCard = state.battlefield.deck[cur++];
		state.battlefield.riverCard = state.battlefield.deck[cur++];
	}

	/**
	 * Runs the start-up steps and sets the default palette entries.
	 */
	public void startUp(final GameState state, final Graphics graphics) {
		loadLanguage();
		initTextStyles(state);
		loadAiTables();
		loadImages();
		openMainMenu(state, graphics);

		// Written after openMainMenu, so these values replace anything it put in slots 0..5.
		state.palette[0] = 8857987;
		state.palette[1] = 601319;
		state.palette[2] = 789516;
		state.palette[3] = 15505926;
		state.palette[4] = 1921820;
		state.palette[5] = 16737894;

		loading = false;
	}

	/**
	 * Initializes the deck by giving each of the 52 cards its rank and suit.
	 */
	public static void initDeck(final GameState state) {
		for (int i = 0; i < 52; i++) {
			state.battlefield.deck[i].rank = (i % 13) + 2;
			state.battlefield.deck[i].suit = i / 13;
		}
	}

	/** Shuffles the deck of cards. */
	public void shuffle(final Card[] deck) {
		for (int a = 0; a < 52; a++) {
			int b = (nextRandom() * 52 / 256);
			final Card t = deck[a];
			deck[a] = deck[b];
			deck[b] = t;
		}
	}

	/** Assigns the position variables, starting after the dealer. */
	public static void assignSeatOrder(final GameState state) {
		int nextPosition = 0;
		for (int i = state.round.currentSeat + 1; i < 5; i++) {
			if (state.battlefield.seats[i].inHand) {
				state.battlefield.seats[i].position = nextPosition++;
			} else {
				state.battlefield.seats[i].position = -1;
			}
		}
		for (int i = 0; i <= state.round.currentSeat; i++) {
			if (state.battlefield.seats[i].inHand) {
				state.battlefield.seats[i].position = nextPosition++;
			} else {
				state.battlefield.seats[i].position = -1;
			}
		}
	}

	/** Cuts every bet above the limit back to it, returning the excess to the seat. */
	public static void capBets(final GameState state, final int betLimit) {
		for (int i = 0; i < 5; i++) {
			if (state.battlefield.seats[i].inHand && state.battlefield.seats[i].bet > betLimit) {
				// Example bet 50, limit 30: bet becomes 30, stack gains 20, pot loses 20.
				// currentBet changes only when some bet was cut.
				int refund = state.battlefield.seats[i].bet - betLimit;
				state.battlefield.seats[i].bet = betLimit;
				state.battlefield.seats[i].stack += refund;
				state.battlefield.currentBet = betLimit;
				state.battlefield.totalPot -= refund;
			}
		}
	}

	/** Returns the number of seats still in the hand. */
	public static int countActive(final GameState state) {
		int count = 0;
		for (int i = 0; i < 5; i++) {
			if (state.battlefield.seats[i].inHand) {
				count++;
			}
		}
		return count;
	}

	public static int countSeated(final GameState state) {
		int count = 0;
		for (int i = 0; i < 5; i++) {
			if (state.battlefield.seats[i].seated) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns whether all seats still in the hand have equal bets; false when
	 * only one seat is left.
	 */
	public static boolean allBetsEqual(final GameState state) {
		boolean equal = true;
		int highestBet = 0;
		for (int i = 0; i < 5; i++) {
			if (state.battlefield.seats[i].inHand && state.battlefield.seats[i].bet > highestBet) {
				highestBet = state.battlefield.seats[i].bet;
			}
		}
		for (int i = 0; i < 5; i++) {
			if (state.battlefield.seats[i].inHand && state.battlefield.seats[i].bet != highestBet) {
				equal = false;
				break;
			}
		}
		// With no seat in hand the loops leave equal true, so zero seats returns true; only exactly
		// one seat forces false.
		if (countActive(state) == 1) {
			equal = false;
		}

		return equal;
	}

	/** Returns whether seat 3 has nothing left to call with. */
	public static boolean playerCannotCoverCall(final GameState state) {
		// True when stack + bet - currentBet <= 0; only seat 3 is checked.
		if (state.battlefield.seats[3].stack - state.battlefield.currentBet
			+ state.battlefield.seats[3].bet <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the amount the seat still has to call is within the limit
	 * allowed for its AI kind.
	 */
	public static boolean isShortStacked(final GameState state, final Seat seat) {
		int shoveLimit = 0;
		switch (seat.kind) {
			case 1:
				shoveLimit = 4 * state.battlefield.betStep;
				break;
			case 2:
				shoveLimit = 5 * state.battlefield.betStep;
				break;
			case 3:
				shoveLimit = 8 * state.battlefield.betStep;
				break;
			case 4:
				shoveLimit = 7 * state.battlefield.betStep;
				break;
			case 5:
				shoveLimit = 5 * state.battlefield.betStep;
				break;
			case 6:
				shoveLimit = 6 * state.battlefield.betStep;
				break;
			case 7:
				shoveLimit = 6 * state.battlefield.betStep;
				break;
			// An AI kind outside 1..7 leaves the limit at 0, so only a non-positive stack -
			// currentBet passes.
			default:
				break;
		}
		if (seat.stack - state.battlefield.currentBet <= 0) {
			return true;
		}

		// Example betStep 10, AI kind 3: limit 80, so stack - currentBet must be at most 80.
		return (seat.stack - state.battlefield.currentBet) <= shoveLimit;
	}

	/**
	 * Looks up the AI's decision for the seat's hole cards and AI kind,
	 * adjusts it to the betting state, then updates the current mode.
	 */
	public void applyPreflopMove(final GameState state, final Seat seat, final Graphics graphics) {
		boolean suited = seat.holeCards[0].suit == seat.holeCards[1].suit;
		switch (seat.kind) {
			case 1:
				if (suited) {
					state.round.action = suitedTable1[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.action = offsuitTable1[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 2:
				if (suited) {
					state.round.action = suitedTable2[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.action = offsuitTable2[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 3:
				if (suited) {
					state.round.action = suitedTable3[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.action = offsuitTable3[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 4:
				if (suited) {
					state.round.action = suitedTable4[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.action = offsuitTable4[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 5:
				if (suited) {
					state.round.action = suitedTable5[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.action = offsuitTable5[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 6:
				if (suited) {
					state.round.action = suitedTable6[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.action = offsuitTable6[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 7:
				if (suited) {
					state.round.action = suitedTable7[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.action = offsuitTable7[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			default:
				break;
		}
		state.round.busy = true;
		//double check: after an all-in, or for a short stack, the choice is overridden.
		if (state.round.action != 1) {
			// Once any seat is all in, every later decision other than 1 is forced to 2.
			if (state.round.someoneAllIn) {
				state.round.action = 2;
			} else if (!isShortStacked(state, seat) && state.round.action != 6) { // not short-stacked
				if (state.round.action == 3) {
					if (!seat.hasRaised) {
						//raise the call value, or the table's default amount when there is none
						state.round.amount = state.round.bet == 0 ? state.battlefield.bigBlind : state.round.bet;
						// Example: stack 100, currentBet 40, round.bet 70; 70 >= 60, so the
						// raise becomes 100 and the seat is all in.
						if (state.round.amount >= seat.stack - state.battlefield.currentBet) {
							state.round.amount = seat.stack;
							state.round.someoneAllIn = true;
							state.battlefield.allInFlag = true;
							seat.allIn = true;
						}	
					} else {
						state.round.action = 2;	
					}
				}
			} else {
				//go all in
				state.round.action = 3;
				state.round.amount = seat.stack;
				state.round.someoneAllIn = true;
				state.battlefield.allInFlag = true;
				seat.allIn = true;
			}
		}
		drawState(state, 1, graphics);
	}

	/**
	 * Dispatches to the handler for the current mode.
	 **/
	public void drawState(final GameState state, final int tickCount, final Graphics graphics) {
		switch (state.mode) {
			case 0:
				checkLevelComplete(state, graphics);
				break;
			case 1:
				drawGameScreen(state, graphics);
				break;
			case 3:
				drawShuffleBanner(state, graphics);
				break;
			case 4:
				postSmallBlind(state, tickCount, graphics);
				break;
			case 5:
				postBigBlind(state, tickCount, graphics);
				break;
			case 6:
				animateDeal(state, tickCount, graphics);
				break;
			case 7:
				updatePreflopBetting(state, tickCount, graphics);
				break;
			case 8:
				drawStatusMessage(state, tickCount, graphics);
				break;
			case 9:
				animateFlop(state, tickCount, graphics);
				break;
			case 10:
				updatePostflopBetting(state, tickCount, graphics);
				break;
			case 11:
				updateResultPhase(state, tickCount, graphics);
				break;
			case 12:
				updateKnockouts(state, tickCount, graphics);
				break;
			default:
				break;
		}
	}

	/**
	 * Dispatches to the handler for the current stage.
	 */
	public void drawPhase(final GameState state, final Graphics graphics) {
		switch (state.screenId) {
			case 0:
				enterPostflopBetting(state, graphics);
				break;
			case 1:
				enterPreflop(state, graphics);
				break;
			case 2:
				enterBigBlind(state, graphics);
				break;
			case 3:
				enterDeal(state, graphics);
				break;
			case 4:
				enterFlopMessage(state, graphics);
				break;
			case 5:
				enterFlopAnimation(state, graphics);
				break;
			case 6:
				endTable(state, graphics);
				break;
			case 7:
				enterRunOut(state, graphics);
				break;
			case 8:
				leaveTable(state, graphics);
				break;
			case 9:
				enterRiver(state, graphics);
				break;
			case 10:
				startHand(state, graphics);
				break;
			case 11:
				openMainMenu(state, graphics);
				break;
			case 12:
				enterShuffleBanner(state, graphics);
				break;
			case 13:
				enterKnockouts(state, graphics);
				break;
			case 14:
				enterTurn(state, graphics);
				break;
			case 15:
				requestQuit();
				break;
			default:
				break;
		}
	}

	public static int highCardScore(final Card[] hand) {
		int high = hand[0].rank;
		for (int i = 1; i < 5; i++) {
			if (hand[i].rank > high) {
				high = hand[i].rank;
			}
		}

		return 116 + 189 + (14 - high);
	}

	public static boolean hasCount(final Card[] hand, final int count) {
		final int[] rankCounts = new int[16];
		for (int i = 0; i < 5; i++) {
			rankCounts[hand[i].rank]++;
		}
		for (int i = 2; i <= 14; i++) {
			if (rankCounts[i] == count) {
				return true;
			}
		}
		return false;
	}

	public static int pairScore(final Card[] hand) {
		int val = 0;
		final int[] rankCounts = new int[16];
		for (int i = 0; i < 5; i++) {
			rankCounts[hand[i].rank]++;
		}
		for (int i = 2; i <= 14; i++) {
			if (rankCounts[i] == 2) {
				val = i;
				break;
			}
		}
		return 116 + 176 + (14 - val);
	}

	public static boolean isStraightDraw(final Card[] hand) {
		int lo = hand[0].rank;
		int hi = hand[0].rank;
		int loIndex = 0;
		int hiIndex = 0;
		boolean ok;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank < lo) {
				lo = hand[i].rank;
				loIndex = i;
			}
			if (hand[i].rank > hi) {
				hi = hand[i].rank;
				hiIndex = i;
			}
		}
		if (hi - lo == 12) { // Ace
			int three = 0;
			int four = 0;
			for (int i = 0; i < 5; i++) {
				if (i != loIndex && i != hiIndex) {
					if (hand[i].rank == 3) {
						three++;
					}
					if (hand[i].rank == 4) {
						four++;
					}
				}
			}
			ok = three == 1 && four == 1;
		} else if (hi - lo > 4) {
			int loPlusOne = 0;
			int loPlusTwo = 0;
			int loPlusThree = 0;
			int hiMinusOne = 0;
			int hiMinusTwo = 0;
			int hiMinusThree = 0;
			for (int i = 0; i < 5; i++) {
				if (i != loIndex && i != hiIndex) {
					if (hand[i].rank == lo + 1) {
						loPlusOne++;
					}
					if (hand[i].rank == lo + 2) {
						loPlusTwo++;
					}
					if (hand[i].rank == lo + 3) {
						loPlusThree++;
					}

					if (hand[i].rank == hi - 1) {
						hiMinusOne++;
					}
					if (hand[i].rank == hi - 2) {
						hiMinusTwo++;
					}
					if (hand[i].rank == hi - 3) {
						hiMinusThree++;
					}
				}
			}
			ok = (loPlusOne == 1 && loPlusTwo == 1 && loPlusThree == 1) || (hiMinusOne == 1 && hiMinusTwo == 1 && hiMinusThree == 1);
		} else {
			if (hi - lo == 3) {
				return true;
			} else {
				return false;
			}
		}
		return ok;
	}

	public static boolean hasFourOfSuit(final Card[] hand) {
		final int[] suitCounts = new int[4];
		for (int i = 0; i < 5; i++) {
			suitCounts[hand[i].suit]++;
		}
		for (int i = 0; i < 4; i++) {
			if (suitCounts[i] == 4) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFlush(final Card[] hand) {
		final int[] suitCounts = new int[4];
		for (int i = 0; i < 5; i++) {
			suitCounts[hand[i].suit]++;
		}
		for (int i = 0; i < 4; i++) {
			if (suitCounts[i] == 5) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTwoPair(final Card[] hand) {
		final int[] rankCounts = new int[16];
		boolean ok = false;
		for (int i = 0; i < 5; i++) {
			rankCounts[hand[i].rank]++;
		}
		for (int i = 2; i <= 14; i++) {
			if (rankCounts[i] == 2) {
				if (ok) {
					return true;
				} else {
					ok = true;
				}
			}
		}
		return false;
	}

	public static int twoPairScore(final Card[] hand) {
		int lowPair = 0;
		int highPair = 0;
		final int[] rankCounts = new int[16];
		for (int i = 0; i < 5; i++) {
			rankCounts[hand[i].rank]++;
		}
		// Find the first pair
		for (int i = 2; i <= 14; i++) {
			if (rankCounts[i] == 2) {
				lowPair = i;
				break;
			}
		}
		// Find the second pair
		for (int i = 2; i <= 14; i++) {
			if (rankCounts[i] == 2 && i != lowPair) {
				highPair = i;
				break;
			}
		}
		int c = 0;
		for (int i = 14; i > highPair; i--) {
			c += i - 2;
		}
		// Lower pair lowPair, higher pair highPair; c totals (i - 2) for every rank above highPair. Example pairs 5
		// and 9: c = 12+11+10+9+8 = 50, score 212 + 50 + 3 = 265. Range is 212 (aces and kings) to
		// 289 (threes and twos).
		return 116 + 96 + c + (highPair - (lowPair + 1));
	}

	public static int threeOfAKindScore(final Card[] hand) {
		int val = 0;
		final int[] rankCounts = new int[16];
		for (int i = 0; i < 5; i++) {
			rankCounts[hand[i].rank]++;
		}
		for (int i = 2; i <= 14; i++) {
			if (rankCounts[i] == 3) {
				val = i;
				break;
			}
		}
		return 116 + 83 + (14 - val);
	}

	public static boolean isStraightShape(final Card[] hand) {
		int lo = hand[0].rank;
		int hi = hand[0].rank;
		int loIndex = 0;
		int hiIndex = 0;
		boolean ok;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank < lo) {
				lo = hand[i].rank;
				loIndex = i;
			}
			if (hand[i].rank > hi) {
				hi = hand[i].rank;
				hiIndex = i;
			}
		}
		// loIndex and hiIndex are the indices of the first lowest and highest card, so a second card at
		// lo or hi lands in the middle three and sets endRepeated, rejecting the hand.
		if (hi - lo == 4) {
			int belowHi = hi - 1;
			int aboveLo = lo + 1;
			int belowHiCount = 0;
			int aboveLoCount = 0;
			boolean endRepeated = false;
			for (int i = 0; i < 5; i++) {
				if (i != loIndex && i != hiIndex) {
					if (hand[i].rank == aboveLo) {
						aboveLoCount++;
					}
					if (hand[i].rank == belowHi) {
						belowHiCount++;
					}
					if (hand[i].rank == lo || hand[i].rank == hi) {
						endRepeated = true;
					}
				}
			}
			ok = aboveLoCount == 1 && belowHiCount == 1 && !endRepeated;
		} else if (hi - lo == 12) {
			int first = 0;
			int second = 0;
			int third = 0;
			for (int i = 0; i < 5; i++) {
				if (i != loIndex && i != hiIndex) {
					if (hand[i].rank == 3) {
						first++;
					}
					if (hand[i].rank == 4) {
						second++;
					}
					if (hand[i].rank == 5) {
						third++;
					}
				}
			}
			ok = first == 1 && second == 1 && third == 1;
		} else {
			ok = false;
		}
		return ok;
	}

	public static int straightScore(final Card[] hand) {
		int lo = hand[0].rank;
		int hi = hand[0].rank;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank < lo) {
				lo = hand[i].rank;
			}
			if (hand[i].rank > hi) {
				hi = hand[i].rank;
			}
		}
		if (lo == 2 && hi == 14) { // Straight: 5 4 3 2 A
			return 116 + 82;
		}
		return 116 + 73 + (14 - hi);
	}

	public static int flushScore(final Card[] hand) {
		int high = hand[0].rank;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank > high) {
				high = hand[i].rank;
			}
		}
		return 116 + 64 + (14 - high);
	}

	public static boolean isFullHouse(final Card[] hand) {
		return (hasCount(hand, 3) && hasCount(hand, 2));
	}

	public static int fullHouseScore(final Card[] hand) {
		int lo = hand[0].rank;
		int hi = hand[0].rank;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank < lo) {
				lo = hand[i].rank;
			}
			if (hand[i].rank > hi) {
				hi = hand[i].rank;
			}
		}
		int count = 0;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank == lo) {
				count++;
			}
		}
		if (count == 2) {
			return 24 + 12 * (14 - hi) + (14 - (lo + 1));
		}
		return 24 + 12 * (14 - lo) + (14 - hi);
	}

	public static int fourOfAKindScore(final Card[] hand) {
		int val;
		if (hand[0].rank == hand[1].rank) {
			val = hand[0].rank;
		} else if (hand[0].rank == hand[2].rank) {
			val = hand[0].rank;
		} else {
			val = hand[1].rank;
		}
		return 11 + (14 - val);
	}

	public static boolean isStraightFlush(final Card[] hand) {
		return (isFlush(hand) && isStraightShape(hand));
	}

	public static int straightFlushScore(final Card[] hand) {
		int lo = hand[0].rank;
		int hi = hand[0].rank;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank < lo) {
				lo = hand[i].rank;
			}
			if (hand[i].rank > hi) {
				hi = hand[i].rank;
			}
		}
		if (lo == 2 && hi == 14) { // Straight: 5 4 3 2 A
			return 10;
		}
		return 1 + (14 - hi);
	}

	public static Card copyCard(final Card card) {
		final Card newCard = new Card();
		newCard.rank = card.rank;
		newCard.suit = card.suit;
		return newCard;
	}


    public static int evaluateHand(Card[] cards) {

        int score;
        if (isStraightFlush(cards))
            score = straightFlushScore(cards);
        else if (hasCount(cards, 4))
            score = fourOfAKindScore(cards);
        else if (isFullHouse(cards))
            score = fullHouseScore(cards);
        else if (isFlush(cards))
            score = flushScore(cards);
        else if (isStraightShape(cards))
            score = straightScore(cards);
        else if (hasCount(cards, 3))
            score = threeOfAKindScore(cards);
        else if (isTwoPair(cards))
            score = twoPairScore(cards);
        else if (hasFourOfSuit(cards))
            score = 290;
        else if (isStraightDraw(cards))
            score = 291;
        else if (hasCount(cards, 2))
            score = pairScore(cards);
        else
            score = highCardScore(cards);
        return score;
    }


    /**
     * Same ranking as evaluateHand without the checks that yield the fixed scores 290 and 291.
     * bestHandOfSeven uses it when state.screenId is 13.
     */
    public static int evaluateBasic(Card[] cards) {

        int score;
        if (isStraightFlush(cards))
            score = straightFlushScore(cards);
        else if (hasCount(cards, 4))
            score = fourOfAKindScore(cards);
        else if (isFullHouse(cards))
            score = fullHouseScore(cards);
        else if (isFlush(cards))
            score = flushScore(cards);
        else if (isStraightShape(cards))
            score = straightScore(cards);
        else if (hasCount(cards, 3))
            score = threeOfAKindScore(cards);
        else if (isTwoPair(cards))
            score = twoPairScore(cards);
        else if (hasCount(cards, 2))
            score = pairScore(cards);
        else
            score = highCardScore(cards);
        return score;
    }


    // Lowest (best) score over every five-card subset of six cards.
    public static int bestHandOfSix(Card[] cards) {

        int score;
        int bestScore;
        int omitted;
        int i;
        Card[] subset = new Card[5];

        bestScore = 313;

        for (omitted = 0; omitted < 6; ++omitted) {
            for (i = 0; i < omitted; ++i)
                subset[i] = copyCard(cards[i]);
            for (i = omitted + 1; i < 6; ++i)
                subset[i - 1] = copyCard(cards[i]);

            score = evaluateHand(subset);
            if (score < bestScore)
                bestScore = score;
        }
        return bestScore;
    }


    // Lowest (best) score over every five-card subset of seven cards.
    public static int bestHandOfSeven(GameState state, Card[] cards) {

        int score;
        int bestScore;
        int omitted1;
        int omitted2;
        int i;
        Card[] subset1 = new Card[7];
        Card[] subset2 = new Card[7];

        bestScore = 313;
        for (omitted1 = 0; omitted1 < 7; ++omitted1) {
            for (i = 0; i < omitted1; ++i)
                subset1[i] = copyCard(cards[i]);
            for (i = omitted1 + 1; i < 7; ++i)
                subset1[i - 1] = copyCard(cards[i]);
            for (omitted2 = omitted1; omitted2 < 6; ++omitted2) {
                for (i = 0; i < omitted2; ++i)
                    subset2[i] = copyCard(subset1[i]);
                for (i = omitted2 + 1; i < 6; ++i)
                    subset2[i - 1] = copyCard(subset1[i]);
                if (state.screenId == 13)
                    score = evaluateBasic(subset2);
                else
                    score = evaluateHand(subset2);

                if (score < bestScore)
                    bestScore = score;
            }
        }
        return bestScore;
    }

    public void applyPostflopMove(GameState state, Seat seat, Graphics graphics) {
        int score = 0;
        int betUnit;
        Card[] cards;

        cards = new Card[7];
        System.arraycopy(seat.holeCards, 0, cards, 0, 2);
        System.arraycopy(state.battlefield.communityCards, 0, cards, 2, 3);

        if (state.round.stage >= 4) {
            cards[5] = copyCard(state.battlefield.turnCard);
        }
        if (state.round.stage == 5) {
            cards[6] = copyCard(state.battlefield.riverCard);
        }

        loadStreetOptions(state.round.options, seat.kind, state.round.stage);
        if (state.round.stage == 3) {
            score = evaluateHand(cards);
        } else if (state.round.stage == 4) {
            score = bestHandOfSix(cards);
        } else if (state.round.stage == 5) {
            score = bestHandOfSeven(state, cards);
        }

        // The score indexes the option table that loadStreetOptions built for this stage and these bets,
        // so every score the evaluators return must lie inside options. If stage is not 3, 4 or 5
        // the score stays 0.
        state.round.action = state.round.options[score];
        state.round.busy = true;

        // Stage 3 sizes bets with bigBlind, later stages with betStep.
        betUnit = (state.round.stage == 3) ? state.battlefield.bigBlind
                : state.battlefield.betStep;

        if (state.round.action != 1) {
            if (state.round.someoneAllIn) {
                state.round.action = 2;
            } else if (!isShortStacked(state, seat) && state.round.action != 6) {
                if (state.round.action == 2) {
                    // A 2 with no bet standing turns into a bet of one unit (action 5). Unlike the
                    // raises below, its all-in check compares against the whole stack, not
                    // stack minus currentBet.
                    if (state.round.bet == 0) {
                        state.round.amount = betUnit;
                        state.round.action = 5;
                        if (state.round.amount >= seat.stack) {
                            state.round.amount = seat.stack;
                            state.round.someoneAllIn = true;
                            state.battlefield.allInFlag = true;
                            seat.allIn = true;
                        }
                    }
                } else if (state.round.action == 3 || state.round.action == 10 || state.round.action == 9 ||
                        state.round.action == 8 || state.round.action == 7) {
                    if (!seat.hasRaised) {
                        // Raise sizes count bet units on top of the current bet: 10 adds one, 9
                        // two, 8 three and 7 four. With bet 20 and betUnit 10, action 9 asks for
                        // 40. Action 3 opens with one unit or matches the bet.
                        switch (state.round.action) {
                        case 3:
                            state.round.amount = (state.round.bet == 0) ? betUnit : state.round.bet;
                            break;
                        case 10:
                            state.round.amount = state.round.bet + betUnit;
                            break;
                        case 9:
                            state.round.amount = state.round.bet + (betUnit << 1);
                            break;
                        case 8:
                            state.round.amount = state.round.bet + betUnit * 3;
                            break;
                        case 7:
                            state.round.amount = state.round.bet + (betUnit << 2);
                            break;
                        }

                        if (!state.round.betStanding) {
                            state.round.action = 5;
                        } else {
                            state.round.action = 3;
                        }
                        // A raise that would leave no more than currentBet chips is pushed to the
                        // whole stack. With 100 chips and currentBet 15, any amount from 85 up becomes
                        // 100 and marks the seat, round and table all in.
                        if (state.round.amount >= seat.stack - state.battlefield.currentBet) {
                            state.round.amount = seat.stack;
                            state.round.someoneAllIn = true;
                            state.battlefield.allInFlag = true;
                            seat.allIn = true;
                        }
                    } else {
                        // A seat that already bet or raised this street calls (action 2).
                        state.round.action = 2;
                    }
                } else if (state.round.action == 11) {
                    if (!state.round.betStanding) {
                        state.round.action = 4;
                    } else {
                        state.round.action = 2;
                    }
                } else if (state.round.action == 12) {
                    if (!state.round.betStanding) {
                        state.round.action = 4;
                    } else if (!seat.hasRaised) {
                        state.round.amount = (state.round.bet == 0) ? betUnit : state.round.bet;
                        state.round.action = 3;
                        if (state.round.amount >= seat.stack - state.battlefield.currentBet) {
                            state.round.amount = seat.stack;
                            state.round.someoneAllIn = true;
                            state.battlefield.allInFlag = true;
                            seat.allIn = true;
                        }
                    } else {
                        state.round.action = 2;
                    }
                }
            } else {
                // Reached when isShortStacked holds or the action is 6; the seat commits its whole
                // stack.
                if (!state.round.betStanding) {
                    state.round.action = 5;
                } else {
                    state.round.action = 3;
                }
                state.round.amount = seat.stack;
                state.round.someoneAllIn = true;
                state.battlefield.allInFlag = true;
                seat.allIn = true;
            }
        } else if (!state.round.betStanding) {
            state.round.action = 4;
        }

        drawState(state, 1, graphics);
    }


    public static int evaluateSeat(GameState state, Seat seat) {

        int i;
        Card[] cards;

        cards = new Card[7];
        for (i = 0; i <= 1; ++i)
            cards[i] = copyCard(seat.holeCards[i]);
        for (i = 0; i <= 2; ++i)
            cards[i + 2] = copyCard(state.battlefield.communityCards[i]);
        cards[5] = copyCard(state.battlefield.turnCard);
        cards[6] = copyCard(state.battlefield.riverCard);

        return bestHandOfSeven(state, cards);
    }


    // Breaks a tie between two seats with the same score by comparing the
    // remaining ranks that are not part of the scored combination.
    public int compareKickers(Battlefield table, Seat seat, Seat other, int score) {

        int top;
        int secondRank;
        int kickerCount;
        int i;
        int temp;
        int[] ranks;
        int[] otherRanks;
        int result;

        ranks = new int[7];
        otherRanks = new int[7];
        top = 0;
        secondRank = 0;
        kickerCount = 0;

        // Each score band decodes to the rank of the combination, an optional second rank, and how
        // many leftover ranks decide the tie. For example, 201 gives top 12 with two leftovers
        // compared, and 214 gives top 14 and secondRank 11 with one. A score outside every band leaves
        // kickerCount at 0, so the result is a tie.
        if (score >= 11 && score <= 23) {
            top = 14 - (score - 11);
            secondRank = 0;
            kickerCount = 1;
        } else if (score >= 199 && score <= 211) {
            top = 14 - (score - 199);
            secondRank = 0;
            kickerCount = 2;
        } else if (score >= 212 && score <= 223) {
            top = 14;
            secondRank = 13 - (score - 212);
            kickerCount = 1;
        } else if (score >= 224 && score <= 234) {
            top = 13;
            secondRank = 12 - (score - 224);
            kickerCount = 1;
        } else if (score >= 235 && score <= 244) {
            top = 12;
            secondRank = 11 - (score - 235);
            kickerCount = 1;
        } else if (score >= 245 && score <= 253) {
            top = 11;
            secondRank = 10 - (score - 245);
            kickerCount = 1;
        } else if (score >= 254 && score <= 261) {
            top = 10;
            secondRank = 9 - (score - 254);
            kickerCount = 1;
        } else if (score >= 262 && score <= 268) {
            top = 9;
            secondRank = 8 - (score - 262);
            kickerCount = 1;
        } else if (score >= 269 && score <= 274) {
            top = 8;
            secondRank = 7 - (score - 269);
            kickerCount = 1;
        } else if (score >= 275 && score <= 279) {
            top = 7;
            secondRank = 6 - (score - 275);
            kickerCount = 1;
        } else if (score >= 280 && score <= 283) {
            top = 6;
            secondRank = 5 - (score - 280);
            kickerCount = 1;
        } else if (score >= 284 && score <= 286) {
            top = 5;
            secondRank = 4 - (score - 284);
            kickerCount = 1;
        } else if (score >= 287 && score <= 288) {
            top = 4;
            secondRank = 3 - (score - 287);
            kickerCount = 1;
        } else if (score == 289) {
            top = 3;
            secondRank = 2;
            kickerCount = 1;
        } else if (score >= 292 && score <= 304) {
            top = 14 - (score - 292);
            secondRank = 0;
            kickerCount = 3;
        } else if (score >= 305 && score <= 312) {
            top = 14 - (score - 305);
            secondRank = 0;
            kickerCount = 4;
        }

        for (i = 0; i <= 1; ++i) {
            ranks[i] = seat.holeCards[i].rank;
            otherRanks[i] = other.holeCards[i].rank;
        }
        for (i = 0; i <= 2; ++i) {
            ranks[i + 2] = table.communityCards[i].rank;
            otherRanks[i + 2] = table.communityCards[i].rank;
        }
        ranks[5] = table.turnCard.rank;
        ranks[6] = table.riverCard.rank;
        otherRanks[5] = table.turnCard.rank;
        otherRanks[6] = table.riverCard.rank;

        // Cards matching the scored rank or the secondRank are zeroed, and every swap resets i to -1
        // so the pass restarts at index 0. The loop ends only after a full pass with no
        // out-of-order pair, leaving the leftover ranks in descending order with the zeros last.
        for (i = 0; i < 6; ++i) {
            if (ranks[i] == top || ranks[i] == secondRank) {
                ranks[i] = 0;
            }
            if (ranks[i] < ranks[i + 1]) {
                temp = ranks[i];
                ranks[i] = ranks[i + 1];
                ranks[i + 1] = temp;
                i = -1;
            }
        }

        for (i = 0; i < 6; ++i) {
            if (otherRanks[i] == top || otherRanks[i] == secondRank) {
                otherRanks[i] = 0;
            }
            if (otherRanks[i] < otherRanks[i + 1]) {
                temp = otherRanks[i];
                otherRanks[i] = otherRanks[i + 1];
                otherRanks[i + 1] = temp;
                i = -1;
            }
        }

        result = 0;
        // Returns -1 when seat has the higher leftover rank, 1 when other does, and 0 when all
        // kickerCount ranks match.
        for (i = 0; i < kickerCount; ++i) {
            if (ranks[i] > otherRanks[i]) {
                result = -1;
                break;
            } else if (ranks[i] < otherRanks[i]) {
                result = 1;
                break;
            }
        }
        return result;
    }


    // Compares two flush hands by the ranks of the cards in the flush suit.
    public int compareFlushes(Battlefield table, Seat seat, Seat other) {

        int i;
        int[] suitCounts;
        int flushSuit;
        Card[] cards;
        Card[] otherCards;
        Card temp;

        flushSuit = 0;
        suitCounts = new int[4];
        cards = new Card[7];
        otherCards = new Card[7];

        for (i = 0; i <= 1; ++i) {
            cards[i] = copyCard(seat.holeCards[i]);
            otherCards[i] = copyCard(other.holeCards[i]);
        }
        for (i = 0; i <= 2; ++i) {
            cards[i + 2] = copyCard(table.communityCards[i]);
            otherCards[i + 2] = copyCard(table.communityCards[i]);
        }
        cards[5] = copyCard(table.turnCard);
        cards[6] = copyCard(table.riverCard);
        otherCards[5] = copyCard(table.turnCard);
        otherCards[6] = copyCard(table.riverCard);

        for (i = 0; i < 7; ++i) {
            ++suitCounts[cards[i].suit];
        }
        for (i = 0; i < 4; ++i) {
            if (suitCounts[i] >= 5) {
                flushSuit = i;
                break;
            }
        }

        for (i = 0; i < 6; ++i) {
            if (cards[i].suit != flushSuit) {
                cards[i].rank = 0;
            }
            if (cards[i].rank < cards[i + 1].rank) {
                temp = copyCard(cards[i]);
                cards[i] = copyCard(cards[i + 1]);
                cards[i + 1] = copyCard(temp);
                i = -1;
            }
        }
        for (i = 0; i < 6; ++i) {
            if (otherCards[i].suit != flushSuit) {
                otherCards[i].rank = 0;
            }
            if (otherCards[i].rank < otherCards[i + 1].rank) {
                temp = copyCard(otherCards[i]);
                otherCards[i] = copyCard(otherCards[i + 1]);
                otherCards[i + 1] = copyCard(temp);
                i = -1;
            }
        }

        for (i = 0; i < 5; ++i) {
            if (cards[i].rank > otherCards[i].rank) {
                return -1;
            } else if (cards[i].rank < otherCards[i].rank) {
                return 1;
            }
        }
        return 0;
    }


    public int findWinners(GameState state, int[] winners) {

        int score;
        int bestScore;
        int lastWinner;
        int comparison;
        int winnerCount;
        int i;
        int j;
        Card[] cards;

        winnerCount = 0;
        for (i = 0; i < 5; ++i) {
            winners[i] = -1;
        }

        if (countActive(state) == 1) {
            winnerCount = 1;
            for (i = 0; i < 5; ++i) {
                if (state.battlefield.seats[i].inHand) {
                    winners[0] = i;
                }
            }
            return winnerCount;
        }

        lastWinner = 0;
        bestScore = 313;
        for (i = 0; i < 5; ++i) {
            if (!state.battlefield.seats[i].inHand)
                continue;
            cards = new Card[7];
            for (j = 0; j <= 1; ++j)
                cards[j] = copyCard(state.battlefield.seats[i].holeCards[j]);
            for (j = 0; j <= 2; ++j)
                cards[j + 2] = copyCard(state.battlefield.communityCards[j]);
            cards[5] = copyCard(state.battlefield.turnCard);
            cards[6] = copyCard(state.battlefield.riverCard);

            score = bestHandOfSeven(state, cards);
            if (score == bestScore) {
                if ((score >= 1 && score <= 10) || (score >= 24 && score <= 179) ||
                    (score >= 189 && score <= 198)) {
                    lastWinner++;
                    winners[lastWinner] = i;
                    winnerCount++;
                } else if (score >= 11 && score <= 23 || score >= 199) {
                    comparison = compareKickers(state.battlefield, state.battlefield.seats[i],
                            state.battlefield.seats[winners[lastWinner]], score);
                    if (comparison == 0) {
                        lastWinner++;
                        winners[lastWinner] = i;
                        winnerCount++;
                    } else if (comparison == -1) {
                        // The new seat beats the tied group, so it replaces every earlier winner.
                        // When comparison is 1 the group is left unchanged.
                        lastWinner = 0;
                        winnerCount = 1;
                        winners[0] = i;
                    }
                } else if (score >= 180 && score <= 188) {
                    comparison = compareFlushes(state.battlefield, state.battlefield.seats[i],
                            state.battlefield.seats[winners[lastWinner]]);
                    if (comparison == 0) {
                        lastWinner++;
                        winners[lastWinner] = i;
                        winnerCount++;
                    } else {
                        winners[0] = (comparison == -1) ? i : winners[lastWinner];
                        lastWinner = 0;
                        winnerCount = 1;
                    }
                }
            } else if (score < bestScore) {
                lastWinner = 0;
                winnerCount = 0;
                winners[lastWinner] = i;
                bestScore = score;
                ++winnerCount;
            }
        }
        return winnerCount;
    }


    public static void drawCardFace(GameState state, Card card, int x, int y, Graphics graphics) {

        int totalOffset;
        int i;
        int rankIndex;
        int suitGroup;

        rankIndex = (card.rank == 14) ? 0 : card.rank - 1;
        suitGroup = (card.suit == 2 || card.suit == 1) ? 1 : 0;

        drawImageAt(graphics, state.images[8], x, y);
        totalOffset = 0;

        for (i = 0; i < rankIndex; ++i)
            totalOffset += cardWidths[i];

        // The clip exposes one glyph, and drawing the strip shifted left by totalOffset places
        // that glyph at the top-left corner with a 2-pixel inset.
        graphics.setClip(x + 2, y + 2, cardWidths[rankIndex], state.images[10].getHeight());
        graphics.drawImage(state.images[10 + suitGroup], x - totalOffset + 2, y + 2, Graphics.TOP | Graphics.LEFT);

        drawScrolledImage(graphics, state.images[9], card.suit,
                  x + (16 - (state.images[9].getWidth() >> 3)),
                  y + (23 - (state.images[9].getHeight() >> 1)),
                  state.images[9].getWidth() >> 2, state.images[9].getHeight(),
                  true);
        graphics.setClip(x + 32 - cardWidths[rankIndex] - 2, y + 46 - state.images[10].getHeight() - 2,
                 cardWidths[rankIndex], state.images[10].getHeight());
        graphics.drawImage(state.images[10 + suitGroup], x - totalOffset + 32 - cardWidths[rankIndex] - 2,
                   y + 46 - state.images[10].getHeight() - 2, Graphics.TOP | Graphics.LEFT);
    }


    public static void drawSeatPanel(GameState state, Seat seat, int x, int y, int dealerX, int dealerY, int firstX, int firstY, int secondX, int secondY, Graphics graphics) {

        if (seat.index == state.round.currentSeat) {
            drawImageAt(graphics, state.images[26], x - (state.images[26].getWidth() >> 1), y);
        } else {
            drawImageAt(graphics, state.images[25], x - (state.images[25].getWidth() >> 1), y);
        }

        drawText(graphics, state, 1, seat.name, x, y + 2, 0x4000000);

        if (seat.dealer) {
            drawImageAt(graphics, state.images[1], dealerX, dealerY);
        }
        if (state.round.stage >= 2 && seat.inHand) {
            drawHoleCards(state, seat, x, y, dealerX, dealerY, firstX, firstY, secondX, secondY, graphics);
        }
    }


    // Formats an amount as "$" followed by the digits grouped in thousands with commas.
    public static String formatNumber(GameState state, int number) {

        int i;
        int commaCount;
        int k;
        int lastIndex;
        String numStr;
        byte[] buffer;
        byte[] digits;

        // commaCount is the comma count, one per full group of three after the first digit. For example,
        // 1234567 has 7 digits and 2 commas, giving a 10-byte buffer that reads "$1,234,567".
        commaCount = ((numStr = Integer.toString(number)).length() - 1) / 3;
        lastIndex = i = numStr.length() + commaCount;
        buffer = new byte[i + 1];
        digits = numStr.getBytes();

        for (k = numStr.length() - 1; k >= 0; --k) {
            buffer[i--] = digits[k];
            if ((lastIndex - i - 3) % 4 == 0 && i > 0) {
                buffer[i--] = 44;
            }
        }

        buffer[0] = 36;
        return new String(buffer);
    }

	/**
	 * Builds gameState.handDescription from code score, using templates 94-103 filled with texts
	 * 117-129. Codes 290, 291 and any code outside the listed ranges leave handDescription
	 * unchanged. Codes that fill only slot 0 leave slot 1 null.
	 */
	public void setHandDescription(GameState gameState, int score) {
		String[] rankNames = new String[2];
		int j;
		int k;
		String template;
		byte[] b;
		int index;
		int secondIndex;
		// A '^' in a template becomes 'S' next to the texts 117-120 and 's' next to the others
		if (score == 1) {
			gameState.handDescription = getString(94);
		} else if (score >= 2 && score <= 9) {
			rankNames[0] = getString(118 + score - 2);
			gameState.handDescription = fillPlaceholders(getString(95), rankNames);
		} else if (score == 10) {
			rankNames[0] = getString(126);
			gameState.handDescription = fillPlaceholders(getString(95), rankNames);
		} else if (score >= 11 && score <= 23) {
			j = 117 + score - 11;
			String string = getString(96);
			index = string.indexOf('^');
			b = string.getBytes();
			if (index != -1) {
				if (j >= 117 && j <= 120)
					b[index] = 'S';
				else
					b[index] = 's';
			}
			rankNames[0] = getString(j);
			gameState.handDescription = fillPlaceholders(new String(b), rankNames);
		} else if (score >= 24 && score <= 179) {
			// Codes 24-179 cover 13 first texts times 12 second texts. For example, score=24 gives j
			// 117 and score=179 gives j 129.
			j = 117 + (score - 24) / 12;
			// k runs over the 12 texts other than j. Because 24 is a multiple of 12, score%12 is the
			// position within j's block, and stepping past j skips it. For example, score=24 gives k
			// 118, score=36 (j 118) gives k 117, and score=37 gives k 119.
			if (score % 12 >= (score - 24) / 12)
				k = 117 + score % 12 + 1;
			else
				k = 117 + score % 12;
			String string = getString(97);
			index = string.indexOf('^');
			b = string.getBytes();
			if (index != -1) {
				if (j >= 117 && j <= 120)
					b[index] = 'S';
				else
					b[index] = 's';
			}
			secondIndex = new String(b).indexOf('^');
			if (secondIndex != -1)
				if (k >= 117 && k <= 120)
					b[secondIndex] = 'S';
				else
					b[secondIndex] = 's';
			String text = new String(b);
			rankNames[0] = getString(j);
			rankNames[1] = getString(k);
			gameState.handDescription = fillPlaceholders(text, rankNames);
		} else if (score >= 180 && score <= 188) {
			gameState.handDescription = getString(98);
		} else if (score >= 189 && score <= 197) {
			rankNames[0] = getString(117 + score - 189);
			gameState.handDescription = fillPlaceholders(getString(99), rankNames);
		} else if (score == 198) {
			rankNames[0] = getString(126);
			rankNames[1] = getString(117);
			gameState.handDescription = fillPlaceholders(getString(99), rankNames);
		} else if (score >= 199 && score <= 211) {
			j = 117 + score - 199;
			String string = getString(100);
			index = string.indexOf('^');
			b = string.getBytes();
			if (index != -1) {
				if (j >= 117 && j <= 120)
					b[index] = 'S';
				else
					b[index] = 's';
			}
			rankNames[0] = getString(j);
			gameState.handDescription = fillPlaceholders(new String(b), rankNames);
		} else if (score >= 212 && score <= 223) {
			j = 117;
			k = 118 + score - 212;
			template = getString(101);
			index = template.indexOf('^');
			b = template.getBytes();
			if (index != -1)
				b[index] = 'S';
			secondIndex = new String(b).indexOf('^');
			if (secondIndex != -1)
				if (k >= 117 && k <= 120)
					b[secondIndex] = 'S';
				else
					b[secondIndex] = 's';
			String text = new String(b);
			rankNames[0] = getString(j);
			rankNames[1] = getString(k);
			gameState.handDescription = fillPlaceholders(text, rankNames);
		} else if (score >= 224 && score <= 234) {
			j = 118;
			k = 119 + score - 224;
			template = getString(101);
			index = template.indexOf('^');
			b = template.getBytes();
			if (index != -1)
				b[index] = 'S';
			template = new String(b);
			secondIndex = template.indexOf('^');
			b = template.getBytes();
			if (secondIndex != -1)
				if (k >= 117 && k <= 120)
					b[secondIndex] = 'S';
				else
					b[secondIndex] = 's';
			template = new String(b);
			rankNames[0] = getString(j);
			rankNames[1] = getString(k);
			gameState.handDescription = fillPlaceholders(template, rankNames);
		} else if (score >= 235 && score <= 244) {
			j = 119;
			k = 120 + score - 235;
			template = getString(101);
			index = template.indexOf('^');
			b = template.getBytes();
			if (index != -1)
				b[index] = 'S';
			template = new String(b);
			secondIndex = template.indexOf('^');
			b = template.getBytes();
			if (secondIndex != -1)
				if (k >= 117 && k <= 120)
					b[secondIndex] = 'S';
				else
					b[secondIndex] = 's';
			template = new String(b);
			rankNames[0] = getString(j);
			rankNames[1] = getString(k);
			gameState.handDescription = fillPlaceholders(template, rankNames);
		} else if (score >= 245 && score <= 253) {
			j = 120;
			k = 121 + score - 245;
			template = getString(101);
			index = template.indexOf('^');
			b = template.getBytes();
			if (index != -1)
				b[index] = 'S';
			template = new String(b);
			secondIndex = template.indexOf('^');
			b = template.getBytes();
			if (secondIndex != -1)
				if (k >= 117 && k <= 120)
					b[secondIndex] = 'S';
				else
					b[secondIndex] = 's';
			rankNames[0] = getString(j);
			rankNames[1] = getString(k);
			gameState.handDescription = fillPlaceholders(new String(b), rankNames);
		} else if (score >= 254 && score <= 261) {
			template = getString(101).replace('^', 's');
			rankNames[0] = getString(121);
			rankNames[1] = getString(122 + (score - 254));
			gameState.handDescription = fillPlaceholders(template, rankNames);
		} else if (score >= 262 && score <= 268) {
			template = getString(101).replace('^', 's');
			rankNames[0] = getString(122);
			rankNames[1] = getString(123 + (score - 262));
			gameState.handDescription = fillPlaceholders(template, rankNames);
		} else if (score >= 269 && score <= 274) {
			template = getString(101).replace('^', 's');
			rankNames[0] = getString(123);
			rankNames[1] = getString(124 + (score - 269));
			gameState.handDescription = fillPlaceholders(template, rankNames);
		} else if (score >= 275 && score <= 279) {
			template = getString(101).replace('^', 's');
			rankNames[0] = getString(124);
			rankNames[1] = getString(125 + (score - 275));
			gameState.handDescription = fillPlaceholders(template, rankNames);
		} else if (score >= 280 && score <= 283) {
			template = getString(101).replace('^', 's');
			rankNames[0] = getString(125);
			rankNames[1] = getString(126 + (score - 280));
			gameState.handDescription = fillPlaceholders(template, rankNames);
		} else if (score >= 284 && score <= 286) {
			template = getString(101).replace('^', 's');
			rankNames[0] = getString(126);
			rankNames[1] = getString(127 + (score - 284));
			gameState.handDescription = fillPlaceholders(template, rankNames);
		} else if (score >= 287 && score <= 288) {
			template = getString(101).replace('^', 's');
			rankNames[0] = getString(127);
			rankNames[1] = getString(128 + (score - 287));
			gameState.handDescription = fillPlaceholders(template, rankNames);
		} else if (score == 289) {
			template = getString(101).replace('^', 's');
			rankNames[0] = getString(128);
			rankNames[1] = getString(129);
			gameState.handDescription = fillPlaceholders(template, rankNames);
		} else if (score >= 292 && score <= 304) {
			j = 117 + score - 292;
			String string = getString(102);
			index = string.indexOf('^');
			b = string.getBytes();
			if (index != -1) {
				if (j >= 117 && j <= 120)
					b[index] = 'S';
				else
					b[index] = 's';
			}
			rankNames[0] = getString(j);
			gameState.handDescription = fillPlaceholders(new String(b), rankNames);
		} else if (score >= 305 && score <= 312) {
			rankNames[0] = getString(117 + score - 305);
			gameState.handDescription = fillPlaceholders(getString(103), rankNames);
		}
	}

	/**
	 * Fills the strip from y 230 to 265 black, then draws an inner panel in the table colour. Seat
	 * 3's stack goes on the left and the pot on the right.
	 */
	public static void drawBottomPanel(GameState gameState, Graphics graphics) {
		graphics.setColor(0);
		graphics.setClip(0, 230, 240, 36);
		graphics.fillRect(0, 230, 240, 36);
		int panelColorIndex = 0;
		// Panel colour 0 is for the default table, and a career uses career.level + 1. The
		// background instead uses themeColors[career.level] and falls back to themeColors[5].
		if (gameState.career.inCampaign)
			panelColorIndex = gameState.career.level + 1;
		graphics.setColor(GameConstants.PANEL_COLORS[panelColorIndex]);
		graphics.setClip(5, 244, 230, 21);
		graphics.fillRect(5, 244, 230, 21);
		drawText(graphics, gameState, 1, messageTable[286], 7, 232, 0);
		drawText(graphics, gameState, 1,
				"$" + gameState.battlefield.seats[3].stack, 7, 249, 0);
		drawText(graphics, gameState, 1, messageTable[287], 233, 232, 134217728);
		drawText(graphics, gameState, 1, "$" + gameState.battlefield.totalPot, 233, 249,
				134217728);
		// Seat 3's cards show only from stage 2 on, and only while seat 3 is in both the hand
		// and the game.
		if (gameState.round.stage >= 2 && gameState.battlefield.seats[3].inHand
				&& gameState.battlefield.seats[3].seated)
			drawSeatCards(gameState, graphics);
	}

	public static void drawBanner(GameState gameState, int textId, Graphics graphics) {
		Rect rect = createBannerBounds();
		Rect outerRect = createBannerBounds();
		gameState.round.bannerRequested = false;
		outerRect.y -= 2;
		outerRect.x -= 2;
		outerRect.width += 4;
		outerRect.height += 4;
		fillArea(graphics, outerRect, 0);
		fillArea(graphics, rect, 16776960);
		String string = getString(textId).replace(' ', '|').toUpperCase();
		int textHeight = measureTextHeight(gameState, string, 0, false);
		int y = (rect.y + (rect.y + rect.height)) / 2 - textHeight / 2 + 1;
		drawText(graphics, gameState, 0, string, 120, y,
				-2080374784);
	}

	public static void drawMessage(GameState gameState, String title, String detail,
			Graphics graphics) {
		Rect rect = createMessageBounds();
		Rect outerRect = createMessageBounds();
		outerRect.y -= 2;
		outerRect.x -= 2;
		outerRect.width += 4;
		outerRect.height += 4;
		fillArea(graphics, outerRect, 16777215);
		fillArea(graphics, rect, 0);
		String message = title;
		if (detail != null) {
			if (detail.charAt(0) != 124)
				message = message + " ";
			message = message + detail;
		}
		int textHeight = measureTextHeight(gameState, message, 1, true);
		int y = (rect.y + (rect.y + rect.height)) / 2 - textHeight / 2 + 1;
		drawText(graphics, gameState, 1, message, 120, y,
				-2080374784);
		gameState.messageTitle = title != null ? title : " ";
		gameState.messageText = detail != null ? detail : " ";
	}

	public void drawStandings(GameState gameState, Graphics graphics) {
		// order holds seat indices sorted in place; the seats array itself is not reordered.
		int[] order = new int[5];
		setSoftKeys("", messageTable[278]);
		fillScreen(
				gameState.career.inCampaign ? GameConstants.themeColors[gameState.career.level]
						: GameConstants.themeColors[5],
				graphics);
		drawLocalizedText(graphics, gameState, 2, 115, 120, 1, 67108864);
		for (int i = 0; i < 5; i++)
			order[i] = i;
		// Richest players first, players out of the game last
		for (int i = 0; i < 4; i++) {
			for (int j = i + 1; j < 5; j++) {
				if (gameState.battlefield.seats[order[i]].stack < gameState.battlefield.seats[order[j]].stack
						|| !gameState.battlefield.seats[order[i]].seated && gameState.battlefield.seats[order[j]].seated) {
					int swap = order[i];
					order[i] = order[j];
					order[j] = swap;
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			String line = (i + 1) + "." + gameState.battlefield.seats[order[i]].name;
			String amount;
			if (gameState.battlefield.seats[order[i]].seated) {
				amount = formatNumber(gameState,
						gameState.battlefield.seats[order[i]].stack);
				if (gameState.battlefield.seats[order[i]].name.length() == 4)
					line.substring(0, line.length() - 1);
			} else
				amount = getString(133);
			drawText(graphics, gameState, 2, line, 10,
					measureTextHeight(gameState, line, 1, false) * (i + 1) + 24, 0);
			drawText(graphics, gameState, 2, amount, 230,
					measureTextHeight(gameState, line, 1, false) * (i + 1) + 24,
					134217728);
		}
		drawText(
				graphics,
				gameState,
				2,
				getString(116) + formatNumber(gameState, gameState.battlefield.bigBlind)
						+ "-" + formatNumber(gameState, gameState.battlefield.betStep),
				120, 110, 67108864);
		drawLocalizedText(graphics, gameState, 2, 28, 120,
				266 - (gameState.textStyles[2].glyphHeight + 1 << 1), 67108864);
	}

	public static void drawGameScreen(GameState gameState, Graphics graphics) {
		int panelX = 0;
		int panelY = 0;
		int dealerX = 0;
		int dealerY = 0;
		int firstX = 0;
		int firstY = 0;
		int secondX = 0;
		int secondY = 0;
		try {
			drawBackground(gameState, graphics);
			drawBottomPanel(gameState, graphics);
			for (int seat = 0; seat < 5; seat++) {
				// For each seat, firstX/firstY and secondX/secondY must stay equal to the two points animateDeal
				// passes to drawDealtCards for that seat.
				switch (seat) {
				case 0:
					panelX = 31;
					panelY = 60;
					dealerX = 61;
					dealerY = 90;
					firstX = 4;
					firstY = 80;
					secondX = 29;
					secondY = 75;
					break;
				case 1:
					panelX = 209;
					panelY = 60;
					dealerX = 163;
					dealerY = 90;
					firstX = 204;
					firstY = 80;
					secondX = 179;
					secondY = 75;
					break;
				case 2:
					panelX = 209;
					panelY = 150;
					dealerX = 163;
					dealerY = 139;
					firstX = 204;
					firstY = 165;
					secondX = 179;
					secondY = 170;
					break;
				case 3:
					panelX = 120;
					panelY = 166;
					dealerX = 112;
					dealerY = 146;
					firstX = 90;
					firstY = 181;
					secondX = 118;
					secondY = 188;
					break;
				case 4:
					panelX = 31;
					panelY = 150;
					dealerX = 61;
					dealerY = 139;
					firstX = 4;
					firstY = 165;
					secondX = 29;
					secondY = 170;
				}
				if (gameState.battlefield.seats[seat].seated)
					drawSeatPanel(gameState,
							gameState.battlefield.seats[seat], panelX, panelY,
							dealerX, dealerY, firstX, firstY, secondX, secondY, graphics);
			}
			if (gameState.round.stage >= 3) {
				for (int card = 0; card < 3; card++)
					drawCardFace(gameState,
							gameState.battlefield.communityCards[card],
							card * 37 + 28, 5, graphics);
			}
			if (gameState.round.stage >= 4)
				drawCardFace(gameState, gameState.battlefield.turnCard, 139, 5,
						graphics);
			if (gameState.round.stage == 5)
				drawCardFace(gameState, gameState.battlefield.riverCard, 176,
						5, graphics);
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * tickCount 0 only repaints the screen and any shown message. Otherwise, a shown message is first
	 * dismissed with a redraw, and the next call posts the blind for the seat at round.seat.
	 */
	public void postSmallBlind(GameState gameState, int tickCount, Graphics graphics) {
		if (tickCount == 0) {
			drawGameScreen(gameState, graphics);
			if (gameState.dialogShown)
				drawMessage(gameState, gameState.messageTitle, gameState.messageText,
						graphics);
		} else if (gameState.dialogShown) {
			gameState.dialogShown = false;
			drawGameScreen(gameState, graphics);
		} else {
			for (int seat = 0; seat < 5; seat++) {
				if (gameState.battlefield.seats[seat].position == gameState.round.seat) {
					int blind = gameState.battlefield.bigBlind / 2;
					gameState.battlefield.seats[seat].bet = blind;
					gameState.battlefield.seats[seat].stack -= blind;
					String string;
					if (gameState.battlefield.seats[seat].stack <= 0) {
						gameState.battlefield.seats[seat].inHand = false;
						gameState.battlefield.seats[seat].seated = false;
						// stack is now zero or below, so stack + blind is exactly what the player
						// held. Holding 30 against a blind of 50 adds 30 to the pot.
						gameState.battlefield.totalPot += (gameState.battlefield.seats[seat].stack + blind);
						assignSeatOrder(gameState);
						string = getString(90);
						if (seat == 3 && !gameState.progress.vibrateOff)
							vibrate(300);
					} else {
						gameState.battlefield.totalPot += blind;
						// round.seat advances only when the poster stays in.
						gameState.round.seat++;
						string = getString(82);
					}
					gameState.battlefield.currentBet = blind;
					drawGameScreen(gameState, graphics);
					drawMessage(gameState,
							gameState.battlefield.seats[seat].name, string,
							graphics);
					gameState.dialogShown = true;
					if (countActive(gameState) != 1
							&& gameState.battlefield.seats[3].seated) {
						gameState.screenId = 2;
						gameState.round.screen = 2;
					} else {
						gameState.screenId = 6;
						gameState.round.screen = 6;
					}
					return;
				}
			}
		}
	}

	public void postBigBlind(GameState gameState, int tickCount, Graphics graphics) {
		if (tickCount == 0) {
			drawGameScreen(gameState, graphics);
			if (gameState.dialogShown)
				drawMessage(gameState, gameState.messageTitle, gameState.messageText,
						graphics);
		} else if (gameState.dialogShown) {
			gameState.dialogShown = false;
			drawGameScreen(gameState, graphics);
		} else {
			for (int seat = 0; seat < 5; seat++) {
				if (gameState.battlefield.seats[seat].position == gameState.round.seat) {
					int blind = gameState.battlefield.bigBlind;
					gameState.battlefield.seats[seat].bet = blind;
					gameState.battlefield.seats[seat].stack -= blind;
					String string;
					if (gameState.battlefield.seats[seat].stack <= 0) {
						gameState.battlefield.seats[seat].inHand = false;
						gameState.battlefield.seats[seat].seated = false;
						gameState.battlefield.totalPot += (gameState.battlefield.seats[seat].stack + blind);
						assignSeatOrder(gameState);
						string = getString(90);
						if (seat == 3 && !gameState.progress.vibrateOff)
							vibrate(300);
					} else {
						gameState.battlefield.totalPot += blind;
						gameState.round.seat++;
						string = getString(83);
					}
					// Wraps to 0 at countSeated.
					if (gameState.round.seat >= countSeated(gameState))
						gameState.round.seat = 0;
					gameState.battlefield.currentBet = blind;
					drawMessage(gameState,
							gameState.battlefield.seats[seat].name, string,
							graphics);
					gameState.dialogShown = true;
					gameState.round.done = false;
					gameState.round.betStanding = true;
					gameState.round.bet = 0;
					gameState.round.pendingExit = false;
					// If several seats are at position 1, the last one wins; if none is,
					// round.mainSeat keeps its old value.
					for (int other = 0; other < 5; other++) {
						if (gameState.battlefield.seats[other].position == 1)
							gameState.round.mainSeat = other;
					}
					if (countActive(gameState) != 1
							&& gameState.battlefield.seats[3].seated) {
						gameState.round.dealPass = 0;
						gameState.round.dealStep = 0;
						gameState.screenId = 3;
						gameState.round.screen = 3;
					} else {
						gameState.screenId = 6;
						gameState.round.screen = 6;
					}
					return;
				}
			}
		}
	}

	/**
	 * Deals in two passes of countSeated steps each, and after pass 1 sets screenId and round.screen to
	 * 1. With 5 players that is 10 steps, not counting calls that only dismiss a message.
	 */
	public void animateDeal(GameState gameState, int tickCount, Graphics graphics) {
		int firstX = 0;
		int firstY = 0;
		int secondX = 0;
		int secondY = 0;
		drawGameScreen(gameState, graphics);
		// tickCount 0 rolls the step back by one, so the increment below redraws the same step. Step 0 of
		// pass 1 rolls back to the end of pass 0, and the increment turns it back into pass 1,
		// step 0. Before anything is dealt, it returns after the redraw.
		if (tickCount == 0) {
			if (gameState.dialogShown)
				drawMessage(gameState, gameState.messageTitle, gameState.messageText,
						graphics);
			if (gameState.round.dealStep == 0) {
				if (gameState.round.dealPass == 0)
					return;
				gameState.round.dealStep = countSeated(gameState);
				gameState.round.dealPass = 0;
			} else
				gameState.round.dealStep--;
		}
		if (gameState.dialogShown)
			gameState.dialogShown = false;
		else {
			for (int seat = 0; seat < 5; seat++) {
				switch (seat) {
				case 0:
					firstX = 4;
					firstY = 80;
					secondX = 29;
					secondY = 75;
					break;
				case 1:
					firstX = 204;
					firstY = 80;
					secondX = 179;
					secondY = 75;
					break;
				case 2:
					firstX = 204;
					firstY = 165;
					secondX = 179;
					secondY = 170;
					break;
				case 3:
					firstX = 90;
					firstY = 181;
					secondX = 118;
					secondY = 188;
					break;
				case 4:
					firstX = 4;
					firstY = 165;
					secondX = 29;
					secondY = 170;
				}
				drawDealtCards(gameState, seat, firstX,
						firstY, secondX, secondY, graphics);
			}
			gameState.round.dealStep++;
			if (gameState.round.dealStep >= countSeated(gameState)) {
				if (gameState.round.dealPass == 0) {
					gameState.round.dealStep = 0;
					gameState.round.dealPass = 1;
				} else {
					gameState.screenId = 1;
					gameState.round.screen = 1;
				}
			}
		}
	}

/**
 * Runs once per frame for the attack betting round. A tickCount of 0 only repaints the current
 * dialog or menu; any other value advances the betting by at most one seat and then returns.
 */
public void updatePreflopBetting(GameState state, int tickCount, Graphics g) {
        int statusTextId = 0;
        if (tickCount == 0) {
            drawGameScreen(state, g);
            if (state.dialogShown) {
                drawMessage(state, state.messageTitle, state.messageText, g);
                return;
            }
            if (state.phase == 1) {
                drawActionMenu(state, state.round.action, g);
                return;
            }
            if (state.phase == 2) {
                drawRaiseMenu(state, state.round.cursor, g);
                return;
            }
        } else {
            if (countActive(state) == 1) {
                if (state.dialogShown) {
                    state.dialogShown = false;
                    drawGameScreen(state, g);
                }
                state.screenId = 7;
                state.round.screen = 7;
                return;
            }
            // A set dialogShown flag means the last step put up a dialog. This step only clears it and
            // repaints, so each move stays on screen for one step before the next seat acts.
            if (state.dialogShown) {
                state.dialogShown = false;
                drawGameScreen(state, g);
                return;
            }
            // Turn order follows each seat's id, not its array index. The seat whose id equals
            // round.seat acts; if no seat matches, nothing changes this step.
            int i = 0;
            while (i < 5) {
                if (state.battlefield.seats[i].position == state.round.seat) {
                    // busy is false while the seat still has to choose. A seat with the isPlayer
                    // flag set gets the action menu: canRaise picks 2 or 3, otherwise 4 or 5, and
                    // the someoneAllIn flag selects the lower of each pair.
                    if (!state.round.busy) {
                        if (state.battlefield.seats[i].isPlayer) {
                            state.round.action = state.round.betStanding ? (state.round.someoneAllIn ? 2 : 3) : (state.round.someoneAllIn ? 4 : 5);
                            state.round.cursor = 0;
                            drawActionMenu(state, state.round.action, g);
                            return;
                        } else {
                            applyPreflopMove(state, state.battlefield.seats[i], g);
                            return;
                        }
                    } else {
                        // At the main seat, once all bets are equal, action 1 becomes 2, unless
                        // the seat's isPlayer flag is set.
                        if (state.round.action == 1 && i == state.round.mainSeat) {
                            if (allBetsEqual(state)) {
                                if (!state.battlefield.seats[i].isPlayer) {
                                    state.round.action = 2;
                                }
                            }
                        }
                        switch (state.round.action) {
                            case 1:
                                state.battlefield.seats[i].inHand = false;
                                if (i == state.round.mainSeat) {
                                    state.round.done = true;
                                    statusTextId = 85;
                                } else {
                                    statusTextId = 85;
                                }
                                assignSeatOrder(state);
                                break;
                            case 2:
                                if (i == state.round.mainSeat) {
                                    if (allBetsEqual(state)) {
                                        if (!state.round.done && !state.round.someoneAllIn) {
                                            statusTextId = 84;
                                        } else {
                                            statusTextId = 86;
                                        }
                                    } else {
                                        statusTextId = 86;
                                    }
                                    state.round.done = true;
                                } else {
                                    statusTextId = 86;
                                }
                                int amount = state.battlefield.currentBet - state.battlefield.seats[i].bet;
                                state.battlefield.seats[i].bet += amount;
                                state.battlefield.seats[i].stack -= amount;
                                state.battlefield.totalPot += amount;
                                if (state.battlefield.seats[i].stack < 0) {
                                    capBets(state, state.battlefield.seats[i].maxBet);
                                    state.battlefield.totalPot += state.battlefield.seats[i].stack;
                                    state.battlefield.seats[i].stack = 0;
                                }
                                state.round.seat++;
                                break;
                            case 3:
                                if (!state.round.someoneAllIn) {
                                    amount = state.battlefield.currentBet - state.battlefield.seats[i].bet + state.round.amount;
                                } else {
                                    amount = state.round.amount;
                                }
                                if (state.battlefield.seats[i].allIn) {
                                    state.round.amount = state.battlefield.seats[i].maxBet;
                                }
                                int newAmount;
                                if (!state.round.someoneAllIn) {
                                    // Without someoneAllIn the value is a gap plus a raise: currentBet
                                    // 100, seat bet 40 and round.amount 50 give 110, so the bet
                                    // becomes 150. With someoneAllIn, round.amount is the absolute bet.
                                    newAmount = state.battlefield.currentBet - state.battlefield.seats[i].bet + state.round.amount;
                                } else {
                                    newAmount = state.round.amount;
                                }
                                state.round.bet = state.round.amount;
                                if (!state.round.someoneAllIn) {
                                    state.battlefield.seats[i].bet += newAmount;
                                } else {
                                    state.battlefield.seats[i].bet = newAmount;
                                }
                                state.battlefield.seats[i].stack -= amount;
                                state.battlefield.seats[i].hasRaised = true;
                                state.battlefield.totalPot += amount;
                                state.battlefield.currentBet = state.battlefield.seats[i].bet;
                                if (state.round.someoneAllIn) {
                                    capBets(state, newAmount);
                                }
                                state.round.seat++;
                                if (i == state.round.mainSeat) {
                                    state.round.done = true;
                                }
                                if (state.round.someoneAllIn) {
                                    statusTextId = 89;
                                } else {
                                    statusTextId = 88;
                                }
                                break;
                            default:
                                break;
                        }

                        String statusMsg = getString(statusTextId);
                        if (statusTextId == 88) {
                            state.handDescription = state.caption + state.round.amount;
                            state.caption = statusMsg + "$" + state.round.amount;
                            drawMessage(state, state.battlefield.seats[i].name, state.caption, g);
                        } else {
                            drawMessage(state, state.battlefield.seats[i].name, statusMsg, g);
                        }
                        if (state.round.seat >= countActive(state)) {
                            state.round.seat = 0;
                        }
                        state.dialogShown = true;
                        state.round.busy = false;

                        // Betting round finished: reset the bets and pick the next screen
                        if (allBetsEqual(state) && state.round.done) {
                            state.round.pendingExit = false;
                            for (int j = 0; j < 5; j++) {
                                if (state.battlefield.seats[j].position == countActive(state) - 1) {
                                    state.round.mainSeat = j;
                                }
                                state.battlefield.seats[j].bet = 0;
                                state.battlefield.seats[j].hasRaised = false;
                                // This test does not depend on j; one someoneAllIn flag is enough to
                                // send the round to screen 7 instead of screen 4.
                                if (state.round.someoneAllIn) {
                                    state.round.pendingExit = true;
                                }
                            }
                            state.round.seat = 0;
                            state.round.betStanding = false;
                            state.battlefield.currentBet = 0;
                            state.round.bet = 0;

                            if (state.round.pendingExit) {
                                state.screenId = 7;
                                state.round.screen = 7;
                            } else {
                                state.screenId = 4;
                                state.round.screen = 4;
                            }
                        }

                        // An isPlayer-flag seat that ends on action 1 sets playerFolded.
                        if (state.battlefield.seats[i].isPlayer) {
                            if (state.round.action == 1) {
                                state.round.playerFolded = true;
                            }
                        }

                        return;
                    }
                }
                i++;
            }
        }
    }

/**
 * Phase 4 rolls variant 0 or 1, and phase 5 reuses it, so phase 5 text pairs with the earlier
 * choice. Other phases draw only when tickCount is 3.
 */
public void drawStatusMessage(GameState state, int tickCount, Graphics g) {
        drawGameScreen(state, g);
        int textId = 0;
        switch (state.round.stage) {
            case 3: {
                textId = 104;
                break;
            }
            case 4: {
                state.round.variant = nextRandom() & 1;
                textId = 105 + state.round.variant;
                break;
            }
            case 5: {
                textId = 107 + state.round.variant;
                break;
            }
            default:
                if (tickCount != 3) {
                    return;
                }
                textId = 104;
                break;
        }
        drawMessage(state, getString(textId), null, g);
        state.dialogShown = true;
    }

/**
 * Flop animation. tickCount 0 rounds timer up to the next multiple of 10 (13 becomes 20), so
 * panels redraw only on those steps.
 */
public void animateFlop(GameState state, int tickCount, Graphics g) {
        int nextScreen = 0;
        if (tickCount == 0) {
            drawGameScreen(state, g);
            if (state.timer % 10 != 0) {
                state.timer = state.timer + 10 - state.timer % 10;
            }
        }
        if (state.timer != 30) {
            if (state.timer % 10 == 0) {
                drawGameScreen(state, g);
                for (int ii = 0; ii < 3; ++ii) {
                    // Card spacing shrinks as timer grows, using integer division: timer 0 gives
                    // x = 28, 65, 102; timer 10 gives spacing 25; timer 20 gives 13. Timer 30 is
                    // skipped.
                    drawCardFace(state, state.battlefield.communityCards[ii], ii * (37 - 37 * state.timer / 30) + 28, 5, g);
                }
            }
        }
        if (state.timer == 1) {
            state.round.stage = 3;
            drawGameScreen(state, g);
            if (state.runOutFlop) {
                state.mode = 1;
                state.tickMode = 0;
                state.timer = 10;
                state.screenId = 7;
                state.round.screen = 7;
                state.flipped = true;
                nextScreen = 1;
            } else {
                if (!state.progress.autoAdvance) {
                    clearTimer();
                    // This value, 0xF0000000, matches no case in tickTimer, so no sub-state
                    // ticks while it is set.
                    state.tickMode = -268435456;
                }
                state.screenId = 0;
                state.round.screen = 0;
            }
        }
        if (!state.runOutFlop) {
            drawMessage(state, getString(104), null, g);
        }
        if (nextScreen == 1) {
            state.runOutFlop = false;
        }
        state.dialogShown = true;
    }

public void tickTimer(GameState state, Graphics g) {
        switch (state.tickMode) {
            case 0:
                tickOnce(state, g);
                break;
            case 1:
                tickCountdown(state, g);
                break;
            case 2:
                tickWhenIdle(state, g);
                break;
        }
    }

/**
 * Same betting loop as updatePreflopBetting, but it calls applyPostflopMove and allows actions 4 and 5.
 * Action 5 also sets canRaise again.
 */
public void updatePostflopBetting(GameState state, int tickCount, Graphics g) {
        int statusTextId = 0;
        if (tickCount == 0) {
            drawGameScreen(state, g);
            if (state.dialogShown) {
                drawMessage(state, state.messageTitle, state.messageText, g);
                return;
            }
            if (state.phase == 1) {
                drawActionMenu(state, state.round.action, g);
                return;
            }
            if (state.phase == 2) {
                drawRaiseMenu(state, state.round.cursor, g);
                return;
            }
        } else {
            if (countActive(state) == 1) {
                if (state.dialogShown) {
                    state.dialogShown = false;
                    drawGameScreen(state, g);
                }
                state.screenId = 7;
                state.round.screen = 7;
                return;
            }
            if (state.dialogShown) {
                state.dialogShown = false;
                drawGameScreen(state, g);
                return;
            }
            int i = 0;
            while (i < 5) {
                if (state.battlefield.seats[i].position == state.round.seat) {
                    if (!state.round.busy) {
                        if (state.battlefield.seats[i].isPlayer) {
                            state.round.action = state.round.betStanding ? (state.round.someoneAllIn ? 2 : 3) : (state.round.someoneAllIn ? 4 : 5);
                            state.round.cursor = 0;
                            drawActionMenu(state, state.round.action, g);
                            return;
                        } else {
                            applyPostflopMove(state, state.battlefield.seats[i], g);
                            return;
                        }
                    } else {
                        switch (state.round.action) {
                            case 1:
                                state.battlefield.seats[i].inHand = false;
                                statusTextId = 85;
                                assignSeatOrder(state);
                                break;
                            case 2:
                            case 4:
                                int amount = state.battlefield.currentBet - state.battlefield.seats[i].bet;
                                state.battlefield.seats[i].bet += amount;
                                state.battlefield.seats[i].stack -= amount;
                                state.battlefield.totalPot += amount;
                                if (state.battlefield.seats[i].stack < 0) {
                                    capBets(state, state.battlefield.seats[i].maxBet);
                                    state.battlefield.totalPot += state.battlefield.seats[i].stack;
                                    state.battlefield.seats[i].stack = 0;
                                }
                                state.round.seat++;
                                statusTextId = state.round.action == 2 ? 86 : 84;
                                break;
                            case 3:
                            case 5:
                                int chipsPaid;
                                if (!state.round.someoneAllIn) {
                                    chipsPaid = state.battlefield.currentBet - state.battlefield.seats[i].bet + state.round.amount;
                                } else {
                                    chipsPaid = state.round.amount;
                                }
                                if (state.battlefield.seats[i].allIn) {
                                    state.round.amount = state.battlefield.seats[i].maxBet;
                                }
                                int newBet;
                                if (!state.round.someoneAllIn) {
                                    newBet = state.battlefield.currentBet - state.battlefield.seats[i].bet + state.round.amount;
                                } else {
                                    newBet = state.round.amount;
                                }
                                state.round.bet = state.round.amount;
                                if (!state.round.someoneAllIn) {
                                    state.battlefield.seats[i].bet += newBet;
                                } else {
                                    state.battlefield.seats[i].bet = newBet;
                                }
                                state.battlefield.seats[i].stack -= chipsPaid;
                                state.battlefield.seats[i].hasRaised = true;
                                state.battlefield.totalPot += chipsPaid;
                                state.battlefield.currentBet = state.battlefield.seats[i].bet;
                                if (state.round.someoneAllIn) {
                                    capBets(state, newBet);
                                }
                                state.round.seat++;
                                if (state.round.someoneAllIn) {
                                    statusTextId = 89;
                                } else {
                                    statusTextId = state.round.action == 3 ? 88 : 87;
                                }
                                if (state.round.action == 5) {
                                    state.round.betStanding = true;
                                }
                                break;
                            default:
                                break;
                        }

                        String statusMsg = getString(statusTextId);
                        if (statusTextId != 88 && statusTextId != 87) {
                            drawMessage(state, state.battlefield.seats[i].name, statusMsg, g);
                        } else {
                            state.handDescription = "$" + state.round.amount;
                            state.caption = statusMsg + state.handDescription;
                            drawMessage(state, state.battlefield.seats[i].name, state.caption, g);
                        }
                        if (state.round.seat >= countActive(state)) {
                            state.round.seat = 0;
                        }
                        state.dialogShown = true;
                        state.round.busy = false;
                        boolean roundOver = false;

                        if (state.battlefield.seats[i].bet == 0 && state.battlefield.currentBet == 0) {
                            if (i == state.round.mainSeat) {
                                if (countActive(state) > 1) {
                                    roundOver = true;
                                }
                            }
                        } else {
                            if (allBetsEqual(state)) {
                                roundOver = true;
                            }
                        }

                        if (roundOver) {
                            state.round.pendingExit = false;
                            for (int j = 0; j < 5; j++) {
                                if (state.battlefield.seats[j].position == countActive(state) - 1) {
                                    state.round.mainSeat = j;
                                }
                                state.battlefield.seats[j].bet = 0;
                                state.battlefield.seats[j].hasRaised = false;
                                if (state.round.someoneAllIn || state.round.stage == 5) {
                                    state.round.pendingExit = true;
                                }
                            }
                            state.round.seat = 0;
                            state.round.betStanding = false;
                            state.battlefield.currentBet = 0;
                            state.round.bet = 0;
                            if (state.round.pendingExit) {
                                state.screenId = 7;
                                state.round.screen = 7;
                            } else {
                                switch (state.round.stage) {
                                    case 3:
                                        state.screenId = 14;
                                        state.round.screen = 14;
                                        break;
                                    case 4:
                                        state.screenId = 9;
                                        state.round.screen = 9;
                                        break;
                                    case 5:
                                        state.screenId = 7;
                                        state.round.screen = 7;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if (state.battlefield.seats[i].isPlayer) {
                            if (state.round.action == 1) {
                                state.round.playerFolded = true;
                            }
                        }
                        return;
                    }
                }
                i++;
            }
        }
    }

/**
 * Settles the pot, on tickCount 2 only. highIndices holds up to five winning seat indices filled by
 * findWinners.
 */
public void updateResultPhase(GameState state, int tickCount, Graphics g) {
        int[] highIndices = new int[5];
        if (tickCount == 0) {
            drawGameScreen(state, g);
            if (state.dialogShown) {
                drawMessage(state, state.messageTitle, state.messageText, g);
                return;
            }
        } else {
            if (tickCount != 2) {
                return;
            }
            drawGameScreen(state, g);
            int hiCount = findWinners(state, highIndices);
            if (hiCount == 1) {
                if (state.round.pendingExit) {
                    state.round.stage = 5;
                    drawGameScreen(state, g);
                    setHandDescription(state, evaluateSeat(state, (state.battlefield.seats[highIndices[0]])));
                    String winMsg = getString(93) + state.handDescription;
                    drawMessage(state, state.battlefield.seats[highIndices[0]].name, winMsg, g);
                    if (highIndices[0] == 3) {
                        playMusic("win.mid", true, state.progress.musicOff);
                    } else {
                        if (state.battlefield.seats[3].stack > 0 && state.battlefield.seats[3].position != -1) {
                            playMusic("lose.mid", true, state.progress.musicOff);
                        }
                    }
                } else {
                    drawMessage(state, state.battlefield.seats[highIndices[0]].name, getString(92), g);
                }
                // selected is filled with 255 before the winners are written in, so seats not
                // listed never match an index from 0 to 4 in updateKnockouts.
                state.round.resetSelected(255);
                state.round.selected[0] = highIndices[0];
                state.round.reward = state.battlefield.totalPot;
                state.round.payoutPending = true;
                state.round.resultPending = false;
            } else {
                if (state.round.pendingExit) {
                    state.round.stage = 5;
                    drawGameScreen(state, g);
                }
                String splitTemplate = getString(130);
                state.caption = "";
                state.round.reward = state.battlefield.totalPot / hiCount;
                state.round.payoutPending = true;
                state.round.resetSelected(255);
                for (int ii = 0; ii < hiCount; ii++) {
                    state.round.selected[ii] = highIndices[ii];
                    if (ii == hiCount - 1) {
                        state.caption += getString(290);
                    } else {
                        if (ii != 0) {
                            state.caption += ", ";
                        }
                    }
                    state.caption += state.battlefield.seats[highIndices[ii]].name;
                }
                drawMessage(state, state.caption, splitTemplate, g);
            }
            state.dialogShown = true;
        }
    }

public void updateKnockouts(GameState state, int tickCount, Graphics g) {
        if (tickCount == 0) {
            drawGameScreen(state, g);
            if (state.dialogShown) {
                drawMessage(state, state.messageTitle, state.messageText, g);
                return;
            }
        } else {
            if (state.dialogShown) {
                state.dialogShown = false;
                drawGameScreen(state, g);
            }
            if (state.round.resultPending) {
                int variant = (nextRandom() << 2) / 256;
                drawMessage(state, getString(109 + variant), null, g);
                state.dialogShown = true;
                state.round.resultPending = false;
                return;
            }
            int i = 0;
            while (i < 5) {
                boolean selected = false;
                for (int j = 0; j < 5; j++) {
                    if (i == state.round.selected[j]) {
                        selected = true;
                    }
                }
                // A seat is knocked out when its stack is 0, it is still seated and it did not
                // just win a share. Only one seat is handled per step, so each gets its own
                // dialog.
                if (state.battlefield.seats[i].stack == 0 && state.battlefield.seats[i].seated && !selected) {
                    state.battlefield.seats[i].seated = false;
                    if (i == 3) {
                        if (!state.progress.vibrateOff) {
                            vibrate(300);
                        }
                    }
                    int msgVariant = nextRandom() & 1;
                    drawMessage(state, state.battlefield.seats[i].name, getString(90 + msgVariant), g);
                    state.dialogShown = true;
                    if (countSeated(state) == 1 || !(state.battlefield.seats[3].seated)) {
                        state.screenId = 6;
                        state.round.screen = 6;
                    }
                    return;
                }
                if (i == 4) {
                    if (state.tickMode != -268435456) {
                        clearTimer();
                        state.tickMode = -268435456;
                    }
                    drawBanner(state, 26, g);
                    state.dialogShown = true;
                    state.screenId = 10;
                    state.round.screen = 10;
                }
                ++i;
            }
        }
    }

public void skipWait(GameState state, Graphics g) {
        switch (state.subPhase) {
            case 0:
                refreshScreen(state, g);
                break;
            case 1:
                skipFlopAnimation(state, g);
                break;
        }
    }

    // Routes key input to the handler of the current sub-state
public void dispatchKey(GameState state, int eventType, int keyCode, Graphics g) {
        switch (state.phase) {
            case 0:
                handleSelectKey(state, eventType, keyCode, g);
                break;
            case 1:
                handleActionMenuKey(state, eventType, keyCode, g);
                break;
            case 2:
                handleRaiseMenuKey(state, eventType, keyCode, g);
                break;
        }
    }

/**
 * Only an event type of 0 with key Canvas.FIRE or Canvas.KEY_NUM5 acts, and not
 * while locked. Returns true only when skipWait ran.
 */
public boolean handleSelectKey(GameState state, int eventType, int keyCode, Graphics g) {
        boolean consumed = false;
        if (eventType == 0) {
            if (keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                if (!state.locked) {
                    skipWait(state, g);
                    consumed = true;
                }
            }
        }

        return consumed;
    }

    /**
     * Handles keys while the action menu is up. Keys count only when eventType is 0 and the table is
     * not locked. In that case the method returns true, even for keys it ignores; otherwise it
     * returns false and nothing changes.
     */
    public boolean handleActionMenuKey(final GameState state, final int eventType, final int keyCode, final Graphics g) {
        if (eventType == 0 && !state.locked) {
            switch (keyCode) {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    switch (state.round.action) {
                        case 1:
                            state.round.action = playerCannotCoverCall(state) ? (state.round.someoneAllIn ? (state.round.betStanding ? 2 : 4) : (state.round.betStanding ? 3 : 5)) : (state.round.betStanding ? 2 : 4);
                            break;
                        case 3:
                        case 5:
                            state.round.action = 1;
                            break;
                        case 2:
                        case 4:
                            state.round.action = (state.round.someoneAllIn ? 1 : (state.round.betStanding ? 3 : 5));
                            break;
                        case 0:
                        default:
                            break;
                    }
                    drawActionMenu(state, state.round.action, g);
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM6:
                case Canvas.RIGHT:
                case Canvas.KEY_NUM8:
                    switch (state.round.action) {
                        case 1:
                            state.round.action = (state.round.someoneAllIn ? (state.round.betStanding ? 2 : 4) : (state.round.betStanding ? 3 : 5));
                            break;
                        case 3:
                        case 5:
                            state.round.action = playerCannotCoverCall(state) ? 1 : (state.round.betStanding ? 2 : 4);
                            break;
                        case 2:
                        case 4:
                            state.round.action = 1;
                            break;
                        case 0:
                        default:
                            break;
                    }
                    drawActionMenu(state, state.round.action, g);
                    break;
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    if (state.round.action != 3 && state.round.action != 5) {
                        state.round.busy = true;
                        state.phase = 0;
                        drawGameScreen(state, g);
                        drawState(state, 1, g);
                        break;
                    } else {
                        // Seeds the raise amount. Mode 3 starts from the current bet, or from the
                        // big blind when the bet is 0. Mode 5 uses the big blind in round 3 and
                        // the big bet after it; in earlier rounds the previous amount stays.
                        if (state.round.action == 3) {
                            state.round.amount = (state.round.bet == 0 ? state.battlefield.bigBlind : state.round.bet);
                        } else if (state.round.action == 5) {
                            if (state.round.stage == 3) {
                                state.round.amount = state.battlefield.bigBlind;
                            } else if (state.round.stage > 3) {
                                state.round.amount = state.battlefield.betStep;
                            }
                        }

                        drawGameScreen(state, g);
                        state.round.cursor = 4;

                        // Not enough left in the stack: the amount becomes all in
                        if (playerCannotCoverCall(state) || state.battlefield.seats[3].stack <= (state.battlefield.currentBet - state.battlefield.seats[3].bet) + state.round.amount) {
                            state.round.amount = state.battlefield.seats[3].stack;
                            state.round.someoneAllIn = true;
                            state.battlefield.allInFlag = true;
                            state.battlefield.seats[3].allIn = true;
                        }
                        drawRaiseMenu(state, state.round.cursor, g);
                    }
                    break;
            }

            return true;
        }

        return false;
    }

    /**
     * Handles keys in the raise menu: cursor 1 increases, 2 decreases, 3 goes all in, 4 goes back
     * and 5 confirms. Same gate and return value as handleActionMenuKey.
     */
    public boolean handleRaiseMenuKey(final GameState state, final int eventType, final int keyCode, final Graphics g) {
        int raiseStep = 0;

        if (eventType == 0 && !state.locked) {
            switch (keyCode) {
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    state.round.cursor--;
                    if (state.round.cursor < 1) {
                        state.round.cursor = 5;
                    }
                    drawRaiseMenu(state, state.round.cursor, g);
                    break;
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                    state.round.cursor++;
                    if (state.round.cursor > 5) {
                        state.round.cursor = 1;
                    }
                    drawRaiseMenu(state, state.round.cursor, g);
                    break;
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    switch (state.round.cursor) {
                        case 1:
                        case 2:
                            state.round.cursor = 5;
                            break;
                        case 5:
                        case 4:
                            state.round.cursor = 3;
                            break;
                        case 3:
                            state.round.cursor = 1;
                            break;
                        default:
                            break;
                    }
                    drawRaiseMenu(state, state.round.cursor, g);
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    switch (state.round.cursor) {
                        case 1:
                        case 2:
                            state.round.cursor = 3;
                            break;
                        case 4:
                        case 5:
                            state.round.cursor = 1;
                            break;
                        case 3:
                            state.round.cursor = 5;
                            break;
                        default:
                            break;
                    }
                    drawRaiseMenu(state, state.round.cursor, g);
                    break;
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    switch (state.round.cursor) {
                        case 1:
                        case 2:
                            if (playerCannotCoverCall(state) || state.battlefield.seats[3].stack <= (state.battlefield.currentBet - state.battlefield.seats[3].bet) + state.round.bet) {
                                state.round.amount = state.battlefield.seats[3].stack;
                                state.round.someoneAllIn = true;
                                state.battlefield.allInFlag = true;
                                state.battlefield.seats[3].allIn = true;
                            } else {
                                // The step is the bet, raised to at least the big blind in rounds
                                // 2 and 3 or to the big bet in rounds 4 and 5. In any other round it
                                // stays 0.
                                if (state.round.stage == 2 || state.round.stage == 3) {
                                    raiseStep = (state.round.bet < state.battlefield.bigBlind ? state.battlefield.bigBlind : state.round.bet);
                                } else if (state.round.stage == 4 || state.round.stage == 5) {
                                    raiseStep = (state.round.bet < state.battlefield.betStep ? state.battlefield.betStep : state.round.bet);
                                }

                                if (state.round.cursor == 1) { // increase
                                    state.round.amount += raiseStep;
                                } else if (state.round.cursor == 2) { // decrease
                                    if (state.battlefield.allInFlag|| state.round.someoneAllIn) {
                                        final int maxRaise = state.battlefield.seats[3].stack - state.battlefield.currentBet + state.battlefield.seats[3].bet;
                                        state.round.amount = 0;
                                        for (; state.round.amount < maxRaise; ) {
                                            state.round.amount += raiseStep;
                                        }
                                        state.round.amount -= raiseStep;
                                    } else {
                                        state.round.amount -= raiseStep;
                                    }

                                    state.round.amount -= state.round.amount % 1000;

                                    if (state.round.amount <= raiseStep) {
                                        state.round.amount = raiseStep;
                                    }
                                }
                            }

                            if (state.round.amount >= (state.battlefield.seats[3].stack - state.battlefield.currentBet + state.battlefield.seats[3].bet)) {
                                state.round.amount = state.battlefield.seats[3].stack;
                                state.round.someoneAllIn = true;
                                state.battlefield.allInFlag = true;
                                state.battlefield.seats[3].allIn = true;
                            } else {
                                state.round.someoneAllIn = false;
                                state.battlefield.allInFlag = false;
                                state.battlefield.seats[3].allIn = false;
                            }
                            drawRaiseMenu(state, state.round.cursor, g);
                            break;
                        case 3:
                            state.battlefield.allInFlag = true;
                            state.round.cursor = 5;
                            drawRaiseMenu(state, state.round.cursor, g);
                            break;
                        case 4: // back to the action menu
                            state.round.someoneAllIn = false;
                            state.battlefield.allInFlag = false;
                            state.battlefield.seats[3].allIn = false;

                            drawGameScreen(state, g);
                            state.round.action = state.round.betStanding ? 3 : 5;
                            drawActionMenu(state, state.round.action, g);
                            break;
                        case 5: // confirm the amount
                            if (state.battlefield.allInFlag) {
                                state.round.amount = state.battlefield.seats[3].stack;
                                state.round.someoneAllIn = true;
                                state.battlefield.seats[3].allIn = true;
                            }

                            state.round.busy = true;
                            state.phase = 0;
                            drawGameScreen(state, g);
                            drawState(state, 1, g);
                            break;
                    }
                    break;
            }

            return true;
        }

        return false;
    }

    /**
     * Forwards to {@code drawPhase}.
     *
     * @param state game state
     * @param g     graphics context to render into
     */
    public void refreshScreen(final GameState state, final Graphics g) {
        drawPhase(state, g);
    }

    /**
     * Sets round 3, redraws the game, pauses the countdown and enters the idle state.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void skipFlopAnimation(final GameState state, final Graphics g) {
        state.round.stage = 3;

        drawGameScreen(state, g);

        // A tickMode of -268435456 marks a stopped countdown; tickWhenIdle does no timing while
        // it is set.
        state.tickMode = -268435456;
        state.screenId = 0;
        state.round.screen = 0;
        enterPostflopBetting(state, g);
    }

    /**
     * Draws the state and finishes the countdown once the timer runs out.
     *
     * @param state game state
     * @param g     graphics context to render into
     */
    public void tickCountdown(final GameState state, final Graphics g) {
        drawState(state, 1, g);
        if (--state.timer < 0) {
            drawPhase(state, g);
        }
    }

    /**
     * Counts the timer down while a countdown runs, the phase is 0 and the menu
     * is hidden; redraws the phase when the timer runs out.
     *
     * @param state game state
     * @param g     graphics context to render into
     */
    public void tickWhenIdle(final GameState state, final Graphics g) {
        if (state.tickMode != -268435456 && state.phase == 0 && !state.menu.gamePaused
                && --state.timer < 0) {
            drawPhase(state, g);
        }
    }

    /**
     * Draws the state and redraws the phase once the timer runs out.
     *
     * @param state game state
     * @param g     graphics context to render into
     */
    public void tickOnce(final GameState state, final Graphics g) {
        drawState(state, 1, g);

        if (--state.timer < 0) {
            drawPhase(state, g);
        }
    }

    /**
     * Opens the menu on screen 11. On stage 27 it pauses all phases, opens the
     * menu overlay and plays the title music; otherwise it switches to stage 27.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void openMainMenu(final GameState state, final Graphics g) {
        state.menu.open = true;
        state.menu.menuId = 0x14;
        state.screenId = 0xb;
        state.round.screen = 0xb;

        switch (state.stage) {
            case 27:
                state.mode = -268435456;
                state.phase = -268435456;
                state.subPhase = -268435456;
                state.tickMode = -268435456;

                openMenu(state, 0, 255, g);

                state.images[27] = null;
                playMusic("aithe.mid", false, state.progress.musicOff);
                break;
            default:
                try {
                    state.images[27] = null;
                    state.stage = 27;
                    state.phase = 0;
                    state.subPhase = 0;
                    state.mode = 2;
                    state.tickMode = 1;
                    state.timer = 0;
                    drawState(state, 0, g);
                } catch (Exception e) {
                    return;
                }
        }
    }

    /**
     * Redraws the game and shows the centered message 27.
     *
     * @param state game state
     * @param g     graphics context to render into
     */
    public static void drawShuffleBanner(final GameState state, final Graphics g) {
        drawGameScreen(state, g);
        drawBanner(state, 27, g);
    }

    /**
     * Switches to screen 10 with mode 3 and a paused countdown.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterShuffleBanner(final GameState state, final Graphics g) {
        state.subPhase = state.phase = 0;

        state.screenId = 10;
        state.round.screen = 10;
        state.mode = 3;
        state.tickMode = -268435456;

        drawShuffleBanner(state, g);
    }

    /**
     * Applies pending stack changes, starts round 1 on screen 10 and posts the small blind.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void startHand(final GameState state, final Graphics g) {
        // Add the pending amount to every targeted seat
        if (state.round.payoutPending) {
            state.round.payoutPending = false;

            for (byte seat = 0; seat < 5; seat++) {
                if (state.round.selected[seat] != 255)
                    state.battlefield.seats[state.round.selected[seat]].stack += state.round.reward;
            }
        }

        if (state.round.stage != 1) {
            dealRound(state);
        }

        state.round.stage = 1;

        state.phase = 0;
        state.subPhase = 0;
        state.screenId = 10;
        state.round.screen = 10;
        state.mode = 4;

        if (!state.progress.autoAdvance) {
            state.tickMode = -268435456;
        } else {
            state.tickMode = 2;
            state.timer = 30;
        }

        postSmallBlind(state, 2, g);

        // Runs after postSmallBlind and writes the static game's timer, so when state is that game
        // the 30 becomes 50.
        if (state.progress.autoAdvance) {
            setTimer(50);
        }
    }

    /**
     * Starts round 1 on screen 2 with mode 5.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterBigBlind(final GameState state, final Graphics g) {
        state.round.stage = 1;

        state.phase = 0;
        state.subPhase = 0;
        state.screenId = 2;
        state.round.screen = 2;
        state.mode = 5;

        if (!state.progress.autoAdvance) {
            state.tickMode = -268435456;
        } else {
            state.tickMode = 2;
            state.timer = 30;
        }

        postBigBlind(state, 2, g);

        if (state.progress.autoAdvance) {
            setTimer(50);
        }
    }

    /**
     * Switches to screen 3 with mode 6 and a short timer, then runs the animation.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterDeal(final GameState state, final Graphics g) {
        state.subPhase = state.phase = 0;
        state.screenId = 3;
        state.round.screen = 3;
        state.mode = 6;
        state.tickMode = 2;
        state.timer = 5;
        animateDeal(state, 2, g);
    }

    /**
     * Starts round 2 on screen 1 with mode 7. Without animations a running
     * countdown is cleared and paused.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterPreflop(final GameState state, final Graphics g) {
        state.round.stage = 2;

        state.phase = 0;
        state.subPhase = 0;
        state.screenId = 1;
        state.round.screen = 1;
        state.mode = 7;

        if (!state.progress.autoAdvance) {
            if (state.tickMode != -268435456) {
                clearTimer();
                state.tickMode = -268435456;
            }
        } else {
            state.tickMode = 2;
            state.timer = 30;
        }

        updatePreflopBetting(state, 2, g);

        if (state.progress.autoAdvance) {
            setTimer(50);
        }
    }

    /**
     * Switches to screen 5 with mode 8 and a timer of 7.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterFlopMessage(final GameState state, final Graphics g) {
        state.subPhase = state.phase = 0;
        state.screenId = 0x5;
        state.round.screen = 0x5;
        state.mode = 8;
        state.tickMode = 2;
        state.timer = 7;
        drawStatusMessage(state, 3, g);
    }

    /**
     * Switches to screen 5 with sub phase 1, mode 9 and a timer of 30.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterFlopAnimation(final GameState state, final Graphics g) {
        state.phase = 0;
        state.subPhase = 1;
        state.screenId = 0x5;
        state.round.screen = 0x5;
        state.mode = 9;
        state.tickMode = 1;
        state.timer = 30;
        animateFlop(state, 2, g);
    }

    /**
     * Starts round 4 on screen 0 with mode 8.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterTurn(final GameState state, final Graphics g) {
        state.round.stage = 4;

        state.phase = 0;
        state.subPhase = 0;
        state.screenId = 0;
        state.round.screen = 0;
        state.mode = 8;
        if (!state.progress.autoAdvance) {
            state.tickMode = -268435456;
        } else {
            state.tickMode = 2;
            state.timer = 30;
        }
        drawStatusMessage(state, 2, g);

        if (state.progress.autoAdvance) {
            setTimer(50);
        }
    }

    /**
     * Sets the global game timer to the provided delay.
     *
     * @param delay number of ticks to wait
     */
    public static void setTimer(final int delay) {
        game.timer = delay;
    }

    /**
     * Starts round 5 on screen 0 with mode 8.
     *
     * @param state game state to update
     * @param g     graphics context for rendering
     */
    public void enterRiver(final GameState state, final Graphics g) {
        state.round.stage = 5;

        state.phase = 0;
        state.subPhase = 0;
        state.screenId = 0;
        state.round.screen = 0;
        state.mode = 8;
        if (!state.progress.autoAdvance) {
            state.tickMode = -268435456;
        } else {
            state.tickMode = 2;
            state.timer = 30;
        }
        drawStatusMessage(state, 2, g);

        if (state.progress.autoAdvance) {
            setTimer(50);
        }
    }

    /**
     * Switches to screen 0 with mode 10.
     *
     * @param state game state to update
     * @param g     graphics context for rendering
     */
    public void enterPostflopBetting(final GameState state, final Graphics g) {
        state.subPhase = state.phase = 0;
        state.screenId = 0;
        state.round.screen = 0;
        state.mode = 10;
        if (!state.progress.autoAdvance) {
            state.tickMode = -268435456;
        } else {
            state.tickMode = 2;
            state.timer = 30;
        }

        updatePostflopBetting(state, 2, g);

        if (state.progress.autoAdvance) {
            setTimer(50);
        }
    }

    public static void clearTimer() {
        game.timer = 0;
    }

    /**
     * Decides whether play goes on to the next round or moves to the result screen.
     * Play goes on while the round may continue, seat 3 has a position, more than one
     * seat is active and the round is below 5.
     *
     * @param state the current {@link GameState}
     * @param g     the {@link Graphics} object used for rendering
     */
    public void enterRunOut(final GameState state, final Graphics g) {
        if (state.round.pendingExit && state.battlefield.seats[3].position >= 0 && countActive(state) > 1 && state.round.stage < 5) {
            state.subPhase = state.phase = 0;
            state.screenId = 7;
            state.round.screen = 7;
            state.timer = 10;
            // Before round 3, the first continuation detours through the intro with mode 9
            // and leaves the round unchanged. After that, flipped stays set and each
            // continuation advances the round.
            if (!state.flipped && state.round.stage < 3) {
                state.subPhase = -268435456;
                state.runOutFlop = true;
                state.mode = 9;
                state.tickMode = 1;
                animateFlop(state, 2, g);
            } else {
                state.flipped = true;
                state.tickMode = 0;
                state.mode = 1;
                drawGameScreen(state, g);

                // Incremented after drawGameScreen, so the redraw still shows the old round.
                state.round.stage++;
            }
        } else {
            // Leaving for the result screen resets flipped, so the next hand takes the intro
            // detour again.
            state.flipped = false;

            state.subPhase = state.phase = 0;
            state.screenId = 0xd;
            state.round.screen = 0xd;
            state.mode = 0xb;
            if (state.tickMode != -268435456) {
                clearTimer();
            }
            if (!state.progress.autoAdvance) {
                state.tickMode = -268435456;
            } else {
                state.tickMode = 2;
                state.timer = 130;
            }
            updateResultPhase(state, 2, g);
            if (state.progress.autoAdvance) {
                setTimer(50);
            }
        }
    }

    /**
     * Switches to screen 13 with mode 12.
     *
     * @param state game state to update
     * @param g     graphics context for rendering
     */
    public void enterKnockouts(final GameState state, final Graphics g) {
        state.subPhase = state.phase = 0;
        state.screenId = 0xd;
        state.round.screen = 0xd;
        state.mode = 0xc;
        if (!state.progress.autoAdvance) {
            state.tickMode = -268435456;
        } else {
            state.tickMode = 2;
            state.timer = 30;
        }
        updateKnockouts(state, 2, g);
        // Unlike the other entries, this also requires the countdown to still be running after
        // updateKnockouts.
        if (state.progress.autoAdvance && state.tickMode != -268435456) {
            setTimer(50);
        }
    }

    /**
     * Draws a 118 pixel wide panel from strips of the given image.
     * @param border image the strips are cut from
     * @param hasDotsCentre draws the short three-strip variant instead of the full panel
     * @param x destination x
     * @param y destination y
     * @param g graphics target
     */
    public static void drawPanel(final Image border, final boolean hasDotsCentre, final int x, final int y, final Graphics g) {
        // The clip is never restored, so later
        // drawing stays inside the last strip until it is reset.
        final int frameWidth = 0x76;

        if (hasDotsCentre) {

            g.setClip(x, y, frameWidth, 28);
            g.drawImage(border, x, y - 56, Graphics.TOP | Graphics.LEFT);

            g.setClip(x, y + 28, frameWidth, 28);
            g.drawImage(border, x, y - 28, Graphics.TOP | Graphics.LEFT);

            g.setClip(x, y + 56, frameWidth, 27);
            g.drawImage(border, x, y, Graphics.TOP | Graphics.LEFT);

            return;
        }

        g.setClip(x, y, frameWidth, 30);
        g.drawImage(border, x, y, Graphics.TOP | Graphics.LEFT);

        g.setClip(x, y + 30, frameWidth, 28);
        g.drawImage(border, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y + 56 + 1, frameWidth, 28);
        g.drawImage(border, x, y, Graphics.TOP | Graphics.LEFT);

        // Bottom bar: filled background, then two pieces of the image
        g.setClip(x, y + 56 + 28, frameWidth, 28);
        g.setColor(0x25252525);
        g.fillRect(x, y + 56 + 28, frameWidth, 28);

        int pieceX = x + 2;
        g.setClip(pieceX, y + 56 + 28, 0x4a, 27);
        g.drawImage(border, x - 42 + 1, y + 56, Graphics.TOP | Graphics.LEFT);

        pieceX = x + 76;
        g.setClip(pieceX, y + 28 + 56, 0x2a, 27);
        g.drawImage(border, pieceX - 2, y + 56, Graphics.TOP | Graphics.LEFT);
    }

   public static void drawActionMenu(GameState state, int selection, Graphics g) {
      int item = selection;
      int x = 65;
      int firstY = 85;
      int secondY = 113;
      int thirdY = 141;
      // When seat 3 is finished (its stack cannot cover the current bet), it is pushed all in for
      // its whole stack and the menu is forced to item 2. someoneAllIn keeps this from happening twice,
      // and cursor 4 skips it.
      if (playerCannotCoverCall(state) && !state.round.someoneAllIn && state.round.cursor != 4) {
         state.round.action = state.round.betStanding ? 2 : 4;
         state.round.cursor = 5;
         state.round.amount = state.battlefield.seats[3].stack;
         state.round.someoneAllIn = true;
         state.battlefield.allInFlag = true;
         state.battlefield.seats[3].allIn = true;
         item = 2;
      }

      drawGameScreen(state, g);
      // Phase 1 marks the action menu, and the raise menu sets 2. handleKey accepts the standings
      // key only in phases 0 to 2.
      state.phase = 1;
      drawPanel(state.images[12], true, 61, 81, g);
      switch(item) {
      case 1:
         if (state.round.betStanding) {
            drawScrolledImage(g, state.images[13], 1, x, firstY, 110, 20, false);
            // Item 9 on the second row appears only when all bets are equal, raising is not
            // blocked and no all-in is forced. Otherwise item 8 is drawn.
            if (allBetsEqual(state) && !state.round.done && !state.round.someoneAllIn) {
               drawScrolledImage(g, state.images[13], 9, x, secondY, 110, 20, false);
            } else {
               drawScrolledImage(g, state.images[13], 8, x, secondY, 110, 20, false);
            }

            drawScrolledImage(g, state.images[14], 5, x, thirdY, 110, 20, false);
         } else {
            drawScrolledImage(g, state.images[13], 6, x, firstY, 110, 20, false);
            drawScrolledImage(g, state.images[13], 9, x, secondY, 110, 20, false);
            drawScrolledImage(g, state.images[14], 5, x, thirdY, 110, 20, false);
         }
         break;
      case 2:
         String amountText;
         // The amount still owed is currentBet minus seat 3's bet. With currentBet 200 and bet 150 this
         // shows "$50". If the amount reaches seat 3's stack, text 132 is shown instead. If it is
         // zero, the minimum bet is shown.
         if (state.battlefield.currentBet - state.battlefield.seats[3].bet >= state.battlefield.seats[3].stack) {
            amountText = getString(132);
         } else {
            amountText = "$" + (state.battlefield.currentBet - state.battlefield.seats[3].bet == 0 ? state.battlefield.bigBlind : state.battlefield.currentBet - state.battlefield.seats[3].bet);
         }

         drawScrolledImage(g, state.images[13], 1, x, firstY, 110, 20, false);
         if (allBetsEqual(state) && !state.round.done && !state.round.someoneAllIn) {
            drawScrolledImage(g, state.images[14], 9, x, secondY, 110, 20, false);
         } else {
            g.setClip(x - 4, firstY - 30 - 1, 118, 30);
            g.drawImage(state.images[12], x - 4, firstY - 30 - 1, Graphics.TOP | Graphics.LEFT);
            drawScrolledImage(g, state.images[14], 8, x, secondY, 110, 20, false);
            drawText(g, state, 1, amountText, 120, firstY - 22 + 1, 67108864);
         }

         drawScrolledImage(g, state.images[13], 5, x, thirdY, 110, 20, false);
         break;
      case 3:
         drawScrolledImage(g, state.images[14], 1, x, firstY, 110, 20, false);
         if (allBetsEqual(state) && !state.round.done && !state.round.someoneAllIn) {
            drawScrolledImage(g, state.images[13], 9, x, secondY, 110, 20, false);
         } else {
            drawScrolledImage(g, state.images[13], 8, x, secondY, 110, 20, false);
         }

         drawScrolledImage(g, state.images[13], 5, x, thirdY, 110, 20, false);
         break;
      case 4:
         drawScrolledImage(g, state.images[13], 6, x, firstY, 110, 20, false);
         drawScrolledImage(g, state.images[14], 9, x, secondY, 110, 20, false);
         drawScrolledImage(g, state.images[13], 5, x, thirdY, 110, 20, false);
         break;
      case 5:
         drawScrolledImage(g, state.images[14], 6, x, firstY, 110, 20, false);
         drawScrolledImage(g, state.images[13], 9, x, secondY, 110, 20, false);
         drawScrolledImage(g, state.images[13], 5, x, thirdY, 110, 20, false);
      }

   }

   public static void drawRaiseMenu(GameState state, int selection, Graphics g) {
      drawGameScreen(state, g);
      state.phase = 2;
      drawPanel(state.images[12], false, 61, 53, g);
      if (state.battlefield.allInFlag) {
         drawLocalizedText(g, state, 1, 132, 120, 61, 67108864);
      } else {
         drawText(g, state, 1, "$" + state.round.amount, 120, 61, 67108864);
      }

      int firstButton = 13;
      int secondButton = 13;
      int thirdButton = 13;
      int fourthButton = 13;
      int fifthButton = 13;
      switch(selection) {
      case 1:
         firstButton = 14;
         break;
      case 2:
         secondButton = 14;
         break;
      case 3:
         thirdButton = 14;
         break;
      case 4:
         fourthButton = 14;
         break;
      case 5:
         fifthButton = 14;
      }

      drawScrolledImage(g, state.images[firstButton], 7, 66, 85, 36, 20, false);
      drawScrolledImage(g, state.images[secondButton], 4, 106, 85, 70, 20, false);
      drawScrolledImage(g, state.images[thirdButton], 0, 66, 113, 110, 20, false);
      drawScrolledImage(g, state.images[fourthButton], 3, 65, 141, 70, 20, false);
      drawScrolledImage(g, state.images[fifthButton], 2, 140, 141, 36, 20, false);
   }

   public void resumeGame(GameState state, Graphics g) {
      playMusic("aithe.mid", true, state.progress.musicOff);
      if (state.menu.open && !state.menu.gamePaused || state.menu.gamePaused && state.menu.menuId != 18) {
         if (state.menu.nextPage == 20) {
            drawState(state, 1, g);
            setTimer(50);
            return;
         }

         if (state.menu.gamePaused && state.menu.menuId != 18) {
            this.openMenu(state, state.menu.nextPage, state.menu.nextAction, g);
         }

         this.drawMenu(state, g);
         return;
      }

      if (!state.menu.open) {
         this.openMenu(state, 18, 255, g);
         return;
      }

      this.openMenu(state, 18, state.menu.nextAction, g);
      this.drawMenu(state, g);
   }

   public static void pauseGame(GameState state) {
      stopMusic();
      // Leaving the menu records the last menu id and choice so that resumeGame can reopen it
      // at the same cursor.
      if (state.menu.open && !state.menu.gamePaused || state.menu.gamePaused && state.menu.menuId != 18) {
         state.menu.nextPage = state.menu.menuId;
         state.menu.nextAction = state.menu.selection;
      } else if (state.menu.gamePaused) {
         state.menu.nextAction = state.menu.selection;
      }

      // The remaining time is kept only while menu 3 is open on level 0 with a choice below 4.
      // Otherwise the timer is cleared.
      if (state.menu.menuId == 3 && state.menu.open) {
         if (state.career.level == 0 && state.menu.selection < 4) {
            state.progress.resumeFlag = true;
            state.progress.savedChoice = state.menu.selection;
            // startTime first becomes the elapsed milliseconds, then what is left of a 10000 ms
            // window. Started 3500 ms ago, it ends as 6500. The field then holds a remaining time
            // rather than a clock value, until resetProgress sets it again.
            state.progress.startTime = System.currentTimeMillis() - state.progress.startTime;
            state.progress.startTime = 10000L - state.progress.startTime;
         }
      } else {
         state.progress.resumeFlag = false;
         state.progress.startTime = 0L;
      }

      clearTimer();
   }

   public void requestPause() {
      pauseRequested = true;
   }

   public void requestResume() {
      resumeRequested = true;
   }

   public void handleKey(GameState state, int eventType, int keyCode, Graphics g) {
      if (pauseRequested) {
         pauseRequested = false;
         pauseGame(state);
      } else if (resumeRequested) {
         resumeRequested = false;
         this.resumeGame(state, g);
         this.handleKey(state, 0, keyCode, g);
      } else if ((!state.menu.gamePaused || !state.menu.open) && state.phase != -268435456) {
         this.dispatchKey(state, eventType, keyCode, g);
      } else {
         switch(eventType) {
         case 0:
            if (state.menu.open) {
               this.handleMenuKey(state, keyCode, g);
            } else {
               switch(keyCode) {
               case Canvas.FIRE:
               case Canvas.KEY_NUM5:
                  if (state.standingsShown) {
                     state.standingsShown = false;
                     drawState(state, 0, g);
                     if (state.tickMode != -268435456) {
                        setTimer(50);
                     }
                  }
               default:
               }
            }
            break;
         case 2:
            if (!state.menu.open) {
               switch(keyCode) {
               // Toggles the standings view. The first press opens it unless round.playerFolded is set,
               // and the second closes it and restores the soft keys. Ignored before any hand has
               // been played.
               case Canvas.KEY_POUND:
                  if ((state.phase == 0 || state.phase == 2 || state.phase == 1) && state.round.handCount != 0) {
                     if (!state.standingsShown) {
                        if (state.round.playerFolded) {
                           return;
                        }

                        clearTimer();
                        state.standingsShown = true;
                        this.drawStandings(state, g);
                        return;
                     }

                     this.setSoftKeys("", messageTable[281]);
                     state.standingsShown = false;
                     drawState(state, 0, g);
                     if (state.tickMode != -268435456) {
                        setTimer(50);
                     }
                     return;
                  }
               }
            }
         }
      }

   }

   public static void requestQuit() {
      game.exitRequested = true;
   }

   public void resetProgress(GameState state) {
      state.progress.wins = 0;
      state.progress.streak = 0;
      state.progress.stage = 0;
      state.progress.savedChoice = 0;
      state.progress.resumeFlag = false;
      // Every progress field is reset and the clock restarted before the first step runs.
      state.progress.startTime = System.currentTimeMillis();
      state.progress.hintsOff = false;
      state.progress.musicOff = true;
      state.progress.inRun = false;
      state.progress.autoAdvance = true;
      state.progress.vibrateOff = false;
      this.saveProgress();
   }

   public void saveProgress() {
      // The table is saved only when a career is played and menu.gameInProgress is set. The progress is stored
      // either way.
      if (game.career.inCampaign && game.menu.gameInProgress) {
         this.saveState(game);
      }

      game.progress.save();
   }

   public void loadProgress(GameState state) {
      loadState(state);
      state.progress.load();
   }

   public void saveState(GameState state) {
      // Seat elements are objects, so arraycopy copies references, and battlefield and round share the
      // same Seat instances afterward. The counts (5 seats, 3 community cards, 52 cards) must fit both
      // arrays.
      System.arraycopy(state.battlefield.seats, 0, state.round.seats, 0, 5);
      System.arraycopy(state.battlefield.communityCards, 0, state.round.communityCards, 0, 3);
      state.round.turnCard.rank = state.battlefield.turnCard.rank;
      state.round.turnCard.suit = state.battlefield.turnCard.suit;
      state.round.riverCard.rank = state.battlefield.riverCard.rank;
      state.round.riverCard.suit = state.battlefield.riverCard.suit;
      System.arraycopy(state.battlefield.deck, 0, state.round.deck, 0, 52);
      state.round.totalPot = state.battlefield.totalPot;
      state.round.currentBet = state.battlefield.currentBet;
      state.round.roundCount = state.battlefield.roundCount;
      state.round.save();
   }

   public static void loadState(GameState state) {
      state.round.load();
      System.arraycopy(state.round.seats, 0, state.battlefield.seats, 0, 5);
      if (messageTable[60] != null) {
         for(int seat = 0; seat < 5; ++seat) {
            if (state.battlefield.seats[seat].isPlayer) {
               state.battlefield.seats[seat].name = messageTable[60].substring(1);
            }
         }
      }

      System.arraycopy(state.round.communityCards, 0, state.battlefield.communityCards, 0, 3);
      state.battlefield.turnCard.rank = state.round.turnCard.rank;
      state.battlefield.turnCard.suit = state.round.turnCard.suit;
      state.battlefield.riverCard.rank = state.round.riverCard.rank;
      state.battlefield.riverCard.suit = state.round.riverCard.suit;
      System.arraycopy(state.round.deck, 0, state.battlefield.deck, 0, 52);
      state.battlefield.totalPot = state.round.totalPot;
      state.battlefield.currentBet = state.round.currentBet;
      state.battlefield.roundCount = state.round.roundCount;
      state.screenId = state.round.screen;
   }

   public void loadVcOptions(int[] options, int street) {
      if (street == 3) {
         this.loadPoFile(options, "flop_vc");
      } else if (street == 4) {
         this.loadPoFile(options, "turn_vc");
      } else if (street == 5) {
         this.loadPoFile(options, "river_vc");
      }

   }

   public void loadCOptions(int[] options, int street) {
      if (street == 3) {
         this.loadPoFile(options, "flop_c");
      } else if (street == 4) {
         this.loadPoFile(options, "turn_c");
      } else if (street == 5) {
         this.loadPoFile(options, "river_c");
      }

   }

   public void loadVaOptions(int[] options, int street) {
      if (street == 3) {
         this.loadPoFile(options, "flop_va");
      } else if (street == 4) {
         this.loadPoFile(options, "turn_va");
      } else if (street == 5) {
         this.loadPoFile(options, "river_va");
      }

   }

   public void loadAOptions(int[] options, int street) {
      if (street == 3) {
         this.loadPoFile(options, "flop_a");
      } else if (street == 4) {
         this.loadPoFile(options, "turn_a");
      } else if (street == 5) {
         this.loadPoFile(options, "river_a");
      }

   }

   public void loadVtOptions(int[] options, int street) {
      if (street == 3) {
         this.loadPoFile(options, "flop_vt");
      } else if (street == 4) {
         this.loadPoFile(options, "turn_vt");
      } else if (street == 5) {
         this.loadPoFile(options, "river_vt");
      }

   }

   public void loadTOptions(int[] options, int street) {
      if (street == 3) {
         this.loadPoFile(options, "flop_t");
      } else if (street == 4) {
         this.loadPoFile(options, "turn_t");
      } else if (street == 5) {
         this.loadPoFile(options, "river_t");
      }

   }

   public void loadWOptions(int[] options, int street) {
      if (street == 3) {
         this.loadPoFile(options, "flop_w");
      } else if (street == 4) {
         this.loadPoFile(options, "turn_w");
      } else if (street == 5) {
         this.loadPoFile(options, "river_w");
      }

   }

   /**
    * AI kind 1..7 selects the table family, and street 3, 4 or 5 selects flop, turn or river. Any
    * other value loads nothing.
    */
   public void loadStreetOptions(int[] options, int kind, int street) {
      if (kind == 1) {
         this.loadVcOptions(options, street);
      } else if (kind == 2) {
         this.loadCOptions(options, street);
      } else if (kind == 3) {
         this.loadVaOptions(options, street);
      } else if (kind == 4) {
         this.loadAOptions(options, street);
      } else if (kind == 5) {
         this.loadVtOptions(options, street);
      } else if (kind == 6) {
         this.loadTOptions(options, street);
      } else if (kind == 7) {
         this.loadWOptions(options, street);
      }

   }

   public void drawDealtCards(GameState state, int seatIndex, int firstX, int firstY, int secondX, int secondY, Graphics g) {
      if (state.battlefield.seats[seatIndex].inHand && state.round.dealPass > 0) {
         if (state.battlefield.seats[seatIndex].isPlayer || state.revealCards) {
            drawCardFace(state, state.battlefield.seats[seatIndex].holeCards[0], firstX, firstY, g);
         } else {
            drawImageAt(g, state.images[state.cardBack], firstX, firstY);
         }
      }

      if (state.battlefield.seats[seatIndex].inHand && state.battlefield.seats[seatIndex].position <= state.round.dealStep) {
         if (state.battlefield.seats[seatIndex].isPlayer || state.revealCards) {
            drawCardFace(state, state.battlefield.seats[seatIndex].holeCards[state.round.dealPass], state.round.dealPass == 0 ? firstX : secondX, state.round.dealPass == 0 ? firstY : secondY, g);
         } else {
            drawImageAt(g, state.images[state.cardBack], state.round.dealPass == 0 ? firstX : secondX, state.round.dealPass == 0 ? firstY : secondY);
         }
      }

   }

   public static void drawHoleCards(GameState state, Seat seat, int panelX, int panelY, int dealerX, int dealerY, int firstX, int firstY, int secondX, int secondY, Graphics g) {
      for(int card = 0; card < 2; ++card) {
         if (seat.isPlayer || state.round.pendingExit || state.revealCards) {
            drawCardFace(state, seat.holeCards[card], card == 0 ? firstX : secondX, card == 0 ? firstY : secondY, g);
         } else {
            drawImageAt(g, state.images[state.cardBack], card == 0 ? firstX : secondX, card == 0 ? firstY : secondY);
         }
      }

   }

   public static void drawSeatCards(GameState state, Graphics g) {
      drawCardFace(state, state.battlefield.seats[3].holeCards[0], 90, 181, g);
      drawCardFace(state, state.battlefield.seats[3].holeCards[1], 118, 188, g);
   }

   public static Rect createBannerBounds() {
      return new Rect(70, 64, 100, 106);
   }

   public static Rect createMessageBounds() {
      return new Rect(30, 102, 180, 62);
   }

   public static void drawBackground(GameState state, Graphics g) {
      if (!state.career.inCampaign) {
         fillScreen(3223956, g);
      } else {
         fillScreen(GameConstants.themeColors[state.career.level], g);
      }

      g.drawImage(state.images[state.headerImage], 240 / 2, 0, Graphics.HCENTER | Graphics.TOP);
   }

   public void setSoftKeys(String firstLabel, String secondLabel) {
      this.removeCommand(okCommand);
      this.removeCommand(cancelCommand);
      if (firstLabel != "" && secondLabel != "") {
         softKeysInOrder = false;
      } else {
         softKeysInOrder = true;
      }

      if (secondLabel == "") {
         secondLabel = " ";
      }

      if (firstLabel == "") {
         firstLabel = " ";
      }

      if (softKeysInOrder) {
         okCommand = new Command(firstLabel, Command.SCREEN, 1);
         cancelCommand = new Command(secondLabel, Command.SCREEN, 1);
      } else {
         okCommand = new Command(secondLabel, Command.SCREEN, 1);
         cancelCommand = new Command(firstLabel, Command.SCREEN, 1);
      }

      this.addCommand(okCommand);
      this.addCommand(cancelCommand);
   }

   public byte[] loadPngBytes(String name) {
      try {
         byte[] buffer = new byte[5120];
         InputStream stream;
         // Reads fill a 5120-byte buffer until the stream ends, so the image must fit in that size.
         // A missing resource or an empty stream ends in an exception, and null is returned.
         int length = (stream = this.midlet.getClass().getResourceAsStream("/" + name + ".png")).read(buffer);
         for (int n; length > 0 && length < buffer.length && (n = stream.read(buffer, length, buffer.length - length)) > 0; length += n) {
         }
         stream.close();
         byte[] data;
         System.arraycopy(buffer, 0, data = new byte[length], 0, length);
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   // Overwrites one PLTE palette entry with an RGB color and recomputes the chunk's CRC.
   public static void setPaletteEntry(byte[] png, int index, int color) {
      int chunkStart = (new String(png)).indexOf("PLTE") - 4;
      int chunkLength = (png[chunkStart + 0] << 24) + ((png[chunkStart + 1] & 0xff) << 16) + ((png[chunkStart + 2] & 0xff) << 8) + (png[chunkStart + 3] & 0xff);
      int dataStart;
      int entry = (dataStart = chunkStart + 8) + 3 * index;
      int crcOffset = dataStart + chunkLength;
      png[entry++] = (byte)(color >> 16);
      png[entry++] = (byte)(color >> 8);
      png[entry++] = (byte)(color >> 0);
      int crc = ~computeCrc(png, dataStart - 4, chunkLength + 4);
      png[crcOffset + 0] = (byte)(crc >> 24);
      png[crcOffset + 1] = (byte)(crc >> 16);
      png[crcOffset + 2] = (byte)(crc >> 8);
      png[crcOffset + 3] = (byte)(crc >> 0);
   }

   public static Image createImageFromBytes(byte[] data) {
      try {
         return Image.createImage(data, 0, data.length);
      } catch (Exception e) {
         return null;
      }
   }

   // Lookup table for the reflected CRC-32 used by PNG chunks.
   public static void buildCrcTable() {
      crcTable = new int[256];

      for(int n = 0; n < 256; ++n) {
         int value = n;

         for(int bit = 8; bit > 0; --bit) {
            if ((value & 1) == 1) {
               value = value >>> 1 ^ -306674912;
            } else {
               value >>>= 1;
            }
         }

         crcTable[n] = value;
      }

   }

   public static int computeCrc(byte[] data, int offset, int length) {
      int position = offset;
      int crc = -1;
      if (crcTable == null) {
         buildCrcTable();
      }

      while(true) {
         if (length-- == 0) {
            return crc;
         }

         crc = crcTable[(crc ^ data[position++]) & 255] ^ crc >>> 8;
      }
   }
}
