/**
 * One level's map: tiles from /levels.bin (22 and up are walls) and the figures from /objs.bin,
 * triples of kind (0 player, 1 guard, 2 sentry, 3 terminal), x and y.
 */
public final class GameMap
{
    // Richtungen: oben, unten, links, rechts; die Wächter blicken nach links, unten, rechts
    public static final int[] dirOffsets = {2, 1, 3};
    /**
     * dx, dy pairs for up, down, left, right, read at direction times two.
     */
    public final int[] moveDirs = {0, -1, 0, 1, -1, 0, 1, 0};

    public static final int GUARD_STATE = 3;

    public final byte[][] tiles;
    public Actor player;
    public Actor[] monsters;
    public Monster[] sentries;
    public int terminalX;
    public int terminalY;

    public int cameraX;
    public int cameraY;
    public int offsetX;
    public int offsetY;

    public GameMap(int level)
    {
        this.tiles = SaveStorage.loadLevels(level);
        short[] objs = SaveStorage.loadShorts("/objs.bin", level);
        int guards = 0;
        int watchers = 0;
        // A first pass counts guards and sentries to size the arrays; the second fills them.
        for (int i = 0; i < objs.length; i += 3)
        {
            if (objs[i] == 1) guards++;
            if (objs[i] == 2) watchers++;
        }
        this.monsters = new Actor[guards];
        this.sentries = new Monster[watchers];
        // The counts are reused as fill indices for the second pass.
        guards = watchers = 0;
        for (int i = 0; i < objs.length; i += 3)
        {
            int x = objs[i + 1];
            int y = objs[i + 2];
            switch (objs[i])
            {
                case 0: this.player = new Actor(x, y, 0); break;
                case 1: this.monsters[guards++] = new Actor(x, y, GUARD_STATE); break;
                case 2: this.sentries[watchers++] = new Monster(this, x, y); break;
                // Any other kind is taken as the terminal; a later one replaces an earlier one.
                default: this.terminalX = x; this.terminalY = y;
            }
        }
        follow();
    }

    public final boolean isWall(int x, int y)
    {
        // Rows come first, so the index is [y][x].
        return this.tiles[y][x] >= 22;
    }

    /**
     * Centres a map smaller than the screen; a larger one scrolls with the player.
     */
    public final void follow()
    {
        int columns = TwentyFour.screenWidth >> 4;
        int rows = TwentyFour.screenHeight >> 4;
        // Clamped to 0..map size minus screen tiles, so the view never runs past an edge; a map
        // smaller than the screen clamps to 0.
        this.cameraX = Math.max(0, Math.min(this.player.tileX - columns / 2, this.tiles[0].length - columns));
        this.cameraY = Math.max(0, Math.min(this.player.tileY - rows / 2, this.tiles.length - rows));
        // On a 176x220 screen an 11x11 map fills the width, offsetX 0, and is centred vertically,
        // offsetY (220 - 176) / 2 = 22.
        this.offsetX = Math.max(0, (TwentyFour.screenWidth - (this.tiles[0].length << 4)) / 2);
        this.offsetY = Math.max(0, (TwentyFour.screenHeight - (this.tiles.length << 4)) / 2);
    }
}
