import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Base of the tests: the emulator context of org.microemu.app.Headless with an in-memory record store,
 * and the game started once through TwentyFour.startApp with its engine thread stopped, so that
 * tests run the frames themselves.
 */
abstract class Phone
{
    static Engine keys;

    @BeforeClass
    public static void start() throws Exception
    {
        // Shared by all test classes, so the game is started only once.
        if (keys != null) return;
        EmulatorContext context = new EmulatorContext()
        {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay device = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return device; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        // "--rms memory" keeps the record store in memory.
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        MIDletBridge.setMicroEmulator(common);
        TwentyFour midlet = new TwentyFour();
        midlet.startApp();
        // Ends the engine loop; the sleep gives its thread time to see running false and stop.
        midlet.destroyApp(true);
        Thread.sleep(200);
        // An engine of its own that only feeds key presses; its run loop is never started.
        keys = new Engine();
        // Enough frames for the first map's images to load.
        frames(20);
    }

    static void frames(int count)
    {
        // Steps without painting.
        for (int i = 0; i < count; i++) Engine.step();
    }

    /** One frame for each key, pressed since the frame before. */
    static void press(int... keyCodes)
    {
        for (int i = 0; i < keyCodes.length; i++)
        {
            keys.keyPressed(keyCodes[i]);
            // One frame per key, so each press is seen once, in its own frame.
            Engine.step();
        }
    }

    /** Shows the level's map at its start, the way a return from a board does. */
    static GameMap level(int level)
    {
        SaveStorage.savedLevel = level;
        Game.outcome = 0;
        Game.returnToMap();
        // One frame loads the map's single image; the next builds the map.
        frames(2);
        return Game.instance.map;
    }

    /** Walks from the start of level 0 onto its terminal and lets the board load. */
    static BoardScreen board()
    {
        level(0);
        press(DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, RIGHT, DOWN, DOWN);
        // Frames for the board to finish loading.
        frames(12);
        return (BoardScreen) Engine.screen;
    }

    /**
     * Raw key codes; -6 and -7 are the soft keys Engine matches by code.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
}
