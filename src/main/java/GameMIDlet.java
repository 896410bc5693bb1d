import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start class: the host calls it to start, pause and end the game.
 */
public class GameMIDlet extends MIDlet {
   public boolean shouldResume;
   private GameCanvas canvas;

   public void startApp() {
      // The first start builds the canvas and starts its thread. A later start, after a pause,
      // only shows the canvas again and resumes it.
      if (this.canvas == null) {
         this.canvas = new GameCanvas(this);
         Display.getDisplay(this).setCurrent(this.canvas);
         this.canvas.startThread();
      } else {
         Display.getDisplay(this).setCurrent(this.canvas);
         this.canvas.requestResume();
         this.shouldResume = false;
      }
   }

   public void pauseApp() {
      this.canvas.requestPause();
      // Marks that the next startApp follows a pause.
      this.shouldResume = true;
   }

   /**
    * The host ends the MIDlet: the settings, the stats and a career table in play are stored first.
    */
   public void destroyApp(boolean unconditional) {
      if (this.canvas != null) {
         this.canvas.saveProgress();
      }
      GameCanvas.stopMusic();
   }

   /**
    * The game quits by itself: the same store, then the host is told.
    */
   public void finish() {
      this.canvas.saveProgress();
      this.notifyDestroyed();
   }
}
