import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: starts GameMIDlet in MicroEmulator without a window, as the emulator's Headless mode
 * does, then drives the canvas frame by frame. Drawing tests draw into the 240 x 266 image g.
 */
final class Host {
   static GameMIDlet midlet;
   static GameCanvas canvas;
   static Graphics g;
   /** The game's own thread, the one in GameCanvas.run(). */
   static Thread gameThread;

   /** Starts the MIDlet, lets its thread load everything and runs until the main menu is up. */
   static void start() throws Exception {
      Headless headless = new Headless();
      // Headless keeps its Common in a private field. Reflection reaches it so that parameters can
      // be set without opening a window.
      Field field = Headless.class.getDeclaredField("emulator");
      field.setAccessible(true);
      Common common = (Common) field.get(headless);
      // "--rms memory" keeps the record stores in memory. "--appclassloader system" loads the game
      // from the test class path, so the tests see the same GameCanvas statics.
      common.initParams(new ArrayList(Arrays.asList(new String[]{"--rms", "memory", "--appclassloader", "system",
         "GameMIDlet", "--propertiesjad", "holdem.jad"})),
         new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      common.initMIDlet(true);
      // This waits up to 100 × 50 ms = 5 s, then carries on, and a null MIDlet fails later.
      for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
         Thread.sleep(50);
      }
      midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
      for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
         Thread.sleep(50);
      }
      canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
      g = Image.createImage(240, 266).getGraphics();
      // Loading may take up to 400 × 50 ms = 20 s.
      for (int i = 0; i < 400 && GameCanvas.loading; i++) {
         Thread.sleep(50);
      }
      // The game thread is held before seeding, so its own loop cannot draw numbers between the
      // seeding and the test's frames.
      holdGameThread();
      seed();
      // The held game thread is found by GameCanvas.run on its stack. restart and QuitTest join
      // it.
      for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
         for (StackTraceElement call : e.getValue()) {
            if (call.getClassName().equals("GameCanvas") && call.getMethodName().equals("run")) {
               gameThread = e.getKey();
            }
         }
      }
      // Sixty frames bring the main menu up.
      frames(60);
   }

   /** Starts the game again on the same record stores, as after the emulator was closed. */
   static void restart() throws Exception {
      midlet.destroyApp(true);
      // The old game thread ends first, without quitting the MIDlet: while loading is set its
      // frames do nothing, and with no game its loop stops on a NullPointerException.
      GameCanvas.loading = true;
      GameCanvas.game = null;
      gameThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
         public void uncaughtException(Thread t, Throwable e) {
         }
      });
      // Releasing the holder lets the old thread take the monitor and reach its end.
      hold = false;
      gameThread.join(5000);
      if (gameThread.isAlive()) {
         throw new AssertionError("the old game thread still runs");
      }
      new GameCanvas(midlet);
      seed();
      // startUp runs on the seeded generators, so the restarted game deals as a fresh one would.
      canvas.startUp(GameCanvas.game, g);
      frames(60);
   }

   /** Seeds the game's two generators, which GameCanvas seeds from the clock, so every run deals the same cards. */
   static void seed() throws Exception {
      Field random = GameCanvas.class.getDeclaredField("random");
      random.setAccessible(true);
      ((Random) random.get(null)).setSeed(1);
      Field byteRandom = GameCanvas.class.getDeclaredField("byteRandom");
      byteRandom.setAccessible(true);
      ((Renderer) byteRandom.get(null)).seed(1);
   }

   /** Runs until a game is on the table, then gives every opponent (true) or the player (false) 300 chips. */
   static void shortStack(boolean opponents) {
      until(new Condition() {
         public boolean holds() {
            // Seat 0 seated with no menu open means a game is on the table.
            return game().battlefield.seats[0].seated && !game().menu.open;
         }
      }, 500, true);
      for (int i = 0; i < 5; i++) {
         // This parses as (i != 3) == opponents. With true it picks every seat but 3, and with
         // false it picks seat 3 alone.
         if (i != 3 == opponents) {
            game().battlefield.seats[i].stack = 300;
         }
      }
   }

   /** Plays until the given menu opens. */
   static boolean untilMenu(final int id) {
      return until(new Condition() {
         public boolean holds() {
            return game().menu.open && game().menu.menuId == id;
         }
      }, 20000, true);
   }

   /**
    * Plays on until the next hand is dealt. Returns the first result shown (a text with "WIN"), or
    * null when the next hand did not come.
    */
   static String untilNextHand() {
      final String[] result = new String[1];
      final int next = game().battlefield.roundCount + 1;
      boolean dealt = until(new Condition() {
         public boolean holds() {
            // Only the first text containing "WIN" is kept, since later frames replace
            // messageText.
            if (result[0] == null && game().messageText.indexOf("WIN") >= 0) {
               result[0] = game().messageText;
            }
            // Stage 2 of the next round marks the new deal. The first test file shows that stage 1
            // means no new deal.
            return result[0] != null && game().battlefield.roundCount == next && game().round.stage == 2;
         }
      }, 6000, true);
      return dealt ? result[0] : null;
   }

   static GameState game() {
      return GameCanvas.game;
   }

   /**
    * Runs n frames of the game loop. Each is a repaint that the host's event thread paints, as it
    * paints every other frame, so that no two frames run at once.
    */
   static void frames(int n) {
      for (int i = 0; i < n; i++) {
         // serviceRepaints returns only after the event thread has painted, so the frames run one
         // at a time.
         canvas.repaint();
         canvas.serviceRepaints();
      }
   }

   /**
    * The field is volatile so the holder thread sees the release made from the test thread.
    */
   static volatile boolean hold;

   /**
    * Holds the canvas's monitor, so that the game thread waits in refresh() while the test drives
    * the frames.
    */
   static void holdGameThread() throws InterruptedException {
      hold = true;
      Thread holder = new Thread() {
         public void run() {
            synchronized (canvas) {
               while (hold) {
                  try {
                     Thread.sleep(5);
                  } catch (InterruptedException e) {
                     return;
                  }
               }
            }
         }
      };
      holder.setDaemon(true);
      holder.start();
      // The pause gives the holder time to take the monitor before any frame is driven from the
      // test.
      Thread.sleep(200);
   }

   /** Presses and releases a key given as a game action (Canvas.FIRE ...) or a key code (digits, 35 for #). */
   static void press(int key) {
      // Values under 10 are game actions, as Canvas.UP..FIRE are 1..8. Larger values, such as 35
      // for '#' or the digit codes, are key codes and are passed as they are.
      int code = key < 10 ? canvas.getKeyCode(key) : key;
      canvas.keyPressed(code);
      try {
         Field pending = GameCanvas.class.getDeclaredField("keyPending");
         pending.setAccessible(true);
         // The release waits up to 50 frames, until the game has taken the press. Releasing
         // earlier could lose it.
         for (int i = 0; i < 50 && pending.getBoolean(null); i++) {
            frames(1);
         }
      } catch (Exception e) {
         throw new AssertionError(e);
      }
      canvas.keyReleased(code);
      // Thirty frames let the transition the key started finish.
      frames(30);
   }

   /** Presses the soft key that shows the given label. */
   static void soft(String label) throws Exception {
      String[] names = {"okCommand", "cancelCommand"};
      for (int i = 0; i < 2; i++) {
         Field field = GameCanvas.class.getDeclaredField(names[i]);
         field.setAccessible(true);
         Command command = (Command) field.get(null);
         if (command.getLabel().equals(label)) {
            // The command is sent the way the host delivers a soft key.
            canvas.commandAction(command, canvas);
            frames(30);
            return;
         }
      }
      throw new AssertionError("no soft key " + label);
   }

   /** Starts a quick game from the main menu and runs it until the first hand is dealt. */
   static void quickGame() {
      press(Canvas.LEFT);
      until(new Condition() {
         public boolean holds() {
            return game().round.handCount == 1 && game().phase == 1;
         }
      }, 2000, true);
   }

   /**
    * Runs frames until the condition holds. With play set it presses FIRE now and then to move past
    * dialogs, and on the player's turn picks CALL or CHECK first.
    */
   static boolean until(Condition c, int limit, boolean play) {
      for (int i = 0; i < limit; i++) {
         if (c.holds()) {
            return true;
         }
         // Only every 20th frame acts, so animations get frames in between.
         if (play && i % 20 == 19) {
            int action = game().round.action;
            // On the action menu (phase 1), DOWN steps until CALL (2) or action 4 is selected.
            // Everywhere else FIRE moves on.
            press(game().phase == 1 && action != 2 && action != 4 ? Canvas.DOWN : Canvas.FIRE);
         } else {
            frames(1);
         }
      }
      // The condition is checked once more after the last frame.
      return c.holds();
   }

   interface Condition {
      boolean holds();
   }
}
