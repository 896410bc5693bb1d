import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable, GameConstants, CommandListener {

	// MIDlet reference.
	public GameMIDlet midlet;

	// Used to refer to Canvas graphics.
	public Graphics g;

	private static boolean active2 = true;

	// Locale Strings.
	private static String[] locales = new String[] { "en", "es", "fr", "de" };
	/**
	 * Index into locales; 0 selects "en".
	 */
	private static int selectedLanguageIndex = 0;

	private static String errorMessage = null;

	// Character tables.
	private static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=~!@#$%^&*()_+{}[]:;\"'<>,.?/s\\";
	private static String many = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// The message table.
	private static String[] mTable = new String[292];

	final static int STATE_TITLE = 0;
	final static int STATE_OPTIONS = 1;
	final static int STATE_HELP = 2;
	final static int STATE_RESULT = 3;
	final static int STATE_SETTINGS = 4;
	final static int STATE_CREDITS = 5;
	final static int STATE_LOADING = 6;
	final static int STATE_NEW_GAME = 7;
	final static int STATE_CHOICE = 8;
	final static int STATE_LEVEL_SELECT = 9;
	final static int STATE_INTRO = 10;
	final static int STATE_OUTRO = 11;
	final static int STATE_TUTORIAL = 12;
	final static int STATE_QUIT_PROMPT = 13;
	final static int STATE_SLIDESHOW = 14;
	final static int STATE_CUTSCENE = 15;
	final static int STATE_CONFIRM = 16;
	final static int STATE_INFO = 17;
	final static int STATE_GAME_MENU = 18;
	final static int STATE_SPLASH = 19;

	// Game Music.
	private static Player player = null;

	public static boolean active = true;

	private static boolean paused2 = false;

	/**
	 * Index 0 is the soft key that menus relabel.
	 */
	private static Button[] softKeys = new Button[] {
			new Button(-268435456, -268435456, 74974208),
			new Button(7, -268435456, 75027968),
			new Button(6, -268435456, 75034624) };

	public static int[][] aiTableM = new int[13][13];

	public static int[][] aiTableK = new int[13][13];

	public static int[][] aiTableJ = new int[13][13];

	public static int[][] aiTableL = new int[13][13];

	public static int[][] aiTableN = new int[13][13];

	 public void renderState(GameState state, Graphics g)
	     {
	         switch(state.nav.screen.id)
	         {
	         case STATE_TITLE:
	             renderTitle(state, g);
	             break;

	         case STATE_OPTIONS:
	             renderOptions(state, g);
	             break;

	         case STATE_HELP:
	             renderHelp(state, g);
	             break;

	         case STATE_RESULT:
	             renderResult(state, g);
	             break;

	         case STATE_SETTINGS:
	             renderSettings(state, g);
	             break;

	         case STATE_CREDITS:
	             renderCredits(state, g);
	             break;

	         case STATE_LOADING:
	             renderLoading(state, g);
	             break;

	         case STATE_NEW_GAME:
	             renderNewGame(state, g);
	             break;

	         case STATE_CHOICE:
	             renderChoice(state, g);
	             break;

	         case STATE_LEVEL_SELECT:
	             renderLevelSelect(state, g);
	             break;

	         case STATE_INTRO:
	             renderIntro(state, g);
	             break;

	         case STATE_OUTRO:
	             renderOutro(state, g);
	             break;

	         case STATE_TUTORIAL:
	             renderTutorial(state, g);
	             break;

	         case STATE_QUIT_PROMPT:
	             renderQuitPrompt(state, g);
	             break;

	         case STATE_SLIDESHOW:
	             renderSlideshow(state, g);
	             break;

	         case STATE_CUTSCENE:
	             renderCutscene(state, g);
	             break;

	         case STATE_CONFIRM:
	             renderConfirm(state, g);
	             break;

	         case STATE_INFO:
	             renderInfo(state, g);
	             break;

	         case STATE_GAME_MENU:
	             renderGameMenu(state, g);
	             break;
	             
	         case STATE_SPLASH:
	             renderSplash(state, g);
	             break;

	         }
	         // Clearing the flag after dispatch makes each press act only once, even when a
	         // handler opens a new screen.
	         state.nav.pressed = false;
	     }


	     public void renderHud(GameState state, Graphics g)
	     {
	         if(state.career.inCampaign && state.progress.inRun)
	         {
	             loadState(state);
	             // If seat 3 is no longer seated, the round is reset instead of resumed.
	             if(!((GameData) (state.table)).seats[3].seated)
	             {
	                 resetRound(state, g);
	                 return;
	             }
	             // Phase 8 is the phase that resetRound sets, so a run saved in that phase goes
	             // back to drawing it.
	             if(state.phase2 == 8)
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
	         if(state.nav.pressed)
	             switch(state.nav.index)
	             {
	             case 0:
	                 state.career.inCampaign = false;
	                 renderHud(state, g);
	                 break;

	             case 1:
	                 state.career.inCampaign = true;
	                 // A campaign that already has a run in progress opens a menu first instead of
	                 // going straight in.
	                 if(state.progress.inRun)
	                     openMenu(state, 1, 255, g);
	                 else
	                     renderHud(state, g);
	                 break;

	             case 2:
	                 openMenu(state, 4, 255, g);
	                 break;

	             case 3:
	                 openMenu(state, 8, 255, g);
	                 break;

	             case 4:
	                 state.nav.hardMode = true;
	                 openMenu(state, 7, 255, g);
	                 break;
	             }
	     }

	     public void renderOptions(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	             switch(state.nav.index)
	             {
	             case 0:
	                 renderHud(state, g);
	                 break;

	             case 1:
	                 // Soft key 0 is relabelled before the menu opens, so the label matches the
	                 // new screen.
	                 softKeys[0].labelId = 29;
	                 softKeys[0].keyCode = 158;
	                 openMenu(state, 2, 255, g);
	                 break;

	             case 2:
	                 openMenu(state, 0, 1, g);
	                 break;
	             }
	     }

	     public void renderHelp(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	             switch(state.nav.index)
	             {
	             case 1:
	                 openMenu(state, 1, 1, g);
	                 break;

	             case 2:
	                 // Choosing this abandons the current campaign run and goes back to stage 0.
	                 state.progress.inRun = false;
	                 state.progress.stage = 0;
	                 renderHud(state, g);
	                 break;
	             }
	     }

	 	public void renderResult(GameState state, Graphics g) {
	 		boolean btn = false;
	 		if (state.nav.wobble == 255) {
	 			// 255 marks the variant as not yet chosen. A random value in 0..255 times 3/256
	 			// gives 0, 1 or 2, and that choice then stays fixed until the next press resets it
	 			// to 255.
	 			state.nav.wobble = nextRandom() * 3 / 256;
	 		}
	 		// When resuming at stage 0, the saved menu choice replaces the current index.
	 		if (state.progress.resumeFlag && state.progress.stage == 0) {
	 			state.nav.index = state.progress.savedChoice;
	 		}
	 		if (state.nav.pressed) {
	 			state.nav.wobble = 255;
	 			switch (state.nav.index) {
	 			case 0:
	 			case 1:
	 			case 2:
	 				state.nav.index++;
	 				break;
	 			case 3:
	 				state.nav.locked = false;
	 				if (state.career.inCampaign && state.progress.inRun) {
	 					loadState(state);
	 				} else {
	 					setupRound(state);
	 					state.phase2 = 12;
	 					state.timer.phaseRequest = 12;
	 				}
	 				state.nav.ready = true;
	 				startLevel(state, g);
	 				drawPhase(state, g);
	 				btn = true;
	 			}
	 		}
	 		if (!btn)
	 			switch (state.nav.index) {
	 			case 0:
	 				drawMenuFrame(state, 49, 53, 7000,
	 						-268435456, g);
	 				break;

	 			case 1:
	 				drawMenuFrame(state, 48, 33, 7000,
	 						-268435456, g);
	 				break;

	 			// Index 2 is moved on to 3 and falls through, so it is shown as step 3 and the
	 			// next press finishes.
	 			case 2: // Fall through
	 				state.nav.index++;
	 			case 3:
	 				setSoftKeys("", mTable[281]);
	 				if (state.career.inCampaign)
	 					drawMenuFrame(state, 264 + (state.career.level << 1),
	 							265 + (state.career.level << 1), 9000,
	 							-268435456, g);
	 				else
	 					drawMenuFrame(state, 58, 59, 9000, -268435456, g);
	 				break;

	 			case 4:
	 			{
	 				setSoftKeys("", mTable[284]);
	 				int cutBase;
	 				int cutEnd;
	 				if (state.career.inCampaign) {
	 					state.progress.stage = 0;
	 					state.progress.inRun = false;
	 					// Each campaign level owns six consecutive message ids, offset by the
	 					// variant. Level 1 with variant 2 gives 212 and 215.
	 					cutBase = 204 + state.career.level * 6 + state.nav.wobble;
	 					cutEnd = 207 + state.career.level * 6
	 							+ state.nav.wobble;
	 				} else {
	 					cutBase = 198;
	 					cutEnd = 201 + state.nav.wobble;
	 				}
	 				drawMenuFrame(state, cutBase, cutEnd, -268435456,
	 						-268435456, g);
	 				playMusic("aithe.mid", false, state.progress.musicOff);
	 				break;
	 			}

	 			case 5:
	 			{
	 				setSoftKeys("", mTable[282]);
	 				int cutBase;
	 				int cutEnd;
	 				if (state.career.inCampaign) {
	 					cutBase = 234 + state.career.level * 6 + state.nav.wobble;
	 					cutEnd = 237 + state.career.level * 6 + state.nav.wobble;
	 				} else {
	 					cutBase = 192;
	 					cutEnd = 195 + state.nav.wobble;
	 				}
	 				drawMenuFrame(state, cutBase, cutEnd, -268435456,
	 						-268435456, g);
	 				break;
	 			}
	 			}
	 	}

	     public void renderSettings(GameState state, Graphics g)
	     {
	         // Without a press the current value is only drawn; a press toggles it and redraws the
	         // menu.
	         if(!state.nav.pressed)
	         {
	             switch(state.nav.index)
	             {
	             case 0:
	                 // String 134 is shown when a feature is enabled and 135 when it is disabled.
	                 // That is why sfxOn maps directly here, while the three "Off" flags below map
	                 // the other way round.
	                 drawText(g, state, 3, state.progress.sfxOn ? getString(134) : getString(135), 120, 125, 0x4000000);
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
	         switch(state.nav.index)
	         {
	         case 0:
	             state.progress.sfxOn = !state.progress.sfxOn;
	             if(!state.progress.sfxOn)
	                 state.countdown = -268435456;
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
	                 vibrate2(300);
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
	             // Soft key 0 is relabelled here as well.
	             softKeys[0].labelId = 16;
	             softKeys[0].keyCode = 157;
	             openMenu(state, 6, 255, g);
	             break;

	         case 6:
	             if(state.nav.ready)
	             {
	                 openMenu(state, 18, 1, g);
	             } else
	             {
	                 openMenu(state, 0, 2, g);
	             }
	             break;
	         }
	     }

	     public void renderCredits(GameState state, Graphics g)
	     {
	         if(!state.nav.pressed)
	         {
	             String credits = getString(25);
	             // Byte offsets are taken from char indices, so this text must also be one byte
	             // per character.
	             int i = credits.indexOf('%');
	             // String 25 must hold two '%' markers, each followed by one placeholder
	             // character; if either is missing, the negative index makes the String
	             // constructor throw. The character just before the first '%' is dropped and
	             // replaced by a space. For "Wins: %d, Best: %d", i is 6, the first part is
	             // "Wins:" plus " 3", start is 8, j is 16, and the result is "Wins: 3, Best: 1".
	             String text = (new String(credits.getBytes(), 0, i - 1)) + " " + state.progress.wins;
	             int start = i + 2;
	             int j = credits.indexOf('%', start);
	             text = text + (new String(credits.getBytes(), start, j - start)) + state.progress.streak;
	             fillScreen(0x333778, g);
	             drawLocalizedText(g, state, 2, 17, 120, 6, 0x4000000);
	             drawText(g, state, 2, text, 14, 30, 0);
	         }
	     }

	     public void renderLoading(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	             switch(state.nav.index)
	             {
	             case 2:
	                 // Option 2 clears the hand and all bet values before leaving; option 1 only
	                 // leaves.
	                 resetHand(state);
	                 state.nav.ready = false;
	                 state.nav.holding = false;
	                 state.bet = -268435456;
	                 state.raise = -268435456;
	                 state.call = -268435456;
	                 state.countdown = -268435456;
	                 stopMusic();
	                 openMenu(state, 4, 5, g);
	                 break;

	             case 1:
	                 openMenu(state, 4, 5, g);
	                 break;
	             }
	     }

	     public void renderNewGame(GameState state, Graphics g)
	     {
	         if(!state.career.inCampaign || state.nav.hardMode)
	         {
	             // Hard mode and free play only show a text frame. The rest of this method starts
	             // a campaign run and clears the hand values.
	             drawMenuFrame(state, state.nav.hardMode ? 5 : 45, state.nav.hardMode ? 46 : 47, 0, 0, g);
	             return;
	         }
	         state.nav.holding = false;
	         state.nav.ready = false;
	         state.bet = -268435456;
	         state.raise = -268435456;
	         state.call = -268435456;
	         state.countdown = -268435456;
	         state.progress.inRun = true;
	         // Phase request 11 skips the save here.
	         if(state.timer.phaseRequest != 11)
	             saveState(state);
	         openMenu(state, 0, 1, g);
	     }

	     public void renderChoice(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	         {
	             switch(state.nav.index)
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
	                 if(state.nav.ready)
	                     openMenu(state, 18, 2, g);
	                 else
	                     openMenu(state, 0, 3, g);
	                 break;
	             }
	         }
	     }

	     public void renderLevelSelect(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	         {
	             fillScreen(0x333778, g);
	             switch(state.nav.index)
	             {
	             case 1:
	                 openMenu(state, 10, 255, g);
	                 break;

	             case 2:
	                 setSoftKeys("", mTable[278]);
	                 openMenu(state, 11, 255, g);
	                 break;

	             case 3:
	                 openMenu(state, 12, 255, g);
	                 break;

	             case 4:
	                 openMenu(state, 13, 255, g);
	                 setSoftKeys("", mTable[278]);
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

	     public void renderIntro(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	         {
	             switch(state.nav.index)
	             {
	             case 0:
	             case 1:
	             case 2:
	             case 3:
	                 state.nav.index++;
	                 state.nav.step = 1;
	                 drawMenu(state, g);
	                 break;

	             case 4:
	                 openMenu(state, 9, 1, g);
	                 break;
	             }
	         } else
	         {
	             // Pages 0 to 4 use the message pairs 160+i and 165+i, so page 2 shows 162 to 167.
	             drawMenuFrame(state, 160 + state.nav.index, 165 + state.nav.index, 0, 0, g);
	         }
	     }

	     public void renderOutro(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	         {
	             if(state.nav.index == 0)
	                 openMenu(state, 9, 2, g);
	         } else
	         {
	             drawMenuFrame(state, 170, 171, 0, 0, g);
	         }
	     }

	     public void renderTutorial(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	         {
	             switch(state.nav.index)
	             {
	             case 0:
	                 state.nav.index++;
	                 state.nav.step = 1;
	                 drawMenu(state, g);
	                 break;

	             case 1:
	                 openMenu(state, 9, 3, g);
	                 break;
	             }
	         } else
	         {
	             // Two pages; each one moves both ids by its index.
	             drawMenuFrame(state, 172 + state.nav.index, 174 + state.nav.index, 0, 0, g);
	         }
	     }

	     public void renderQuitPrompt(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	         {
	             if(state.nav.index == 0)
	                 openMenu(state, 9, 4, g);
	         } else
	         {
	             drawMenuFrame(state, 176, 177, 0, 0, g);
	         }
	     }

	     public void renderSlideshow(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	         {
	             switch(state.nav.index)
	             {
	             case 0:
	             case 1:
	                 state.nav.index++;
	                 state.nav.step = 1;
	                 drawMenu(state, g);
	                 break;

	             case 2:
	                 openMenu(state, 9, 5, g);
	                 break;
	             }
	         } else
	         {
	             // Three pages, with end ids three above the start ids.
	             drawMenuFrame(state, 178 + state.nav.index, 181 + state.nav.index, 0, 0, g);
	         }
	     }

	     public void renderCutscene(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	         {
	             switch(state.nav.index)
	             {
	             case 0:
	             case 1:
	             case 2:
	                 state.nav.index++;
	                 state.nav.step = 1;
	                 drawMenu(state, g);
	                 break;

	             case 3:
	                 openMenu(state, 9, 6, g);
	                 break;
	             }
	         } else
	         {
	             // Four pages, with end ids four above the start ids.
	             drawMenuFrame(state, 184 + state.nav.index, 188 + state.nav.index, 0, 0, g);
	         }
	     }

	     public void renderConfirm(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	         {
	             if(state.nav.index == 0)
	                 openMenu(state, 8, 1, g);
	         } else
	         {
	             drawMenuFrame(state, 32, 33, 0, 0, g);
	         }
	     }

	     public void renderInfo(GameState state, Graphics g)
	     {
	         if(state.nav.pressed)
	         {
	             switch(state.nav.index)
	             {
	             case 0:
	             case 1:
	                 state.nav.index++;
	                 state.nav.step = 1;
	                 drawMenu(state, g);
	                 break;

	             case 2:
	                 openMenu(state, 8, 2, g);
	                 break;
	             }
	         } else
	         {
	             // Three pages starting at message 34.
	             drawMenuFrame(state, 34 + state.nav.index, 38 + state.nav.index, 0, 0, g);
	         }
	     }

	     public void renderGameMenu(GameState state, Graphics g)
	     {
	         // Set on every render and cleared only when choice 0 is taken.
	         state.nav.holding = true;
	         playMusic("aithe.mid", false, state.progress.musicOff);
	         if(state.nav.pressed)
	         {
	             switch(state.nav.index)
	             {
	             case 0:
	                 state.nav.holding = false;
	                 if(!state.nav.ready)
	                 {
	                     openMenu(state, state.nav.nextPage, state.nav.nextAction, g);
	                 } else
	                 {
	                     setSoftKeys("", mTable[281]);
	                     stopMusic();
	                     // With a saved hand the round resumes; otherwise it starts fresh after a
	                     // 30 delay.
	                     if(state.hasSave)
	                     {
	                         resumeRound(state, g);
	                     } else
	                     {
	                         state.delay = 30;
	                         drawState(state, 0, g);
	                     }
	                     state.nav.locked = false;
	                 }
	                 break;

	             case 1:
	                 openMenu(state, 4, 255, g);
	                 break;

	             case 2:
	                 openMenu(state, 8, 255, g);
	                 break;

	             case 3:
	                 state.nav.hardMode = false;
	                 openMenu(state, 7, 255, g);
	                 break;

	             case 4:
	                 state.nav.hardMode = true;
	                 openMenu(state, 7, 255, g);
	                 break;
	             }
	         }
	     }

	     public void renderSplash(GameState state, Graphics g)
	     {
	         if(!state.nav.pressed)
	         {
	             setSoftKeys("", mTable[284]);
	             drawMenuFrame(state, -1, 30, 0, 1, g);
	         } else
	         {
	             switch(state.nav.index)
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
	         // A level is won only when exactly one seat is left and it is seat 3.
	         if(countSeated(state) == 1 && ((GameData) (state.table)).seats[3].seated)
	         {
	             openMenu(state, 3, 5, g);
	             if(state.career.inCampaign)
	             {
	                 // The scored flag keeps wins from being counted twice while this check
	                 // repeats.
	                 if(!state.scored)
	                 {
	                     state.progress.wins++;
	                     state.scored = true;
	                     // Level 4 is the last campaign level: it ends the run and resets the
	                     // stage. The streak grows only if the run had passed stage 0.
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
	      * Clears bets and countdown, then moves to the next level, the end screen or a menu,
	      * depending on mode and outcome.
	      */
	     public void nextRound(GameState state, Graphics g)
	     {
	         state.bet = -268435456;
	         state.raise = -268435456;
	         state.call = -268435456;
	         state.countdown = -268435456;
	         if(state.career.inCampaign)
	         {
	             if(countSeated(state) == 1 && ((GameData) (state.table)).seats[3].seated)
	             {
	                 // Levels advance only up to 4, so the levels table needs rows 0 to 4.
	                 if(state.career.level < 4)
	                 {
	                     // The level is raised before setupRound so that the new bankrolls come
	                     // from the next row of the table.
	                     state.career.level++;
	                     setupRound(state);
	                     state.phase2 = 12;
	                     state.timer.phaseRequest = 12;
	                     saveState(state);
	                     state.nav.ready = false;
	                     openMenu(state, 3, 3, g);
	                 } else
	                 {
	                     state.nav.ready = false;
	                     openMenu(state, 19, 255, g);
	                     playMusic("aithe-endgame.mid", true, state.progress.musicOff);
	                 }
	             } else
	             {
	                 state.nav.ready = false;
	                 openMenu(state, 0, 1, g);
	             }
	         } else
	         {
	             state.nav.ready = false;
	             openMenu(state, 0, 0, g);
	         }
	     }

	     public void resetRound(GameState state, Graphics g)
	     {
	         state.raise = 0;
	         state.call = 0;
	         state.phase2 = 8;
	         state.timer.phaseRequest = 8;
	         state.bet = 0;
	         // -268435456 means no countdown, so clearCountdown runs only when one is active.
	         if(state.countdown != -268435456)
	         {
	             clearCountdown();
	             state.countdown = -268435456;
	         }
	         checkLevelComplete(state, g);
	     }

	     /**
	      * Clears the table and career, then deals names and bankrolls for a new round. Seat 3 is
	      * set up last.
	      */
	     public void setupRound(GameState state)
	     {
	         // career.reset would clear the mode flag, so it is kept here and written back
	         // afterwards.
	         boolean campaign = state.career.inCampaign;
	         int unique[] = new int[5];
	         state.table.reset();
	         state.career.reset();
	         state.career.inCampaign = campaign;
	         if(state.career.inCampaign)
	         {
	             state.career.level = state.progress.stage;
	             state.progress.inRun = true;
	         }
	         state.hasSave = false;
	         state.dirty = false;
	         initDeck(state);
	         if(!state.career.inCampaign)
	         {
	             // Free play gives every seat 50000, and the campaign reads column 0 of the
	             // current level's row.
	             for(byte seat = 0; seat < 5; seat++)
	                 ((GameData) (state.table)).seats[seat].bankroll = 50000;

	         } else
	         {
	             for(byte seat = 0; seat < 5; seat++)
	                 ((GameData) (state.table)).seats[seat].bankroll = GameConstants.levels[state.career.level][0];

	         }
	         // Give every opponent seat a distinct random name entry.
	         for(byte seat = 0; seat < 5; seat++)
	            if (seat != 3){
	        	 // Draw one of 21 name entries for every seat except 3; a draw in 0..255 scaled by
	        	 // 21/256 gives 0..20. On a clash with any earlier seat the redraw restarts the
	        	 // scan from seat 0. The loop ends only because there are more choices than seats.
	        	 unique[seat] = nextRandom() * 21 / 256;
	             for(byte other = 0; other < seat; other++)
	                 for(; unique[seat] == unique[other]; other = 0)
	                     unique[seat] = nextRandom() * 21 / 256;

	             ((GameData) (state.table)).seats[seat].revealed = false;
	             ((GameData) (state.table)).seats[seat].seated = true;
	             ((GameData) (state.table)).seats[seat].dealt = true;
	             state.currentText = getString(61 + unique[seat]);

	             // A name entry starts with one digit that becomes the seat's kind ('4' minus 48
	             // gives 4), and the rest is its label. The label length comes from the character
	             // count, so the entry must encode to one byte per character.
	             byte raw[] = state.currentText.getBytes();
	             ((GameData) (state.table)).seats[seat].kind = raw[0] - 48;
	             ((GameData) (state.table)).seats[seat].label = new String(raw, 1, state.currentText.length() - 1);
	            }
	         ((GameData) (state.table)).seats[3].revealed = true;
	         ((GameData) (state.table)).seats[3].seated = true;
	         ((GameData) (state.table)).seats[3].dealt = true;
	         // Seat 3 is set up apart from the loop and is the only seat made revealed. Other
	         // methods test seat 3 as the player's seat.
	         state.currentText = getString(60);
	         byte raw2[] = state.currentText.getBytes();
	         ((GameData) (state.table)).seats[3].kind = raw2[0] - 48;
	         ((GameData) (state.table)).seats[3].label = new String(raw2, 1, state.currentText.length() - 1);
	         state.table.turn = 0;
	         state.timer.queue = 0;
	         state.timer.multiply = false;
	     }

	 	/**
	 	 * Stops the music and sets the table's starting bankroll and target before the game is
	 	 * drawn.
	 	 */
	 	public void startLevel(GameState state, Graphics g) {
	 		stopMusic();
	 		if (!state.career.inCampaign) {
	 			((GameData) (state.table)).bankroll = 1000;
	 			((GameData) (state.table)).target = 2000;
	 			state.bannerId = 28;
	 			state.stageCode = 2;
	 		} else {
	 			((GameData) (state.table)).bankroll = levels[state.career.level][1];
	 			((GameData) (state.table)).target = levels[state.career.level][2];
	 			// Banner and stage codes follow on from the free-play values: free play uses 28
	 			// and 2, and level 0 uses 29 and 3.
	 			state.bannerId = state.career.level + 29;
	 			state.stageCode = state.career.level + 3;
	 		}
	 		drawGame(state, g);
	 	}

}
