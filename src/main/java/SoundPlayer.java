/*
 * Loads every sound named in SoundFiles.names into memory at construction, one slot per name, and
 * plays a slot on request through the Nokia Sound API. The constructor calls loadSound for each
 * name; loadSound tries each extension through readResource and fills soundData and soundTypes at
 * the shared index counter. Playback stays off until setEnabled(true). Each play first stops and
 * releases the current Sound, so this class keeps at most one Sound alive, and setEnabled(false)
 * stops it.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class SoundPlayer implements SoundListener
{
    // Pfad: SoundFiles.names[i] + Endung

    public int[] soundTypes;
    public byte[][] soundData;
    public boolean enabled = false;
    /**
     * Next slot to fill. It is advanced once per loadSound call, so slot i matches names[i].
     */
    public int index = 0;
    public Sound current = null;

    // Lädt alle Sounds (Endung wird automatisch erkannt)
    public SoundPlayer()
    {
        String[] names = null;
        // Without sound support both arrays stay null, and play returns at once.
        if (TwentyFour.hasSound)
        {
            names = SoundFiles.names;
        }
        if (names != null)
        {
            this.soundTypes = new int[names.length];
            this.soundData = new byte[names.length][];
            for (int i = 0; i < names.length; i++)
            {
                loadSound(names[i]);
            }
        }
    }

    // Versuche .wav und .ton Endungen (in dieser Reihenfolge)
    private final void loadSound(String basePath)
    {
        String[] extensions = {".wav", ".ton"};
        boolean loaded = false;
        for (int i = 0; i < extensions.length && !loaded; i++)
        {
            String url = basePath + extensions[i];
            try
            {
                byte[] data = readResource(url);
                // A missing resource yields null here, so the loop moves on to .ton. If neither
                // loads, the slot stays null and play skips it.
                if (data != null)
                {
                    loaded = true;
                    // .wav -> Sound.FORMAT_WAV (5), .ton -> Sound.FORMAT_TONE (1)
                    this.soundTypes[this.index] = (i == 0) ? 5 : 1;
                    this.soundData[this.index] = data;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Incremented even when nothing loaded, which keeps the slots aligned with the names.
        this.index++;
    }

    // Sound-Events ignorieren wir hier
    public final void soundStateChanged(Sound sound, int state) {}

    public final void setEnabled(boolean enabled)
    {
        if (!enabled)
        {
            stop();
        }
        this.enabled = enabled;
    }

    // Stoppt zuerst den laufenden Sound, spielt dann neuen
    private synchronized void play(int index, boolean loop)
    {
        if (this.soundData == null) return;
        if (!this.enabled || this.soundData[index] == null) return;

        try
        {
            stop();
            Sound sound = new Sound(this.soundData[index], this.soundTypes[index]);
            this.current = sound;
            // A count of 1 plays once; 0 is the count passed when looping.
            sound.play(loop ? 0 : 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            stop();
        }
    }

    public final void play(int index)
    {
        play(index, false);
    }

    // Stoppt aktuellen Sound
    private synchronized void stopPlayback()
    {
        try
        {
            if (this.current != null)
            {
                this.current.stop();
                this.current.release();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Cleared even if stop or release throws, so a failed Sound is never stopped again.
            this.current = null;
        }
    }

    public final void stop()
    {
        stopPlayback();
    }

    // Liest eine Ressource vollständig in byte[]
    private final byte[] readResource(String url)
    {
        byte[] data = null;
        try
        {
            InputStream stream = getClass().getResourceAsStream(url);
            try
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int b;
                // For a missing resource the stream is null, so read throws and so does close in
                // the finally block. The outer catch then returns data as null.
                while ((b = stream.read()) >= 0)
                {
                    buffer.write(b);
                }
                data = buffer.toByteArray();
            }
            finally
            {
                stream.close();
            }
        }
        catch (Exception e) {}
        return data;
    }
}
