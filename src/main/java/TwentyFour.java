/*
 * Starts the game once and provides the screen switch and exit. startApp reads the screen size
 * from the canvas, probes for the Nokia sound class, loads texts, options and the save (falling
 * back to defaults), and sets up sound and the layout. It then creates Game, starts the load of
 * the map, shows the canvas and starts the engine thread. setScreen changes the screen Engine
 * runs, and abort ends the MIDlet.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads texts, options, progress and images once, then runs the engine thread.
 */
public final class TwentyFour extends MIDlet
{
    public static TwentyFour instance;
    public static ImageLoader loader = new ImageLoader();
    public static SoundPlayer sound;
    public static Random random = new Random();
    public static int screenWidth;
    public static int screenHeight;
    public static boolean hasSound;
    public static boolean fullRedraw;

    private Engine engine;

    public TwentyFour()
    {
        instance = this;
    }

    protected void startApp()
    {
        // startApp is called again after a pause; returning here keeps the running game instead of
        // reloading it.
        if (this.engine != null) return;
        this.engine = new Engine();
        screenWidth = this.engine.getWidth();
        screenHeight = this.engine.getHeight();
        try
        {
            // Any Throwable from the probe leaves hasSound false.
            Class.forName("com.nokia.mid.sound.Sound");
            hasSound = true;
        }
        catch (Throwable e) {}

        SaveStorage.loadStrings();
        SaveStorage.loadOptions();
        SaveStorage.loadGame();
        if (!SaveStorage.saveLoaded)
        {
            SaveStorage.resetData();
        }
        sound = new SoundPlayer();
        sound.setEnabled(SaveStorage.soundOn);
        // Layout.init centres on screenWidth, so it must follow the size being read.
        Layout.init();
        Game.instance = new Game();
        // Game.instance must be set first, since returnToMap passes it to setScreen.
        Game.returnToMap();
        // Overrides the false that returnToMap sets, so the first frame clears the whole screen.
        fullRedraw = true;

        Display.getDisplay(this).setCurrent(this.engine);
        new Thread(this.engine).start();
    }

    protected void pauseApp()
    {
        Engine.paused = true;
    }

    protected void destroyApp(boolean unconditional)
    {
        // The engine loop stops after its current frame.
        if (this.engine != null) this.engine.running = false;
    }

    public static void setScreen(Loadable screen, boolean fullRedraw)
    {
        Engine.screen = screen;
        TwentyFour.fullRedraw = fullRedraw;
    }

    /**
     * Ends the MIDlet, saving progress first when save is true.
     */
    public static void abort(boolean save)
    {
        if (save)
        {
            SaveStorage.saveGame();
        }
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
