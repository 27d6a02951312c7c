/*
 * Runs the current screen on the engine thread and turns key presses into bit masks. Each pass of
 * run calls step, which moves the keys gathered by keyPressed into the frame's set and updates
 * Engine.screen, then paints and sleeps to fill a 50 ms frame. keyPressed runs on the UI thread
 * and ORs its bit into keysDown under a lock on the class, and step takes the same lock. paint
 * clears the screen first when TwentyFour.fullRedraw is set, and hideNotify sets paused, which
 * Game.handleMenu reads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: runs the current screen about 20 frames a second and collects keys.
 */
public final class Engine extends Canvas implements Runnable
{
    // Tastenmasken: 1 hoch, 2 runter, 4 links, 8 rechts, 16 Feuer, 131072/262144 Softkeys
    public static boolean paused = false;
    public static TextTable menuText = new TextTable();
    public static TextTable gameText = new TextTable();

    /**
     * Set only through TwentyFour.setScreen; step and paint call it without a null check, so it
     * must be set before the thread starts.
     */
    static Loadable screen;
    private static int keysDown;
    private static int keysFrame;

    public boolean running = true;

    public Engine()
    {
        setFullScreenMode(true);
    }

    /**
     * Gives the keys in mask pressed since the last frame; each press counts in one frame only.
     */
    public static int pressed(int mask)
    {
        return keysFrame & mask;
    }

    static void step()
    {
        // Copying and clearing under the lock that keyPressed uses means a key arriving between
        // the two steps is kept for the next frame, not lost.
        synchronized (Engine.class)
        {
            keysFrame = keysDown;
            keysDown = 0;
        }
        screen.update();
    }

    public final void run()
    {
        while (this.running)
        {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            // A 30 ms frame sleeps 20 ms; a 60 ms frame gives -10 and sleeps 1 ms, so the thread
            // still yields.
            long wait = 50 - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            }
            catch (InterruptedException e) {}
        }
    }

    protected final void paint(Graphics g)
    {
        if (TwentyFour.fullRedraw)
        {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        screen.paint(g);
    }

    protected final void keyPressed(int keyCode)
    {
        int mask;
        switch (keyCode)
        {
            // The soft keys are matched before getGameAction, so they get their own bits whatever
            // game action the device maps them to.
            case -6: mask = 131072; break;
            case -7: mask = 262144; break;
            case KEY_NUM5: mask = 16; break;
            default:
                switch (getGameAction(keyCode))
                {
                    case UP: mask = 1; break;
                    case DOWN: mask = 2; break;
                    case LEFT: mask = 4; break;
                    case RIGHT: mask = 8; break;
                    case FIRE: mask = 16; break;
                    // Unmapped keys give 0, so the OR below leaves keysDown unchanged.
                    default: mask = 0;
                }
        }
        synchronized (Engine.class)
        {
            keysDown |= mask;
        }
    }

    protected final void hideNotify()
    {
        paused = true;
    }
}
