/*
 * Checks what startApp sets up on the emulator's default 176x220 screen: the layout, with frameX
 * (176 - 140) / 2 = 18, the texts, the sound data and the first map.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends Phone
{
    @Test
    public void startLoadsTextsSoundsAndTheLayout()
    {
        assertEquals(176, TwentyFour.screenWidth);
        assertEquals(220, TwentyFour.screenHeight);
        assertEquals(18, Layout.frameX);
        assertEquals(20, Layout.boardX);
        assertEquals("Paused", Engine.menuText.get(0));
        assertEquals("Time is up!", Engine.gameText.get(112));
        assertEquals("Well done!", Engine.gameText.get(117));
        assertNotNull(TwentyFour.sound.soundData[5]);
        assertNotNull(Game.instance.map);
    }
}
