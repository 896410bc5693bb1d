import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that loads the string and AI resources, draws the menu screens and turns key presses into
 * menu moves. Almost all of its state is static and shared through the GameState passed in.
 */
public class GameCanvas extends Canvas implements Runnable, GameConstants, CommandListener {
   public GameMIDlet midlet;
   public Graphics graphics;
   private static boolean active2 = true;
   /**
    * Index 0 is the default language. loadLanguage stores it as a null currentTrack rather than as
    * its code.
    */
   private static String[] languageCodes = new String[]{"en", "es", "fr", "de"};
   public static String currentTrack = null;
   private static int languageIndex = 0;
   private static String pendingMessage = null;
   private static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=~!@#$%^&*()_+{}[]:;\"\'<>,.?/s\\";
   private static String upperAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
   /**
    * Filled by loadLanguage from a 293-entry offset table: one entry per string plus a closing
    * offset.
    */
   private static String[] messageTable = new String[292];
   public static GameState game;
   private static int cursor;
   private static boolean paused2 = false;
   private static Command okCommand;
   private static Command cancelCommand;
   private static boolean playerTurn = true;
   /**
    * Each 13x13 table is filled by loadAiTables from consecutive 169-byte blocks of /ai.dat, in
    * declaration order.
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

   // Draws one frame of a strip image through a clip window.
   public static void drawScrolledImage(Graphics g, Image img, int scrollX, int destX, int destY, int width, int height, boolean uniformFrames) {
      // The clip limits drawing to one frame-sized window. The image is shifted so the wanted
      // frame lands inside it. It leaves the clip set for later calls.
      g.setClip(destX, destY, width, height);
      if (uniformFrames) {
         // A strip wider than tall holds frames side by side; otherwise they are stacked. With
         // width 10, frame 1 at destX 230 is drawn from x 220, so pixels 10..19 of the strip show.
         if (img.getWidth() > img.getHeight()) {
            g.drawImage(img, destX - scrollX * width, destY, 4 | 16);
         } else {
            g.drawImage(img, destX, destY - scrollX * height, 4 | 16);
         }
      } else {
         // Frames of unequal width use a per-frame x offset looked up in frameOffsets by scrollX.
         // The image is never shifted vertically here.
         g.drawImage(img, destX - frameOffsets[scrollX], destY, 4 | 16);
      }
   }

   public static void drawLocalizedText(Graphics g, GameState state, int font, int msgId, int x, int y, int anchor) {
      drawText(g, state, font, getString(msgId), x, y, anchor);
   }

   public static String getString(int msgId) {
      return messageTable[msgId];
   }

   public void loadLanguage() {
      // The loop keeps the last language whose code starts with currentTrack. With no match the
      // default is used.
      languageIndex = 0;
      if (currentTrack != null) {
         for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].startsWith(currentTrack)) {
               languageIndex = i;
            }
         }
      }

      if (languageIndex == 0) {
         currentTrack = null;
      } else {
         currentTrack = languageCodes[languageIndex];
      }

      InputStream stringFile = this.getClass().getResourceAsStream(new StringBuffer().append("/strings_").append(languageCodes[languageIndex]).append(".bin").toString());
      // 293 offsets bound 292 strings. String i spans offsets[i]..offsets[i+1], so only the
      // differences matter.
      int[] offsets = new int[293];

      try {
         // Offset table of little-endian 16-bit entries, followed by the string bytes
         for (int i = 0; i < offsets.length; i++) {
            int lowByte = stringFile.read();
            // Low byte first, so the bytes 0x34, 0x12 give 0x1234.
            offsets[i] = (stringFile.read() << 8) + lowByte;
         }

         for (int i = 0; i < 292; i++) {
            byte[] strBytes = new byte[offsets[i + 1] - offsets[i]];
            stringFile.read(strBytes);
            // Converted with the platform default encoding.
            messageTable[i] = new String(strBytes);
         }

         stringFile.close();
         String[] formatArgs = new String[]{((MIDlet)midlet).getAppProperty("MIDlet-Name").toUpperCase(), ((MIDlet)midlet).getAppProperty("MIDlet-Version")};
         // Entry 38 gets the MIDlet name in upper case and its version filled into its
         // placeholders.
         messageTable[38] = fillPlaceholders(messageTable[38], formatArgs);
         pendingMessage = messageTable[291];
         // A last entry shorter than two characters means there is no pending message.
         if (pendingMessage.length() < 2) {
            pendingMessage = null;
         }
      } catch (IOException e) {
      }
   }

   public void loadPoFile(int[] target, String msgId) {
      try {
         InputStream poStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(msgId).append(".po").toString());

         // The target array must hold at least 314 entries. Past end of stream read() returns -1,
         // so a short file fills the rest with -1.
         for (int i = 0; i < 314; i++) {
            target[i] = poStream.read();
         }

         poStream.close();
      } catch (Exception e) {
      }
   }

   public static void readMatrix(InputStream stream, int[][] matrix_ptr) {
      try {
         for (int row = 0; row < 13; row++) {
            for (int col = 0; col < 13; col++) {
               // Row-major order. Each cell is a byte 0..255, or -1 once the stream is exhausted.
               matrix_ptr[row][col] = stream.read();
            }
         }
      } catch (IOException e) {
      }
   }

   public void loadAiTables() {
      try {
         InputStream stream = this.getClass().getResourceAsStream("/ai.dat");
         // The calls must stay in this order; it fixes which block of the file lands in which
         // table.
         readMatrix(stream, aiTableD);
         readMatrix(stream, aiTableM);
         readMatrix(stream, aiTableE);
         readMatrix(stream, aiTableF);
         readMatrix(stream, aiTableK);
         readMatrix(stream, aiTableB);
         readMatrix(stream, aiTableG);
         readMatrix(stream, aiTableJ);
         readMatrix(stream, aiTableH);
         readMatrix(stream, aiTableO);
         readMatrix(stream, aiTableI);
         readMatrix(stream, aiTableL);
         readMatrix(stream, aiTableN);
         readMatrix(stream, aiTableC);
         stream.close();
      } catch (IOException e) {
      }
   }

   public void openMenu(GameState state, int i_and_g, int y_and_g, Graphics graphics) {
      boolean wasListOpen = false;
      if (i_and_g == 0) {
         this.setSoftKeys("", getString(280));
      } else if (i_and_g == 9 || i_and_g == 8 || i_and_g == 4 || i_and_g == 1) {
         this.setSoftKeys("", getString(278));
      } else if (i_and_g == 18) {
         this.setSoftKeys("", getString(279));
      } else if (i_and_g == 7) {
         this.setSoftKeys(getString(276), getString(275));
         // Menu 7 remembers the selection it was opened from. Going back from it with key 21
         // reopens menu 0 at that selection.
         state.menu.savedSelection = state.menu.selection;
      } else if (i_and_g == 5) {
         this.setSoftKeys("", getString(278));
      }

      // Checked before visible is forced to true below. A list menu that is already showing is not
      // redrawn again here.
      if (state.menu.visible && state.menu.layout == 1) {
         wasListOpen = true;
      }

      state.menu.visible = true;
      state.menu.dirty = true;
      state.menu.menuId = i_and_g;
      // 255 asks for the menu's default selection instead of an explicit one.
      if (y_and_g == 255) {
         state.menu.selection = menuDefinitions[i_and_g].defaultSelection;
      } else {
         state.menu.selection = y_and_g;
      }

      state.menu.definition = menuDefinitions[i_and_g];
      state.menu.selectPressed = false;
      state.menu.layout = menuDefinitions[i_and_g].layout;
      switch (state.menu.layout) {
         case 1:
            if (!wasListOpen) {
               this.drawMenu(state, graphics);
            }
            break;
         case 2:
            // Item 0 of a layout-2 menu is its header, so selectable items start at 1.
            state.menu.firstItem = 1;
            this.drawMenu(state, graphics);
            break;
         case 3:
            // Multi-page screens get paging soft keys as soon as they open.
            if (pageCounts[state.menu.definition.kind] > 1) {
               this.setSoftKeys(getString(278), getString(282));
            }

            this.renderState(state, graphics);
      }
   }

   public static void dispatchKey(GameState state, int text, int borderColor, int num_board, int wins, Graphics graphics) {
      state.menu.visible = true;
      state.menu.keyDelay = 0L;
      // Menu 3 from selection 3 on uses the current match theme colour, or theme 5 when no match
      // is active.
      if (state.menu.menuId == 3 && state.menu.selection >= 3) {
         if (state.match.active) {
            fillScreen(themeColors[state.match.themeIndex], graphics);
         } else {
            fillScreen(themeColors[5], graphics);
         }
      } else {
         fillScreen(3356536, graphics);
      }

      // -1 selects string 289 as the title in place of a message id.
      if (text == -1) {
         drawText(graphics, state, 2, getString(289), 120, 1, 67108864);
      } else {
         drawLocalizedText(graphics, state, 2, text, 120, 1, 67108864);
      }

      drawLocalizedText(graphics, state, 2, borderColor, 3, 14, 0);
      state.menu.layout = 3;
      // The skip flag suppresses exactly one timestamp and is cleared when used. The time is
      // recorded only for a positive num_board.
      if (state.round.skipNextTimestamp) {
         state.round.skipNextTimestamp = false;
      } else if (num_board > 0) {
         state.round.messageTime = System.currentTimeMillis();
      }

   }

   public void vibrate2(int vibrationLength) {
      Display.getDisplay(this.midlet).vibrate(vibrationLength);
   }

   public void idle() {
   }

   public static void fillArea(Graphics g, Rect rect, int color) {
      g.setColor(color);
      // Leaves the clip set to the rectangle.
      g.setClip(rect.x, rect.y, rect.width, rect.height);
      g.fillRect(rect.x, rect.y, rect.width, rect.height);
   }

   public void drawMenu(GameState state, Graphics graphics) {
      int baseOffset = 0;
      fillScreen(3356536, graphics);
      if (state.menu.layout == 2) {
         Button button = state.menu.definition.items[0];
         // A header without text means this is not a drawable layout-2 screen. The state is
         // rendered first and the menu is then drawn again.
         if (button.textId <= 0) {
            this.renderState(state, graphics);
            this.drawMenu(state, graphics);
            return;
         }

         drawLocalizedText(graphics, state, 2, button.textId, button.x, button.y, button.anchor);
         if (button.hintId > 0) {
            drawLocalizedText(graphics, state, 2, button.hintId, 3, 25, 0);
         }

         // Positions come from items[index] starting at 1. The first label comes from
         // items[firstItem]; later labels use the same index as their position. The do-while needs
         // at least two items.
         int firstItem = state.menu.firstItem;
         Button labelButton = state.menu.definition.items[firstItem];
         int itemOffset = baseOffset + state.menu.firstItem;
         int index = 1;
         Rect rect = new Rect(0, 0, 240, state.fonts[2].height + 4);

         do {
            button = state.menu.definition.items[index];
            if (index == state.menu.selection) {
               // The highlight bar is full width, starts 2 pixels above the item and is the font
               // height plus 4 tall.
               rect.y = button.y - 2;
               fillArea(graphics, rect, 0);
               int selected = state.menu.selection;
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
         byte[] captionBytes = caption.getBytes();
         // Only the first space is replaced. The two-line caption is drawn at y 80 instead of 92.
         if (spaceIndex > 0) {
            // '|' splits the caption over two lines
            captionBytes[spaceIndex] = 124;
            drawText(graphics, state, 4, new String(captionBytes), 120, 80 + 0 + 0, 67108864);
         } else {
            drawLocalizedText(graphics, state, 4, button.textId, 120, 92, 67108864);
         }

         if (button.hintId > 0) {
            drawLocalizedText(graphics, state, 2, button.hintId, 5, 200, 0);
         }
      }

      // The selection flag is hidden while rendering so the redraw does not act on a pending
      // select, then put back.
      boolean selectPressed = state.menu.selectPressed;
      state.menu.selectPressed = false;
      this.renderState(state, graphics);
      state.menu.selectPressed = selectPressed;
   }

   public static void drawImageAt(Graphics g, Image img, int x, int y) {
      g.setClip(x, y, img.getWidth(), img.getHeight());
      g.drawImage(img, x, y, 4 | 16);
   }

   public static void drawTitleScreen(GameState state, Graphics g) {
      fillScreen(0, g);
      fillArea(g, new Rect(0, 0, 240, 150), 3356536);
      drawImageAt(g, state.images[20], 0, 150);
      drawImageAt(g, state.images[0], 97, 3);
      // Same background as the list menu, but image 23 at 5,0 takes the place of image 22 at 0,0.
      drawImageAt(g, state.images[23], 5, 0);
      drawScrolledImage(g, state.images[24], 0, 0, 92, 10, 19, true);
      drawScrolledImage(g, state.images[24], 1, 230, 92, 10, 19, true);
   }

   public void handleKey(GameState stateType, int key, Graphics graphics) {
      // Soft keys whose command label is blank are ignored
      if (!playerTurn
         || (okCommand.getLabel() != "" && okCommand.getLabel() != " " || cursor != 21)
            && (cancelCommand.getLabel() != "" && cancelCommand.getLabel() != " " || cursor != 22)) {
         // On menu 5, select jumps straight to menu 4 with item 4 chosen.
         if (stateType.menu.menuId == 5 && (cursor == 53 || cursor == 8)) {
            stateType.menu.keyDelay = 0L;
            this.openMenu(stateType, 4, 4, graphics);
         } else {
            // Paged and multi-page screens are never throttled by the repeat delay.
            if (stateType.menu.layout == 2 || stateType.menu.layout == 3) {
               stateType.menu.keyDelay = 0L;
            }

            if (stateType.menu.keyDelay <= 0L) {
               // Key 21 steps back: to the previous page, or out to the parent menu at the item
               // that led here.
               if (key == 21) {
                  // The soft keys are set for the page being moved to. Leaving page 1 lands on the
                  // first page.
                  if (stateType.menu.layout == 3
                     && stateType.menu.menuId != 7
                     && (stateType.menu.definition.kind != 3 || stateType.menu.selection <= 3)
                     && stateType.menu.selection > 0) {
                     if (stateType.menu.selection == 1) {
                        this.setSoftKeys(getString(278), getString(282));
                     } else {
                        this.setSoftKeys(getString(283), getString(282));
                     }
                  }

                  // Cases that only change the page break to the render at the end. Cases that
                  // open another menu return, because openMenu draws it.
                  switch (stateType.menu.menuId) {
                     case 3:
                        // Menu 3 selections 0..2 are pages. From page 0 it goes back to menu 0,
                        // choosing item 1 during a match and item 0 otherwise.
                        if (stateType.menu.selection < 3) {
                           if (stateType.menu.selection > 0) {
                              fillScreen(3356536, graphics);
                              stateType.menu.selection--;
                              stateType.menu.firstItem = 1;
                              stateType.menu.dirty = true;
                              break;
                           }

                           stateType.menu.selectPressed = true;
                           if (stateType.match.active) {
                              this.openMenu(stateType, 0, 1, graphics);
                              return;
                           }

                           this.openMenu(stateType, 0, 0, graphics);
                           return;
                        }
                        break;
                     case 7:
                        // Menu 18 is reopened at item 3 or item 4, depending on whether a quit was
                        // requested while a game is running.
                        if (!stateType.menu.quitPending && stateType.menu.gameInProgress) {
                           openMenu(game, 18, 3, graphics);
                           return;
                        }
                        if (stateType.menu.gameInProgress) {
                           openMenu(game, 18, 4, graphics);
                           return;
                        }
                        openMenu(game, 0, stateType.menu.savedSelection, graphics);
                        return;
                     case 10:
                        if (stateType.menu.selection > 0) {
                           fillScreen(3356536, graphics);
                           stateType.menu.selection--;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }

                        openMenu(stateType, 9, 1, graphics);
                        return;
                     case 11:
                        openMenu(stateType, 9, 2, graphics);
                        return;
                     case 12:
                        if (stateType.menu.selection > 0) {
                           fillScreen(3356536, graphics);
                           stateType.menu.selection--;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }

                        openMenu(stateType, 9, 3, graphics);
                        return;
                     case 13:
                        openMenu(stateType, 9, 4, graphics);
                        return;
                     case 14:
                        if (stateType.menu.selection > 0) {
                           fillScreen(3356536, graphics);
                           stateType.menu.selection--;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }

                        openMenu(stateType, 9, 5, graphics);
                        return;
                     case 15:
                        if (stateType.menu.selection > 0) {
                           fillScreen(3356536, graphics);
                           stateType.menu.selection--;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }

                        openMenu(stateType, 9, 6, graphics);
                        return;
                     case 17:
                        if (stateType.menu.selection > 0) {
                           fillScreen(3356536, graphics);
                           stateType.menu.selection--;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }

                        openMenu(stateType, 8, 2, graphics);
                        return;
                  }
               } else if (key == 22) {
                  stateType.menu.keyDelay = 5L;
                  if (stateType.menu.layout == 3
                     && (stateType.menu.menuId != 3 || stateType.menu.selection <= 3)
                     && stateType.menu.selection < pageCounts[stateType.menu.definition.kind] - 1) {
                     // On the next-to-last page the forward key label changes to string 284.
                     if (stateType.menu.selection == pageCounts[stateType.menu.definition.kind] - 2) {
                        this.setSoftKeys(getString(283), getString(284));
                     } else {
                        this.setSoftKeys(getString(283), getString(282));
                     }
                  }

                  switch (stateType.menu.menuId) {
                     case 0:
                        // Menu 7 then acts as a quit confirmation: confirming it calls requestQuit
                        // instead of ending the game.
                        stateType.menu.quitPending = true;
                        openMenu(stateType, 7, 255, graphics);
                        return;
                     case 1:
                        openMenu(stateType, 0, 1, graphics);
                        return;
                     case 2:
                        openMenu(stateType, 1, 1, graphics);
                        return;
                     case 3:
                        if (stateType.menu.selection < 3) {
                           fillScreen(3356536, graphics);
                           stateType.menu.selection++;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }
                        // Past the pages, selection 3 shows the result and opens menu 18. Any
                        // higher selection starts the next round.
                        if (stateType.menu.selection == 3) {
                           stateType.menu.selectPressed = true;
                           this.renderResult(stateType, graphics);
                           openMenu(stateType, 18, 255, graphics);
                           return;
                        }
                        this.nextRound(stateType, graphics);
                        return;
                     case 4:
                        if (stateType.menu.gameInProgress) {
                           openMenu(stateType, 18, 1, graphics);
                           return;
                        }
                        openMenu(stateType, 0, 2, graphics);
                        return;
                     case 5:
                        openMenu(stateType, 4, 4, graphics);
                        return;
                     case 6:
                        openMenu(stateType, 4, 5, graphics);
                        return;
                     case 7:
                        if (!stateType.menu.quitPending) {
                           stateType.menu.gameStarted = false;
                           stateType.menu.gameInProgress = false;
                           // The selection and target coordinates are reset together to the same
                           // value.
                           stateType.selectedX = -268435456;
                           stateType.selectedY = -268435456;
                           stateType.targetX = -268435456;
                           stateType.targetY = -268435456;
                           if (stateType.match.active) {
                              stateType.round.restarted = true;
                              // The board is saved in every phase except 11.
                              if (stateType.board.phase != 11) {
                                 this.saveState(stateType);
                              }

                              this.openMenu(stateType, 0, 1, graphics);
                           } else {
                              this.openMenu(stateType, 0, 0, graphics);
                           }
                        } else {
                           requestQuit();
                        }
                        break;
                     case 8:
                        if (stateType.menu.gameInProgress) {
                           openMenu(stateType, 18, 2, graphics);
                           return;
                        }
                        openMenu(stateType, 0, 3, graphics);
                        return;
                     case 9:
                        openMenu(stateType, 8, 0, graphics);
                        return;
                     case 10:
                        if (stateType.menu.selection < pageCounts[stateType.menu.definition.kind] - 1) {
                           stateType.menu.selection++;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }
                        openMenu(stateType, 9, 1, graphics);
                        return;
                     case 11:
                        openMenu(stateType, 9, 2, graphics);
                        return;
                     case 12:
                        if (stateType.menu.selection < pageCounts[stateType.menu.definition.kind] - 1) {
                           stateType.menu.selection++;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }
                        openMenu(stateType, 9, 3, graphics);
                        return;
                     case 13:
                        openMenu(stateType, 9, 4, graphics);
                        return;
                     case 14:
                        if (stateType.menu.selection < pageCounts[stateType.menu.definition.kind] - 1) {
                           stateType.menu.selection++;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }
                        openMenu(stateType, 9, 5, graphics);
                        return;
                     case 15:
                        if (stateType.menu.selection < pageCounts[stateType.menu.definition.kind] - 1) {
                           stateType.menu.selection++;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }
                        openMenu(stateType, 9, 6, graphics);
                        return;
                     case 16:
                        stateType.menu.selection = 0;
                        stateType.menu.selectPressed = true;
                        stateType.menu.dirty = true;
                        this.renderState(stateType, graphics);
                        return;
                     case 17:
                        if (stateType.menu.selection < pageCounts[stateType.menu.definition.kind] - 1) {
                           fillScreen(3356536, graphics);
                           stateType.menu.selection++;
                           stateType.menu.firstItem = 1;
                           stateType.menu.dirty = true;
                           break;
                        }
                        openMenu(stateType, 8, 2, graphics);
                        return;
                     case 18:
                        // Confirming menu 18 always acts on item 3.
                        stateType.menu.selection = 3;
                        stateType.menu.selectPressed = true;
                        stateType.menu.dirty = true;
                        this.renderState(stateType, graphics);
                        return;
                     case 19:
                        openMenu(stateType, 0, 1, graphics);
                        return;
                  }
               }

               // Menu 20 takes no navigation and is not re-rendered here.
               if (stateType.menu.menuId != 20) {
                  switch (stateType.menu.layout) {
                     case 1:
                        switch (key) {
                           // Game action LEFT or key 4 moves to the previous item, wrapping to the
                           // last.
                           case 2:
                           case 52:
                              if (stateType.menu.selection == 0) {
                                 stateType.menu.selection = stateType.menu.definition.items.length - 1;
                              } else {
                                 stateType.menu.selection--;
                              }

                              stateType.menu.keyDelay = 5L;
                              break;
                           // Game action RIGHT or key 6 moves to the next item, wrapping to 0.
                           case 5:
                           case 54:
                              stateType.menu.keyDelay = 5L;
                              if (stateType.menu.selection == stateType.menu.definition.items.length - 1) {
                                 stateType.menu.selection = 0;
                              } else {
                                 stateType.menu.selection++;
                              }
                              break;
                           // FIRE or key 5 selects. On menu 4, items 0..3 get no repeat delay.
                           case 8:
                           case 53:
                              if (stateType.menu.menuId == 4
                                 && (
                                    stateType.menu.selection == 3
                                       || stateType.menu.selection == 1
                                       || stateType.menu.selection == 2
                                       || stateType.menu.selection == 0
                                 )) {
                                 stateType.menu.keyDelay = 0L;
                              } else {
                                 stateType.menu.keyDelay = 5L;
                              }

                              stateType.menu.dirty = true;
                              stateType.menu.selectPressed = true;
                        }
                        break;
                     case 2:
                        switch (key) {
                           case 1:
                           case 50:
                              stateType.menu.dirty = true;
                              // UP or key 2 wraps from item 1 to the last item, skipping the
                              // header at 0.
                              stateType.menu.selection = stateType.menu.selection == 1 ? stateType.menu.definition.items.length - 1 : stateType.menu.selection - 1;
                              break;
                           case 6:
                           case 56:
                              stateType.menu.dirty = true;
                              stateType.menu.selection++;
                              // DOWN or key 8 wraps back to 1, never to the header.
                              if (stateType.menu.selection >= stateType.menu.definition.items.length) {
                                 stateType.menu.selection = 1;
                              }
                              break;
                           case 8:
                           case 53:
                              stateType.menu.selectPressed = true;
                              stateType.menu.dirty = true;
                        }

                        this.drawMenu(stateType, graphics);
                        break;
                     case 3:
                        switch (key) {
                           case 8:
                           case 53:
                              // Menu 7 ignores select here. On the last page the soft keys change
                              // to a single string 278 label.
                              if (stateType.menu.menuId != 7) {
                                 if (stateType.menu.menuId != 3 || stateType.menu.selection < 3) {
                                    if (stateType.menu.selection < pageCounts[stateType.menu.definition.kind] - 1) {
                                       if (stateType.menu.selection == pageCounts[stateType.menu.definition.kind] - 2) {
                                          this.setSoftKeys(getString(283), getString(284));
                                       } else {
                                          this.setSoftKeys(getString(283), getString(282));
                                       }
                                    } else {
                                       this.setSoftKeys("", getString(278));
                                    }
                                 }

                                 stateType.menu.dirty = true;
                                 stateType.menu.selectPressed = true;
                              }
                        }
                  }

                  this.renderState(stateType, graphics);
               }
            }
         }
      }
   }
}
