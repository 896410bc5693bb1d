import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Ends the canvas's music state when a track has played to its end, so that the next playMusic
 * call can start a track.
 */
public class MusicListener implements PlayerListener {
   public GameCanvas canvas;
   public String next;

   public MusicListener(GameCanvas canvas, String next) {
      this.canvas = canvas;
      this.next = next;
   }

   /**
    * Only END_OF_MEDIA stops the music; every other event is ignored. next is not read here.
    */
   public void playerUpdate(Player player, String event, Object data) {
      if (PlayerListener.END_OF_MEDIA.equals(event)) {
         GameCanvas.stopMusic();
      }
   }
}
