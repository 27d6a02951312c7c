/*
 * Loads one language's texts by id and formats the clock. load reads the whole resource, decodes
 * it as UTF-8, and splits it into lines; each line stores the text after its first space under the
 * number before it. put grows the array to the highest id seen, so ids that no line names stay
 * null. formatTime is independent of the table and writes into a caller's byte buffer.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Texts of one language, read from a UTF-8 resource of "id text" lines.
 */
public final class TextTable
{
    public String[] texts = new String[0];

    public final void load(String resource)
    {
        try
        {
            InputStream stream = getClass().getResourceAsStream(resource);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int b;
            while ((b = stream.read()) >= 0)
            {
                buffer.write(b);
            }
            stream.close();
            String all = new String(buffer.toByteArray(), "UTF-8");
            for (int start = 0, end; start < all.length(); start = end + 1)
            {
                end = all.indexOf('\n', start);
                if (end < 0) end = all.length();
                // trim also removes the carriage return of CRLF line endings.
                String line = all.substring(start, end).trim();
                int space = line.indexOf(' ');
                // Lines without a space, including empty ones, are skipped. A prefix that is not a
                // number throws, which ends the load in the catch below and keeps the ids read so
                // far.
                if (space > 0)
                {
                    put(Integer.parseInt(line.substring(0, space)), line.substring(space + 1));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void put(int id, String text)
    {
        if (id >= this.texts.length)
        {
            // The array grows to exactly id + 1, so each new highest id copies the table again.
            String[] grown = new String[id + 1];
            System.arraycopy(this.texts, 0, grown, 0, this.texts.length);
            this.texts = grown;
        }
        this.texts[id] = text;
    }

    public final String get(int id)
    {
        return this.texts[id];
    }

    /**
     * Writes MM:SS as ASCII bytes followed by a 0 byte.
     */
    public final void formatTime(int minutes, int seconds, byte[] into, int offset)
    {
        // Minutes keep only their last two digits (125 becomes "25"); seconds get two digits only
        // when below 100.
        into[offset] = (byte) ('0' + minutes / 10 % 10);
        into[offset + 1] = (byte) ('0' + minutes % 10);
        into[offset + 2] = (byte) ':';
        into[offset + 3] = (byte) ('0' + seconds / 10);
        into[offset + 4] = (byte) ('0' + seconds % 10);
        into[offset + 5] = 0;
    }
}
