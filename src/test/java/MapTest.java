/*
 * Checks the map: a sentry seeing the player alerts the guard, the alert wears off once the player
 * moves away, and sight is limited by range, frame and walls. The lookingDown helper points the
 * level 0 sentry down its column at a set frame and places the player below it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest extends Phone
{
    @Test
    public void sentrySeesThePlayerAndTurnsTheGuard()
    {
        GameMap map = Phone.level(0);
        Actor guard = map.monsters[0];
        assertEquals(5, map.sentries[0].tileX);
        assertEquals(GameMap.GUARD_STATE, guard.state);

        // Up then left moves the player from the level 0 start to tile (1, 1).
        Phone.press(Phone.UP, Phone.LEFT);
        assertEquals(1, map.player.tileX);
        assertEquals(1, map.player.tileY);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(4, map.player.tileX);
        assertEquals(4, map.player.tileY);

        // The sentry turns on its own, so the loop waits up to 300 frames for it to face the
        // player.
        for (int i = 0; i < 300 && !guard.alerted; i++) Phone.frames(1);
        assertTrue(map.sentries[0].active);
        assertTrue(guard.alerted);
        assertEquals(2, guard.state);

        Phone.press(Phone.UP);
        // Stepping up out of sight, 60 frames are enough for the guard's alert timer to run out.
        Phone.frames(60);
        assertFalse(map.sentries[0].active);
        assertFalse(guard.alerted);
        assertEquals(GameMap.GUARD_STATE, guard.state);
    }

    /** The level 0 sentry looking down its column, with the player the given tiles below it. */
    private static Monster lookingDown(GameMap map, int distance, int frame)
    {
        Monster sentry = map.sentries[0];
        sentry.frame = frame;
        sentry.dir = 1;
        sentry.timer = 50;
        map.player.tileX = sentry.tileX;
        map.player.tileY = sentry.tileY + distance;
        sentry.update();
        return sentry;
    }

    @Test
    public void rangeAndWallsHideThePlayer()
    {
        // At frame 2 the player is seen 3 tiles down but not 4; at frame 1 it is not seen at 2.
        assertTrue(lookingDown(Phone.level(0), 3, 2).active);
        assertFalse(lookingDown(Phone.level(0), 4, 2).active);
        assertFalse(lookingDown(Phone.level(0), 2, 1).active);
        GameMap map = Phone.level(0);
        // A wall tile between the sentry and the player hides the player at a distance of 3.
        map.tiles[6][5] = 22;
        assertFalse(lookingDown(map, 3, 2).active);
    }

    @Test
    public void onlyNearGuardsInOtherStatesAreAlerted()
    {
        GameMap map = Phone.level(0);
        // A guard in a state other than GUARD_STATE, or one 4 tiles from the sentry, is not
        // alerted.
        map.monsters[0].setState(1);
        lookingDown(map, 1, 2).update();
        assertFalse(map.monsters[0].alerted);

        map = Phone.level(0);
        map.monsters[0].tileY = map.sentries[0].tileY + 4;
        lookingDown(map, 1, 2).update();
        assertFalse(map.monsters[0].alerted);
    }
}
