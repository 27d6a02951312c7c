/*
 * Plays boards through the shared emulator: the level 0 terminal board won and saved, the goal for
 * each difficulty, misses that never take hits below zero, and the time limit ending a board.
 * Boards built with playing skip the loading and the initial pause so a key press acts on the
 * board at once.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class BoardTest extends Phone
{
    @Test
    public void winningTheTerminalsBoardSavesAndMovesOn()
    {
        BoardScreen board = Phone.board();
        assertEquals(1, BoardScreen.difficulty);
        assertEquals(60, BoardScreen.timeLimit);
        assertEquals(0, Game.clock[2]);
        assertFalse(board.loading);
        // A new board starts in the pause state 213; the first fire resumes state 200.
        assertEquals(213, board.getState());

        Phone.press(Phone.FIRE);
        assertEquals(200, board.getState());
        // With wave zeroed, the next fire wins the board.
        Arrays.fill(BoardScreen.wave, 0);
        Phone.press(Phone.FIRE);
        assertEquals(211, board.getState());
        assertEquals(117, board.messageId);
        assertEquals(1, Game.outcome);

        Phone.press(Phone.FIRE);
        // Leaving the result sets off returnToMap; two frames let the loader finish and the map be
        // rebuilt for the next level.
        Phone.frames(2);
        assertSame(Game.instance, Engine.screen);
        assertEquals(1, SaveStorage.savedLevel);
        assertEquals(1, SaveStorage.levelStates[0]);
        assertEquals(8, Game.instance.map.terminalX);
        // Reloading from the record store after clearing savedLevel shows that the advance was
        // written.
        SaveStorage.savedLevel = 0;
        SaveStorage.loadGame();
        assertEquals(1, SaveStorage.savedLevel);
    }

    @Test
    public void goalFollowsTheDifficulty()
    {
        int[] goals = {8, 1, 7, 3, 5, 8};
        for (int difficulty = 0; difficulty < goals.length; difficulty++)
        {
            BoardScreen.difficulty = difficulty;
            assertEquals(goals[difficulty], new BoardScreen().goal);
        }
    }

    /** A board of the given difficulty that has loaded and runs. */
    private static BoardScreen playing(int difficulty)
    {
        BoardScreen.difficulty = difficulty;
        BoardScreen board = new BoardScreen();
        // Clearing loading and paused keeps handleMenu from taking the frames.
        board.loading = false;
        Engine.paused = false;
        TwentyFour.setScreen(board, true);
        return board;
    }

    @Test
    public void aMissNeverTakesHitsBelowZero()
    {
        BoardScreen board = playing(0);
        board.hits = 1;
        Phone.press(Phone.FIRE);
        assertEquals(0, board.hits);
        assertEquals(2, board.marks[14]);
        // After 15 frames a second miss still leaves hits at 0.
        Phone.frames(15);
        Phone.press(Phone.FIRE);
        assertEquals(0, board.hits);
    }

    @Test
    public void passingTheTimeLimitEndsTheBoardAndReturnsToTheStart()
    {
        GameMap start = Phone.level(1);
        BoardScreen.timeLimit = 125;
        BoardScreen board = playing(0);
        Game.clock[0] = Game.clock[1] = Game.clock[2] = 0;
        Phone.frames(1);
        // A 125-second limit shows as 02:05, followed by the 0 byte.
        assertEquals("02:05", new String(SaveStorage.timeText, 0, 5));
        assertEquals(0, SaveStorage.timeText[5]);

        // Setting clock[1] and clock[2] to 2 and 6 puts the clock at 2:06, one second past the
        // limit.
        Game.clock[1] = 2;
        Game.clock[2] = 6;
        Phone.frames(1);
        assertEquals(212, board.getState());
        assertEquals(112, board.messageId);
        assertEquals(BoardScreen.timeoutOutcome, Game.outcome);

        // Leaving the timeout result rebuilds level 1 at its start, with savedLevel unchanged and
        // the player back at tile x 1.
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(2);
        assertEquals(1, SaveStorage.savedLevel);
        assertNotSame(start, Game.instance.map);
        assertEquals(1, Game.instance.map.player.tileX);
    }
}
