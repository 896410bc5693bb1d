import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the poker table, standings, banners and messages, and steps the blind and deal
 * phases by setting gameState.state and round.phase to the same value.
 */
public class GameCanvas extends Canvas implements Runnable, GameConstants, CommandListener {
	public GameMIDlet midlet;
	public Graphics canvasGraphics;

	private static Graphics offscreenGraphics;
	private static Image offscreenImage;
	private static String[] languages = { "en", "es", "fr", "de" };
	private static int languageIndex = 0;
	private static String languageName = null;
	private static String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static String[] texts = new String[292];
	public static GameState currentState;
	private static boolean started = false;
	private static boolean loaded = false;
	private static final Button[] softKeyButtons = {
			new Button(22, 154, -268435456), new Button(23, 155, -268435456),
			new Button(8, 153, -268435456) };
	public static int[][] primaryGrid = new int[13][13];
	public static int[][] secondaryGrid = new int[13][13];

	/**
	 * Builds gameState.handDescription from code i, using templates 94-103 filled with texts
	 * 117-129. Codes 290, 291 and any code outside the listed ranges leave handDescription
	 * unchanged. Codes that fill only slot 0 leave slot 1 null.
	 */
	public void setHandDescription(GameState gameState, int i) {
		String[] asString = new String[2];
		int j;
		int k;
		String string2;
		byte[] b;
		int index;
		int secondIndex;
		// A '^' in a template becomes 'S' next to the texts 117-120 and 's' next to the others
		if (i == 1) {
			gameState.handDescription = getText(94);
		} else if (i >= 2 && i <= 9) {
			asString[0] = getText(118 + i - 2);
			gameState.handDescription = formatText(getText(95), asString);
		} else if (i == 10) {
			asString[0] = getText(126);
			gameState.handDescription = formatText(getText(95), asString);
		} else if (i >= 11 && i <= 23) {
			j = 117 + i - 11;
			String string = getText(96);
			index = string.indexOf('^');
			// indexOf gives a char index that is then used as a byte index. The template text
			// before each '^' must therefore be one byte per char in the default encoding.
			b = string.getBytes();
			if (index != -1) {
				if (j >= 117 && j <= 120)
					b[index] = 'S';
				else
					b[index] = 's';
			}
			asString[0] = getText(j);
			gameState.handDescription = formatText(new String(b), asString);
		} else if (i >= 24 && i <= 179) {
			// Codes 24-179 cover 13 first texts times 12 second texts. For example, i=24 gives j
			// 117 and i=179 gives j 129.
			j = 117 + (i - 24) / 12;
			// k runs over the 12 texts other than j. Because 24 is a multiple of 12, i%12 is the
			// position within j's block, and stepping past j skips it. For example, i=24 gives k
			// 118, i=36 (j 118) gives k 117, and i=37 gives k 119.
			if (i % 12 >= (i - 24) / 12)
				k = 117 + i % 12 + 1;
			else
				k = 117 + i % 12;
			String string = getText(97);
			index = string.indexOf('^');
			b = string.getBytes();
			if (index != -1) {
				if (j >= 117 && j <= 120)
					b[index] = 'S';
				else
					b[index] = 's';
			}
			// The first '^' has already been overwritten, so this search finds the template's
			// second '^'.
			secondIndex = new String(b).indexOf('^');
			if (secondIndex != -1)
				if (k >= 117 && k <= 120)
					b[secondIndex] = 'S';
				else
					b[secondIndex] = 's';
			String text = new String(b);
			asString[0] = getText(j);
			asString[1] = getText(k);
			gameState.handDescription = formatText(text, asString);
		} else if (i >= 180 && i <= 188) {
			gameState.handDescription = getText(98);
		} else if (i >= 189 && i <= 197) {
			// Codes 189-197 fill only slot 0; code 198 also fills slot 1.
			asString[0] = getText(117 + i - 189);
			gameState.handDescription = formatText(getText(99), asString);
		} else if (i == 198) {
			asString[0] = getText(126);
			asString[1] = getText(117);
			gameState.handDescription = formatText(getText(99), asString);
		} else if (i >= 199 && i <= 211) {
			j = 117 + i - 199;
			String string = getText(100);
			index = string.indexOf('^');
			b = string.getBytes();
			if (index != -1) {
				if (j >= 117 && j <= 120)
					b[index] = 'S';
				else
					b[index] = 's';
			}
			asString[0] = getText(j);
			gameState.handDescription = formatText(new String(b), asString);
		} else if (i >= 212 && i <= 223) {
			// Codes 212-289 list every pair j<k of texts 117-129 (78 pairs) in rising order. Here
			// j is 117-120, so the first mark is always 'S'.
			j = 117;
			k = 118 + i - 212;
			string2 = getText(101);
			index = string2.indexOf('^');
			b = string2.getBytes();
			if (index != -1)
				b[index] = 'S';
			secondIndex = new String(b).indexOf('^');
			if (secondIndex != -1)
				if (k >= 117 && k <= 120)
					b[secondIndex] = 'S';
				else
					b[secondIndex] = 's';
			String text = new String(b);
			asString[0] = getText(j);
			asString[1] = getText(k);
			gameState.handDescription = formatText(text, asString);
		} else if (i >= 224 && i <= 234) {
			j = 118;
			k = 119 + i - 224;
			string2 = getText(101);
			index = string2.indexOf('^');
			b = string2.getBytes();
			if (index != -1)
				b[index] = 'S';
			string2 = new String(b);
			secondIndex = string2.indexOf('^');
			b = string2.getBytes();
			if (secondIndex != -1)
				if (k >= 117 && k <= 120)
					b[secondIndex] = 'S';
				else
					b[secondIndex] = 's';
			string2 = new String(b);
			asString[0] = getText(j);
			asString[1] = getText(k);
			gameState.handDescription = formatText(string2, asString);
		} else if (i >= 235 && i <= 244) {
			j = 119;
			k = 120 + i - 235;
			string2 = getText(101);
			index = string2.indexOf('^');
			b = string2.getBytes();
			if (index != -1)
				b[index] = 'S';
			string2 = new String(b);
			secondIndex = string2.indexOf('^');
			b = string2.getBytes();
			if (secondIndex != -1)
				if (k >= 117 && k <= 120)
					b[secondIndex] = 'S';
				else
					b[secondIndex] = 's';
			string2 = new String(b);
			asString[0] = getText(j);
			asString[1] = getText(k);
			gameState.handDescription = formatText(string2, asString);
		} else if (i >= 245 && i <= 253) {
			j = 120;
			k = 121 + i - 245;
			string2 = getText(101);
			index = string2.indexOf('^');
			b = string2.getBytes();
			if (index != -1)
				b[index] = 'S';
			string2 = new String(b);
			secondIndex = string2.indexOf('^');
			b = string2.getBytes();
			if (secondIndex != -1)
				if (k >= 117 && k <= 120)
					b[secondIndex] = 'S';
				else
					b[secondIndex] = 's';
			asString[0] = getText(j);
			asString[1] = getText(k);
			gameState.handDescription = formatText(new String(b), asString);
		} else if (i >= 254 && i <= 261) {
			// From j=121 on, both texts lie outside 117-120, so every '^' becomes 's'.
			string2 = getText(101).replace('^', 's');
			asString[0] = getText(121);
			asString[1] = getText(122 + (i - 254));
			gameState.handDescription = formatText(string2, asString);
		} else if (i >= 262 && i <= 268) {
			string2 = getText(101).replace('^', 's');
			asString[0] = getText(122);
			asString[1] = getText(123 + (i - 262));
			gameState.handDescription = formatText(string2, asString);
		} else if (i >= 269 && i <= 274) {
			string2 = getText(101).replace('^', 's');
			asString[0] = getText(123);
			asString[1] = getText(124 + (i - 269));
			gameState.handDescription = formatText(string2, asString);
		} else if (i >= 275 && i <= 279) {
			string2 = getText(101).replace('^', 's');
			asString[0] = getText(124);
			asString[1] = getText(125 + (i - 275));
			gameState.handDescription = formatText(string2, asString);
		} else if (i >= 280 && i <= 283) {
			string2 = getText(101).replace('^', 's');
			asString[0] = getText(125);
			asString[1] = getText(126 + (i - 280));
			gameState.handDescription = formatText(string2, asString);
		} else if (i >= 284 && i <= 286) {
			string2 = getText(101).replace('^', 's');
			asString[0] = getText(126);
			asString[1] = getText(127 + (i - 284));
			gameState.handDescription = formatText(string2, asString);
		} else if (i >= 287 && i <= 288) {
			string2 = getText(101).replace('^', 's');
			asString[0] = getText(127);
			asString[1] = getText(128 + (i - 287));
			gameState.handDescription = formatText(string2, asString);
		} else if (i == 289) {
			string2 = getText(101).replace('^', 's');
			asString[0] = getText(128);
			asString[1] = getText(129);
			gameState.handDescription = formatText(string2, asString);
		} else if (i >= 292 && i <= 304) {
			j = 117 + i - 292;
			String string = getText(102);
			index = string.indexOf('^');
			b = string.getBytes();
			if (index != -1) {
				if (j >= 117 && j <= 120)
					b[index] = 'S';
				else
					b[index] = 's';
			}
			asString[0] = getText(j);
			gameState.handDescription = formatText(new String(b), asString);
		} else if (i >= 305 && i <= 312) {
			asString[0] = getText(117 + i - 305);
			gameState.handDescription = formatText(getText(103), asString);
		}
	}

	/**
	 * Fills the strip from y 230 to 265 black, then draws an inner panel in the table colour. Seat
	 * 3's money goes on the left and the pot on the right.
	 */
	public static void drawBottomPanel(GameState gameState, Graphics graphics) {
		graphics.setColor(0);
		graphics.setClip(0, 230, 240, 36);
		graphics.fillRect(0, 230, 240, 36);
		int i = 0;
		// Panel colour 0 is for the default table, and a custom style uses colorIndex + 1. The
		// background instead uses BACKGROUNDS[colorIndex] and falls back to BACKGROUNDS[5].
		if (gameState.tableStyle.custom)
			i = gameState.tableStyle.colorIndex + 1;
		graphics.setColor(GameConstants.PANEL_COLORS[i]);
		graphics.setClip(5, 244, 230, 21);
		graphics.fillRect(5, 244, 230, 21);
		drawString(graphics, gameState, 1, texts[286], 7, 232, 0);
		drawString(graphics, gameState, 1,
				"$" + ((Battlefield) gameState.table).players[3].money, 7, 249, 0);
		drawString(graphics, gameState, 1, texts[287], 233, 232, 134217728);
		drawString(graphics, gameState, 1, "$" + gameState.table.pot, 233, 249,
				134217728);
		// The action hint shows only from stage 2 on, and only while seat 3 is in both the hand
		// and the game.
		if (gameState.round.stage >= 2 && ((Battlefield) gameState.table).players[3].inHand
				&& ((Battlefield) gameState.table).players[3].inGame)
			drawActionHint(gameState, graphics);
	}

	public static void drawBanner(GameState gameState, int i, Graphics graphics) {
		Rect rect = getBannerRect();
		Rect outerRect = getBannerRect();
		// Cleared on drawing, so each request is served once.
		gameState.round.bannerRequested = false;
		// The frame extends 2 pixels on each side: x and y move back 2, and width and height grow
		// by 4.
		outerRect.y -= 2;
		outerRect.x -= 2;
		outerRect.width += 4;
		outerRect.height += 4;
		drawBox(graphics, outerRect, 0);
		drawBox(graphics, rect, 16776960);
		// Spaces become '|', the same marker drawMessage checks for at the start of a detail.
		String string = getText(i).replace(' ', '|').toUpperCase();
		int textHeight = getTextHeight(gameState, string, 0, false);
		// Centres the text vertically. A rect at y 100 with height 40 and text height 20 gives y
		// 111.
		int y = (rect.y + (rect.y + rect.height)) / 2 - textHeight / 2 + 1;
		drawString(graphics, gameState, 0, string, 120, y,
				-2080374784);
	}

	/**
	 * Also saves the title and detail in gameState so a repaint can redraw the same message. Nulls
	 * are saved as " ".
	 */
	public static void drawMessage(GameState gameState, String string, String detail,
			Graphics graphics) {
		Rect rect = getMessageRect();
		Rect outerRect = getMessageRect();
		outerRect.y -= 2;
		outerRect.x -= 2;
		outerRect.width += 4;
		outerRect.height += 4;
		drawBox(graphics, outerRect, 16777215);
		drawBox(graphics, rect, 0);
		String message = string;
		if (detail != null) {
			// A non-null detail must not be empty, because charAt(0) throws on "". A detail
			// starting with '|' (124) is joined without a space.
			if (detail.charAt(0) != 124)
				message = message + " ";
			message = message + detail;
		}
		int i = getTextHeight(gameState, message, 1, true);
		int y = (rect.y + (rect.y + rect.height)) / 2 - i / 2 + 1;
		drawString(graphics, gameState, 1, message, 120, y,
				-2080374784);
		gameState.messageTitle = string != null ? string : " ";
		gameState.messageText = detail != null ? detail : " ";
	}

	public void drawStandings(GameState gameState, Graphics graphics) {
		// is holds seat indices sorted in place; the players array itself is not reordered.
		int[] is = new int[5];
		setSoftKeyLabels("", texts[278]);
		drawBackground(
				gameState.tableStyle.custom ? GameConstants.BACKGROUNDS[gameState.tableStyle.colorIndex]
						: GameConstants.BACKGROUNDS[5],
				graphics);
		drawText(graphics, gameState, 2, 115, 120, 1, 67108864);
		for (int i = 0; i < 5; i++)
			is[i] = i;
		// Richest players first, players out of the game last
		for (int i = 0; i < 4; i++) {
			for (int j = i + 1; j < 5; j++) {
				if (((((Battlefield) gameState.table).players[is[i]].money < ((Battlefield) gameState.table).players[is[j]].money)
						|| ((!((Battlefield) gameState.table).players[is[i]].inGame && ((Battlefield) gameState.table).players[is[j]].inGame))
								? true
						: false)) {
					int swap = is[i];
					is[i] = is[j];
					is[j] = swap;
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			String string = ((Battlefield) gameState.table).players[is[i]].name;
			String line = "" + (i + 1) + "." + string;
			String amount;
			if (((Battlefield) gameState.table).players[is[i]].inGame) {
				amount = formatMoney(gameState,
						((Battlefield) gameState.table).players[is[i]].money);
				if (((Battlefield) gameState.table).players[is[i]].name.length() == 4)
					line.substring(0, line.length() - 1);
			} else
				amount = getText(133);
			// Row y is line height times row number plus 24. With height 14, first place sits at
			// 38 and fifth at 94, above the blind line at 110.
			drawString(graphics, gameState, 2, line, 10,
					getTextHeight(gameState, line, 1, false) * (i + 1) + 24, 0);
			drawString(graphics, gameState, 2, amount, 230,
					getTextHeight(gameState, line, 1, false) * (i + 1) + 24,
					134217728);
		}
		String string = getText(116);
		drawString(
				graphics,
				gameState,
				2,
				"" + string + formatMoney(gameState, ((Battlefield) gameState.table).bigBlind)
						+ "-" + formatMoney(gameState, ((Battlefield) gameState.table).blindLimit),
				120, 110, 67108864);
		// + binds tighter than <<, so this is 266 minus twice (font height + 1). For example,
		// height 14 gives 236.
		drawText(graphics, gameState, 2, 28, 120,
				266 - (gameState.fonts[2].height + 1 << 1), 67108864);
	}

	/**
	 * Any exception ends the frame where it happened, leaving it partly drawn.
	 */
	public static void drawGameScreen(GameState gameState, Graphics graphics) {
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		int x3 = 0;
		int y3 = 0;
		int x4 = 0;
		int y4 = 0;
		try {
			drawTable(gameState, graphics);
			drawBottomPanel(gameState, graphics);
			for (int seat = 0; seat < 5; seat++) {
				// For each seat, x3/y3 and x4/y4 must stay equal to the two points animateDeal
				// passes to drawPlayerCards for that seat.
				switch (seat) {
				case 0:
					x1 = 31;
					y1 = 60;
					x2 = 61;
					y2 = 90;
					x3 = 4;
					y3 = 80;
					x4 = 29;
					y4 = 75;
					break;
				case 1:
					x1 = 209;
					y1 = 60;
					x2 = 163;
					y2 = 90;
					x3 = 204;
					y3 = 80;
					x4 = 179;
					y4 = 75;
					break;
				case 2:
					x1 = 209;
					y1 = 150;
					x2 = 163;
					y2 = 139;
					x3 = 204;
					y3 = 165;
					x4 = 179;
					y4 = 170;
					break;
				case 3:
					x1 = 120;
					y1 = 166;
					x2 = 112;
					y2 = 146;
					x3 = 90;
					y3 = 181;
					x4 = 118;
					y4 = 188;
					break;
				case 4:
					x1 = 31;
					y1 = 150;
					x2 = 61;
					y2 = 139;
					x3 = 4;
					y3 = 165;
					x4 = 29;
					y4 = 170;
				}
				// Seats out of the game are not drawn.
				if (((Battlefield) gameState.table).players[seat].inGame)
					drawPlayer(gameState,
							((Battlefield) gameState.table).players[seat], x1, y1,
							x2, y2, x3, y3, x4, y4, graphics);
			}
			if (gameState.round.stage >= 3) {
				// Flop cards sit 37 pixels apart at x 28, 65 and 102. The turn at 139 and the
				// river at 176 continue the same step.
				for (int card = 0; card < 3; card++)
					drawCard(gameState,
							((Battlefield) gameState.table).flopCards[card],
							card * 37 + 28, 5, graphics);
			}
			if (gameState.round.stage >= 4)
				drawCard(gameState, gameState.table.turnCard, 139, 5,
						graphics);
			// The river shows only at exactly stage 5, while the flop and turn show from their
			// stage onwards.
			if (gameState.round.stage == 5)
				drawCard(gameState, gameState.table.riverCard, 176,
						5, graphics);
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * i 0 only repaints the screen and any shown message. Otherwise, a shown message is first
	 * dismissed with a redraw, and the next call posts the blind for the seat at blindPosition.
	 */
	public void postSmallBlind(GameState gameState, int i, Graphics graphics) {
		if (i == 0) {
			drawGameScreen(gameState, graphics);
			if (gameState.messageShown)
				drawMessage(gameState, gameState.messageTitle, gameState.messageText,
						graphics);
		} else if (gameState.messageShown) {
			gameState.messageShown = false;
			drawGameScreen(gameState, graphics);
		} else {
			for (int seat = 0; seat < 5; seat++) {
				if (((Battlefield)gameState.table).players[seat].position == gameState.round.blindPosition) {
					// Half the big blind, rounded down: a big blind of 25 gives 12.
					int blind = ((Battlefield)gameState.table).bigBlind / 2;
					((Battlefield)gameState.table).players[seat].bet = blind;
					((Battlefield)gameState.table).players[seat].money -= blind;
					String string;
					if (((Battlefield)gameState.table).players[seat].money <= 0) {
						((Battlefield)gameState.table).players[seat].inHand = false;
						((Battlefield)gameState.table).players[seat].inGame = false;
						// money is now zero or below, so money + blind is exactly what the player
						// held. Holding 30 against a blind of 50 adds 30 to the pot.
						gameState.table.pot += (((Battlefield)gameState.table).players[seat].money + blind);
						handlePlayerOut(gameState);
						string = getText(90);
						if (seat == 3 && !gameState.options.muted)
							alert(300);
					} else {
						gameState.table.pot += blind;
						// blindPosition advances only when the poster stays in.
						gameState.round.blindPosition++;
						string = getText(82);
					}
					gameState.table.lastBet = blind;
					drawGameScreen(gameState, graphics);
					drawMessage(gameState,
							((Battlefield)gameState.table).players[seat].name, string,
							graphics);
					gameState.messageShown = true;
					// Moves on to state 2 only while more than one player is active and seat 3 is
					// in; otherwise it moves to state 6.
					if (countActivePlayers(gameState) != 1
							&& ((Battlefield)gameState.table).players[3].inGame) {
						gameState.state = 2;
						gameState.round.phase = 2;
					} else {
						gameState.state = 6;
						gameState.round.phase = 6;
					}
					return;
				}
			}
		}
	}

	/**
	 * Follows the same flow as postSmallBlind but posts the full big blind. It then opens betting
	 * with the seat at position 1 to act.
	 */
	public void postBigBlind(GameState gameState, int i, Graphics graphics) {
		if (i == 0) {
			drawGameScreen(gameState, graphics);
			if (gameState.messageShown)
				drawMessage(gameState, gameState.messageTitle, gameState.messageText,
						graphics);
		} else if (gameState.messageShown) {
			gameState.messageShown = false;
			drawGameScreen(gameState, graphics);
		} else {
			for (int seat = 0; seat < 5; seat++) {
				if (((Battlefield)gameState.table).players[seat].position == gameState.round.blindPosition) {
					int blind = ((Battlefield)gameState.table).bigBlind;
					((Battlefield)gameState.table).players[seat].bet = blind;
					((Battlefield)gameState.table).players[seat].money -= blind;
					String string;
					if (((Battlefield)gameState.table).players[seat].money <= 0) {
						((Battlefield)gameState.table).players[seat].inHand = false;
						((Battlefield)gameState.table).players[seat].inGame = false;
						gameState.table.pot += (((Battlefield)gameState.table).players[seat].money + blind);
						handlePlayerOut(gameState);
						string = getText(90);
						if (seat == 3 && !gameState.options.muted)
							alert(300);
					} else {
						gameState.table.pot += blind;
						gameState.round.blindPosition++;
						string = getText(83);
					}
					// Wraps to 0 at getPlayerCount.
					if (gameState.round.blindPosition >= getPlayerCount(gameState))
						gameState.round.blindPosition = 0;
					gameState.table.lastBet = blind;
					drawMessage(gameState,
							((Battlefield)gameState.table).players[seat].name, string,
							graphics);
					gameState.messageShown = true;
					gameState.round.bettingClosed = false;
					gameState.round.bettingOpen = true;
					gameState.round.actionCount = 0;
					gameState.round.raised = false;
					// If several seats are at position 1, the last one wins; if none is,
					// actingPlayer keeps its old value.
					for (int other = 0; other < 5; other++) {
						if (((Battlefield)gameState.table).players[other].position == 1)
							gameState.round.actingPlayer = other;
					}
					if (countActivePlayers(gameState) != 1
							&& ((Battlefield)gameState.table).players[3].inGame) {
						// Reset so that animateDeal starts at pass 0, step 0.
						gameState.round.dealPass = 0;
						gameState.round.dealStep = 0;
						gameState.state = 3;
						gameState.round.phase = 3;
					} else {
						gameState.state = 6;
						gameState.round.phase = 6;
					}
					return;
				}
			}
		}
	}

	/**
	 * Deals in two passes of getPlayerCount steps each, and after pass 1 sets state and phase to
	 * 1. With 5 players that is 10 steps, not counting calls that only dismiss a message.
	 */
	public void animateDeal(GameState gameState, int i, Graphics graphics) {
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		drawGameScreen(gameState, graphics);
		// i 0 rolls the step back by one, so the increment below redraws the same step. Step 0 of
		// pass 1 rolls back to the end of pass 0, and the increment turns it back into pass 1,
		// step 0. Before anything is dealt, it returns after the redraw.
		if (i == 0) {
			if (gameState.messageShown)
				drawMessage(gameState, gameState.messageTitle, gameState.messageText,
						graphics);
			if (gameState.round.dealStep == 0) {
				if (gameState.round.dealPass == 0)
					return;
				gameState.round.dealStep = getPlayerCount(gameState);
				gameState.round.dealPass = 0;
			} else
				gameState.round.dealStep--;
		}
		if (gameState.messageShown)
			gameState.messageShown = false;
		else {
			for (int seat = 0; seat < 5; seat++) {
				switch (seat) {
				case 0:
					x1 = 4;
					y1 = 80;
					x2 = 29;
					y2 = 75;
					break;
				case 1:
					x1 = 204;
					y1 = 80;
					x2 = 179;
					y2 = 75;
					break;
				case 2:
					x1 = 204;
					y1 = 165;
					x2 = 179;
					y2 = 170;
					break;
				case 3:
					x1 = 90;
					y1 = 181;
					x2 = 118;
					y2 = 188;
					break;
				case 4:
					x1 = 4;
					y1 = 165;
					x2 = 29;
					y2 = 170;
				}
				// Runs for every seat, whether or not the seat is in the game.
				drawPlayerCards(gameState, seat, x1,
						y1, x2, y2, graphics);
			}
			gameState.round.dealStep++;
			if (gameState.round.dealStep >= getPlayerCount(gameState)) {
				if (gameState.round.dealPass == 0) {
					gameState.round.dealStep = 0;
					gameState.round.dealPass = 1;
				} else {
					gameState.state = 1;
					gameState.round.phase = 1;
				}
			}
		}
	}

}
