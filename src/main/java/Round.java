/*
 * Holds the round in play and, as a Battlefield, the table, and stores both as one snapshot in the
 * record store named round. save writes the table fields, every seat, the board, all 52 deck cards
 * and the round fields with DataOutputStream, and load reads them back in exactly that order.
 * writeRecord and readRecord keep a single record per store, and Progress uses them as well.
 * options, bannerRequested, variant and resultPending are not in the snapshot, so load leaves them
 * as they are.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The betting round in play. Being a Battlefield too, it holds the snapshot of the table that
 * save() keeps in a record store, with the round's own fields, and load() reads back.
 */
public class Round extends Battlefield {
   public int screen;
   public int stage;
   public int currentSeat;
   public int action;
   public int amount;
   public int bet;
   public boolean someoneAllIn;
   public boolean busy;
   public boolean betStanding;
   public int seat;
   public int mainSeat;
   public boolean done;
   public boolean pendingExit;
   public int cursor;
   public int dealPass;
   public int dealStep;
   public int[] selected = new int[5];
   public int reward;
   public boolean payoutPending;
   public boolean playerFolded;
   public int handCount;
   /**
    * BettingRulesTest fills this with a single value to fix the postflop choice; it is not stored
    * with the snapshot.
    */
   public int[] options = new int[314];
   public boolean bannerRequested;
   public int variant;
   public boolean resultPending;

   public void resetSelected(int value) {
      for (int i = 0; i < this.selected.length; i++) {
         this.selected[i] = value;
      }
   }

   /**
    * Stores the snapshot: the table fields, the screen and the round fields that the screens read.
    */
   public void save() {
      // The write order here is the stored format: load must read the same fields, in the same
      // order and with the same types.
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(this.screen);
         out.writeInt(this.totalPot);
         out.writeInt(this.currentBet);
         out.writeInt(this.roundCount);
         out.writeBoolean(this.allInFlag);
         out.writeInt(this.bigBlind);
         out.writeInt(this.betStep);
         for (int i = 0; i < 5; i++) {
            Seat s = this.seats[i];
            // writeUTF throws on null, so a null name is written as an empty string, and load
            // never gives back null here.
            out.writeUTF(s.name == null ? "" : s.name);
            // Hole cards may be null before a deal; writeCard stores a presence flag first, so
            // null survives the round trip.
            writeCard(out, s.holeCards[0]);
            writeCard(out, s.holeCards[1]);
            out.writeInt(s.stack);
            out.writeInt(s.bet);
            out.writeInt(s.maxBet);
            out.writeInt(s.position);
            out.writeInt(s.kind);
            out.writeBoolean(s.inHand);
            out.writeBoolean(s.seated);
            out.writeBoolean(s.hasRaised);
            out.writeBoolean(s.isPlayer);
            out.writeBoolean(s.dealer);
            out.writeBoolean(s.allIn);
         }
         for (int i = 0; i < 3; i++) {
            writeCard(out, this.communityCards[i]);
         }
         writeCard(out, this.turnCard);
         writeCard(out, this.riverCard);
         // All 52 deck slots are written, dealt or not, so the whole deck order comes back.
         for (int i = 0; i < 52; i++) {
            writeCard(out, this.deck[i]);
         }
         out.writeInt(this.stage);
         out.writeInt(this.currentSeat);
         out.writeInt(this.action);
         out.writeInt(this.amount);
         out.writeInt(this.bet);
         out.writeBoolean(this.someoneAllIn);
         out.writeBoolean(this.busy);
         out.writeBoolean(this.betStanding);
         out.writeInt(this.seat);
         out.writeInt(this.mainSeat);
         out.writeBoolean(this.done);
         out.writeBoolean(this.pendingExit);
         out.writeInt(this.cursor);
         out.writeInt(this.dealPass);
         out.writeInt(this.dealStep);
         for (int i = 0; i < 5; i++) {
            out.writeInt(this.selected[i]);
         }
         out.writeInt(this.reward);
         out.writeBoolean(this.payoutPending);
         out.writeBoolean(this.playerFolded);
         out.writeInt(this.handCount);
         // An exception before this call skips the store, and the previous snapshot stays in
         // place.
         writeRecord("round", bytes.toByteArray());
      } catch (Exception e) {
      }
   }

   /**
    * Reads the stored snapshot back; nothing changes when none was stored.
    */
   public void load() {
      // Null both when the store has no record and when it cannot be read, so a first run keeps
      // the defaults.
      byte[] data = readRecord("round");
      if (data == null) {
         return;
      }
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         // Each read mirrors the write at the same place in save; a field added to one list and
         // not the other shifts every later read.
         this.screen = in.readInt();
         this.totalPot = in.readInt();
         this.currentBet = in.readInt();
         this.roundCount = in.readInt();
         this.allInFlag = in.readBoolean();
         this.bigBlind = in.readInt();
         this.betStep = in.readInt();
         for (int i = 0; i < 5; i++) {
            Seat s = this.seats[i];
            s.name = in.readUTF();
            // readCard fills the Card already in the slot when there is one, so any array holding
            // that same object sees the loaded rank and suit; it makes a new Card only for an
            // empty slot, and returns null when the stored flag says there was none.
            s.holeCards[0] = readCard(in, s.holeCards[0]);
            s.holeCards[1] = readCard(in, s.holeCards[1]);
            s.stack = in.readInt();
            s.bet = in.readInt();
            s.maxBet = in.readInt();
            s.position = in.readInt();
            s.kind = in.readInt();
            s.inHand = in.readBoolean();
            s.seated = in.readBoolean();
            s.hasRaised = in.readBoolean();
            s.isPlayer = in.readBoolean();
            s.dealer = in.readBoolean();
            s.allIn = in.readBoolean();
         }
         for (int i = 0; i < 3; i++) {
            this.communityCards[i] = readCard(in, this.communityCards[i]);
         }
         this.turnCard = readCard(in, this.turnCard);
         this.riverCard = readCard(in, this.riverCard);
         for (int i = 0; i < 52; i++) {
            this.deck[i] = readCard(in, this.deck[i]);
         }
         // A record that ends early throws here or later, and the catch keeps the fields read up
         // to that point.
         this.stage = in.readInt();
         this.currentSeat = in.readInt();
         this.action = in.readInt();
         this.amount = in.readInt();
         this.bet = in.readInt();
         this.someoneAllIn = in.readBoolean();
         this.busy = in.readBoolean();
         this.betStanding = in.readBoolean();
         this.seat = in.readInt();
         this.mainSeat = in.readInt();
         this.done = in.readBoolean();
         this.pendingExit = in.readBoolean();
         this.cursor = in.readInt();
         this.dealPass = in.readInt();
         this.dealStep = in.readInt();
         for (int i = 0; i < 5; i++) {
            this.selected[i] = in.readInt();
         }
         this.reward = in.readInt();
         this.payoutPending = in.readBoolean();
         this.playerFolded = in.readBoolean();
         this.handCount = in.readInt();
      } catch (Exception e) {
      }
   }

   /**
    * Each card is a boolean presence flag, then rank and suit as one byte each; ranks 2 .. 14 and
    * suits 0 .. 3 fit in a byte unchanged.
    */
   private static void writeCard(DataOutputStream out, Card card) throws java.io.IOException {
      out.writeBoolean(card != null);
      if (card != null) {
         out.writeByte(card.rank);
         out.writeByte(card.suit);
      }
   }

   private static Card readCard(DataInputStream in, Card card) throws java.io.IOException {
      if (!in.readBoolean()) {
         return null;
      }
      if (card == null) {
         card = new Card();
      }
      // readByte sign-extends, and values 0 to 127 come back as written, which covers every rank
      // and suit.
      card.rank = in.readByte();
      card.suit = in.readByte();
      return card;
   }

   /**
    * Replaces the only record of the named record store.
    */
   static void writeRecord(String name, byte[] data) {
      try {
         // Opening with true creates the store if it does not exist yet.
         RecordStore store = RecordStore.openRecordStore(name, true);
         // An empty store gets its first record, which MIDP numbers 1; after that, record 1 is
         // overwritten, so the store keeps a single record.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * The only record of the named record store, or null when there is none.
    */
   static byte[] readRecord(String name) {
      try {
         // Opening with true creates an empty store on first use, so a missing store reads as
         // having no record instead of throwing.
         RecordStore store = RecordStore.openRecordStore(name, true);
         byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
         store.closeRecordStore();
         return data;
      } catch (Exception e) {
         // Any record-store failure reads the same as having no record.
         return null;
      }
   }
}
