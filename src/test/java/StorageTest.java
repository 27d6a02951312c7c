/*
 * Checks persistence and resource loading: the save round trip, the defaults without a record
 * store, the packed level, object and board data, the image loader's frame-by-frame loading and
 * its failure, and the sounds read as .wav or .ton.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StorageTest extends Phone
{
    @Test
    public void progressAndHighScoresSurviveSaveAndLoad()
    {
        // Starting from the defaults: after the reload, name 4 is the default's first five letters
        // followed by the changed sixth.
        SaveStorage.resetData();
        SaveStorage.savedLevel = 1;
        SaveStorage.levelStates[1] = 1;
        SaveStorage.playerName[0] = 'A';
        SaveStorage.highScoreNames[4][5] = 'x';
        SaveStorage.highScoreTimes[4] = 123456;
        assertTrue(SaveStorage.saveGame());

        SaveStorage.savedLevel = 0;
        SaveStorage.levelStates[1] = 0;
        SaveStorage.playerName[0] = 0;
        SaveStorage.highScoreNames[4][5] = 0;
        SaveStorage.highScoreTimes[4] = 0;
        // The values are cleared before loadGame, so each assertion below can only pass if it was
        // read back from the store.
        SaveStorage.loadGame();
        assertTrue(SaveStorage.saveLoaded);
        assertEquals(1, SaveStorage.savedLevel);
        assertEquals(1, SaveStorage.levelStates[1]);
        assertEquals('A', SaveStorage.playerName[0]);
        assertEquals("Brunox", new String(SaveStorage.highScoreNames[4], 0, 6));
        assertEquals(123456, SaveStorage.highScoreTimes[4]);
    }

    @Test
    public void withoutASaveTheDefaultsApply() throws Exception
    {
        SaveStorage.saveGame();
        // With the record store deleted, loadGame finds no save, and resetData gives the default
        // progress and high scores.
        RecordStore.deleteRecordStore("save.dat");
        SaveStorage.loadGame();
        assertFalse(SaveStorage.saveLoaded);
        SaveStorage.resetData();
        assertEquals(0, SaveStorage.levelStates[0]);
        assertEquals("Jack", new String(SaveStorage.highScoreNames[0], 0, 4));
        assertEquals(7199, SaveStorage.highScoreTimes[0]);
    }

    @Test
    public void packedReadersReadTheShippedData()
    {
        byte[][] tiles = SaveStorage.loadLevels(1);
        // Level 1 is 11 by 11, with a wall at the corner and floor at (1, 1).
        assertEquals(11, tiles.length);
        assertEquals(11, tiles[0].length);
        assertEquals(22, tiles[0][0]);
        assertEquals(0, tiles[1][1]);
        short[] objs = SaveStorage.loadShorts("/objs.bin", 1);
        // The first object triple puts the player (kind 0) at (1, 1).
        assertArrayEquals(new short[] {0, 1, 1}, java.util.Arrays.copyOf(objs, 3));
        assertArrayEquals(new int[] {3, 90}, SaveStorage.loadInts("/boards.bin", 1));
    }

    @Test
    public void imagesLoadOneAFrameAndRetryOnce()
    {
        ImageLoader loader = new ImageLoader();
        ImageLoader.unloadAll();
        loader.load(new int[] {67, 7});
        // Each update loads one image, so after the first update id 7 is still missing and the
        // loader is busy.
        loader.update();
        assertNotNull(ImageLoader.images[67]);
        assertNull(ImageLoader.images[7]);
        assertTrue(loader.busy);
        loader.update();
        assertTrue(loader.loaded);
        assertFalse(loader.busy);

        // A new load unloads the earlier images first. Id 0 has no name in ImageData and does not
        // load: busy after one update, finished but not loaded after the second.
        loader.load(new int[] {0});
        loader.update();
        assertNull(ImageLoader.images[67]);
        assertTrue(loader.busy);
        loader.update();
        assertFalse(loader.busy);
        assertFalse(loader.loaded);
    }

    @Test
    public void soundsLoadAsWavOrTon()
    {
        String[] names = SoundFiles.names;
        SoundFiles.names = new String[] {"/hit", "/tone"};
        try
        {
            SoundPlayer player = new SoundPlayer();
            // "/hit" loads as type 5 and "/tone" as type 1.
            assertArrayEquals(new int[] {5, 1}, player.soundTypes);
            assertEquals(444, player.soundData[0].length);
            assertEquals(10, player.soundData[1].length);
            player.play(1);
            // Playing while sound is disabled starts nothing.
            assertNull(player.current);
            player.setEnabled(true);
            player.play(1);
            assertTrue(player.current.playing);
            com.nokia.mid.sound.Sound first = player.current;
            player.play(0);
            // Playing another sound releases the one that was current.
            assertTrue(first.released);
        }
        finally
        {
            SoundFiles.names = names;
        }
    }
}
