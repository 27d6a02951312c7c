/*
 * Checks the board's pause menu: the right soft key opens it and pauses the timer, the sound item
 * toggles and saves the option, the first item resumes, and quitting returns to the map without a
 * win. Also checks that paused time is not counted and that the result screens are not paused.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends Phone
{
    @Test
    public void menuTogglesAndSavesSoundThenResumes()
    {
        BoardScreen board = Phone.board();
        Phone.press(Phone.FIRE);
        boolean sound = SaveStorage.soundOn;

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(213, board.getState());
        assertTrue(Game.menuVisible);
        assertTrue(SaveStorage.timerPaused);

        // Down selects the sound item; reloading the options shows the toggle was saved.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(!sound, SaveStorage.soundOn);
        assertEquals(!sound, TwentyFour.sound.enabled);
        SaveStorage.soundOn = sound;
        SaveStorage.loadOptions();
        assertEquals(!sound, SaveStorage.soundOn);
        assertEquals(213, board.getState());

        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(200, board.getState());

        // Up from the first item wraps to the third, which quits.
        Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
        assertTrue(Game.returning);
        assertEquals(0, Game.outcome);
        Phone.frames(2);
        assertEquals(0, SaveStorage.savedLevel);
    }

    @Test
    public void pausedTimeIsNotCounted() throws Exception
    {
        int[] clock = new int[3];
        SaveStorage.resetTimer();
        // The clock counts 1500 ms before the pause, then 1100 ms of pause that are not counted,
        // giving 1 second.
        SaveStorage.timerStart -= 1500;
        SaveStorage.pauseTimer();
        Thread.sleep(1100);
        SaveStorage.tickClock(clock);
        assertEquals(1, clock[2]);
    }

    @Test
    public void resultScreensAreLeftToTheBoard()
    {
        BoardScreen board = Phone.board();
        board.setState(212);
        // Even with paused set, handleMenu returns false on a result state and leaves the flag
        // set.
        Engine.paused = true;
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(Game.instance.handleMenu(board));
        assertEquals(212, board.getState());
        assertTrue(Engine.paused);
    }
}
