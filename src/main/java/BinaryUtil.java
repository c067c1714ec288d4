/*
 * Static helpers that decode big-endian ints from byte arrays and streams, build images from
 * bytes, and do placement arithmetic for images. The alignment methods shift a coordinate by a
 * size according to anchor bits, and the transform methods map a transform code from 0 to 7 to a
 * swapped or unswapped dimension or to an angle value.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

abstract class BinaryUtil
{
    public static final int readIntFromBytes(byte bytes[], int offset, int length)
    {
        // Joins four bytes big-endian starting at offset and does not consult length; for example,
        // 00 01 02 03 gives 0x00010203.
        return (bytes[offset++] & 0xff) << 24 | (bytes[offset++] & 0xff) << 16 | (bytes[offset++] & 0xff) << 8 | bytes[offset] & 0xff;
    }

    public static final int readInt(InputStream in)
        throws IOException
    {
        // At end of stream read returns -1, and the mask turns that into 0xff instead of raising
        // an error.
        return (in.read() & 0xff) << 24 | (in.read() & 0xff) << 16 | (in.read() & 0xff) << 8 | in.read() & 0xff;
    }

    public static final Image loadImage(byte bytes[], int offset, int length)
    {
        readIntFromBytes(bytes, offset, length);
        return Image.createImage(bytes, offset, length);
    }

    public static final int[] readIntArray(InputStream stream)
        throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        // The count is an unsigned 16-bit prefix, so at most 65535 ints follow.
        int values[] = new int[in.readUnsignedShort()];
        for(int i = 0; i < values.length; i++)
            values[i] = in.readInt();

        return values;
    }

    public static final int alignX(int x, int width, int anchor)
    {
        // Bit 8 takes precedence over bit 1: x 100 and width 30 give 70 when bit 8 is set, and 85
        // when only bit 1 is set.
        if((anchor & 8) != 0)
            x -= width;
        else
        if((anchor & 1) != 0)
            x -= width / 2;
        return x;
    }

    public static final int alignY(int y, int height, int anchor)
    {
        if((anchor & 0x20) != 0)
            y -= height;
        else
        if((anchor & 2) != 0)
            y -= height / 2;
        return y;
    }

    public static final int layoutX(int x, int y, int width, int height, int areaWidth, int areaHeight, int transform)
    {
        // Mirrors x inside the area; for example, x 10, width 20 and areaWidth 176 give 146.
        return areaWidth - x - width;
    }

    public static final int layoutY(int x, int y, int width, int height, int areaWidth, int areaHeight, int transform)
    {
        return y;
    }

    // Transforms 4 to 7 swap the axes.
    public static final int pickRotated(int width, int height, int transform)
    {
        switch(transform)
        {
        case 4:
        case 5:
        case 6:
        case 7:
            return height;
        }
        return width;
    }

    public static final int pickUnrotated(int width, int height, int transform)
    {
        switch(transform)
        {
        case 4:
        case 5:
        case 6:
        case 7:
            return width;
        }
        return height;
    }

    public static final int getAngle(int transform)
    {
        // Codes outside 1 to 7, including 0, give 0.
        switch(transform)
        {
        case 1:
            return 8372;

        case 2:
            return 8192;

        case 3:
            return 180;

        case 4:
            return 16474;

        case 5:
            return 270;

        case 6:
            return 90;

        case 7:
            return 16654;
        }
        return 0;
    }
}
