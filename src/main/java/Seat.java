/**
 * One of the five places at the table; seat 3 is the player's.
 */
public class Seat {
   public int index;
   public String name = "";
   public Card[] holeCards = new Card[2];
   public int stack;
   public int bet;
   public int maxBet;
   /**
    * -1 means no position; seats left empty by a deal keep it.
    */
   public int position = -1;
   public int kind;
   public boolean inHand;
   public boolean seated;
   public boolean hasRaised;
   public boolean isPlayer;
   public boolean dealer;
   public boolean allIn;

   /**
    * index is set only here; Battlefield.reset leaves it unchanged.
    */
   public Seat(int index) {
      this.index = index;
   }
}
