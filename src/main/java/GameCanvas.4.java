import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas
	extends Canvas
	implements Runnable, GameConstants, CommandListener {
	public GameMIDlet midlet;
	/** The Graphics object to which all game graphics are drawn. */
	public Graphics graphics;

	private static Graphics cachedGraphics;

	private static Random random;

	private static Renderer renderer = new Renderer();

	private static boolean active2 = true;

	private static Image backImage;

	// The list of available languages
	private static String[] languageCodes = { "en", "es", "fr", "de" };
	// The index of the current language
	private static int languageIndex = 0;
	private static String pendingMessage = null;
	private static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=~!@#$%^&*()_+{}[]:;\"'<>,.?/s\\";
	private static String upperAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static String codeTable = "FNO<>EIAUS";
	private static int cursor;
	public static boolean paused = false;
	public static boolean active = true;

	private static boolean paused2 = false;
	private static boolean gameOver = false;

	private static boolean repaintRequested = false;

	private static boolean playerTurn = true;
	private static boolean aiTurn = false;

	private static final Button [] buttons2 =
	{
		new Button(57, 152, -268435456),
		new Button(2, 138, -268435456),
		new Button(3, 139, -268435456),
		new Button(8, 153, -268435456),
		new Button(5, 141, -268435456)
	};
	public String dotsText = "|.";

	/**
	 * Each AI table is 13 x 13, indexed by hole card rank minus 2 as in applyMove.
	 */
	public static int[][] aiTableD = new int[13][13];
	public static int[][] aiTableM = new int[13][13];
	public static int[][] aiTableE = new int[13][13];
	public static int[][] aiTableF = new int[13][13];
	public static int[][] aiTableK = new int[13][13];
	public static int[][] aiTableB = new int[13][13];
	public static int[][] aiTableG = new int[13][13];
	public static int[][] aiTableJ = new int[13][13];
	public static int[][] aiTableH = new int[13][13];
	public static int[][] aiTableO = new int[13][13];
	public static int[][] aiTableI = new int[13][13];
	public static int[][] aiTableL = new int[13][13];
	public static int[][] aiTableN = new int[13][13];
	public static int[][] aiTableC = new int[13][13];

	public void dealRound(final GameState state) {
		state.roundOver = false;
		for (int i = 0; i < 5; i++) {
			//reset seat states
			((Battlefield) state.battlefield).seats[i].bet = 0;
			((Battlefield) state.battlefield).seats[i].folded = false;
			((Battlefield) state.battlefield).seats[i].inHand = ((Battlefield) state.battlefield).seats[i].seated;
			((Battlefield) state.battlefield).seats[i].lastCommitted = ((Battlefield) state.battlefield).seats[i].committed;
			((Battlefield) state.battlefield).seats[i].allIn = false;
		}
		//reset betting and flags
		state.battlefield.currentBet = 0;
		state.battlefield.pot = 0;
		state.round.turnCount = 1;
		state.round.raiseCapped = false;
		state.battlefield.allInFlag = false;
		state.round.foldFlag = false;
		//prepare deck
		shuffle(state.battlefield.deck);
		//increment round count
		state.battlefield.roundCount++;

		// The counter was just incremented, so 1 means the first round since it started at 0.
		if (state.battlefield.roundCount == 1) { //first round: seat 0 deals
			state.round.currentSeat = 0;
		} else {
			//move the dealer to the next seated seat
			state.round.currentSeat = (state.round.currentSeat + 1) == 5 ? 0
				: state.round.currentSeat + 1;
			// Needs at least one seated seat, otherwise this loop never ends.
			while (!((Battlefield) state.battlefield).seats[state.round.currentSeat].seated) {
				state.round.currentSeat++;
				if (state.round.currentSeat == 5) {
					state.round.currentSeat = 0;
				}
			}
		}
		//assign dealer flags
		for (int i = 0; i < 5; i++) {
			if (i == state.round.currentSeat) {
				((Battlefield) state.battlefield).seats[i].dealer = true;
			} else {
				((Battlefield) state.battlefield).seats[i].dealer = false;
			}
		}

		// Must run after currentSeat is moved, since positions start from the seat after the
		// dealer.
		assignSeatOrder(state); //assign positions
		state.round.betCount = 0; //reset number of bets

		//deal hole cards
		int cur = 0;
		// Two passes over seats 0..4, one card per seated seat each pass. With five seated, hole
		// cards take deck[0..9], the flop deck[10..12], turn 13, river 14.
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 5; j++) {
				if (((Battlefield) state.battlefield).seats[j].seated) {
					((Battlefield) state.battlefield).seats[j].holeCards[i] = state.battlefield.deck[cur++];
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			((Battlefield) state.battlefield).communityCards[i] = state.battlefield.deck[cur++];
		}
		
		state.battlefield.turnCard = state.battlefield.deck[cur++];
		state.battlefield.riverCard = state.battlefield.deck[cur++];
	}

	/**
	 * Runs the start-up steps and sets the default palette entries.
	 */
	public void renderFrame(final GameState state, final Graphics graphics) {
		loadLanguage();
		initTextStyles(state);
		loadAiTables();
		loadImages();
		startNewGame(state, graphics);

		// Written after startNewGame, so these values replace anything it put in slots 0..5.
		state.palette[0] = 8857987;
		state.palette[1] = 601319;
		state.palette[2] = 789516;
		state.palette[3] = 15505926;
		state.palette[4] = 1921820;
		state.palette[5] = 16737894;

		active = false;
	}

	/**
	 * Initializes the deck by giving each of the 52 cards its rank and suit.
	 */
	public static void initDeck(final GameState state) {
		for (int i = 0; i < 52; i++) {
			// Ranks run 2..14 with ace as 14 and suits 0..3. Example i = 27: rank 3, suit 2.
			state.battlefield.deck[i].rank = (i % 13) + 2;
			state.battlefield.deck[i].suit = i / 13;
		}
	}

	/** Shuffles the deck of cards. */
	public void shuffle(final Card[] deck) {
		for (int a = 0; a < 52; a++) {
			// b stays in 0..51 only while nextRandom() returns 0..255; 255 * 52 / 256 = 51.
			int b = (nextRandom() * 52 / 256);
			final Card t = deck[a];
			deck[a] = deck[b];
			deck[b] = t;
		}
	}

	/** Assigns the position variables, starting after the dealer. */
	public static void assignSeatOrder(final GameState state) {
		int numHandsOldTmp = 0;
		// Example dealer seat 2, all in hand: seat 3 gets 0, seat 4 gets 1, seat 0 gets 2, seat 1
		// gets 3, the dealer gets 4. Seats out of the hand get -1.
		for (int i = state.round.currentSeat + 1; i < 5; i++) {
			if (((Battlefield) state.battlefield).seats[i].inHand) {
				((Battlefield) state.battlefield).seats[i].position = numHandsOldTmp++;
			} else {
				((Battlefield) state.battlefield).seats[i].position = -1;
			}
		}
		for (int i = 0; i <= state.round.currentSeat; i++) {
			if (((Battlefield) state.battlefield).seats[i].inHand) {
				((Battlefield) state.battlefield).seats[i].position = numHandsOldTmp++;
			} else {
				((Battlefield) state.battlefield).seats[i].position = -1;
			}
		}
	}

	/** Cuts every bet above the limit back to it, returning the excess to the seat. */
	public static void capBets(final GameState state, final int betLimit) {
		for (int i = 0; i < 5; i++) {
			if (((Battlefield) state.battlefield).seats[i].inHand && ((Battlefield) state.battlefield).seats[i].bet > betLimit) {
				// Example bet 50, limit 30: bet becomes 30, committed gains 20, pot loses 20.
				// currentBet changes only when some bet was cut.
				int refund = ((Battlefield) state.battlefield).seats[i].bet - betLimit;
				((Battlefield) state.battlefield).seats[i].bet = betLimit;
				((Battlefield) state.battlefield).seats[i].committed += refund;
				state.battlefield.currentBet = betLimit;
				state.battlefield.pot -= refund;
			}
		}
	}

	/** Returns the number of seats still in the hand. */
	public static int countActive(final GameState state) {
		int tmp = 0;
		for (int i = 0; i < 5; i++) {
			if (((Battlefield) state.battlefield).seats[i].inHand) {
				tmp++;
			}
		}
		return tmp;
	}

	public static int countSeated(final GameState state) {
		int tmp = 0;
		for (int i = 0; i < 5; i++) {
			if (((Battlefield) state.battlefield).seats[i].seated) {
				tmp++;
			}
		}
		return tmp;
	}

	/**
	 * Returns whether all seats still in the hand have equal bets; false when
	 * only one seat is left.
	 */
	public static boolean allBetsEqual(final GameState state) {
		boolean yes = true;
		int val = 0;
		for (int i = 0; i < 5; i++) {
			if (((Battlefield) state.battlefield).seats[i].inHand && ((Battlefield) state.battlefield).seats[i].bet > val) {
				val = ((Battlefield) state.battlefield).seats[i].bet;
			}
		}
		for (int i = 0; i < 5; i++) {
			if (((Battlefield) state.battlefield).seats[i].inHand && ((Battlefield) state.battlefield).seats[i].bet != val) {
				yes = false;
				break;
			}
		}
		// With no seat in hand the loops leave yes true, so zero seats returns true; only exactly
		// one seat forces false.
		if (countActive(state) == 1) {
			yes = false;
		}

		return yes;
	}

	/** Returns whether seat 3 has nothing left to call with. */
	public static boolean isSeatFinished(final GameState state) {
		// True when committed + bet - currentBet <= 0; only seat 3 is checked.
		if (((Battlefield) state.battlefield).seats[3].committed - state.battlefield.currentBet
			+ ((Battlefield) state.battlefield).seats[3].bet <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the amount the seat still has to call is within the limit
	 * allowed for its hand rank.
	 */
	public static boolean canAfford(final GameState state, final Seat seat) {
		int aevl = 0;
		switch (seat.handRank) {
			case 1:
				aevl = 4 * ((Battlefield) state.battlefield).betStep;
				break;
			case 2:
				aevl = 5 * ((Battlefield) state.battlefield).betStep;
				break;
			case 3:
				aevl = 8 * ((Battlefield) state.battlefield).betStep;
				break;
			case 4:
				aevl = 7 * ((Battlefield) state.battlefield).betStep;
				break;
			case 5:
				aevl = 5 * ((Battlefield) state.battlefield).betStep;
				break;
			case 6:
				aevl = 6 * ((Battlefield) state.battlefield).betStep;
				break;
			case 7:
				aevl = 6 * ((Battlefield) state.battlefield).betStep;
				break;
			// A hand rank outside 1..7 leaves the limit at 0, so only a non-positive committed -
			// currentBet passes.
			default:
				break;
		}
		if (seat.committed - state.battlefield.currentBet <= 0) {
			return true;
		}

		// Example betStep 10, hand rank 3: limit 80, so committed - currentBet must be at most 80.
		return (seat.committed - state.battlefield.currentBet) <= aevl;
	}

	/**
	 * Looks up the AI's decision for the seat's hole cards and hand rank,
	 * adjusts it to the betting state, then updates the current mode.
	 */
	public void applyMove(final GameState state, final Seat seat, final Graphics graphics) {
		boolean suited;
		suited = seat.holeCards[0].suit == seat.holeCards[1].suit ? true : false;
		switch (seat.handRank) {
			case 1:
				if (suited) {
					// Row comes from the first hole card and column from the second, each rank
					// minus 2 (0..12 for ranks 2..14), so the same two cards in the other order
					// read a different cell.
					state.round.decision = aiTableM[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.decision = aiTableE[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 2:
				if (suited) {
					state.round.decision = aiTableF[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.decision = aiTableK[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 3:
				if (suited) {
					state.round.decision = aiTableB[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.decision = aiTableG[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 4:
				if (suited) {
					state.round.decision = aiTableJ[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.decision = aiTableH[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 5:
				if (suited) {
					state.round.decision = aiTableO[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.decision = aiTableI[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 6:
				if (suited) {
					state.round.decision = aiTableL[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.decision = aiTableN[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			case 7:
				if (suited) {
					state.round.decision = aiTableC[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				} else {
					state.round.decision = aiTableD[seat.holeCards[0].rank - 2][seat.holeCards[1].rank - 2];
				}
				break;
			default:
				break;
		}
		state.round.moveMade = true;
		//double check: the AI might have to fold if the betting exceeds its range.
		if (state.round.decision != 1) {
			// Once any raise is capped, every later decision other than 1 is forced to 2.
			if (state.round.raiseCapped) {
				state.round.decision = 2;
			} else if (!canAfford(state, seat) && state.round.decision != 6) { //cannot afford to call
				// An unaffordable decision other than 3 or 6 is left unchanged here.
				if (state.round.decision == 3) {
					if (!seat.folded) {
						//raise the call value, or the table's default amount when there is none
						state.round.raiseAmount = state.round.callAmount == 0 ? ((Battlefield) state.battlefield).betLimit : state.round.callAmount;
						// Example: committed 100, currentBet 40, callAmount 70; 70 >= 60, so the
						// raise becomes 100 and the seat is all in.
						if (state.round.raiseAmount >= seat.committed - state.battlefield.currentBet) {
							state.round.raiseAmount = seat.committed;
							state.round.raiseCapped = true;
							state.battlefield.allInFlag = true;
							seat.allIn = true;
						}	
					} else {
						state.round.decision = 2;	
					}
				}
			} else {
				//go all in
				state.round.decision = 3;
				state.round.raiseAmount = seat.committed;
				state.round.raiseCapped = true;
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
				drawGame(state, graphics);
				break;
			case 3:
				resetScreen(state, graphics);
				break;
			case 4:
				processTurn(state, tickCount, graphics);
				break;
			case 5:
				resolveAction(state, tickCount, graphics);
				break;
			case 6:
				runAnimation(state, tickCount, graphics);
				break;
			case 7:
				updateAttackPhase(state, tickCount, graphics);
				break;
			case 8:
				drawStatusMessage(state, tickCount, graphics);
				break;
			case 9:
				updateIntro(state, tickCount, graphics);
				break;
			case 10:
				updateDefensePhase(state, tickCount, graphics);
				break;
			case 11:
				updateResultPhase(state, tickCount, graphics);
				break;
			case 12:
				updateSpecial(state, tickCount, graphics);
				break;
			default:
				break;
		}
	}

	/**
	 * Dispatches to the handler for the current stage.
	 */
	public void drawPhase(final GameState state, final Graphics graphics) {
		switch (state.stage) {
			case 0:
				enterIdleState(state, graphics);
				break;
			case 1:
				enterPhaseTwo(state, graphics);
				break;
			case 2:
				enterPhaseOne(state, graphics);
				break;
			case 3:
				enterWaitState(state, graphics);
				break;
			case 4:
				enterTimedMode(state, graphics);
				break;
			case 5:
				enterAlternateMode(state, graphics);
				break;
			case 6:
				resetRound(state, graphics);
				break;
			case 7:
				updateProgress(state, graphics);
				break;
			case 8:
				nextRound(state, graphics);
				break;
			case 9:
				enterPhaseFive(state, graphics);
				break;
			case 10:
				beginTurn(state, graphics);
				break;
			case 11:
				startNewGame(state, graphics);
				break;
			case 12:
				enterStage(state, graphics);
				break;
			case 13:
				enterSpecialState(state, graphics);
				break;
			case 14:
				enterPhaseFour(state, graphics);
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

		// Across these score functions a stronger category gets a smaller number, and within one a
		// higher rank scores lower: here 305 for ace high.
		return 116 + 189 + (14 - high);
	}

	public static boolean hasCount(final Card[] hand, final int count) {
		// Sized 16 so ranks 2..14 index directly.
		final int[] cur = new int[16];
		for (int i = 0; i < 5; i++) {
			cur[hand[i].rank]++;
		}
		for (int i = 2; i <= 14; i++) {
			// Matches exactly count, so three of a rank does not satisfy a count of 2.
			if (cur[i] == count) {
				return true;
			}
		}
		return false;
	}

	public static int pairScore(final Card[] hand) {
		int val = 0;
		final int[] cur = new int[16];
		for (int i = 0; i < 5; i++) {
			cur[hand[i].rank]++;
		}
		for (int i = 2; i <= 14; i++) {
			if (cur[i] == 2) {
				val = i;
				break;
			}
		}
		return 116 + 176 + (14 - val);
	}

	public static boolean isStraight(final Card[] hand) {
		int lo = hand[0].rank;
		int ho = hand[0].rank;
		int low = 0;
		int high = 0;
		boolean ok;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank < lo) {
				lo = hand[i].rank;
				low = i;
			}
			if (hand[i].rank > ho) {
				ho = hand[i].rank;
				high = i;
			}
		}
		// Ace with 2 as low: true when the other three include exactly one 3 and one 4.
		if (ho - lo == 12) { // Ace
			int three = 0;
			int four = 0;
			for (int i = 0; i < 5; i++) {
				if (i != low && i != high) {
					if (hand[i].rank == 3) {
						three++;
					}
					if (hand[i].rank == 4) {
						four++;
					}
				}
			}
			ok = three == 1 && four == 1;
		} else if (ho - lo > 4) {
			int ph = 0;
			int qh = 0;
			int rh = 0;
			int ma = 0;
			int mb = 0;
			int mc = 0;
			for (int i = 0; i < 5; i++) {
				if (i != low && i != high) {
					if (hand[i].rank == lo + 1) {
						ph++;
					}
					if (hand[i].rank == lo + 2) {
						qh++;
					}
					if (hand[i].rank == lo + 3) {
						rh++;
					}

					if (hand[i].rank == ho - 1) {
						ma++;
					}
					if (hand[i].rank == ho - 2) {
						mb++;
					}
					if (hand[i].rank == ho - 3) {
						mc++;
					}
				}
			}
			ok = (ph == 1 && qh == 1 && rh == 1) || (ma == 1 && mb == 1 && mc == 1);
		} else {
			// A span of exactly 3 returns true without checking the middle ranks; a span of 4 or
			// less otherwise returns false.
			if (ho - lo == 3) {
				return true;
			} else {
				return false;
			}
		}
		return ok;
	}

	public static boolean hasFourOfSuit(final Card[] hand) {
		final int[] cur = new int[4];
		for (int i = 0; i < 5; i++) {
			cur[hand[i].suit]++;
		}
		for (int i = 0; i < 4; i++) {
			// Exactly four; a five-card flush returns false here.
			if (cur[i] == 4) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFlush(final Card[] hand) {
		final int[] cur = new int[4];
		for (int i = 0; i < 5; i++) {
			cur[hand[i].suit]++;
		}
		for (int i = 0; i < 4; i++) {
			if (cur[i] == 5) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTwoPair(final Card[] hand) {
		final int[] cur = new int[16];
		boolean ok = false;
		for (int i = 0; i < 5; i++) {
			cur[hand[i].rank]++;
		}
		for (int i = 2; i <= 14; i++) {
			// Trips do not count as a pair, so a full house gives false.
			if (cur[i] == 2) {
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
		int a = 0;
		int b = 0;
		final int[] cur = new int[16];
		for (int i = 0; i < 5; i++) {
			cur[hand[i].rank]++;
		}
		// Find the first pair
		for (int i = 2; i <= 14; i++) {
			if (cur[i] == 2) {
				a = i;
				break;
			}
		}
		// Find the second pair
		for (int i = 2; i <= 14; i++) {
			if (cur[i] == 2 && i != a) {
				b = i;
				break;
			}
		}
		int c = 0;
		for (int i = 14; i > b; i--) {
			c += i - 2;
		}
		// Lower pair a, higher pair b; c totals (i - 2) for every rank above b. Example pairs 5
		// and 9: c = 12+11+10+9+8 = 50, score 212 + 50 + 3 = 265. Range is 212 (aces and kings) to
		// 289 (threes and twos).
		return 116 + 96 + c + (b - (a + 1));
	}

	public static int threeOfAKindScore(final Card[] hand) {
		int val = 0;
		final int[] cur = new int[16];
		for (int i = 0; i < 5; i++) {
			cur[hand[i].rank]++;
		}
		for (int i = 2; i <= 14; i++) {
			if (cur[i] == 3) {
				val = i;
				break;
			}
		}
		return 116 + 83 + (14 - val);
	}

	public static boolean isStraightShape(final Card[] hand) {
		int lo = hand[0].rank;
		int ho = hand[0].rank;
		int low = 0;
		int high = 0;
		boolean ok;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank < lo) {
				lo = hand[i].rank;
				low = i;
			}
			if (hand[i].rank > ho) {
				ho = hand[i].rank;
				high = i;
			}
		}
		// low and high are the indices of the first lowest and highest card, so a second card at
		// lo or ho lands in the middle three and sets first, rejecting the hand.
		if (ho - lo == 4) {
			int maxTwo = ho - 1;
			int midTwo = lo + 1;
			int maxTwoCount = 0;
			int midTwoCount = 0;
			boolean first = false;
			for (int i = 0; i < 5; i++) {
				if (i != low && i != high) {
					if (hand[i].rank == midTwo) {
						midTwoCount++;
					}
					if (hand[i].rank == maxTwo) {
						maxTwoCount++;
					}
					if (hand[i].rank == lo || hand[i].rank == ho) {
						first = true;
					}
				}
			}
			ok = midTwoCount == 1 && maxTwoCount == 1 && !first;
		} else if (ho - lo == 12) {
			int first = 0;
			int second = 0;
			int third = 0;
			for (int i = 0; i < 5; i++) {
				if (i != low && i != high) {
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
		int ho = hand[0].rank;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank < lo) {
				lo = hand[i].rank;
			}
			if (hand[i].rank > ho) {
				ho = hand[i].rank;
			}
		}
		// Ace-high straight scores 189, six-high 197, and 5-4-3-2-A 198, below every other
		// straight.
		if (lo == 2 && ho == 14) { // Straight: 5 4 3 2 A
			return 116 + 82;
		}
		return 116 + 73 + (14 - ho);
	}

	public static int highCardTierScore(final Card[] hand) {
		int high = hand[0].rank;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank > high) {
				high = hand[i].rank;
			}
		}
		return 116 + 64 + (14 - high);
	}

	public static boolean isFullHouse(final Card[] hand) {
		// Needs exactly three and exactly two, so four of a kind is not a full house.
		return (hasCount(hand, 3) && hasCount(hand, 2));
	}

	public static int highPairScore(final Card[] hand) {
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
		// Exactly two cards at the lowest rank means the pair is low and the trips are high.
		// Example trip kings with pair 5: 24 + 12 + 8 = 44; trip fives with pair kings: 24 + 108 +
		// 1 = 133.
		if (count == 2) {
			return 24 + 12 * (14 - hi) + (14 - (lo + 1));
		}
		return 24 + 12 * (14 - lo) + (14 - hi);
	}

	public static int pairCardScore(final Card[] hand) {
		int val;
		// Works in any card order when exactly four ranks match: if hand[0] matches neither
		// hand[1] nor hand[2], hand[0] is the odd card and hand[1] carries the four. Range 11
		// (aces) to 23 (twos).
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

	public static int topStraightScore(final Card[] hand) {
		int a = hand[0].rank;
		int b = hand[0].rank;
		for (int i = 0; i < 5; i++) {
			if (hand[i].rank < a) {
				a = hand[i].rank;
			}
			if (hand[i].rank > b) {
				b = hand[i].rank;
			}
		}
		// Same layout as straightScore on a 1..10 scale: ace-high 1, six-high 9, 5-4-3-2-A 10.
		if (a == 2 && b == 14) { // Straight: 5 4 3 2 A
			return 10;
		}
		return 1 + (14 - b);
	}

	public static Card copyCard(final Card card) {
		// A new Card, so later changes to the copy leave the original alone.
		final Card newCard = new Card();
		newCard.rank = card.rank;
		newCard.suit = card.suit;
		return newCard;
	}
}
