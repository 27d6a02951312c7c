/**
 * Resource name of each image id; null where the game has no image of its own, so that
 * ImageLoader falls back to /img.bin.
 */
public final class ImageData
{
    public static String[] data = new String[80];

    static
    {
        // board screen: background, bottom bar, top bar, panel and its parts; map: the sentry
        int[] ids = {7, 8, 9, 10, 21, 40, 45, 46, 64, 67, 69};
        // Only the listed ids get a file of their own; every other entry stays null.
        for (int i = 0; i < ids.length; i++)
        {
            data[ids[i]] = "/img" + ids[i] + ".png";
        }
    }
}
