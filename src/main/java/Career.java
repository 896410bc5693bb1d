/**
 * Whether a career is being played, and at which level.
 */
public class Career {
   public boolean inCampaign;
   public int level;

   /**
    * Turns the career off and goes back to level 0, the first of the five levels.
    */
   public void reset() {
      this.inCampaign = false;
      this.level = 0;
   }
}
