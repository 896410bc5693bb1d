import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameConstants, CommandListener {

    //== fields ==
    public GameMIDlet midlet;
    public Graphics graphics;
    private static Graphics cachedGraphics;
    private static Renderer renderer = new Renderer();
    private static boolean active2 = true;
    private static Image backImage;

    private static String[] languageCodes = { "en", "es", "fr", "de" };
    public static String currentTrack = null;
    private static int languageIndex = 0;
    private static String pendingMessage = null;

    private static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=~!@#$%^&*()_+{}[]:;\"'<>,.?/s\\";
    private static String upperAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static String codeTable = "FNO<>EIAUS";

    public static boolean paused = false;
    public static boolean active = true;
    private static boolean paused2 = false;
    private static boolean gameOver = false;

    private static Command cancelCommand;

    private static boolean playerTurn = true;
    private static boolean aiTurn = false;

    private static final Button[] bottomButtons;
    private static final Button[] frameSetB;

    public static int[][] aiTableK = new int[13][13];
    public static int[][] aiTableJ = new int[13][13];
    public static int[][] aiTableL = new int[13][13];
    public static int[][] aiTableN = new int[13][13];

    //== static initialization ==
    static {
        bottomButtons = new Button[4];
        bottomButtons[0] = new Button(9, 142, 0xf0000000);
        bottomButtons[1] = new Button(10, 143, 0xf0000000);
        bottomButtons[2] = new Button(11, 144, 0xf0000000);
        bottomButtons[3] = new Button(31, 151, 0xf0000000);
        frameSetB = new Button[7];
        frameSetB[0] = new Button(9, 0xf0000000, 0x04780600);
        frameSetB[1] = new Button(18, 0xf0000000, 0x04031c00);
        frameSetB[2] = new Button(19, 0xf0000000, 0x04033600);
        frameSetB[3] = new Button(20, 0xf0000000, 0x04035000);
        frameSetB[4] = new Button(0, 0xf0000000, 0x04036a00);
        frameSetB[5] = new Button(1, 0xf0000000, 0x04038400);
        frameSetB[6] = new Button(21, 0xf0000000, 0x04039e00);
    }

/**
 * Runs once per frame for the attack betting round. A frameMod of 0 only repaints the current
 * dialog or menu; any other value advances the betting by at most one seat and then returns.
 */
public void updateAttackPhase(GameState state, int frameMod, Graphics g) {
        int statusStr = 0;
        if (frameMod == 0) {
            drawGame(state, g);
            if (state.redraw) {
                drawDialog(state, state.message, state.hint, g);
                return;
            }
            if (state.substate == 1) {
                drawActionMenu(state, state.ai.action, g);
                return;
            }
            if (state.substate == 2) {
                drawRaiseMenu(state, state.ai.subIndex, g);
                return;
            }
        } else {
            if (countActive(state) == 1) {
                if (state.redraw) {
                    state.redraw = false;
                    drawGame(state, g);
                }
                state.screen = 7;
                state.ai.nextScreen = 7;
                return;
            }
            // A set redraw flag means the last step put up a dialog. This step only clears it and
            // repaints, so each move stays on screen for one step before the next seat acts.
            if (state.redraw) {
                state.redraw = false;
                drawGame(state, g);
                return;
            }
            // Turn order follows each seat's id, not its array index. The seat whose id equals
            // ai.seat acts; if no seat matches, nothing changes this step.
            int i = 0;
            while (i < 5) {
                if (((Battlefield) state.battlefield).seats[i].id == state.ai.seat) {
                    // busy is false while the seat still has to choose. A seat with the folded
                    // flag set gets the action menu: firstTurn picks 2 or 3, otherwise 4 or 5, and
                    // the raised flag selects the lower of each pair.
                    if (!state.ai.busy) {
                        Seat cp = ((Battlefield) state.battlefield).seats[i];
                        if (cp.folded) {
                            state.ai.action = state.ai.firstTurn ? (state.ai.raised ? 2 : 3) : (state.ai.raised ? 4 : 5);
                            state.ai.subIndex = 0;
                            drawActionMenu(state, state.ai.action, g);
                            return;
                        } else {
                            applyMove(state, ((Battlefield) state.battlefield).seats[i], g);
                            return;
                        }
                    } else {
                        // At the main seat, once all bets are equal, action 1 becomes 2, unless
                        // the seat's folded flag is set.
                        if (state.ai.action == 1 && i == state.ai.mainSeat) {
                            if (allBetsEqual(state)) {
                                Seat cp = ((Battlefield) state.battlefield).seats[i];
                                if (!cp.folded) {
                                    state.ai.action = 2;
                                }
                            }
                        }
                        switch (state.ai.action) {
                            case 1:
                                (((Battlefield) state.battlefield).seats[i]).acted = false;
                                if (i == state.ai.mainSeat) {
                                    state.ai.done = true;
                                    statusStr = 85;
                                } else {
                                    statusStr = 85;
                                }
                                assignSeatOrder(state);
                                break;
                            case 2:
                                if (i == state.ai.mainSeat) {
                                    if (allBetsEqual(state)) {
                                        if (!state.ai.done && !state.ai.raised) {
                                            statusStr = 84;
                                        } else {
                                            statusStr = 86;
                                        }
                                    } else {
                                        statusStr = 86;
                                    }
                                    state.ai.done = true;
                                } else {
                                    statusStr = 86;
                                }
                                // The call pays only the gap to the current bet. With currentBet
                                // 100 and a seat bet of 40, the amount is 60: the bet rises to
                                // 100, the stack drops by 60 and the pot grows by 60.
                                int amount = state.battlefield.currentBet - (((Battlefield) state.battlefield).seats[i]).bet;
                                (((Battlefield) state.battlefield).seats[i]).bet += amount;
                                (((Battlefield) state.battlefield).seats[i]).stack -= amount;
                                state.battlefield.totalPot += amount;
                                // A negative stack is the part the seat could not pay. Adding it
                                // to the pot takes that part back out: a stack of 30 paying 60
                                // leaves -30, so the pot nets +30. The stack must be read before
                                // it is set to 0.
                                if ((((Battlefield) state.battlefield).seats[i]).stack < 0) {
                                    capBets(state, (((Battlefield) state.battlefield).seats[i]).maxBet);
                                    state.battlefield.totalPot += (((Battlefield) state.battlefield).seats[i]).stack;
                                    (((Battlefield) state.battlefield).seats[i]).stack = 0;
                                }
                                state.ai.seat++;
                                break;
                            case 3:
                                if (!state.ai.raised) {
                                    // amount is taken before the all-in override below, and
                                    // newAmount after it, so the two can differ when the seat is
                                    // all-in. The stack and the pot use amount; the seat's bet
                                    // uses newAmount.
                                    amount = state.battlefield.currentBet - (((Battlefield) state.battlefield).seats[i]).bet + state.ai.amount;
                                } else {
                                    amount = state.ai.amount;
                                }
                                if ((((Battlefield) state.battlefield).seats[i]).allIn) {
                                    state.ai.amount = (((Battlefield) state.battlefield).seats[i]).maxBet;
                                }
                                int newAmount;
                                if (!state.ai.raised) {
                                    // Without raised the value is a gap plus a raise: currentBet
                                    // 100, seat bet 40 and ai.amount 50 give 110, so the bet
                                    // becomes 150. With raised, ai.amount is the absolute bet.
                                    newAmount = state.battlefield.currentBet - (((Battlefield) state.battlefield).seats[i]).bet + state.ai.amount;
                                } else {
                                    newAmount = state.ai.amount;
                                }
                                state.ai.lastAmount = state.ai.amount;
                                if (!state.ai.raised) {
                                    (((Battlefield) state.battlefield).seats[i]).bet += newAmount;
                                } else {
                                    (((Battlefield) state.battlefield).seats[i]).bet = newAmount;
                                }
                                (((Battlefield) state.battlefield).seats[i]).stack -= amount;
                                (((Battlefield) state.battlefield).seats[i]).checked = true;
                                state.battlefield.totalPot += amount;
                                // The acting seat's new bet becomes the bet everyone else must
                                // match.
                                state.battlefield.currentBet = (((Battlefield) state.battlefield).seats[i]).bet;
                                (((Battlefield) state.battlefield).seats[i]).checked = true;
                                if (state.ai.raised) {
                                    capBets(state, newAmount);
                                }
                                state.ai.seat++;
                                if (i == state.ai.mainSeat) {
                                    state.ai.done = true;
                                }
                                if (state.ai.raised) {
                                    statusStr = 89;
                                } else {
                                    statusStr = 88;
                                }
                                break;
                            default:
                                break;
                        }

                        String statusMsg = getString(statusStr);
                        if (statusStr == 88) {
                            // String id 88 shows the amount after the text; the other ids show
                            // only the message.
                            StringBuffer textBuffer = new StringBuffer().append(state.caption).append(state.ai.amount);
                            state.text = textBuffer.toString();
                            StringBuffer captionBuffer = new StringBuffer().append(statusMsg).append("$").append(state.ai.amount);
                            state.caption = captionBuffer.toString();
                            drawDialog(state, (((Battlefield) state.battlefield).seats[i]).name, state.caption, g);
                        } else {
                            drawDialog(state, (((Battlefield) state.battlefield).seats[i]).name, statusMsg, g);
                        }
                        // Seat ids run from 0 to countActive() - 1, so the turn wraps to id 0
                        // after the last active seat.
                        if (state.ai.seat >= countActive(state)) {
                            state.ai.seat = 0;
                        }
                        state.redraw = true;
                        state.ai.busy = false;

                        // Betting round finished: reset the bets and pick the next screen
                        if (allBetsEqual(state) && state.ai.done) {
                            state.ai.pendingExit = false;
                            for (int j = 0; j < 5; j++) {
                                // The seat whose id is last in turn order becomes the main seat of
                                // the next round.
                                if ((((Battlefield) state.battlefield).seats[j]).id == countActive(state) - 1) {
                                    state.ai.mainSeat = j;
                                }
                                (((Battlefield) state.battlefield).seats[j]).bet = 0;
                                (((Battlefield) state.battlefield).seats[j]).checked = false;
                                // This test does not depend on j; one raised flag is enough to
                                // send the round to screen 7 instead of screen 4.
                                if (state.ai.raised) {
                                    state.ai.pendingExit = true;
                                }
                            }
                            state.ai.seat = 0;
                            state.ai.firstTurn = false;
                            state.battlefield.currentBet = 0;
                            state.ai.lastAmount = 0;

                            if (state.ai.pendingExit) {
                                state.screen = 7;
                                state.ai.nextScreen = 7;
                            } else {
                                state.screen = 4;
                                state.ai.nextScreen = 4;
                            }
                        }

                        // A folded-flag seat that ends on action 1 sets hold.
                        if ((((Battlefield) state.battlefield).seats[i]).folded) {
                            if (state.ai.action == 1) {
                                state.ai.hold = true;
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
 * choice. Other phases draw only when frameMod is 3.
 */
public void drawStatusMessage(GameState state, int frameMod, Graphics g) {
        drawGame(state, g);
        int textId = 0;
        switch (state.ai.phase) {
            case 3: {
                textId = 104;
                break;
            }
            case 4: {
                state.ai.variant = nextRandom() & 1;
                textId = 105 + state.ai.variant;
                break;
            }
            case 5: {
                textId = 107 + state.ai.variant;
                break;
            }
            default:
                if (frameMod != 3) {
                    return;
                }
                textId = 104;
                break;
        }
        String msg = getString(textId);
        drawDialog(state, msg, null, g);
        state.redraw = true;
    }

/**
 * Intro animation. frameMod 0 rounds frame up to the next multiple of 10 (13 becomes 20), so
 * panels redraw only on those steps.
 */
public void updateIntro(GameState state, int frameMod, Graphics g) {
        int nextScreen = 0;
        if (frameMod == 0) {
            drawGame(state, g);
            if (state.frame % 10 != 0) {
                int next = state.frame + 10 - state.frame % 10;
                state.frame = next;
            }
        }
        if (state.frame != 30) {
            if (state.frame % 10 == 0) {
                drawGame(state, g);
                for (int ii = 0; ii < 3; ++ii) {
                    // Panel spacing shrinks as frame grows, using integer division: frame 0 gives
                    // x = 28, 65, 102; frame 10 gives spacing 25; frame 20 gives 13. Frame 30 is
                    // skipped.
                    drawCardFrame(state, ((Battlefield) state.battlefield).panels[ii], ii * (37 - 37 * state.frame / 30) + 28, 5, g);
                }
            }
        }
        // With credit, play jumps to screen 7 and nextScreen marks the credit to be cleared. The
        // clearing comes after the dialog test below, so this step still skips the dialog.
        if (state.frame == 1) {
            state.ai.phase = 3;
            drawGame(state, g);
            if (state.hasCredit) {
                state.menuMode = 1;
                state.subScreen = 0;
                state.frame = 10;
                state.screen = 7;
                state.ai.nextScreen = 7;
                state.flipped = true;
                nextScreen = 1;
            } else {
                if (!state.settings.soundOn) {
                    clearCountdown();
                    // This value, 0xF0000000, matches no case in drawSubState, so no sub-state
                    // ticks while it is set.
                    state.subScreen = -268435456;
                }
                state.screen = 0;
                state.ai.nextScreen = 0;
            }
        }
        if (!state.hasCredit) {
            String introMsg = getString(104);
            drawDialog(state, introMsg, null, g);
        }
        if (nextScreen == 1) {
            state.hasCredit = false;
        }
        state.redraw = true;
    }

public void drawSubState(GameState state, Graphics g) {
        switch (state.subScreen) {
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
 * Same betting loop as updateAttackPhase, but it calls updateUnit and allows actions 4 and 5.
 * Action 5 also sets firstTurn again.
 */
public void updateDefensePhase(GameState state, int frameMod, Graphics g) {
        int statusStr = 0;
        if (frameMod == 0) {
            drawGame(state, g);
            if (state.redraw) {
                drawDialog(state, state.message, state.hint, g);
                return;
            }
            if (state.substate == 1) {
                drawActionMenu(state, state.ai.action, g);
                return;
            }
            if (state.substate == 2) {
                drawRaiseMenu(state, state.ai.subIndex, g);
                return;
            }
        } else {
            if (countActive(state) == 1) {
                if (state.redraw) {
                    state.redraw = false;
                    drawGame(state, g);
                }
                state.screen = 7;
                state.ai.nextScreen = 7;
                return;
            }
            if (state.redraw) {
                state.redraw = false;
                drawGame(state, g);
                return;
            }
            int i = 0;
            while (i < 5) {
                if (((Battlefield) state.battlefield).seats[i].id == state.ai.seat) {
                    if (!state.ai.busy) {
                        Seat cp = ((Battlefield) state.battlefield).seats[i];
                        if (cp.folded) {
                            state.ai.action = state.ai.firstTurn ? (state.ai.raised ? 2 : 3) : (state.ai.raised ? 4 : 5);
                            state.ai.subIndex = 0;
                            drawActionMenu(state, state.ai.action, g);
                            return;
                        } else {
                            updateUnit(state, ((Battlefield) state.battlefield).seats[i], g);
                            return;
                        }
                    } else {
                        switch (state.ai.action) {
                            case 1:
                                (((Battlefield) state.battlefield).seats[i]).acted = false;
                                statusStr = 85;
                                assignSeatOrder(state);
                                break;
                            case 2:
                            case 4:
                                int amount = state.battlefield.currentBet - (((Battlefield) state.battlefield).seats[i]).bet;
                                (((Battlefield) state.battlefield).seats[i]).bet += amount;
                                (((Battlefield) state.battlefield).seats[i]).stack -= amount;
                                state.battlefield.totalPot += amount;
                                if ((((Battlefield) state.battlefield).seats[i]).stack < 0) {
                                    capBets(state, (((Battlefield) state.battlefield).seats[i]).maxBet);
                                    state.battlefield.totalPot += (((Battlefield) state.battlefield).seats[i]).stack;
                                    (((Battlefield) state.battlefield).seats[i]).stack = 0;
                                }
                                state.ai.seat++;
                                // Action 2 reports string 86 and action 4 reports 84; the chip
                                // movement is the same call as above.
                                statusStr = state.ai.action == 2 ? 86 : 84;
                                break;
                            case 3:
                            case 5:
                                int amount2;
                                if (!state.ai.raised) {
                                    amount2 = state.battlefield.currentBet - (((Battlefield) state.battlefield).seats[i]).bet + state.ai.amount;
                                } else {
                                    amount2 = state.ai.amount;
                                }
                                if ((((Battlefield) state.battlefield).seats[i]).allIn) {
                                    state.ai.amount = (((Battlefield) state.battlefield).seats[i]).maxBet;
                                }
                                int newBet;
                                if (!state.ai.raised) {
                                    newBet = state.battlefield.currentBet - (((Battlefield) state.battlefield).seats[i]).bet + state.ai.amount;
                                } else {
                                    newBet = state.ai.amount;
                                }
                                state.ai.lastAmount = state.ai.amount;
                                if (!state.ai.raised) {
                                    (((Battlefield) state.battlefield).seats[i]).bet += newBet;
                                } else {
                                    (((Battlefield) state.battlefield).seats[i]).bet = newBet;
                                }
                                (((Battlefield) state.battlefield).seats[i]).stack -= amount2;
                                (((Battlefield) state.battlefield).seats[i]).checked = true;
                                state.battlefield.totalPot += amount2;
                                state.battlefield.currentBet = (((Battlefield) state.battlefield).seats[i]).bet;
                                if (state.ai.raised) {
                                    capBets(state, newBet);
                                }
                                state.ai.seat++;
                                if (state.ai.raised) {
                                    statusStr = 89;
                                } else {
                                    // Action 3 reports 88 and action 5 reports 87; both append the
                                    // "$" amount below.
                                    statusStr = state.ai.action == 3 ? 88 : 87;
                                }
                                if (state.ai.action == 5) {
                                    state.ai.firstTurn = true;
                                }
                                break;
                            default:
                                break;
                        }

                        String statusMsg = getString(statusStr);
                        if (statusStr != 88 && statusStr != 87) {
                            drawDialog(state, (((Battlefield) state.battlefield).seats[i]).name, statusMsg, g);
                        } else {
                            StringBuffer textBuffer = new StringBuffer().append("$").append(state.ai.amount);
                            state.text = textBuffer.toString();
                            StringBuffer captionBuffer = new StringBuffer().append(statusMsg).append(state.text);
                            state.caption = captionBuffer.toString();
                            drawDialog(state, (((Battlefield) state.battlefield).seats[i]).name, state.caption, g);
                        }
                        if (state.ai.seat >= countActive(state)) {
                            state.ai.seat = 0;
                        }
                        state.redraw = true;
                        state.ai.busy = false;
                        boolean roundOver = false;

                        // When nobody has bet, the round ends only once the main seat has acted
                        // and more than one seat is active. Otherwise it ends as soon as all bets
                        // match.
                        if ((((Battlefield) state.battlefield).seats[i]).bet == 0 && state.battlefield.currentBet == 0) {
                            if (i == state.ai.mainSeat) {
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
                            state.ai.pendingExit = false;
                            for (int j = 0; j < 5; j++) {
                                if ((((Battlefield) state.battlefield).seats[j]).id == countActive(state) - 1) {
                                    state.ai.mainSeat = j;
                                }
                                (((Battlefield) state.battlefield).seats[j]).bet = 0;
                                (((Battlefield) state.battlefield).seats[j]).checked = false;
                                // Phase 5 always goes to screen 7, even without a raise.
                                if (state.ai.raised || state.ai.phase == 5) {
                                    state.ai.pendingExit = true;
                                }
                            }
                            state.ai.seat = 0;
                            state.ai.firstTurn = false;
                            state.battlefield.currentBet = 0;
                            state.ai.lastAmount = 0;
                            if (state.ai.pendingExit) {
                                state.screen = 7;
                                state.ai.nextScreen = 7;
                            } else {
                                // Without a pending exit, phase 3 leads to screen 14, phase 4 to
                                // screen 9 and phase 5 to screen 7.
                                switch (state.ai.phase) {
                                    case 3:
                                        state.screen = 14;
                                        state.ai.nextScreen = 14;
                                        break;
                                    case 4:
                                        state.screen = 9;
                                        state.ai.nextScreen = 9;
                                        break;
                                    case 5:
                                        state.screen = 7;
                                        state.ai.nextScreen = 7;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if ((((Battlefield) state.battlefield).seats[i]).folded) {
                            if (state.ai.action == 1) {
                                state.ai.hold = true;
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
 * Settles the pot, on frameMod 2 only. highIndices holds up to five winning seat indices filled by
 * selectBestUnits.
 */
public void updateResultPhase(GameState state, int frameMod, Graphics g) {
        int[] highIndices = new int[5];
        if (frameMod == 0) {
            drawGame(state, g);
            if (state.redraw) {
                drawDialog(state, state.message, state.hint, g);
                return;
            }
        } else {
            if (frameMod != 2) {
                return;
            }
            drawGame(state, g);
            int hiCount = selectBestUnits(state, highIndices);
            if (hiCount == 1) {
                if (state.ai.pendingExit) {
                    state.ai.phase = 5;
                    drawGame(state, g);
                    buildMessage(state, evaluateUnit(state, (((Battlefield) state.battlefield).seats[highIndices[0]])));
                    String winMsg = getString(93);
                    winMsg += state.text;
                    drawDialog(state, (((Battlefield) state.battlefield).seats[highIndices[0]]).name, winMsg, g);
                    // Seat index 3 chooses the music: win.mid when it wins, lose.mid when another
                    // seat wins while seat 3 still has chips and an id.
                    if (highIndices[0] == 3) {
                        int cnt = 0;
                        for (int ii = 0; ii < 5; ii++) {
                            if ((((Battlefield) state.battlefield).seats[ii]).id != -1) {
                                ++cnt;
                            }
                        }
                        playMusic("win.mid", true, state.settings.loop);
                    } else {
                        if ((((Battlefield) state.battlefield).seats[3]).stack > 0 && (((Battlefield) state.battlefield).seats[3]).id != -1) {
                            playMusic("lose.mid", true, state.settings.loop);
                        }
                    }
                } else {
                    String winMsg = getString(92);
                    drawDialog(state, (((Battlefield) state.battlefield).seats[highIndices[0]]).name, winMsg, g);
                }
                // selected is filled with 255 before the winners are written in, so seats not
                // listed never match an index from 0 to 4 in updateSelectPhase.
                state.ai.resetSelected(255);
                state.ai.selected[0] = highIndices[0];
                state.ai.reward = state.battlefield.totalPot;
                state.ai.needsRefresh = true;
                state.ai.resultPending = false;
            } else {
                if (state.ai.pendingExit) {
                    state.ai.phase = 5;
                    drawGame(state, g);
                }
                String splitTemplate = getString(130);
                state.caption = "";
                // A tie splits the pot by integer division: 100 across 3 winners gives 33 each,
                // and the remainder of 1 is not part of the reward.
                state.ai.reward = state.battlefield.totalPot / hiCount;
                state.ai.needsRefresh = true;
                state.ai.resetSelected(255);
                // Names are joined with ", ", and string 290 goes before the last name: two
                // winners give "A" + s290 + "B", three give "A, B" + s290 + "C".
                for (int ii = 0; ii < hiCount; ii++) {
                    state.ai.selected[ii] = highIndices[ii];
                    if (ii == hiCount - 1) {
                        StringBuffer lastBuffer = new StringBuffer().append(state.caption).append(getString(290));
                        state.caption = lastBuffer.toString();
                    } else {
                        if (ii != 0) {
                            StringBuffer separatorBuffer = new StringBuffer().append(state.caption).append(", ");
                            state.caption = separatorBuffer.toString();
                        }
                    }
                    StringBuffer nameBuffer = new StringBuffer().append(state.caption).append((((Battlefield) state.battlefield).seats[highIndices[ii]]).name);
                    state.caption = nameBuffer.toString();
                }
                drawDialog(state, state.caption, splitTemplate, g);
            }
            state.redraw = true;
        }
    }

/**
 * Knocks out broke seats one per step, then moves on to screen 10 when none remain.
 */
public void updateSelectPhase(GameState state, int frameMod, Graphics g) {
        if (frameMod == 0) {
            drawGame(state, g);
            if (state.redraw) {
                drawDialog(state, state.message, state.hint, g);
                return;
            }
            if (state.redraw) {
                drawCenteredMessage(state, 26, g);
            }
        } else {
            if (state.redraw) {
                state.redraw = false;
                drawGame(state, g);
            }
            if (state.ai.resultPending) {
                // For a random value in 0..255 this gives 0..3; for example, 200 gives 800 / 256 =
                // 3.
                int variant = (nextRandom() << 2) / 256;
                String alertMsg = getString(109 + variant);
                drawDialog(state, alertMsg, null, g);
                state.redraw = true;
                state.ai.resultPending = false;
                return;
            }
            int i = 0;
            while (i < 5) {
                boolean selected = false;
                for (int j = 0; j < 5; j++) {
                    if (i == state.ai.selected[j]) {
                        selected = true;
                    }
                }
                // A seat is knocked out when its stack is 0, it is still pending and it did not
                // just win a share. Only one seat is handled per step, so each gets its own
                // dialog.
                if ((((Battlefield) state.battlefield).seats[i]).stack == 0 && (((Battlefield) state.battlefield).seats[i]).pending && !selected) {
                    (((Battlefield) state.battlefield).seats[i]).pending = false;
                    if (i == 3) {
                        if (!state.settings.vibrate) {
                            vibrate2(300);
                        }
                    }
                    int msgVariant = nextRandom() & 1;
                    String alertMsg = getString(90 + msgVariant);
                    drawDialog(state, (((Battlefield) state.battlefield).seats[i]).name, alertMsg, g);
                    state.redraw = true;
                    // Play ends on screen 6 when one seat is left or seat index 3 is out.
                    if (countSeated(state) == 1 || !(((Battlefield) state.battlefield).seats[3].pending)) {
                        state.screen = 6;
                        state.ai.nextScreen = 6;
                    }
                    return;
                }
                // Reaching index 4 without a return means no seat was knocked out this step.
                if (i == 4) {
                    if (state.subScreen != -268435456) {
                        clearCountdown();
                        state.subScreen = -268435456;
                    }
                    drawCenteredMessage(state, 26, g);
                    state.redraw = true;
                    state.screen = 10;
                    state.ai.nextScreen = 10;
                }
                ++i;
            }
        }
    }

public void renderCurrent(GameState state, Graphics g) {
        switch (state.phase) {
            case 0:
                refreshScreen(state, g);
                break;
            case 1:
                startRound(state, g);
                break;
        }
    }

    // Routes key input to the handler of the current sub-state
public void dispatchKey(GameState state, int key, int gameAction, Graphics g) {
        switch (state.substate) {
            case 0:
                handleSelectKey(state, key, gameAction, g);
                break;
            case 1:
                handleKeyAction(state, key, gameAction, g);
                break;
            case 2:
                handleKeyNavigation(state, key, gameAction, g);
                break;
        }
    }

/**
 * Only a key code of 0 with game action 8 (Canvas.FIRE) or 53 (Canvas.KEY_NUM5) acts, and not
 * while locked. Returns true only when renderCurrent ran.
 */
public boolean handleSelectKey(GameState state, int key, int gameAction, Graphics g) {
        boolean consumed = false;
        if (key == 0) {
            if (gameAction == 8 || gameAction == 53) {
                if (!state.locked) {
                    renderCurrent(state, g);
                    consumed = true;
                }
            }
        }

        return consumed;
    }

}
