/*
 * Caches sprite pixel bytes in parallel static tables indexed by slot: width, height, frame count,
 * data and load flags, where a non-zero flag marks a slot as filled. Slots 0 to 58 line up with
 * the resource path table and are filled lazily by ensureLoaded through loadResource and
 * readEntry. addBytes places caller-supplied pixels in slots from 59 upward, transposing them to
 * the order x * height + y and doubling every table together when no slot is free.
 */
import java.io.DataInputStream;
import java.io.IOException;

abstract class SpriteTable
{
    private static final String resourcePaths[] = {
        "/x:9", "/y:10", "/y:7", "/x:10", "/x:4", "/z:7", "/y:8", "/z:8", "/y:6", "/z:10",
        "/x:3", "/y:9", "/x:6", "/z:9", "/y:0", "/0:6", "/0:5", "/x:5", "/x:0", "/1",
        "/2", "/3:0", "/x:8", "/z:11", "/3:3", "/y:4", "/z:5", "/3:2", "/x:1", "/y:3",
        "/x:7", "/0:0", "/4:1", "/4:0", "/5", "/0:7", "/x:2", "/y:1", "/z:6", "/z:4",
        "/6", "/y:11", "/z:0", "/y:5", "/z:3", "/z:2", "/z:1", "/3:6", "/0:1", "/x:11",
        "/3:4", "/3:7", "/7", "/3:5", "/0:4", "/0:2", "/0:3", "/y:2", "/3:1"
    };

    private static int loadFlags[];

    private static int widths[];

    private static int heights[];

    private static byte data[][];

    private static int frameCounts[];

    static 
    {
        loadFlags = new int[59];
        widths = new int[59];
        heights = new int[59];
        data = new byte[59][];
        frameCounts = new int[59];
    }

    public static final void readEntry(int slot, DataInputStream in, int flags)
        throws IOException
    {
        // The leading int is read and then discarded.
        in.readInt();
        widths[slot] = in.readUnsignedShort();
        heights[slot] = in.readUnsignedShort();
        data[slot] = new byte[widths[slot] * heights[slot]];
        // Counts are stored plus one, and getFrameCount subtracts that one again.
        frameCounts[slot] = ColorTable.readCount(in) + 1;
        // Flag 0x10000: stored row by row, kept column by column.
        if((flags & 0x10000) != 0)
        {
            // For example, with width 3 and height 2, the pixel at x 1, y 0 lands at 1 * 2 + 0 =
            // 2.
            for(int y = 0; y < heights[slot]; y++)
            {
                for(int x = 0; x < widths[slot]; x++)
                    data[slot][x * heights[slot] + y] = in.readByte();
            }

        } else
        {
            in.readFully(data[slot]);
        }
    }

    public static final void loadResource(int slot, int resource, int flags)
    {
        try
        {
            DataInputStream in = new DataInputStream(ResourceLoader.openResource(resourcePaths[resource]));
            if((flags & 1) != 0)
                readEntry(slot, in, flags);
            // Reached only after a successful read; an exception leaves the slot's flags at 0, as
            // flags 0 does, so ensureLoaded will try again.
            loadFlags[slot] = flags;
            in.close();
        }
        catch(Exception exception) { }
    }

    // Finds an unused slot after the fixed ones, doubling the tables when all are taken.
    private static final int findFreeSlot()
    {
        int i;
        for(i = 59; i < loadFlags.length && loadFlags[i] != 0; i++);
        if(i < loadFlags.length)
            return i;
        loadFlags = ArrayUtil.resizeInts(loadFlags, loadFlags.length << 1);
        widths = ArrayUtil.resizeInts(widths, widths.length << 1);
        heights = ArrayUtil.resizeInts(heights, heights.length << 1);
        data = ArrayUtil.resizeByteRows(data, data.length << 1);
        frameCounts = ArrayUtil.resizeInts(frameCounts, frameCounts.length << 1);
        // The first new slot is the old length: the first call grows the tables from 59 to 118
        // entries and returns 59.
        return loadFlags.length / 2;
    }

    public static final int addBytes(int width, int height, byte pixels[], int count)
    {
        int slot = findFreeSlot();
        // Marking the slot before filling it keeps the next findFreeSlot from returning the same
        // slot.
        loadFlags[slot] = 1;
        widths[slot] = width;
        heights[slot] = height;
        frameCounts[slot] = count + 1;
        // Sized from pixels, which must hold at least width * height entries.
        data[slot] = new byte[pixels.length];
        for(int y = 0; y < heights[slot]; y++)
        {
            for(int x = 0; x < widths[slot]; x++)
                data[slot][x * heights[slot] + y] = pixels[y * widths[slot] + x];

        }

        return slot;
    }

    public static final int getFrameCount(int id)
    {
        return frameCounts[id] - 1;
    }

    public static final byte[] getData(int id)
    {
        return data[id];
    }

    public static final int getWidth(int id)
    {
        return widths[id];
    }

    public static final int getHeight(int id)
    {
        return heights[id];
    }

    public static final int ensureLoaded(int id, int flags)
    {
        // The id serves directly as both slot and resource index, so it must be below 59.
        int slot = id;
        if(loadFlags[slot] == 0)
            loadResource(slot, id, flags);
        return slot;
    }

    public static final void release(int id)
    {
    }

}
