import javax.microedition.lcdui.Graphics;

/**
 * A screen the engine runs: update once a frame, then paint.
 */
public interface Loadable
{
    /**
     * Runs once each frame, before that frame is painted.
     */
    void update();

    void paint(Graphics g);
}
