/**
 * A figure on the map: the player or a guard.
 */
public final class Actor
{
    public int tileX;
    public int tileY;
    public int state;
    public boolean alerted;
    /**
     * Frames left before an alerted guard calms down; Game.update counts it down only while
     * alerted is set.
     */
    public int alertTimer;

    public Actor(int x, int y, int state)
    {
        this.tileX = x;
        this.tileY = y;
        this.state = state;
    }

    public final void setState(int state)
    {
        this.state = state;
    }
}
