/**
 * A playing card: rank 2 .. 14 (ace high), suit 0 .. 3.
 */
public class Card {
   /**
    * A new Card has rank 0 and suit 0, which lie outside the ranges above.
    */
   public int rank;
   public int suit;
}
