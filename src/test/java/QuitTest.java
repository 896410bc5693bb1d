/*
 * Checks quitting from the main menu. NO on the quit question returns to the menu without exiting,
 * EXIT asks again, and YES sets exitRequested. A proxy around the emulator copies the stored
 * progress record when notifyDestroyed arrives. This shows that the settings were written before
 * the host was told, and that the game loop then ends.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class QuitTest {
   @Test
   public void quitAsksFirstThenStoresTheSettingsAndTellsTheHost() throws Exception {
      Host.start();
      GameState game = Host.game();
      Host.press(Canvas.LEFT);
      Host.press(Canvas.LEFT);
      Host.press(Canvas.FIRE);
      assertEquals("quit?", 7, game.menu.menuId);
      Host.soft("NO");
      assertEquals(0, game.menu.menuId);
      assertFalse(game.exitRequested);
      Host.soft("EXIT");
      assertEquals(7, game.menu.menuId);
      game.progress.hintsOff = true;
      // The host is watched: what the store holds when the MIDlet tells it that it is destroyed.
      final byte[][] told = new byte[1][];
      final MicroEmulator host = MIDletBridge.getMicroEmulator();
      // Every call still reaches the real emulator; notifyDestroyed is only recorded on its way
      // through.
      MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class[]{MicroEmulator.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
               if (method.getName().equals("notifyDestroyed")) {
                  told[0] = Round.readRecord("progress");
               }
               return method.invoke(host, args);
            }
         }));
      Host.soft("YES");
      assertTrue(game.exitRequested);
      // Releasing the held monitor lets the game thread run its loop, which must end within five
      // seconds once exit is requested.
      Host.hold = false;
      Host.gameThread.join(5000);
      assertFalse("the game loop ended", Host.gameThread.isAlive());
      assertNotNull("the host was told, after the settings were stored", told[0]);
      Progress stored = new Progress();
      stored.load();
      assertTrue(stored.hintsOff);
      // The record read at notifyDestroyed equals the final one, so nothing was stored after the
      // host was told.
      assertArrayEquals(Round.readRecord("progress"), told[0]);
   }
}
