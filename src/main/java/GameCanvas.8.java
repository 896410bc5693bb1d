import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas: drawing, key handling and the sequencing of game phases.
 */
public class GameCanvas extends Canvas implements Runnable, GameConstants, CommandListener {

    /** Reference to the owning MIDlet. */
    public GameMIDlet midlet;

    public Graphics graphics;

    private static Graphics cachedGraphics;

    private static Renderer renderer = new Renderer();

    private static boolean active2 = true;

    private static Image backImage;

    /** Two-letter codes of the supported languages. */
    private static String[] languageCodes = {"en", "es", "fr", "de"};

    public static String currentTrack = null;

    private static int languageIndex = 0;

    private static String pendingMessage = null;

    private static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=~!@#$%^&*()_+{}[]:;\"\'<>,.?/s\\";

    private static String upperAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static String codeTable = "FNO<>EIAUS";

    private static String[] messageTable = new String[292];

    /** Game state used by the static timer helpers. */
    public static GameState game;

    public static boolean paused = false;
    public static boolean active = true;
    private static boolean paused2 = false;
    private static boolean gameOver = false;

    private static boolean playerTurn = true;
    private static boolean aiTurn = false;
    private static final Button[] frameSetB = {new Button(9, -268435456, 74974720), new Button(18, -268435456, 67312640), new Button(19, -268435456, 67319296), new Button(20, -268435456, 67325952), new Button(0, -268435456, 67332608), new Button(1, -268435456, 67339264), new Button(21, -268435456, 67345920)};
    private static final Button[] buttons2 = {new Button(57, 152, -268435456), new Button(2, 138, -268435456), new Button(3, 139, -268435456), new Button(8, 153, -268435456), new Button(5, 141, -268435456)};
    public int dotCount = 1;

    public static int[][] aiTableM = new int[13][13];

    public static int[][] aiTableK = new int[13][13];

    public static int[][] aiTableJ = new int[13][13];

    public static int[][] aiTableO = new int[13][13];

    public static int[][] aiTableL = new int[13][13];

    public static int[][] aiTableN = new int[13][13];

    /**
     * Handles keys while the action menu is up. Keys count only when dropped is 0 and the table is
     * not all in. In that case the method returns true, even for keys it ignores; otherwise it
     * returns false and nothing changes.
     */
    public boolean handleKeyAction(final GameState state, final int dropped, final int i, final Graphics g) {
        if (dropped == 0 && !state.allIn) {
            switch (i) {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    // Modes 2 and 3 belong to the player, 4 and 5 to the other side. Up steps 1 to
                    // 2/4, then to 3/5, then back to 1, and Down walks the same ring the other
                    // way. An all-in turn skips 3/5 and a finished seat skips 2/4. Mode 0 never
                    // moves.
                    switch (state.aiTurn.mode) {
                        case 1:
                            state.aiTurn.mode = isSeatFinished(state) ? (state.aiTurn.allIn ? (state.aiTurn.isPlayer ? 2 : 4) : (state.aiTurn.isPlayer ? 3 : 5)) : (state.aiTurn.isPlayer ? 2 : 4);
                            break;
                        case 3:
                        case 5:
                            state.aiTurn.mode = 1;
                            break;
                        case 2:
                        case 4:
                            state.aiTurn.mode = (state.aiTurn.allIn ? 1 : (state.aiTurn.isPlayer ? 3 : 5));
                            break;
                        case 0:
                        default:
                            break;
                    }
                    drawActionMenu(state, state.aiTurn.mode, g);
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM6:
                case Canvas.RIGHT:
                case Canvas.KEY_NUM8:
                    switch (state.aiTurn.mode) {
                        case 1:
                            state.aiTurn.mode = (state.aiTurn.allIn ? (state.aiTurn.isPlayer ? 2 : 4) : (state.aiTurn.isPlayer ? 3 : 5));
                            break;
                        case 3:
                        case 5:
                            state.aiTurn.mode = isSeatFinished(state) ? 1 : (state.aiTurn.isPlayer ? 2 : 4);
                            break;
                        case 2:
                        case 4:
                            state.aiTurn.mode = 1;
                            break;
                        case 0:
                        default:
                            break;
                    }
                    drawActionMenu(state, state.aiTurn.mode, g);
                    break;
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    // Any mode but 3 or 5 commits at once: the turn is locked and phase 0 is set
                    // before the redraw.
                    if (state.aiTurn.mode != 3 && state.aiTurn.mode != 5) {
                        state.aiTurn.locked = true;
                        state.phase = 0;
                        drawGame(state, g);
                        drawState(state, 1, g);
                        break;
                    } else {
                        // Seeds the raise amount. Mode 3 starts from the current bet, or from the
                        // big blind when the bet is 0. Mode 5 uses the big blind in round 3 and
                        // the ante after it; in earlier rounds the previous amount stays.
                        if (state.aiTurn.mode == 3) {
                            state.aiTurn.amount = (state.aiTurn.bet == 0 ? ((Battlefield) state.table).bigBlind : state.aiTurn.bet);
                        } else if (state.aiTurn.mode == 5) {
                            if (state.aiTurn.round == 3) {
                                state.aiTurn.amount = ((Battlefield) state.table).bigBlind;
                            } else if (state.aiTurn.round > 3) {
                                state.aiTurn.amount = ((Battlefield) state.table).ante;
                            }
                        }

                        drawGame(state, g);
                        // The raise menu opens with cursor 4, the back entry, selected.
                        state.aiTurn.cursor = 4;

                        // Not enough left in the stack: the amount becomes all in
                        if (isSeatFinished(state) || ((Battlefield) state.table).seats[3].stack <= (state.table.pot - ((Battlefield) state.table).seats[3].committed) + state.aiTurn.amount) {
                            state.aiTurn.amount = ((Battlefield) state.table).seats[3].stack;
                            state.aiTurn.allIn = true;
                            state.table.allIn = true;
                            ((Battlefield) state.table).seats[3].allIn = true;
                        }
                        drawRaiseMenu(state, state.aiTurn.cursor, g);
                    }
                    break;
            }

            return true;
        }

        return false;
    }

    /**
     * Handles keys in the raise menu: cursor 1 increases, 2 decreases, 3 goes all in, 4 goes back
     * and 5 confirms. Same gate and return value as handleKeyAction.
     */
    public boolean handleKeyNavigation(final GameState state, final int dropped, final int i, final Graphics g) {
        int bounds2 = 0;

        if (dropped == 0 && !state.allIn) {
            switch (i) {
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    state.aiTurn.cursor--;
                    // Left and Right wrap around within 1 to 5.
                    if (state.aiTurn.cursor < 1) {
                        state.aiTurn.cursor = 5;
                    }
                    drawRaiseMenu(state, state.aiTurn.cursor, g);
                    break;
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                    state.aiTurn.cursor++;
                    if (state.aiTurn.cursor > 5) {
                        state.aiTurn.cursor = 1;
                    }
                    drawRaiseMenu(state, state.aiTurn.cursor, g);
                    break;
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    // Up and Down treat 1 and 2 as one row and 4 and 5 as another, with 3 between
                    // them, and both directions wrap. Other cursor values stay put.
                    switch (state.aiTurn.cursor) {
                        case 1:
                        case 2:
                            state.aiTurn.cursor = 5;
                            break;
                        case 5:
                        case 4:
                            state.aiTurn.cursor = 3;
                            break;
                        case 3:
                            state.aiTurn.cursor = 1;
                            break;
                        default:
                            break;
                    }
                    drawRaiseMenu(state, state.aiTurn.cursor, g);
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    switch (state.aiTurn.cursor) {
                        case 1:
                        case 2:
                            state.aiTurn.cursor = 3;
                            break;
                        case 4:
                        case 5:
                            state.aiTurn.cursor = 1;
                            break;
                        case 3:
                            state.aiTurn.cursor = 5;
                            break;
                        default:
                            break;
                    }
                    drawRaiseMenu(state, state.aiTurn.cursor, g);
                    break;
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    switch (state.aiTurn.cursor) {
                        case 1:
                        case 2:
                            // Same all-in test as in the action menu, but made against the current
                            // bet rather than the chosen amount.
                            if (isSeatFinished(state) || ((Battlefield) state.table).seats[3].stack <= (state.table.pot - ((Battlefield) state.table).seats[3].committed) + state.aiTurn.bet) {
                                state.aiTurn.amount = ((Battlefield) state.table).seats[3].stack;
                                state.aiTurn.allIn = true;
                                state.table.allIn = true;
                                ((Battlefield) state.table).seats[3].allIn = true;
                            } else {
                                // The step is the bet, raised to at least the big blind in rounds
                                // 2 and 3 or to the ante in rounds 4 and 5. In any other round it
                                // stays 0.
                                if (state.aiTurn.round == 2 || state.aiTurn.round == 3) {
                                    bounds2 = (state.aiTurn.bet < ((Battlefield) state.table).bigBlind ? ((Battlefield) state.table).bigBlind : state.aiTurn.bet);
                                } else if (state.aiTurn.round == 4 || state.aiTurn.round == 5) {
                                    bounds2 = (state.aiTurn.bet < ((Battlefield) state.table).ante ? ((Battlefield) state.table).ante : state.aiTurn.bet);
                                }

                                if (state.aiTurn.cursor == 1) { // increase
                                    state.aiTurn.amount += bounds2;
                                } else if (state.aiTurn.cursor == 2) { // decrease
                                    // While all in, a decrease restarts from the largest multiple
                                    // of the step below what the stack can cover. Example: with
                                    // 4500 left and a step of 1000, the loop counts up to 5000 and
                                    // then drops to 4000.
                                    if (state.table.allIn|| state.aiTurn.allIn) {
                                        final int roundsLeft = ((Battlefield) state.table).seats[3].stack - state.table.pot + ((Battlefield) state.table).seats[3].committed;
                                        state.aiTurn.amount = 0;
                                        for (; state.aiTurn.amount < roundsLeft; ) {
                                            state.aiTurn.amount += bounds2;
                                        }
                                        state.aiTurn.amount -= bounds2;
                                    } else {
                                        state.aiTurn.amount -= bounds2;
                                    }

                                    // Rounds down to a multiple of 1000, so 3750 becomes 3000. The
                                    // result never goes below one step.
                                    state.aiTurn.amount -= state.aiTurn.amount % 1000;

                                    if (state.aiTurn.amount <= bounds2) {
                                        state.aiTurn.amount = bounds2;
                                    }
                                }
                            }

                            // Every increase or decrease ends here. Reaching what the stack covers
                            // beyond its share of the pot turns the amount into the whole stack.
                            // Anything less clears all three all-in flags, so a decrease can leave
                            // all in.
                            if (state.aiTurn.amount >= (((Battlefield) state.table).seats[3].stack - state.table.pot + ((Battlefield) state.table).seats[3].committed)) {
                                state.aiTurn.amount = ((Battlefield) state.table).seats[3].stack;
                                state.aiTurn.allIn = true;
                                state.table.allIn = true;
                                ((Battlefield) state.table).seats[3].allIn = true;
                            } else {
                                state.aiTurn.allIn = false;
                                state.table.allIn = false;
                                ((Battlefield) state.table).seats[3].allIn = false;
                            }
                            drawRaiseMenu(state, state.aiTurn.cursor, g);
                            break;
                        case 3:
                            // Only the table flag is set here. The stack is taken on confirm,
                            // where cursor 5 sees the flag.
                            state.table.allIn = true;
                            state.aiTurn.cursor = 5;
                            drawRaiseMenu(state, state.aiTurn.cursor, g);
                            break;
                        case 4: // back to the action menu
                            // Back clears all three all-in flags and returns to the raise entry of
                            // the action menu.
                            state.aiTurn.allIn = false;
                            state.table.allIn = false;
                            ((Battlefield) state.table).seats[3].allIn = false;

                            drawGame(state, g);
                            state.aiTurn.mode = state.aiTurn.isPlayer ? 3 : 5;
                            drawActionMenu(state, state.aiTurn.mode, g);
                            break;
                        case 5: // confirm the amount
                            // Same commit sequence as FIRE in the action menu.
                            if (state.table.allIn) {
                                state.aiTurn.amount = ((Battlefield) state.table).seats[3].stack;
                                state.aiTurn.allIn = true;
                                ((Battlefield) state.table).seats[3].allIn = true;
                            }

                            state.aiTurn.locked = true;
                            state.phase = 0;
                            drawGame(state, g);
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
    public void startRound(final GameState state, final Graphics g) {
        state.aiTurn.round = 3;

        drawGame(state, g);

        // A countdown of -268435456 marks a stopped countdown; tickWhenIdle does no timing while
        // it is set.
        state.countdown = -268435456;
        state.screenId = 0;
        state.aiTurn.screen = 0;
        enterIdleState(state, g);
    }

    /**
     * Draws the state and finishes the countdown once the timer runs out.
     *
     * @param state game state
     * @param g     graphics context to render into
     */
    public void tickCountdown(final GameState state, final Graphics g) {
        drawState(state, 1, g);
        // The timer is decremented before the comparison, so a timer of 30 finishes on the 31st
        // tick.
        if (--state.timer < 0) {
            finishCountdown(state, g);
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
        // Because of short-circuiting, the timer is only decremented when the other three
        // conditions hold.
        if (state.countdown != -268435456 && state.phase == 0 && !state.menu.visible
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
    public void startNewGame(final GameState state, final Graphics g) {
        // 0x14 is 20, and 0xb is screen 11.
        state.menu.open = true;
        state.menu.timeout = 0x14;
        state.screenId = 0xb;
        state.aiTurn.screen = 0xb;

        switch (state.stage) {
            case 27:
                // Re-entering stage 27 stops every phase with the -268435456 marker before the
                // overlay opens.
                state.nextPhase = -268435456;
                state.phase = -268435456;
                state.subPhase = -268435456;
                state.countdown = -268435456;

                openMenu(state, 0, 255, g);

                state.tracks[27] = null;
                playMusic("aithe.mid", false, state.settings.musicOn);
                break;
            default:
                try {
                    state.tracks[27] = null;
                    state.stage = 27;
                    state.phase = 0;
                    state.subPhase = 0;
                    state.nextPhase = 2;
                    state.countdown = 1;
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
    public static void resetScreen(final GameState state, final Graphics g) {
        drawGame(state, g);
        drawCenteredMessage(state, 27, g);
    }

    /**
     * Switches to screen 10 with next phase 3 and a paused countdown.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterStage(final GameState state, final Graphics g) {
        state.subPhase = state.phase = 0;

        state.screenId = 10;
        state.aiTurn.screen = 10;
        state.nextPhase = 3;
        state.countdown = -268435456;

        resetScreen(state, g);
    }

    /**
     * Applies pending stack changes, starts round 1 on screen 10 and processes the turn.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void beginTurn(final GameState state, final Graphics g) {
        int poolAll = 0;

        // Add the pending amount to every targeted seat
        if (state.aiTurn.pending) {
            state.aiTurn.pending = false;

            for (byte seat = 0; seat < 5; seat++) {
                if (state.aiTurn.targets[seat] != 255)
                    ((Battlefield) state.table).seats[state.aiTurn.targets[seat]].stack += state.aiTurn.delta;
            }
        }

        // Sum the stacks of the seats still in the hand
        for (byte seat = 0; seat < 5; seat++) {
            if (((Battlefield) state.table).seats[seat].inHand)
                poolAll += ((Battlefield) state.table).seats[seat].stack;
        }

        // Pending amounts are added first. Dealing happens only when coming from a round other
        // than 1, so a repeated call in round 1 does not deal again.
        if (state.aiTurn.round != 1) {
            dealRound(state);
        }

        state.aiTurn.round = 1;

        state.phase = 0;
        state.subPhase = 0;
        state.screenId = 10;
        state.aiTurn.screen = 10;
        state.nextPhase = 4;

        // Animated play runs countdown 2 with a timer of 30; otherwise the -268435456 marker stops
        // the countdown.
        if (!state.settings.animated) {
            state.countdown = -268435456;
        } else {
            state.countdown = 2;
            state.timer = 30;
        }

        processTurn(state, 2, g);

        // Runs after processTurn and writes the static game's timer, so when state is that game
        // the 30 becomes 50.
        if (state.settings.animated) {
            setCountdown(50);
        }
    }

    /**
     * Starts round 1 on screen 2 with next phase 5.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterPhaseOne(final GameState state, final Graphics g) {
        state.aiTurn.round = 1;

        state.phase = 0;
        state.subPhase = 0;
        state.screenId = 2;
        state.aiTurn.screen = 2;
        state.nextPhase = 5;

        if (!state.settings.animated) {
            state.countdown = -268435456;
        } else {
            state.countdown = 2;
            state.timer = 30;
        }

        resolveAction(state, 2, g);

        if (state.settings.animated) {
            setCountdown(50);
        }
    }

    /**
     * Switches to screen 3 with next phase 6 and a short timer, then runs the animation.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterWaitState(final GameState state, final Graphics g) {
        state.subPhase = state.phase = 0;
        state.screenId = 3;
        state.aiTurn.screen = 3;
        state.nextPhase = 6;
        state.countdown = 2;
        state.timer = 5;
        runAnimation(state, 2, g);
    }

    /**
     * Starts round 2 on screen 1 with next phase 7. Without animations a running
     * countdown is cleared and paused.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterPhaseTwo(final GameState state, final Graphics g) {
        state.aiTurn.round = 2;

        state.phase = 0;
        state.subPhase = 0;
        state.screenId = 1;
        state.aiTurn.screen = 1;
        state.nextPhase = 7;

        if (!state.settings.animated) {
            // Unlike the other entries, this one also zeroes the static timer when a countdown was
            // running.
            if (state.countdown != -268435456) {
                clearCountdown();
                state.countdown = -268435456;
            }
        } else {
            state.countdown = 2;
            state.timer = 30;
        }

        updateAttackPhase(state, 2, g);

        if (state.settings.animated) {
            setCountdown(50);
        }
    }

    /**
     * Switches to screen 5 with next phase 8 and a timer of 7.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterTimedMode(final GameState state, final Graphics g) {
        state.subPhase = state.phase = 0;
        state.screenId = 0x5;
        state.aiTurn.screen = 0x5;
        state.nextPhase = 8;
        state.countdown = 2;
        state.timer = 7;
        drawStatusMessage(state, 3, g);
    }

    /**
     * Switches to screen 5 with sub phase 1, next phase 9 and a timer of 30.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterAlternateMode(final GameState state, final Graphics g) {
        state.phase = 0;
        state.subPhase = 1;
        state.screenId = 0x5;
        state.aiTurn.screen = 0x5;
        state.nextPhase = 9;
        state.countdown = 1;
        state.timer = 30;
        updateIntro(state, 2, g);
    }

    /**
     * Starts round 4 on screen 0 with next phase 8.
     *
     * @param state game state to update
     * @param g     graphics context to render into
     */
    public void enterPhaseFour(final GameState state, final Graphics g) {
        state.aiTurn.round = 4;

        state.phase = 0;
        state.subPhase = 0;
        state.screenId = 0;
        state.aiTurn.screen = 0;
        state.nextPhase = 8;
        if (!state.settings.animated) {
            state.countdown = -268435456;
        } else {
            state.countdown = 2;
            state.timer = 30;
        }
        drawStatusMessage(state, 2, g);

        if (state.settings.animated) {
            setCountdown(50);
        }
    }

    /**
     * Sets the global game timer to the provided delay.
     *
     * @param delay number of ticks to wait
     */
    public static void setCountdown(final int delay) {
        // Needs the static game to be set, or this throws NullPointerException.
        game.timer = delay;
    }

    /**
     * Starts round 5 on screen 0 with next phase 8.
     *
     * @param state game state to update
     * @param g     graphics context for rendering
     */
    public void enterPhaseFive(final GameState state, final Graphics g) {
        state.aiTurn.round = 5;

        state.phase = 0;
        state.subPhase = 0;
        state.screenId = 0;
        state.aiTurn.screen = 0;
        state.nextPhase = 8;
        if (!state.settings.animated) {
            state.countdown = -268435456;
        } else {
            state.countdown = 2;
            state.timer = 30;
        }
        drawStatusMessage(state, 2, g);

        if (state.settings.animated) {
            setCountdown(50);
        }
    }

    /**
     * Switches to screen 0 with next phase 10.
     *
     * @param state game state to update
     * @param g     graphics context for rendering
     */
    public void enterIdleState(final GameState state, final Graphics g) {
        state.subPhase = state.phase = 0;
        state.screenId = 0;
        state.aiTurn.screen = 0;
        state.nextPhase = 10;
        if (!state.settings.animated) {
            state.countdown = -268435456;
        } else {
            state.countdown = 2;
            state.timer = 30;
        }

        updateDefensePhase(state, 2, g);

        if (state.settings.animated) {
            setCountdown(50);
        }
    }

    /**
     * Needs the static game to be set, or this throws NullPointerException.
     */
    public static void clearCountdown() {
        game.timer = 0;
    }

    /**
     * Decides whether play goes on to the next round or moves to the result screen.
     * Play goes on while the round may continue, seat 3 has a rank, more than one
     * seat is active and the round is below 5.
     *
     * @param state the current {@link GameState}
     * @param g     the {@link Graphics} object used for rendering
     */
    public void updateProgress(final GameState state, final Graphics g) {
        int count = countActive(state);
        if (state.aiTurn.roundActive && ((Battlefield) state.table).seats[3].rank >= 0 && count > 1 && state.aiTurn.round < 5) {
            state.subPhase = state.phase = 0;
            state.screenId = 7;
            state.aiTurn.screen = 7;
            state.timer = 10;
            // Before round 3, the first continuation detours through the intro with next phase 9
            // and leaves the round unchanged. After that, hasRaised stays set and each
            // continuation advances the round.
            if (!state.hasRaised && state.aiTurn.round < 3) {
                state.subPhase = -268435456;
                state.raiseFlag = true;
                state.nextPhase = 9;
                state.countdown = 1;
                updateIntro(state, 2, g);
            } else {
                state.hasRaised = true;
                state.countdown = 0;
                state.nextPhase = 1;
                drawGame(state, g);

                // Incremented after drawGame, so the redraw still shows the old round.
                state.aiTurn.round++;
            }
        } else {
            // Leaving for the result screen resets hasRaised, so the next hand takes the intro
            // detour again.
            state.hasRaised = false;

            state.subPhase = state.phase = 0;
            state.screenId = 0xd;
            state.aiTurn.screen = 0xd;
            state.nextPhase = 0xb;
            if (state.countdown != -268435456) {
                clearCountdown();
            }
            if (!state.settings.animated) {
                state.countdown = -268435456;
            } else {
                state.countdown = 2;
                // The result screen holds for 130 ticks rather than 30.
                state.timer = 130;
            }
            updateResultPhase(state, 2, g);
            if (state.settings.animated) {
                setCountdown(50);
            }
        }
    }

    /**
     * Switches to screen 13 with next phase 12.
     *
     * @param state game state to update
     * @param g     graphics context for rendering
     */
    public void enterSpecialState(final GameState state, final Graphics g) {
        state.subPhase = state.phase = 0;
        state.screenId = 0xd;
        state.aiTurn.screen = 0xd;
        state.nextPhase = 0xc;
        if (!state.settings.animated) {
            state.countdown = -268435456;
        } else {
            state.countdown = 2;
            state.timer = 30;
        }
        updateSelectPhase(state, 2, g);
        // Unlike the other entries, this also requires the countdown to still be running after
        // updateSelectPhase.
        if (state.settings.animated && state.countdown != -268435456) {
            setCountdown(50);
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
        // 0x76 is 118 pixels, and 0x10 | 4 is TOP | LEFT. The clip is never restored, so later
        // drawing stays inside the last strip until it is reset.
        final int frameWidth = 0x76;

        if (hasDotsCentre) {

            // This variant draws the image 56, 28 and 0 pixels up. As a result all three strips
            // show the same image rows 56 to 83, and the panel is 83 pixels tall.
            g.setClip(x, y, frameWidth, 28);
            g.drawImage(border, x, y - 56, 0x10 | 4);

            g.setClip(x, y + 28, frameWidth, 28);
            g.drawImage(border, x, y - 28, 0x10 | 4);

            g.setClip(x, y + 56, frameWidth, 27);
            g.drawImage(border, x, y, 0x10 | 4);

            return;
        }

        // The three upper clips all show the image unshifted, covering image rows 0 to 84, with
        // row 57 drawn twice.
        g.setClip(x, y, frameWidth, 30);
        g.drawImage(border, x, y, 0x10 | 4);

        g.setClip(x, y + 30, frameWidth, 28);
        g.drawImage(border, x, y, 0x10 | 4);
        g.setClip(x, y + 56 + 1, frameWidth, 28);
        g.drawImage(border, x, y, 0x10 | 4);

        // Bottom bar: filled background, then two pieces of the image
        g.setClip(x, y + 56 + 28, frameWidth, 28);
        // setColor keeps only the low 24 bits, which gives grey 0x252525.
        g.setColor(0x25252525);
        g.fillRect(x, y + 56 + 28, frameWidth, 28);

        int offset1 = x + 2;
        int width = 0x4a;
        // The image is drawn 56 pixels down, so image rows 28 to 54 fill this bar. The left piece
        // shows image columns 43 to 116 and the right piece columns 2 to 43, and the whole panel
        // is 112 pixels tall.
        g.setClip(offset1, y + 56 + 28, width, 27);
        g.drawImage(border, x - 42 + 1, y + 56, 0x10 | 4);

        offset1 = x + 76;
        g.setClip(offset1, y + 28 + 56, 0x2a, 27);
        g.drawImage(border, offset1 - 2, y + 56, 0x10 | 4);
    }
}
