import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStorage {

	public static byte[] extraFlags = new byte[5];

	public static byte[] levelStates = new byte[10];

	public static byte[] levelResults = new byte[10];

	public static char[] playerName = new char[8];

	public static char[][] highScoreNames = new char[5][8];

	public static int[] highScoreTimes = new int[5];

	public static byte savedStage;

	public static boolean saveLoaded;

	public static int savedLevel;

	public static int savedTime;

	public static byte[] saveBuffer = new byte[102];

	public static long timerStart;

	public static byte[] timeText = new byte[10];

	public static boolean soundOn = false;

	public static int optionValue = 1;

	public static byte[] optionsBuffer = new byte[2];

	public static boolean timerPaused = false;

	public static long pausedElapsed = 0L;

	/**
	 * Saves game data into the "save.dat" persistent record
	 * by packing progress, the player name and the high score table into a byte buffer.
	 * Returns true on success, false on failure.
	 */
	public static boolean saveGame() {
		int i;

		// The save record is 102 bytes: level at 0, time at 4, level states at 8..17, results at
		// 18..27, extra flags at 28..32, player name at 33..40, high score names at 41..80, stage
		// at 81 and high score times at 82..101.
		writeInt(saveBuffer, 0, savedLevel);
		writeInt(saveBuffer, 4, savedTime);
		for (i = 0; i < 10; ++i) {
			saveBuffer[8 + i] = levelStates[i];
			saveBuffer[18 + i] = levelResults[i];
		}
		for (i = 0; i < 5; ++i) {
			saveBuffer[28 + i] = extraFlags[i];
		}
		// Each char is truncated to its low byte, so only names made of 8-bit characters survive a
		// save and load round trip.
		for (i = 0; i < 8; ++i) 
			saveBuffer[33 + i] = (byte) playerName[i];
		for (i = 0; i < 5; ++i) {
			for (int j = 0; j < 8; ++j) 
				saveBuffer[41 + i * 8 + j] = (byte) highScoreNames[i][j];
		}
		for (i = 0; i < 5; ++i) 
			writeInt(saveBuffer, 82 + i * 4, highScoreTimes[i]);
		
		// Offset 81 sits between the name table, which ends at 80, and the time table, which
		// starts at 82.
		saveBuffer[81] = savedStage;
		return writeRecord("save.dat", saveBuffer, saveBuffer.length);
	}

	/**
	 * Loads game data from the "save.dat" persistent record,
	 * restoring progress, the player name and the high score table.
	 * The buffer is unpacked even when reading the record failed.
	 */
	public static void loadGame() {
		// If the record is missing or unreadable, the values below come from whatever the buffer
		// already holds, so callers should check saveLoaded.
		saveLoaded = readRecord("save.dat", saveBuffer);
			
		savedLevel = readInt(saveBuffer, 0);
		savedTime = readInt(saveBuffer, 4);
		for (int i = 0; i < 10; ++i) {
			levelStates[i] = saveBuffer[8 + i];
			levelResults[i] = saveBuffer[18 + i];
		}
		for (int i = 0; i < 5; ++i) 
			extraFlags[i] = saveBuffer[28 + i];
		
		for (int i = 0; i < 8; ++i) 
			playerName[i] = (char) saveBuffer[33 + i];
		
		for (int i = 0; i < 5; ++i) 
			highScoreTimes[i] = readInt(saveBuffer, 82 + i * 4);

		for (int i = 0; i < 5; ++i) 
			for (int j = 0; j < 8; ++j) 
				highScoreNames[i][j] = (char) saveBuffer[41 + i * 8 + j];

		savedStage = saveBuffer[81];
	}

	/**
	 * Loads the level with the given index from the "/levels.bin" resource.
	 * The index table gives how many bytes to skip to the level's length-prefixed data,
	 * whose first two bytes are the width and height, followed by the rows.
	 */
	public static byte[][] loadLevels(int level) {
		byte[] data = null;
		byte[] buffer = new byte[4096];
		byte[][] tiles;

		try {
			InputStream in;
			int index;

			in = TwentyFour.instance.getClass().getResourceAsStream("/levels.bin");
			try {
				// The header is 4 bytes followed by one 4-byte index entry per level; for level 2,
				// 12 bytes are skipped to reach that level's entry.
				int skip = 4 + (level << 2);
				// The skip loop assumes read never returns -1; at end of stream that would add 1
				// to ptr on each pass and the loop would never end.
				for (int ptr = skip; ptr > 0; ptr -= in.read(buffer, 0, ptr < buffer.length ? ptr : buffer.length)) ;
			
				// Index entries and length prefixes are big-endian, unlike the little-endian save
				// integers.
				skip = (in.read() & 0xFF) << 24 | (in.read() & 0xFF) << 16 | (in.read() & 0xFF) << 8 | in.read() & 0xFF;
				for (int ptr = skip; ptr > 0; ptr -= in.read(buffer, 0, ptr < buffer.length ? ptr : buffer.length)) ;
				
				data = new byte[(in.read() & 0xFF) << 24 | (in.read() & 0xFF) << 16 | (in.read() & 0xFF) << 8 | in.read() & 0xFF];
				index = 0;

				// Reading stops when the array is full or when read returns 0 or less; on a short
				// read the tail of the array stays zero.
				for (int read = 1; index < data.length && read > 0; index += read) 
					read = in.read(data, index, data.length - index);
			

			} finally {
				in.close();
				System.gc();
			}

		} catch (IOException e) {
		}
		// If the resource could not be read, data is still null here and this line throws a
		// NullPointerException.
		int width = data[0];
		int height = data[1];
		// Byte values are signed, so the width and height must be 0..127.
		tiles = new byte[height][width];
		int pos = 2;
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				tiles[i][j] = data[pos];
				++pos;
			}
		}
		return tiles;
	}

	/**
	 * Loads the options record ("opts.dat") from persistent storage.
	 * Returns true if loaded successfully; otherwise resets both options and returns false.
	 */
	public static boolean loadOptions() {
		if (readRecord("opts.dat", optionsBuffer)) {
			soundOn = optionsBuffer[0] == 1;
			// The value keeps the sign of the stored byte; only -128..127 survive the byte cast
			// used in saveOptions.
			optionValue = optionsBuffer[1];
			return true;
		} 
		soundOn = false;
		// A missing record gives 0 here, while the field starts out at 1.
		optionValue = 0;
		return false;
	}

	/**
	 * Loads the language-specific text tables from resource files
	 * depending on the app's LANG property, defaulting to EN.
	 */
	public static void loadStrings() {
		String language = TwentyFour.instance.getAppProperty("LANG");
		if (language == null) 
			language = "EN";
		

		// The language code is pasted into the path as given, so "EN" loads /mtEN.dat and
		// /gtEN.dat.
		Engine.menuText.load("/mt" + language + ".dat");
		Engine.gameText.load("/gt" + language + ".dat");
	}

	/**
	 * Saves the current options to the "opts.dat" record.
	 * Returns true on success, false on failure.
	 */
	public static boolean saveOptions() {
		optionsBuffer[0] = soundOn ? (byte) 1 : (byte) 0;
		optionsBuffer[1] = (byte) optionValue;
		return writeRecord("opts.dat", optionsBuffer, optionsBuffer.length);
	}

	/**
	 * Stores value little-endian; 0x01020304 becomes bytes 04 03 02 01.
	 */
	private static void writeInt(byte[] into, int offset, int value) {
		into[offset] = (byte) (value & 255);
		into[offset + 1] = (byte) ((value & 65280) >> 8);
		into[offset + 2] = (byte) ((value & 16711680) >> 16);
		// The arithmetic shift keeps the sign bit, but the byte cast keeps only the low 8 bits, so
		// the result is correct.
		into[offset + 3] = (byte) ((value & -16777216) >> 24);
	}

	private static int readInt(byte[] from, int offset) {
		return (from[offset] & 0xFF) | ((from[offset + 1] & 0xFF) << 8) | ((from[offset + 2] & 0xFF) << 16) | ((from[offset + 3] & 0xFF) << 24);
	}

	/**
	 * Reads the first record from a persistent record store (RMS) into the given buffer.
	 * Returns true if successful, false on any exception.
	 */
	private static boolean readRecord(String storeName, byte[] buffer) {
		try {
			RecordStore store;
			// Opening with create set to true makes an empty store on first use, so getRecord(1)
			// then throws and false is returned.
			store = RecordStore.openRecordStore(storeName, true);
			try {
				// getRecord throws if the record is longer than the buffer, so the buffer must be
				// at least as large as what was written.
				store.getRecord(1, buffer, 0);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the data buffer to a persistent record store (RMS).
	 * Adds a new record or replaces the existing one.
	 * Returns true on success, false on error.
	 */
	private static boolean writeRecord(String storeName, byte[] data, int length) {
		try {
			RecordStore store;
			store = RecordStore.openRecordStore(storeName, true);
			try {
				// The data always lives in record id 1, which is the first id an empty store hands
				// out.
				if (store.getNumRecords() == 0) 
					store.addRecord(data, 0, length);
				else 
					store.setRecord(1, data, 0, length);			
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Loads the entry with the given index from the specified resource file
	 * as an array of little-endian short integers.
	 */
	public static short[] loadShorts(String filename, int indexOffset) {
		byte[] buffer = loadResource(filename, indexOffset);
		
		short[] result = new short[buffer.length >> 1];
		for (int i = 0; i < result.length; ++i) 
			result[i] = (short) (buffer[i << 1] & 0xFF | (buffer[(i << 1) + 1] & 0xFF) << 8);
		
		return result;
	}

	/**
	 * Loads the entry with the given index from the specified resource file
	 * as an array of little-endian integers.
	 */
	public static int[] loadInts(String name, int indexOffset) {
		byte[] buffer = loadResource(name, indexOffset);
		int[] result = new int[buffer.length >> 2];
		for (int i = 0; i < result.length; ++i) 
			result[i] = buffer[i << 2] & 0xFF | (buffer[(i << 2) + 1] & 0xFF) << 8 | (buffer[(i << 2) + 2] & 0xFF) << 16 | (buffer[(i << 2) + 3] & 0xFF) << 24;
		
		return result;
	}

	/**
	 * Loads raw binary data from a resource file using manual buffering.
	 * Skips to the entry with the given index and returns its length-prefixed bytes,
	 * or null on error.
	 * Used internally by loadShorts() and loadInts().
	 */
	private static byte[] loadResource(String filename, int indexOffset) {
		byte[] data = null;
		byte[] buffer = new byte[4096];
		InputStream in;
		int skip;
		int index = 0;
		try {
			in = TwentyFour.instance.getClass().getResourceAsStream(filename);
			try {
				// This uses the same header and index layout as loadLevels.
				skip = 4 + indexOffset * 4;
				for (int ptr = skip; ptr > 0; ptr -= in.read(buffer, 0, ptr < buffer.length ? ptr : buffer.length)) ;
				
				skip = (in.read() & 0xFF) << 24 | (in.read() & 0xFF) << 16 | (in.read() & 0xFF) << 8 | in.read() & 0xFF;
				for (int i = skip; i > 0; i -= in.read(buffer, 0, i < buffer.length ? i : buffer.length)) ;
				
				data = new byte[(in.read() & 0xFF) << 24 | (in.read() & 0xFF) << 16 | (in.read() & 0xFF) << 8 | in.read() & 0xFF];
				for (int read = 1; index < data.length && read > 0; index += read) 
					read = in.read(data, index, data.length - index);
				
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		// The exception is swallowed and null is returned, so loadShorts and loadInts throw
		// NullPointerException when a resource is missing.
		System.gc();
		return data;
	}

	/**
	 * Resets the timer by storing the current system time,
	 * clearing the time text and the pause flag.
	 */
	public static void resetTimer() {
		timerStart = System.currentTimeMillis();
		timeText[0] = 0;
		timerPaused = false;
	}

	/**
	 * Pauses the timer and saves the time elapsed since the last tick.
	 */
	public static void pauseTimer() {
		timerPaused = true;
		// The stored amount is the time since the last tick, not since reset; tickClock uses it to
		// rebuild timerStart.
		pausedElapsed = System.currentTimeMillis() - timerStart;
	}

	/**
	 * Advances the in-game time stored in {@code clock} by the elapsed whole seconds.
	 * The time format is [hours, minutes, seconds]; leftover milliseconds carry over.
	 */
	public static void tickClock(int[] clock) {
		long currentTime = System.currentTimeMillis();
		if (timerPaused) {
			timerPaused = false;
			timerStart = currentTime - pausedElapsed;
		}
		// Computing the whole interval first and then setting timerStart lets the loop move
		// timerStart back by any leftover part of a second.
		long time_diff = currentTime - timerStart;
		timerStart = currentTime;
		while (time_diff > 0L) {
			// Example: 2350 ms gives two whole seconds, and the last 350 ms are subtracted from
			// timerStart so they count toward the next tick.
			int step = (int) (time_diff < 1000L ? time_diff : 1000L);
			time_diff -= step;
			if (step < 1000) 
				timerStart -= step;
			else {
				++clock[2];
				if (clock[2] >= 60) {
					clock[2] = 0;
					++clock[1];
					if (clock[1] >= 60) {
						clock[1] = 0;
						++clock[0];
						// Hours wrap from 12 back to 1, as on a 12-hour clock.
						if (clock[0] > 12) 
							clock[0] = 1;
						
					}
				}
			}
		}
	}

	/**
	 * Resets all game progress and high score data to default values.
	 */
	public static void resetData() {
		for (int i = 0; i < 10; ++i) {
			levelStates[i] = 0;
			levelResults[i] = 0;
		}
		for (int i = 0; i < 5; ++i) 
			extraFlags[i] = 0;
		
		// The default times are ascending, from 7199 to 18000.
		highScoreTimes[0] = 7199;
		highScoreTimes[1] = 10799;
		highScoreTimes[2] = 14399;
		highScoreTimes[3] = 16200;
		highScoreTimes[4] = 18000;
		for (int i = 0; i < 5; ++i) {
			for (int j = 0; j < 8; ++j) 
				highScoreNames[i][j] = 0;
		}

		highScoreNames[0][0] = 'J';
		highScoreNames[0][1] = 'a';
		highScoreNames[0][2] = 'c';
		highScoreNames[0][3] = 'k';
		highScoreNames[1][0] = 'C';
		highScoreNames[1][1] = 'u';
		highScoreNames[1][2] = 'r';
		highScoreNames[1][3] = 't';
		highScoreNames[1][4] = 'i';
		highScoreNames[1][5] = 's';
		highScoreNames[2][0] = 'K';
		highScoreNames[2][1] = 'i';
		highScoreNames[2][2] = 'm';
		highScoreNames[3][0] = 'C';
		highScoreNames[3][1] = 'h';
		highScoreNames[3][2] = 'l';
		highScoreNames[3][3] = 'o';
		highScoreNames[3][4] = 'e';
		highScoreNames[4][0] = 'B';
		highScoreNames[4][1] = 'r';
		highScoreNames[4][2] = 'u';
		highScoreNames[4][3] = 'n';
		highScoreNames[4][4] = 'o';
	}
}
