import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared cache of decoded images indexed by image id; instances only drive which ids get filled
 * in, so ids must stay below the array length of 80.
 */
public final class ImageLoader implements Loadable
{
    // Statischer Bild-Cache, von allen Instanzen geteilt
    public static Image[] images = new Image[77 + 3];

    public int[] imageIds;
    public int loadIndex;
    public boolean busy = false;
    public boolean loaded = false;
    public boolean canRetry = true;
    public static boolean preloading = false;

    public ImageLoader()
    {
        this.imageIds = null;
    }

    /**
     * Loading starts on the next update calls; preloading is static, so starting a second loader
     * switches every instance to one image per step.
     */
    public final void load(int[] ids)
    {
        this.canRetry = true;
        this.imageIds = ids;
        this.loaded = false;
        preloading = true;
        this.loadIndex = 0;
        this.busy = true;
    }

    // Prüft ob alle angeforderten Bilder geladen sind
    public static boolean allLoaded(int[] ids)
    {
        for (int i = 0; i < ids.length; i++)
        {
            if (images[ids[i]] == null)
            {
                return false;
            }
        }
        return true;
    }

    // Entlädt nur bestimmte Bilder
    public static void unloadImages(int[] ids)
    {
        for (int i = 0; i < ids.length; i++)
        {
            images[ids[i]] = null;
        }
        System.gc();
    }

    public static void unloadAll()
    {
        for (int i = 0; i < images.length; i++)
        {
            images[i] = null;
        }
        System.gc();
    }

    public final void onEvent(int event) {}

    /**
     * Sets Engine.paused on every call, even when no ids were given.
     */
    public final void update()
    {
        Engine.paused = true;
        if (this.imageIds == null) return;

        if (busy)
        {
            try
            {
                if (preloading)
                {
                    // Inkrementell: ein Bild pro Schritt
                    if (images[this.imageIds[this.loadIndex]] == null)
                    {
                        images[this.imageIds[this.loadIndex]] = loadImage(this.imageIds[this.loadIndex]);
                    }
                    this.loadIndex++;
                    // An empty id array throws on the index access above, ending in the catch
                    // branch rather than here.
                    if (this.loadIndex >= this.imageIds.length)
                    {
                        this.busy = false;
                        this.loaded = true;
                        preloading = false;
                    }
                }
                else
                {
                    // Alle Bilder auf einmal laden
                    for (int i = 0; i < this.imageIds.length; i++)
                    {
                        if (images[this.imageIds[i]] == null)
                        {
                            images[this.imageIds[i]] = loadImage(this.imageIds[i]);
                        }
                    }
                    this.busy = false;
                    this.loaded = true;
                }
            }
            catch (Exception e)
            {
                // The first failure frees the whole cache and keeps busy true, so the next step
                // resumes at the same loadIndex; a second failure gives up with loaded false.
                if (this.canRetry)
                {
                    // Fallback bei Fehler: alle entladen und nochmal versuchen
                    unloadAll();
                    System.gc();
                    this.canRetry = false;
                }
                else
                {
                    this.busy = false;
                    this.loaded = false;
                }
            }
        }
    }

    public final int getProgress()
    {
        return 0;
    }

    // Lade-Fortschrittsbalken (nur wenn preloading)
    public final void paint(Graphics graphics)
    {
        if (!preloading) return;

        int barY = TwentyFour.screenHeight - 8;
        int barLeft = (TwentyFour.screenWidth - 100) >> 1;
        // Bar fill runs 0..100 pixels; e.g. 3 of 12 images loaded gives 100*3/12 = 25.
        int progressWidth = (100 * this.loadIndex) / this.imageIds.length;

        graphics.setColor(0x1C7EF7);
        graphics.drawRect(barLeft - 2, barY, 100 + 3, 5 + 1);
        for (int i = barLeft; i < barLeft + progressWidth; i++)
        {
            // Colour follows the x position, clamped to 255 per channel.
            graphics.setColor(
                Math.min(i + 15, 255),
                Math.min(i + 21, 255),
                Math.min(i + 100, 255)
            );
            graphics.drawLine(i, barY + 2, i, barY + 2 + 2);
        }
    }

    // Lädt ein Bild: erst direkt über Image.createImage, bei Fehler aus /img.bin
    public static Image loadImage(int imageIndex)
    {
        try
        {
            // A failure here, including a null entry in ImageData.data, falls back to reading the
            // image from /img.bin.
            return Image.createImage(ImageData.data[imageIndex]);
        }
        catch (Exception e)
        {
            byte[] buffer = new byte[4096];
            InputStream stream = null;
            try
            {
                stream = TwentyFour.instance.getClass().getResourceAsStream("/img.bin");

                // Bytes überspringen bis zum Tabelleneintrag des Bildes
                int skip = 4 + (imageIndex << 2);
                while (skip > 0)
                {
                    // read may return fewer bytes than asked, so skipping loops; a -1 at end of
                    // stream would increase skip.
                    skip -= stream.read(buffer, 0, skip < buffer.length ? skip : buffer.length);
                }

                // Offset lesen (4 Bytes, Big-Endian)
                int offset = stream.read() & 0xFF;
                offset = (offset << 8) | (stream.read() & 0xFF);
                offset = (offset << 8) | (stream.read() & 0xFF);
                offset = (offset << 8) | (stream.read() & 0xFF);

                // noch einmal überspringen bis zum Offset
                skip = offset;
                while (skip > 0)
                {
                    skip -= stream.read(buffer, 0, skip < buffer.length ? skip : buffer.length);
                }

                // Bildgröße lesen (4 Bytes, Big-Endian)
                int size = stream.read() & 0xFF;
                size = (size << 8) | (stream.read() & 0xFF);
                size = (size << 8) | (stream.read() & 0xFF);
                size = (size << 8) | (stream.read() & 0xFF);

                // Bilddaten lesen
                byte[] gfxData = new byte[size];
                int bytesRead = 0;
                int bytesMissing = 1;
                // Stops early when read returns 0 or -1, leaving the remaining bytes zero.
                while (bytesRead < gfxData.length && bytesMissing > 0)
                {
                    bytesMissing = stream.read(gfxData, bytesRead, gfxData.length - bytesRead);
                    bytesRead += bytesMissing;
                }

                // Stream schließen, GC anstoßen
                stream.close();
                System.gc();

                // Image aus Bytes erzeugen
                return Image.createImage(gfxData, 0, gfxData.length);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                try
                {
                    if (stream != null) stream.close();
                }
                catch (Exception closeError) {}
                System.gc();
                // Failing here sends update into its retry and, on a second failure, loaded false.
                throw new RuntimeException("image " + imageIndex + ": " + ex);
            }
        }
    }
}
