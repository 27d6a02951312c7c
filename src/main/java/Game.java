/*
 * Runs a level in two phases and helps the board screen. returnToMap shows this screen while
 * ImageLoader loads the sentry image; update polls the loader, records a win when it finishes, and
 * builds a fresh GameMap. On the map, each frame updates the sentries, counts down alerted guards
 * and moves the player one tile for an arrow key; reaching the terminal reads the level's board
 * and switches to a BoardScreen. BoardScreen then calls handleMenu and the static painters, and
 * the two screens share outcome, clock and menu state through static fields.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The level screen: the map with its guards and sentries, the way into the board at the
 * terminal and back, and the board's pause menu and painters.
 */
public final class Game implements Loadable
{
    public static Game instance;

    // the images the map draws: the sentry strip
    public static final int[] imageIds = new int[] {67};

    public static final int LEVELS = 2;

    public static int[] clock = new int[3];

    // 0 none, 1 won, or BoardScreen.timeoutOutcome
    public static int outcome = 0;

    public static boolean returning = false;

    public static boolean menuVisible = false;

    public GameMap map;

    public int menuIndex = 0;

    /**
     * The board state to restore when the pause ends; handleMenu stores it on entering state 213.
     */
    public int pausedState = 200;

    public final void stateChanged(int state)
    {
        // 211 is the board's win state, so winning sets outcome to 1 for update to save on the way
        // back.
        if (state == 211) outcome = 1;
    }

    /**
     * Loads the map's images with the progress bar; the map is shown once they are loaded.
     */
    public static void returnToMap()
    {
        // the map screen comes first, so that nothing paints the board with its images unloaded
        returning = true;
        TwentyFour.setScreen(instance, false);
        ImageLoader.unloadAll();
        TwentyFour.loader.load(imageIds);
        ImageLoader.preloading = true;
    }

    public final void update()
    {
        if (returning)
        {
            TwentyFour.loader.update();
            if (!TwentyFour.loader.busy)
            {
                // The loader finished without loading every image, so the MIDlet ends, saving
                // progress first.
                if (!TwentyFour.loader.loaded)
                {
                    TwentyFour.abort(true);
                    return;
                }
                if (outcome == 1)
                {
                    SaveStorage.levelStates[SaveStorage.savedLevel] = 1;
                    // Marks the level done and moves on, wrapping: with LEVELS at 2, level 1 goes
                    // back to 0.
                    SaveStorage.savedLevel = (SaveStorage.savedLevel + 1) % LEVELS;
                    SaveStorage.saveGame();
                }
                // a new map puts everyone back at the level's start
                map = new GameMap(SaveStorage.savedLevel);
                returning = false;
            }
            // The map is neither moved nor painted in the same frame it is loaded.
            return;
        }
        for (int i = 0; i < map.sentries.length; i++)
        {
            map.sentries[i].update();
        }
        for (int i = 0; i < map.monsters.length; i++)
        {
            Actor guard = map.monsters[i];
            // The decrement runs only for alerted guards because of the short-circuit; at 0 or
            // below the guard drops back to GUARD_STATE.
            if (guard.alerted && --guard.alertTimer <= 0)
            {
                guard.alerted = false;
                guard.setState(GameMap.GUARD_STATE);
            }
        }
        // Mask 15 covers up, down, left and right.
        int keys = Engine.pressed(15);
        if (keys != 0)
        {
            // With several arrows in one frame, up wins, then down, then left, then right. dir
            // picks a pair in moveDirs: left is 2, giving moveDirs[4] and [5], that is -1 and 0.
            int dir = (keys & 1) != 0 ? 0 : (keys & 2) != 0 ? 1 : (keys & 4) != 0 ? 2 : 3;
            int x = map.player.tileX + map.moveDirs[dir << 1];
            int y = map.player.tileY + map.moveDirs[(dir << 1) + 1];
            if (!map.isWall(x, y))
            {
                map.player.tileX = x;
                map.player.tileY = y;
                map.follow();
                // The terminal is checked only after a move that happened, so standing on it never
                // starts the board twice.
                if (x == map.terminalX && y == map.terminalY) startBoard();
            }
        }
    }

    private void startBoard()
    {
        // The record for the current level holds difficulty then time limit; for level 1 the tests
        // read 3 and 90.
        int[] board = SaveStorage.loadInts("/boards.bin", SaveStorage.savedLevel);
        BoardScreen.difficulty = board[0];
        BoardScreen.timeLimit = board[1];
        clock[0] = clock[1] = clock[2] = 0;
        outcome = 0;
        TwentyFour.setScreen(new BoardScreen(), true);
    }

    /**
     * Runs the board's pause and menu; returns true while it takes the frame.
     */
    public final boolean handleMenu(BoardScreen board)
    {
        int state = board.getState();
        // The win and timeout result screens are left to the board, with the menu never opened
        // over them.
        if (state == 211 || state == 212) return false;
        if (state != 213)
        {
            // A paused engine (after hideNotify or pauseApp) gives the plain pause without the
            // menu; the right soft key opens the menu; anything else leaves the frame to the
            // board.
            if (Engine.paused) menuVisible = false;
            else if (Engine.pressed(262144) != 0) menuVisible = true;
            else return false;
            Engine.paused = false;
            pausedState = state;
            menuIndex = 0;
            // 213 is the pause state; the save timer is paused too so the paused time is not
            // counted against the board.
            board.setState(213);
            SaveStorage.pauseTimer();
            return true;
        }
        if (menuVisible)
        {
            // Up moves back with wrap: from 0, (0 + 2) % 3 gives 2.
            if (Engine.pressed(1) != 0) menuIndex = (menuIndex + 2) % 3;
            if (Engine.pressed(2) != 0) menuIndex = (menuIndex + 1) % 3;
        }
        if (Engine.pressed(16) != 0)
        {
            if (!menuVisible || menuIndex == 0)
            {
                // Fire on the plain pause, or on the first menu item, resumes the state saved on
                // entry.
                board.setState(pausedState);
            }
            else if (menuIndex == 1)
            {
                SaveStorage.soundOn = !SaveStorage.soundOn;
                TwentyFour.sound.setEnabled(SaveStorage.soundOn);
                SaveStorage.saveOptions();
            }
            else
            {
                // Quitting clears outcome, so update does not count a win, and the map is rebuilt
                // at the same level's start.
                outcome = 0;
                returnToMap();
            }
        }
        return true;
    }

    public final void paint(Graphics g)
    {
        if (returning)
        {
            TwentyFour.loader.paint(g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, TwentyFour.screenWidth, TwentyFour.screenHeight);
        for (int y = 0; y < map.tiles.length; y++)
        {
            for (int x = 0; x < map.tiles[y].length; x++)
            {
                g.setColor(map.isWall(x, y) ? 5913118 : 11579568);
                fillTile(g, x, y, 0);
            }
        }
        g.setColor(14729248);
        fillTile(g, map.terminalX, map.terminalY, 3);
        for (int i = 0; i < map.monsters.length; i++)
        {
            g.setColor(map.monsters[i].alerted ? 16744448 : 3166400);
            fillTile(g, map.monsters[i].tileX, map.monsters[i].tileY, 3);
        }
        g.setColor(3194928);
        fillTile(g, map.player.tileX, map.player.tileY, 3);
        for (int i = 0; i < map.sentries.length; i++)
        {
            map.sentries[i].draw(g);
        }
    }

    private void fillTile(Graphics g, int x, int y, int inset)
    {
        // Tiles are 16 pixels: tile 5 with cameraX 2, offsetX 0 and inset 3 starts at 3 * 16 + 3 =
        // 51 and is 10 pixels wide.
        g.fillRect(((x - map.cameraX) << 4) + map.offsetX + inset, ((y - map.cameraY) << 4) + map.offsetY + inset,
            16 - (inset << 1), 16 - (inset << 1));
    }

    /**
     * Draws the time left, SaveStorage.timeText, in the top bar.
     */
    public static void paintHud(Graphics g)
    {
        int length = 0;
        while (length < SaveStorage.timeText.length && SaveStorage.timeText[length] != 0) length++;
        g.setColor(16777215);
        g.setFont(Font.getDefaultFont());
        g.drawString(new String(SaveStorage.timeText, 0, length), TwentyFour.screenWidth - 4, 8, Graphics.TOP | Graphics.RIGHT);
    }

    public static void paintDifficulty(Graphics g, int difficulty)
    {
        g.setColor(16777215);
        g.setFont(Font.getDefaultFont());
        g.drawString(Engine.gameText.get(110) + " " + difficulty, 4, 8, Graphics.TOP | Graphics.LEFT);
    }

    public static void paintResult(Graphics g, int state, int messageId)
    {
        paintBox(g, state == 211 ? 3140907 : 10027008, Engine.gameText.get(messageId));
        paintLine(g, Engine.menuText.get(5), 3, 11714781);
    }

    public static void paintPause(Graphics g)
    {
        paintBox(g, 44783, Engine.menuText.get(0));
        // The hint line appears only on the plain pause; the menu's three lines take its place
        // otherwise.
        if (!menuVisible) paintLine(g, Engine.menuText.get(5), 3, 11714781);
    }

    public final void paintMenu(Graphics g)
    {
        String[] lines = {
            Engine.menuText.get(1),
            Engine.menuText.get(SaveStorage.soundOn ? 2 : 3),
            Engine.menuText.get(4)
        };
        for (int i = 0; i < 3; i++)
        {
            paintLine(g, (i == menuIndex ? "> " : "") + lines[i], i + 1, i == menuIndex ? 16776960 : 16777215);
        }
    }

    // Kasten über dem Brett (frameX, 41, 140x75) mit einer Titelzeile
    private static void paintBox(Graphics g, int border, String title)
    {
        g.setColor(border);
        g.fillRect(Layout.frameX, 41, 140, 75);
        g.setColor(0);
        // A black inner area 2 pixels inside the coloured frame leaves the border showing: 136x71
        // at y 43 inside 140x75 at y 41.
        g.fillRect(Layout.boardX, 43, 136, 71);
        paintLine(g, title, 0, 16777215);
    }

    private static void paintLine(Graphics g, String text, int line, int color)
    {
        Font font = Font.getDefaultFont();
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, TwentyFour.screenWidth / 2, 45 + line * (font.getHeight() + 2), Graphics.TOP | Graphics.HCENTER);
    }
}
