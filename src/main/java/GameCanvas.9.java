import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable, GameConstants, CommandListener {
   public GameMIDlet midlet;
   public Graphics graphics;
   private static Random random;
   private static Renderer renderer = new Renderer();
   private static boolean active2 = true;
   private static Image backImage;
   public static String currentTrack = null;
   private static int languageIndex = 0;
   private static String pendingMessage = null;
   private static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=~!@#$%^&*()_+{}[]:;\"'<>,.?/s\\";
   private static String upperAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
   private static String codeTable = "FNO<>EIAUS";
   private static String[] messageTable = new String[292];
   private static Player player = null;
   public static GameState game;
   public static boolean paused = false;
   public static boolean active = true;
   private static boolean paused2 = false;
   private static boolean gameOver = false;
   private static boolean repaintRequested = false;
   private static Command okCommand;
   private static Command cancelCommand;
   private static boolean playerTurn = true;
   private static boolean aiTurn = false;
   private static final Button[] buttons = new Button[]{new Button(22, 154, -268435456), new Button(23, 155, -268435456), new Button(8, 153, -268435456)};
   private static final Button[] bottomButtons = new Button[]{new Button(9, 142, -268435456), new Button(10, 143, -268435456), new Button(11, 144, -268435456), new Button(31, 151, -268435456)};
   public static int[][] aiTableM = new int[13][13];
   public static int[][] aiTableK = new int[13][13];
   public static int[][] aiTableL = new int[13][13];
   public static int[] crcTable = null;

   public static void drawActionMenu(GameState state, int selection, Graphics g) {
      int item = selection;
      int x = 65;
      int firstY = 85;
      int secondY = 113;
      int thirdY = 141;
      // When all bets are equal, seat 3 is pushed all in for its whole stack and the menu is
      // forced to item 2. forcedAllIn keeps this from happening twice, and action 4 skips it.
      if (allBetsEqual(state) && !state.saved.forcedAllIn && state.saved.action != 4) {
         state.saved.menuItem = state.saved.canCheck ? 2 : 4;
         state.saved.action = 5;
         state.saved.raiseAmount = ((Battlefield)state.table).seats[3].stack;
         state.saved.forcedAllIn = true;
         state.table.allInPending = true;
         ((Battlefield)state.table).seats[3].allIn = true;
         item = 2;
      }

      drawGame(state, g);
      // Phase 1 marks the action menu, and the raise menu sets 2. handleKey accepts the high-score
      // key only in phases 0 to 2.
      state.phase = 1;
      drawPanel(state.images[12], true, 61, 81, g);
      switch(item) {
      case 1:
         if (state.saved.canCheck) {
            drawScrolledImage(g, state.images[13], 1, x, firstY, 110, 20, false);
            // Item 9 on the second row appears only when the seat is finished, raising is not
            // blocked and no all-in is forced. Otherwise item 8 is drawn.
            if (isSeatFinished(state) && !state.saved.raiseBlocked && !state.saved.forcedAllIn) {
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
         // The amount still owed is chips minus seat 3's bet. With chips 200 and bet 150 this
         // shows "$50". If the amount reaches seat 3's stack, text 132 is shown instead. If it is
         // zero, the minimum bet is shown.
         if (state.table.chips - ((Battlefield)state.table).seats[3].bet >= ((Battlefield)state.table).seats[3].stack) {
            amountText = getString(132);
         } else {
            amountText = "$" + (state.table.chips - ((Battlefield)state.table).seats[3].bet == 0 ? ((Battlefield)state.table).minBet : state.table.chips - ((Battlefield)state.table).seats[3].bet);
         }

         drawScrolledImage(g, state.images[13], 1, x, firstY, 110, 20, false);
         if (isSeatFinished(state) && !state.saved.raiseBlocked && !state.saved.forcedAllIn) {
            drawScrolledImage(g, state.images[14], 9, x, secondY, 110, 20, false);
         } else {
            // Clips to the strip above the first row and redraws the panel there. This erases the
            // previous amount before the new one is drawn.
            g.setClip(x - 4, firstY - 30 - 1, 118, 30);
            g.drawImage(state.images[12], x - 4, firstY - 30 - 1, 16 | 4);
            drawScrolledImage(g, state.images[14], 8, x, secondY, 110, 20, false);
            drawText(g, state, 1, amountText, 120, firstY - 22 + 1, 67108864);
         }

         drawScrolledImage(g, state.images[13], 5, x, thirdY, 110, 20, false);
         break;
      case 3:
         drawScrolledImage(g, state.images[14], 1, x, firstY, 110, 20, false);
         if (isSeatFinished(state) && !state.saved.raiseBlocked && !state.saved.forcedAllIn) {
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
      drawGame(state, g);
      state.phase = 2;
      drawPanel(state.images[12], false, 61, 53, g);
      if (state.table.allInPending) {
         drawMessage(g, state, 1, 132, 120, 61, 67108864);
      } else {
         drawText(g, state, 1, "$" + state.saved.raiseAmount, 120, 61, 67108864);
      }

      int firstButton = 13;
      int secondButton = 13;
      int thirdButton = 13;
      int fourthButton = 13;
      int fifthButton = 13;
      // Image 14 highlights the selected button and 13 draws the rest. A selection outside 1..5
      // highlights none.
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

   public void drawHandResult(GameState state, Graphics g) {
      playMusic("aithe.mid", true, state.timer.started);
      if (state.menu.open && !state.menu.active || state.menu.active && state.menu.lastId != 18) {
         // Selection 20 draws the state and sets a countdown of 50 instead of showing the menu.
         if (state.menu.selected == 20) {
            drawState(state, 1, g);
            setCountdown(50);
            return;
         }

         if (state.menu.active && state.menu.lastId != 18) {
            this.openMenu(state, state.menu.selected, state.menu.cursor, g);
         }

         this.drawMenu(state, g);
         return;
      }

      // With no menu open, menu 18 opens with cursor 255. Otherwise menu 18 is reopened at the
      // current cursor.
      if (!state.menu.open) {
         this.openMenu(state, 18, 255, g);
         return;
      }

      this.openMenu(state, 18, state.menu.cursor, g);
      this.drawMenu(state, g);
   }

   public static void updateHandState(GameState state) {
      stopMusic();
      // Leaving the menu records the last menu id and choice so that drawHandResult can reopen it
      // at the same cursor.
      if (state.menu.open && !state.menu.active || state.menu.active && state.menu.lastId != 18) {
         state.menu.selected = state.menu.lastId;
         state.menu.cursor = state.menu.choice;
      } else if (state.menu.active) {
         state.menu.cursor = state.menu.choice;
      }

      // The remaining time is kept only while menu 3 is open on palette 0 with a choice below 4.
      // Otherwise the timer is cleared.
      if (state.menu.lastId == 3 && state.menu.open) {
         if (state.display.palette == 0 && state.menu.choice < 4) {
            state.timer.timedOut = true;
            state.timer.savedChoice = state.menu.choice;
            // startTime first becomes the elapsed milliseconds, then what is left of a 10000 ms
            // window. Started 3500 ms ago, it ends as 6500. The field then holds a remaining time
            // rather than a clock value, until resetHand sets it again.
            state.timer.startTime = System.currentTimeMillis() - state.timer.startTime;
            state.timer.startTime = 10000L - state.timer.startTime;
         }
      } else {
         state.timer.timedOut = false;
         state.timer.startTime = 0L;
      }

      clearCountdown();
   }

   public void requestNextStep() {
      // Consumed and cleared by the next handleKey call.
      gameOver = true;
   }

   public void requestUpdate() {
      repaintRequested = true;
   }

   public void handleKey(GameState state, int eventType, int keyCode, Graphics g) {
      // Pending flags take priority over key input. A step request updates the hand state, and an
      // update request redraws the result.
      if (gameOver) {
         gameOver = false;
         updateHandState(state);
      } else if (repaintRequested) {
         repaintRequested = false;
         this.drawHandResult(state, g);
         // Re-enters with event type 0 so that normal key handling follows the redraw. The flag is
         // cleared first so this recursion runs only once.
         this.handleKey(state, 0, keyCode, g);
      } else if ((!state.menu.active || !state.menu.open) && state.phase != -268435456) {
         this.dispatchKey(state, eventType, keyCode, g);
      } else {
         switch(eventType) {
         case 0:
            if (state.menu.open) {
               this.renderLoading(state, keyCode, g);
            } else {
               switch(keyCode) {
               case 8:
               case 53:
                  if (state.actionPending) {
                     state.actionPending = false;
                     drawState(state, 0, g);
                     if (state.lastKey != -268435456) {
                        setCountdown(50);
                     }
                  }
               default:
               }
            }
            break;
         case 2:
            if (!state.menu.open) {
               switch(keyCode) {
               // Toggles the high-score view. The first press opens it unless saved.busy is set,
               // and the second closes it and restores the soft keys. Ignored before any hand has
               // been played.
               case 35:
                  if ((state.phase == 0 || state.phase == 2 || state.phase == 1) && state.saved.handCount != 0) {
                     if (!state.actionPending) {
                        if (state.saved.busy) {
                           return;
                        }

                        clearCountdown();
                        state.actionPending = true;
                        this.drawHighScores(state, g);
                        return;
                     }

                     this.setSoftKeys("", messageTable[281]);
                     state.actionPending = false;
                     drawState(state, 0, g);
                     if (state.lastKey != -268435456) {
                        setCountdown(50);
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

   public void resetHand(GameState state) {
      state.timer.elapsed = 0;
      state.timer.running = 0;
      state.timer.frames = 0;
      state.timer.ticks = 0;
      state.timer.remaining = 0;
      state.timer.timedOut = false;
      // Every timer field is reset and the clock restarted before the first step runs.
      state.timer.startTime = System.currentTimeMillis();
      state.timer.shownHint = false;
      state.timer.started = true;
      state.timer.ready = false;
      state.timer.enabled = true;
      state.timer.finished = false;
      this.advanceGame();
   }

   public void advanceGame() {
      // The table is saved only when the display is enabled and the menu is ready. The timer ticks
      // either way.
      if (game.display.enabled && game.menu.ready) {
         this.saveState(game);
      }

      game.timer.tick();
   }

   public void restoreState(GameState state) {
      loadState(state);
      state.timer.start();
   }

   public void saveState(GameState state) {
      // Seat elements are objects, so arraycopy copies references, and table and saved share the
      // same Seat instances afterward. The counts (5 seats, 3 slots, 52 cards) must fit both
      // arrays.
      System.arraycopy(((Battlefield)state.table).seats, 0, ((Battlefield)state.saved).seats, 0, 5);
      System.arraycopy(((Battlefield)state.table).slots, 0, ((Battlefield)state.saved).slots, 0, 3);
      state.saved.origin.x = state.table.origin.x;
      state.saved.origin.y = state.table.origin.y;
      state.saved.size.x = state.table.size.x;
      state.saved.size.y = state.table.size.y;
      System.arraycopy(state.table.deck, 0, state.saved.deck, 0, 52);
      state.saved.pot = state.table.pot;
      state.saved.chips = state.table.chips;
      state.saved.roundCount = state.table.roundCount;
      state.saved.refresh();
   }

   public static void loadState(GameState state) {
      state.saved.reset();
      System.arraycopy(((Battlefield)state.saved).seats, 0, ((Battlefield)state.table).seats, 0, 5);
      if (messageTable[60] != null) {
         for(int seat = 0; seat < 5; ++seat) {
            // Player seats take their label from text 60 minus its first character. This is
            // skipped while that text is not loaded.
            if (((Battlefield)state.table).seats[seat].isPlayer) {
               ((Battlefield)state.table).seats[seat].label = messageTable[60].substring(1);
            }
         }
      }

      System.arraycopy(((Battlefield)state.saved).slots, 0, ((Battlefield)state.table).slots, 0, 3);
      state.table.origin.x = state.saved.origin.x;
      state.table.origin.y = state.saved.origin.y;
      state.table.size.x = state.saved.size.x;
      state.table.size.y = state.saved.size.y;
      System.arraycopy(state.saved.deck, 0, state.table.deck, 0, 52);
      state.table.pot = state.saved.pot;
      state.table.chips = state.saved.chips;
      state.table.roundCount = state.saved.roundCount;
      state.mode = state.saved.mode;
   }

   public void playVcClip(int[] clipData, int street) {
      if (street == 3) {
         this.playClip(clipData, "flop_vc");
      } else if (street == 4) {
         this.playClip(clipData, "turn_vc");
      } else if (street == 5) {
         this.playClip(clipData, "river_vc");
      }

   }

   public void playCClip(int[] clipData, int street) {
      if (street == 3) {
         this.playClip(clipData, "flop_c");
      } else if (street == 4) {
         this.playClip(clipData, "turn_c");
      } else if (street == 5) {
         this.playClip(clipData, "river_c");
      }

   }

   public void playVaClip(int[] clipData, int street) {
      if (street == 3) {
         this.playClip(clipData, "flop_va");
      } else if (street == 4) {
         this.playClip(clipData, "turn_va");
      } else if (street == 5) {
         this.playClip(clipData, "river_va");
      }

   }

   public void playAClip(int[] clipData, int street) {
      if (street == 3) {
         this.playClip(clipData, "flop_a");
      } else if (street == 4) {
         this.playClip(clipData, "turn_a");
      } else if (street == 5) {
         this.playClip(clipData, "river_a");
      }

   }

   public void playVtClip(int[] clipData, int street) {
      if (street == 3) {
         this.playClip(clipData, "flop_vt");
      } else if (street == 4) {
         this.playClip(clipData, "turn_vt");
      } else if (street == 5) {
         this.playClip(clipData, "river_vt");
      }

   }

   public void playTClip(int[] clipData, int street) {
      if (street == 3) {
         this.playClip(clipData, "flop_t");
      } else if (street == 4) {
         this.playClip(clipData, "turn_t");
      } else if (street == 5) {
         this.playClip(clipData, "river_t");
      }

   }

   public void playWClip(int[] clipData, int street) {
      if (street == 3) {
         this.playClip(clipData, "flop_w");
      } else if (street == 4) {
         this.playClip(clipData, "turn_w");
      } else if (street == 5) {
         this.playClip(clipData, "river_w");
      }

   }

   /**
    * Action 1..7 selects the clip family, and street 3, 4 or 5 selects flop, turn or river. Any
    * other value plays nothing.
    */
   public void playStreetClip(int[] clipData, int action, int street) {
      if (action == 1) {
         this.playVcClip(clipData, street);
      } else if (action == 2) {
         this.playCClip(clipData, street);
      } else if (action == 3) {
         this.playVaClip(clipData, street);
      } else if (action == 4) {
         this.playAClip(clipData, street);
      } else if (action == 5) {
         this.playVtClip(clipData, street);
      } else if (action == 6) {
         this.playTClip(clipData, street);
      } else if (action == 7) {
         this.playWClip(clipData, street);
      }

   }

   public void drawSeat(GameState state, int seatIndex, int firstX, int firstY, int secondX, int secondY, Graphics g) {
      // The first card stays drawn once dealing has moved past it. The card being dealt appears
      // only for seats whose deal order has been reached. Other seats' cards are face down unless
      // revealCards is set.
      if (((Battlefield)state.table).seats[seatIndex].inHand && state.saved.dealingCard > 0) {
         if (((Battlefield)state.table).seats[seatIndex].isPlayer || state.revealCards) {
            drawCardFrame(state, ((Battlefield)state.table).seats[seatIndex].hand[0], firstX, firstY, g);
         } else {
            drawImageAt(g, state.images[state.cardBack], firstX, firstY);
         }
      }

      if (((Battlefield)state.table).seats[seatIndex].inHand && ((Battlefield)state.table).seats[seatIndex].dealOrder <= state.saved.dealingSeat) {
         if (((Battlefield)state.table).seats[seatIndex].isPlayer || state.revealCards) {
            drawCardFrame(state, ((Battlefield)state.table).seats[seatIndex].hand[state.saved.dealingCard], state.saved.dealingCard == 0 ? firstX : secondX, state.saved.dealingCard == 0 ? firstY : secondY, g);
         } else {
            drawImageAt(g, state.images[state.cardBack], state.saved.dealingCard == 0 ? firstX : secondX, state.saved.dealingCard == 0 ? firstY : secondY);
         }
      }

   }

   public static void drawHoleCards(GameState state, Seat seat, int frameX, int frameY, int frameWidth, int frameHeight, int firstX, int firstY, int secondX, int secondY, Graphics g) {
      for(int card = 0; card < 2; ++card) {
         // Cards are face up for the player, at showdown, or when revealCards is set.
         if (seat.isPlayer || state.saved.showdown || state.revealCards) {
            drawCardFrame(state, seat.hand[card], card == 0 ? firstX : secondX, card == 0 ? firstY : secondY, g);
         } else {
            drawImageAt(g, state.images[state.cardBack], card == 0 ? firstX : secondX, card == 0 ? firstY : secondY);
         }
      }

   }

   public static void drawSeatCards(GameState state, Graphics g) {
      drawCardFrame(state, ((Battlefield)state.table).seats[3].hand[0], 90, 181, g);
      drawCardFrame(state, ((Battlefield)state.table).seats[3].hand[1], 118, 188, g);
   }

   public static Rect createTopBounds() {
      Rect bounds = new Rect(70, 64, 100, 106);
      return bounds;
   }

   public static Rect createRightBounds() {
      Rect bounds = new Rect(30, 102, 180, 62);
      return bounds;
   }

   public static void drawBackground(GameState state, Graphics g) {
      if (!state.display.enabled) {
         fillScreen(3223956, g);
      } else {
         fillScreen(GameConstants.BACKGROUND_COLORS[state.display.palette], g);
      }

      // Centered horizontally at the top of a 240-pixel-wide screen.
      g.drawImage(state.images[state.headerImage], 240 / 2, 0, 1 | 16);
   }

   public void setSoftKeys(String firstLabel, String secondLabel) {
      this.removeCommand(okCommand);
      this.removeCommand(cancelCommand);
      // When both labels are given they are swapped, so the second label goes to okCommand. Empty
      // labels become a single space. The old commands are removed first so the canvas holds at
      // most these two.
      if (firstLabel != "" && secondLabel != "") {
         playerTurn = false;
      } else {
         playerTurn = true;
      }

      if (secondLabel == "") {
         secondLabel = " ";
      }

      if (firstLabel == "") {
         firstLabel = " ";
      }

      if (playerTurn) {
         okCommand = new Command(firstLabel, 1, 1);
         cancelCommand = new Command(secondLabel, 1, 1);
      } else {
         okCommand = new Command(secondLabel, 1, 1);
         cancelCommand = new Command(firstLabel, 1, 1);
      }

      this.addCommand(okCommand);
      this.addCommand(cancelCommand);
   }

   public byte[] loadPngBytes(String name) {
      try {
         byte[] buffer = new byte[5120];
         InputStream stream;
         // A single read fills a 5120-byte buffer, so the image must fit in that size. A missing
         // resource or an empty stream ends in an exception, and null is returned.
         int length = (stream = this.midlet.getClass().getResourceAsStream("/" + name + ".png")).read(buffer);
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
      // The 4-byte length field comes before the chunk type, hence the -4. If the bytes hold no
      // "PLTE", this gives -5 and the reads below throw ArrayIndexOutOfBoundsException.
      int chunkStart = (new String(png)).indexOf("PLTE") - 4;
      // Big-endian chunk length. The top byte is left unmasked, which only matters for lengths
      // past 2^31, and PNG does not allow those.
      int chunkLength = (png[chunkStart + 0] << 24) + ((png[chunkStart + 1] & 0xff) << 16) + ((png[chunkStart + 2] & 0xff) << 8) + (png[chunkStart + 3] & 0xff);
      int dataStart;
      // Data begins after the 4-byte length and the 4-byte type. Each palette entry is 3 RGB
      // bytes, so index 2 writes dataStart+6 to dataStart+8. The index is not checked against
      // chunkLength / 3.
      int entry = (dataStart = chunkStart + 8) + 3 * index;
      int crcOffset = dataStart + chunkLength;
      png[entry++] = (byte)(color >> 16);
      png[entry++] = (byte)(color >> 8);
      png[entry++] = (byte)(color >> 0);
      // The PNG CRC covers the chunk type and data but not the length, so it starts 4 bytes before
      // the data and runs chunkLength + 4 bytes. It must come after the entry is written.
      int crc = ~computeCrc(png, dataStart - 4, chunkLength + 4);
      // The CRC is stored big-endian directly after the chunk data.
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
               // The unsigned shift keeps the vacated top bit zero, which the reflected table
               // needs.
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
      // Starts from all ones and returns without the final inversion, so callers apply ~
      // themselves, as setPaletteEntry does. A length of 0 returns -1.
      int crc = -1;
      // The table is built on the first call and reused after that.
      if (crcTable == null) {
         buildCrcTable();
      }

      while(true) {
         int remaining = length;
         length = remaining - 1;
         if (remaining == 0) {
            return crc;
         }

         // Masking with 255 drops the sign extension of the signed byte, so the table index stays
         // in 0..255.
         crc = crcTable[(crc ^ data[position++]) & 255] ^ crc >>> 8;
      }
   }

}
