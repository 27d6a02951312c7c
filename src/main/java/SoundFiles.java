/**
 * Base path of each sound id; SoundPlayer adds .wav or .ton. Ids that nothing plays stay null.
 */
public final class SoundFiles
{
    /**
     * Indexed by sound id, so an entry must keep its position.
     */
    public static String[] names = {
        null, null, null,
        "/miss",    // 3: a miss on the board
        null,
        "/hit",     // 5: a hit on the board
        null, null,
        "/alarm"    // 8: a sentry sees the player
    };
}
