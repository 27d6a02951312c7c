// Stand-in for the phone's Nokia sound API (com.nokia.mid.sound), which no registry serves:
// it keeps the data it was given, whether it plays and whether it was released; no audio comes out.
package com.nokia.mid.sound;

public class Sound
{
    public final byte[] data;
    public final int type;
    public boolean playing;
    public boolean released;

    public Sound(byte[] data, int type)
    {
        this.data = data;
        this.type = type;
    }

    /**
     * Loop is ignored here; the Nokia class repeats playback.
     */
    public void play(int loop)
    {
        this.playing = true;
    }

    public void stop()
    {
        this.playing = false;
    }

    public void release()
    {
        this.playing = false;
        this.released = true;
    }
}
