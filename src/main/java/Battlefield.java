/**
 * The table: the seats, the board cards, the deck and the money in play.
 */
public class Battlefield {
   /**
    * Always five seats, indexed 0..4; reset and the Round snapshot both loop over exactly five.
    */
   public Seat[] seats = new Seat[5];
   public Card[] communityCards = new Card[3];
   public Card turnCard = new Card();
   public Card riverCard = new Card();
   public Card[] deck = new Card[52];
   public int totalPot;
   public int currentBet;
   public int roundCount;
   public boolean allInFlag;
   public int bigBlind;
   public int betStep;

   /**
    * Every seat, board card and deck slot starts with an object, so none of them is null after
    * construction.
    */
   public Battlefield() {
      for (int i = 0; i < 5; i++) {
         this.seats[i] = new Seat(i);
      }
      for (int i = 0; i < 3; i++) {
         this.communityCards[i] = new Card();
      }
      for (int i = 0; i < 52; i++) {
         this.deck[i] = new Card();
      }
   }

   /**
    * Clears the table for a new game. The Seat and Card objects and each seat's index stay.
    */
   public void reset() {
      for (int i = 0; i < 5; i++) {
         Seat seat = this.seats[i];
         seat.name = "";
         // Hole cards become null rather than blank Cards; Round.save stores a null card as a
         // single false flag.
         seat.holeCards[0] = null;
         seat.holeCards[1] = null;
         seat.stack = 0;
         seat.bet = 0;
         seat.maxBet = 0;
         seat.position = -1;
         seat.kind = 0;
         seat.inHand = false;
         seat.seated = false;
         seat.hasRaised = false;
         seat.isPlayer = false;
         seat.dealer = false;
         seat.allIn = false;
      }
      this.totalPot = 0;
      this.currentBet = 0;
      this.roundCount = 0;
      this.allInFlag = false;
      this.bigBlind = 0;
      this.betStep = 0;
   }
}
