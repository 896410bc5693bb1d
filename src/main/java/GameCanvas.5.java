import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas
    implements Runnable, GameConstants, CommandListener {

    public GameMIDlet midlet;

    public Graphics graphics;

    private static Graphics cachedGraphics;

    private static Random random;

    private static Renderer renderer = new Renderer();

    private static boolean active2 = true;

    private static int languageIndex = 0;

    private static String pendingMessage = null;


    private static String charset =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=~!@#$%^&*()_+{}[]:;\"'<>,.?/" +
        "s" +
        "\\";

    private static String upperAlphabet =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static int cursor;

    public static boolean paused = false;

    public static boolean active = true;

    private static boolean paused2 = false;

    private static boolean gameOver = false;

    private static boolean repaintRequested = false;

    private static boolean playerTurn = true;

    private static final Button[] buttons2 = {
        new Button(57, 152, 0xf0000000), new Button(2, 138, 0xf0000000), new Button(3, 139, 0xf0000000),
        new Button(8, 153, 0xf0000000), new Button(5, 141, 0xf0000000)
    };

    public static int[][] aiTableK = new int[13][13];

    public static int[][] aiTableJ = new int[13][13];

    public static int[][] aiTableL = new int[13][13];


    public static int evaluateHand(Card[] cards) {

        int score;
        // Checks run from the strongest category down and the first match wins, so the order
        // matters. A full house also holds three of a kind, and a straight flush also passes the
        // flush check. Lower scores mean stronger hands.
        if (isStraightFlush(cards))
            score = topStraightScore(cards);
        else if (hasCount(cards, 4))
            score = pairCardScore(cards);
        else if (isFullHouse(cards))
            score = highPairScore(cards);
        else if (isFlush(cards))
            score = highCardTierScore(cards);
        else if (isStraightShape(cards))
            score = straightScore(cards);
        else if (hasCount(cards, 3))
            score = threeOfAKindScore(cards);
        else if (isTwoPair(cards))
            score = twoPairScore(cards);
        else if (hasFourOfSuit(cards))
            score = 290;
        else if (isStraight(cards))
            score = 291;
        else if (hasCount(cards, 2))
            score = pairScore(cards);
        else
            score = highCardScore(cards);
        return score;
    }


    /**
     * Same ranking as evaluateHand without the checks that yield the fixed scores 290 and 291.
     * bestHandOfSeven uses it when state.variant is 13.
     */
    public static int evaluateBasic(Card[] cards) {

        int score;
        if (isStraightFlush(cards))
            score = topStraightScore(cards);
        else if (hasCount(cards, 4))
            score = pairCardScore(cards);
        else if (isFullHouse(cards))
            score = highPairScore(cards);
        else if (isFlush(cards))
            score = highCardTierScore(cards);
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

        // 313 lies above the highest score band (305-312), so the first evaluated subset always
        // replaces it.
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
            // Starting the second omission at omitted1 visits each pair of removed cards once.
            // Index j of subset1 stands for original card j + 1, so the second removed card always
            // lies after the first, giving 21 five-card hands from seven.
            for (omitted2 = omitted1; omitted2 < 6; ++omitted2) {
                for (i = 0; i < omitted2; ++i)
                    subset2[i] = copyCard(subset1[i]);
                for (i = omitted2 + 1; i < 6; ++i)
                    subset2[i - 1] = copyCard(subset1[i]);
                if (state.variant == 13)
                    score = evaluateBasic(subset2);
                else
                    score = evaluateHand(subset2);

                if (score < bestScore)
                    bestScore = score;
            }
        }
        return bestScore;
    }

    public void updateUnit(GameState state, Seat seat, Graphics graphics) {
        int score = 0;
        int betTarget;
        Card[] cards;

        cards = new Card[7];
        System.arraycopy(seat.holeCards, 0, cards, 0, 2);
        // Hole cards fill slots 0-1 and the three community cards slots 2-4. Slot 5 is filled only
        // from stage 4 and slot 6 only at stage 5.
        System.arraycopy(((Battlefield)state.battlefield).communityCards, 0, cards, 2, 3);

        if (state.round.stage >= 4) {
            cards[5] = copyCard(state.battlefield.turnCard);
        }
        if (state.round.stage == 5) {
            cards[6] = copyCard(state.battlefield.riverCard);
        }

        fillOptions(state.round.options, seat.bets, state.round.stage);
        if (state.round.stage == 3) {
            score = evaluateHand(cards);
        } else if (state.round.stage == 4) {
            score = bestHandOfSix(cards);
        } else if (state.round.stage == 5) {
            score = bestHandOfSeven(state, cards);
        }

        // The score indexes the option table that fillOptions built for this stage and these bets,
        // so every score the evaluators return must lie inside options. If stage is not 3, 4 or 5
        // the score stays 0.
        state.round.action = state.round.options[score];
        state.round.decided = true;

        // Stage 3 sizes bets with altBetStep, later stages with betStep.
        betTarget = (state.round.stage == 3) ? ((Battlefield) state.battlefield).altBetStep
                : ((Battlefield) state.battlefield).betStep;

        // Action 1 is changed only to 4, when raising is closed. Every other action is reworked
        // below.
        if (state.round.action != 1) {
            // Once the round is marked all in, every action other than 1 becomes 2.
            if (state.round.allIn) {
                state.round.action = 2;
            } else if (!canAfford(state, seat) && state.round.action != 6) {
                if (state.round.action == 2) {
                    // A 2 with no bet standing turns into a bet of one unit (action 5). Unlike the
                    // raises below, its all-in check compares against the full chips without the
                    // margin.
                    if (state.round.bet == 0) {
                        state.round.amount = betTarget;
                        state.round.action = 5;
                        if (state.round.amount >= seat.chips) {
                            state.round.amount = seat.chips;
                            state.round.allIn = true;
                            state.battlefield.allIn = true;
                            seat.allIn = true;
                        }
                    }
                } else if (state.round.action == 3 || state.round.action == 10 || state.round.action == 9 ||
                        state.round.action == 8 || state.round.action == 7) {
                    if (!seat.folded) {
                        // Raise sizes count bet units on top of the current bet: 10 adds one, 9
                        // two, 8 three and 7 four. With bet 20 and betTarget 10, action 9 asks for
                        // 40. Action 3 opens with one unit or matches the bet.
                        switch (state.round.action) {
                        case 3:
                            state.round.amount = (state.round.bet == 0) ? betTarget : state.round.bet;
                            break;
                        case 10:
                            state.round.amount = state.round.bet + betTarget;
                            break;
                        case 9:
                            state.round.amount = state.round.bet + (betTarget << 1);
                            break;
                        case 8:
                            state.round.amount = state.round.bet + betTarget * 3;
                            break;
                        case 7:
                            state.round.amount = state.round.bet + (betTarget << 2);
                            break;
                        }

                        if (!state.round.canRaise) {
                            state.round.action = 5;
                        } else {
                            state.round.action = 3;
                        }
                        // A raise that would leave no more than margin chips is pushed to the
                        // whole stack. With 100 chips and margin 15, any amount from 85 up becomes
                        // 100 and marks the seat, round and table all in.
                        if (state.round.amount >= seat.chips - state.battlefield.margin) {
                            state.round.amount = seat.chips;
                            state.round.allIn = true;
                            state.battlefield.allIn = true;
                            seat.allIn = true;
                        }
                    } else {
                        // A folded seat's raise falls back to action 2.
                        state.round.action = 2;
                    }
                } else if (state.round.action == 11) {
                    if (!state.round.canRaise) {
                        state.round.action = 4;
                    } else {
                        state.round.action = 2;
                    }
                } else if (state.round.action == 12) {
                    if (!state.round.canRaise) {
                        state.round.action = 4;
                    } else if (!seat.folded) {
                        state.round.amount = (state.round.bet == 0) ? betTarget : state.round.bet;
                        state.round.action = 3;
                        if (state.round.amount >= seat.chips - state.battlefield.margin) {
                            state.round.amount = seat.chips;
                            state.round.allIn = true;
                            state.battlefield.allIn = true;
                            seat.allIn = true;
                        }
                    } else {
                        state.round.action = 2;
                    }
                }
            } else {
                // Reached when canAfford holds or the action is 6; the seat commits its whole
                // stack.
                if (!state.round.canRaise) {
                    state.round.action = 5;
                } else {
                    state.round.action = 3;
                }
                state.round.amount = seat.chips;
                state.round.allIn = true;
                state.battlefield.allIn = true;
                seat.allIn = true;
            }
        } else if (!state.round.canRaise) {
            state.round.action = 4;
        }

        drawState(state, 1, graphics);
    }


    public static int evaluateUnit(GameState state, Seat seat) {

        int score;
        int i;
        Card[] cards;

        cards = new Card[7];
        for (i = 0; i <= 1; ++i)
            cards[i] = copyCard(seat.holeCards[i]);
        for (i = 0; i <= 2; ++i)
            cards[i + 2] = copyCard(((Battlefield) state.battlefield).communityCards[i]);
        // The turn and river are read unconditionally, so both must already be dealt.
        cards[5] = copyCard(state.battlefield.turnCard);
        cards[6] = copyCard(state.battlefield.riverCard);

        score = bestHandOfSeven(state, cards);
        return score;
    }


    // Breaks a tie between two seats with the same score by comparing the
    // remaining ranks that are not part of the scored combination.
    public int compareWithTarget(Battlefield table, Seat seat, Seat other, int target) {

        int top;
        int kicker;
        int count;
        int i;
        int temp;
        int[] cards;
        int[] cards2;
        int result;

        cards = new int[7];
        cards2 = new int[7];
        top = 0;
        kicker = 0;
        count = 0;

        // Each score band decodes to the rank of the combination, an optional second rank, and how
        // many leftover ranks decide the tie. For example, 201 gives top 12 with two leftovers
        // compared, and 214 gives top 14 and kicker 11 with one. A score outside every band leaves
        // count at 0, so the result is a tie.
        if (target >= 11 && target <= 23) {
            top = 14 - (target - 11);
            kicker = 0;
            count = 1;
        } else if (target >= 199 && target <= 211) {
            top = 14 - (target - 199);
            kicker = 0;
            count = 2;
        } else if (target >= 212 && target <= 223) {
            top = 14;
            kicker = 13 - (target - 212);
            count = 1;
        } else if (target >= 224 && target <= 234) {
            top = 13;
            kicker = 12 - (target - 224);
            count = 1;
        } else if (target >= 235 && target <= 244) {
            top = 12;
            kicker = 11 - (target - 235);
            count = 1;
        } else if (target >= 245 && target <= 253) {
            top = 11;
            kicker = 10 - (target - 245);
            count = 1;
        } else if (target >= 254 && target <= 261) {
            top = 10;
            kicker = 9 - (target - 254);
            count = 1;
        } else if (target >= 262 && target <= 268) {
            top = 9;
            kicker = 8 - (target - 262);
            count = 1;
        } else if (target >= 269 && target <= 274) {
            top = 8;
            kicker = 7 - (target - 269);
            count = 1;
        } else if (target >= 275 && target <= 279) {
            top = 7;
            kicker = 6 - (target - 275);
            count = 1;
        } else if (target >= 280 && target <= 283) {
            top = 6;
            kicker = 5 - (target - 280);
            count = 1;
        } else if (target >= 284 && target <= 286) {
            top = 5;
            kicker = 4 - (target - 284);
            count = 1;
        } else if (target >= 287 && target <= 288) {
            top = 4;
            kicker = 3 - (target - 287);
            count = 1;
        } else if (target == 289) {
            top = 3;
            kicker = 2;
            count = 1;
        } else if (target >= 292 && target <= 304) {
            top = 14 - (target - 292);
            kicker = 0;
            count = 3;
        } else if (target >= 305 && target <= 312) {
            top = 14 - (target - 305);
            kicker = 0;
            count = 4;
        }

        for (i = 0; i <= 1; ++i) {
            cards[i] = seat.holeCards[i].rank;
            cards2[i] = other.holeCards[i].rank;
        }
        for (i = 0; i <= 2; ++i) {
            cards[i + 2] = table.communityCards[i].rank;
            cards2[i + 2] = table.communityCards[i].rank;
        }
        cards[5] = table.turnCard.rank;
        cards[6] = table.riverCard.rank;
        cards2[5] = table.turnCard.rank;
        cards2[6] = table.riverCard.rank;

        // Cards matching the scored rank or the kicker are zeroed, and every swap resets i to -1
        // so the pass restarts at index 0. The loop ends only after a full pass with no
        // out-of-order pair, leaving the leftover ranks in descending order with the zeros last.
        for (i = 0; i < 6; ++i) {
            if (cards[i] == top || cards[i] == kicker) {
                cards[i] = 0;
            }
            if (cards[i] < cards[i + 1]) {
                temp = cards[i];
                cards[i] = cards[i + 1];
                cards[i + 1] = temp;
                i = -1;
            }
        }

        for (i = 0; i < 6; ++i) {
            if (cards2[i] == top || cards2[i] == kicker) {
                cards2[i] = 0;
            }
            if (cards2[i] < cards2[i + 1]) {
                temp = cards2[i];
                cards2[i] = cards2[i + 1];
                cards2[i + 1] = temp;
                i = -1;
            }
        }

        result = 0;
        // Returns -1 when seat has the higher leftover rank, 1 when other does, and 0 when all
        // count ranks match.
        for (i = 0; i < count; ++i) {
            if (cards[i] > cards2[i]) {
                result = -1;
                break;
            } else if (cards[i] < cards2[i]) {
                result = 1;
                break;
            }
        }
        return result;
    }


    // Compares two flush hands by the ranks of the cards in the flush suit.
    public int compareHands(Battlefield table, Seat seat, Seat other) {

        int i;
        int[] suitCounts;
        int flushSuit;
        Card[] cards;
        Card[] cards2;
        Card temp;

        flushSuit = 0;
        suitCounts = new int[4];
        cards = new Card[7];
        cards2 = new Card[7];

        for (i = 0; i <= 1; ++i) {
            cards[i] = copyCard(seat.holeCards[i]);
            cards2[i] = copyCard(other.holeCards[i]);
        }
        for (i = 0; i <= 2; ++i) {
            cards[i + 2] = copyCard(table.communityCards[i]);
            cards2[i + 2] = copyCard(table.communityCards[i]);
        }
        cards[5] = copyCard(table.turnCard);
        cards[6] = copyCard(table.riverCard);
        cards2[5] = copyCard(table.turnCard);
        cards2[6] = copyCard(table.riverCard);

        for (i = 0; i < 7; ++i) {
            // The flush suit is the first suit holding at least five of seat's seven cards, and
            // the same suit is applied to other's cards. With no such suit it stays 0.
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
            if (cards2[i].suit != flushSuit) {
                cards2[i].rank = 0;
            }
            if (cards2[i].rank < cards2[i + 1].rank) {
                temp = copyCard(cards2[i]);
                cards2[i] = copyCard(cards2[i + 1]);
                cards2[i + 1] = copyCard(temp);
                i = -1;
            }
        }

        // Only the five highest cards of the flush suit count; -1 means seat wins, 1 means other
        // wins.
        for (i = 0; i < 5; ++i) {
            if (cards[i].rank > cards2[i].rank) {
                return -1;
            } else if (cards[i].rank < cards2[i].rank) {
                return 1;
            }
        }
        return 0;
    }


    public int selectBestUnits(GameState state, int[] winners) {

        int score;
        int bestScore;
        int seatIndex;
        int treat;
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
                if (((Battlefield) state.battlefield).seats[i].active) {
                    winners[0] = i;
                }
            }
            return winnerCount;
        }

        seatIndex = 0;
        bestScore = 313;
        for (i = 0; i < 5; ++i) {
            if (!((Battlefield) state.battlefield).seats[i].active)
                continue;
            cards = new Card[7];
            for (j = 0; j <= 1; ++j)
                cards[j] = copyCard(((Battlefield) state.battlefield).seats[i].holeCards[j]);
            for (j = 0; j <= 2; ++j)
                cards[j + 2] = copyCard(((Battlefield) state.battlefield).communityCards[j]);
            cards[5] = copyCard(state.battlefield.turnCard);
            cards[6] = copyCard(state.battlefield.riverCard);

            score = bestHandOfSeven(state, cards);
            // Equal scores in 1-10, 24-179 and 189-198 are shared outright. Scores 11-23 and from
            // 199 go to a kicker comparison, and 180-188 to a flush comparison, in both cases
            // against the most recently added winner.
            if (score == bestScore) {
                if ((score >= 1 && score <= 10) || (score >= 24 && score <= 179) ||
                    (score >= 189 && score <= 198)) {
                    seatIndex++;
                    winners[seatIndex] = i;
                    winnerCount++;
                } else if (score >= 11 && score <= 23 || score >= 199) {
                    treat = compareWithTarget(state.battlefield, ((Battlefield) state.battlefield).seats[i],
                            ((Battlefield) state.battlefield).seats[winners[seatIndex]], score);
                    if (treat == 0) {
                        seatIndex++;
                        winners[seatIndex] = i;
                        winnerCount++;
                    } else if (treat == -1) {
                        // The new seat beats the tied group, so it replaces every earlier winner.
                        // When treat is 1 the group is left unchanged.
                        seatIndex = 0;
                        winnerCount = 1;
                        winners[0] = i;
                    }
                } else if (score >= 180 && score <= 188) {
                    treat = compareHands(state.battlefield, ((Battlefield) state.battlefield).seats[i],
                            ((Battlefield) state.battlefield).seats[winners[seatIndex]]);
                    if (treat == 0) {
                        seatIndex++;
                        winners[seatIndex] = i;
                        winnerCount++;
                    } else {
                        // A decided flush tie keeps a single winner, either the new seat or the
                        // most recently added one, and earlier tied seats are dropped.
                        winners[0] = (treat == -1) ? i : winners[seatIndex];
                        seatIndex = 0;
                        winnerCount = 1;
                    }
                }
            } else if (score < bestScore) {
                seatIndex = 0;
                winnerCount = 0;
                winners[seatIndex] = i;
                bestScore = score;
                ++winnerCount;
            }
        }
        return winnerCount;
    }


    public static void drawCardFrame(GameState state, Card card, int x, int y, Graphics graphics) {

        int totalOffset;
        int i;
        int rankIndex;
        int suitGroup;

        // The ace (14) takes glyph 0 and ranks 2-13 take glyphs 1-12. Summing cardWidths up to the
        // glyph gives its left edge in the strip.
        rankIndex = (card.rank == 14) ? 0 : card.rank - 1;
        // Suits 1 and 2 use glyph strip 11, the other suits strip 10.
        suitGroup = (card.suit == 2 || card.suit == 1) ? 1 : 0;

        drawImageAt(graphics, state.images[8], x, y);
        totalOffset = 0;

        for (i = 0; i < rankIndex; ++i)
            totalOffset += cardWidths[i];

        // The clip exposes one glyph, and drawing the strip shifted left by totalOffset places
        // that glyph at the top-left corner with a 2-pixel inset. 0x10 | 4 is TOP | LEFT.
        graphics.setClip(x + 2, y + 2, cardWidths[rankIndex], state.images[10].getHeight());
        graphics.drawImage(state.images[10 + suitGroup], x - totalOffset + 2, y + 2, 0x10 | 4);

        // Image 9 holds four suit frames side by side, each width / 4 wide. width >> 3 is half a
        // frame, so the symbol is centred on x + 16, y + 23, the middle of the 32 by 46 area these
        // offsets assume.
        drawScrolledImage(graphics, state.images[9], card.suit,
                  x + (16 - (state.images[9].getWidth() >> 3)),
                  y + (23 - (state.images[9].getHeight() >> 1)),
                  state.images[9].getWidth() >> 2, state.images[9].getHeight(),
                  true);
        // The same glyph is drawn again in the bottom-right corner, also inset 2 pixels.
        graphics.setClip(x + 32 - cardWidths[rankIndex] - 2, y + 46 - state.images[10].getHeight() - 2,
                 cardWidths[rankIndex], state.images[10].getHeight());
        graphics.drawImage(state.images[10 + suitGroup], x - totalOffset + 32 - cardWidths[rankIndex] - 2,
                   y + 46 - state.images[10].getHeight() - 2, 0x10 | 4);
    }


    public static void drawUnit(GameState state, Seat seat, int x, int y, int x1, int y1, int x2, int y2, int x3, int y3, Graphics graphics) {

        // The current seat gets panel image 26 and the others image 25, both centred horizontally
        // on x.
        if (seat.index == state.round.currentSeat) {
            drawImageAt(graphics, state.images[26], x - (state.images[26].getWidth() >> 1), y);
        } else {
            drawImageAt(graphics, state.images[25], x - (state.images[25].getWidth() >> 1), y);
        }

        drawText(graphics, state, 1, seat.name, x, y + 2, 0x4000000);

        if (seat.isDealer) {
            drawImageAt(graphics, state.images[1], x1, y1);
        }
        // Hole cards are drawn only from stage 2 and only for active seats.
        if (state.round.stage >= 2 && seat.active) {
            drawHoleCards(state, seat, x, y, x1, y1, x2, y2, x3, y3, graphics);
        }
    }


    // Formats an amount as "$" followed by the digits grouped in thousands with commas.
    public static String formatNumber(GameState state, int number) {

        int i;
        int neg;
        int k;
        int state4;
        String numStr;
        byte[] buffer;
        byte[] currSign;

        // neg is the comma count, one per full group of three after the first digit. For example,
        // 1234567 has 7 digits and 2 commas, giving a 10-byte buffer that reads "$1,234,567".
        neg = ((numStr = Integer.toString(number)).length() - 1) / 3;
        state4 = i = numStr.length() + neg;
        buffer = new byte[i + 1];
        currSign = numStr.getBytes();

        for (k = numStr.length() - 1; k >= 0; --k) {
            buffer[i--] = currSign[k];
            // Digits are written right to left, with a comma (44) after every third one. The check
            // i > 0 keeps a comma out of slot 0, which receives the '$' (36).
            if ((state4 - i - 3) % 4 == 0 && i > 0) {
                buffer[i--] = 44;
            }
        }

        buffer[0] = 36;
        return new String(buffer);
    }
}
