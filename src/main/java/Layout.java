/**
 * Horizontal layout of the board: the 140-pixel frame centred on the screen width and the
 * 136-pixel board 2 pixels inside it.
 */
public final class Layout
{
    public static int frameX;
    public static int boardX;

    public static void init()
    {
        // On a 176-pixel screen frameX is 18 and boardX 20.
        frameX = (TwentyFour.screenWidth - 140) / 2;
        boardX = frameX + 2;
    }
}
