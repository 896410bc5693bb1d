/*
 * Keeps the player's settings, stats and career run, and moves them to and from the single-record
 * store named progress through Round's record helpers. save writes the fields with
 * DataOutputStream in a fixed order, and load reads them back in that same order, so the two lists
 * must change together. A load before any save leaves every field at its default.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The settings, the stats and the career run, kept in a record store.
 */
public class Progress {
   public boolean autoAdvance = true;
   /**
    * Music starts off and auto-advance starts on until a stored value replaces them.
    */
   public boolean musicOff = true;
   public boolean vibrateOff;
   public boolean hintsOff;
   public boolean inRun;
   public int stage;
   public int wins;
   public int streak;
   public boolean resumeFlag;
   public int savedChoice;
   /**
    * Defaults to the moment the object is made; load replaces it with the stored time.
    */
   public long startTime = System.currentTimeMillis();

   /**
    * Loads what save() stored; the defaults stay when nothing was stored.
    */
   public void load() {
      byte[] data = Round.readRecord("progress");
      if (data == null) {
         return;
      }
      // If the record is shorter than this list, the fields read before the failure keep their new
      // values and the rest keep what they had.
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         this.autoAdvance = in.readBoolean();
         this.musicOff = in.readBoolean();
         this.vibrateOff = in.readBoolean();
         this.hintsOff = in.readBoolean();
         this.inRun = in.readBoolean();
         this.stage = in.readInt();
         this.wins = in.readInt();
         this.streak = in.readInt();
         this.resumeFlag = in.readBoolean();
         this.savedChoice = in.readInt();
         this.startTime = in.readLong();
      } catch (Exception e) {
      }
   }

   /**
    * Stores the settings, the stats and the career run.
    */
   public void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(this.autoAdvance);
         out.writeBoolean(this.musicOff);
         out.writeBoolean(this.vibrateOff);
         out.writeBoolean(this.hintsOff);
         out.writeBoolean(this.inRun);
         out.writeInt(this.stage);
         out.writeInt(this.wins);
         out.writeInt(this.streak);
         out.writeBoolean(this.resumeFlag);
         out.writeInt(this.savedChoice);
         out.writeLong(this.startTime);
         Round.writeRecord("progress", bytes.toByteArray());
      } catch (Exception e) {
      }
   }
}
