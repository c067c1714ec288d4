/*
 * Collects small integer helpers: min, max, clamp and wrap, random ranges, an integer square root,
 * readers for variable-length and little-endian numbers from a DataInputStream, and replacement of
 * % tokens in text by digits. Every method is static and keeps no state.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

abstract class MathUtil {
    public static final int abs(int value) {
        if (value < 0) {
            return -value;
        }

        return value;
    }

    public static final int min(int a, int b) {
        if (a < b) {
            return a;
        }

        return b;
    }

    public static final short min(short a, short b) {
        if (a < b) {
            return a;
        }

        return b;
    }

    public static final int min(int a, int b, int c) {
        return min(min(a, b), c);
    }

    public static final short min(short a, short b, short c) {
        return min(min(a, b), c);
    }

    public static final int max(int a, int b) {
        if (a > b) {
            return a;
        }

        return b;
    }

    public static final short max(short a, short b) {
        if (a > b) {
            return a;
        }

        return b;
    }

    public static final short max(short a, short b, short c) {
        return max(max(a, b), c);
    }

    public static final int wrap(int value, int minimum, int maximum) {
        int clampedValue;

        // Java's % keeps the dividend's sign, so a negative remainder is moved up by the range:
        // wrap(-1, 0, 256) gives 255, and wrap(300, 0, 256) gives 44.
        if ((clampedValue =
                minimum + (value - minimum) %
                        (maximum - minimum)) >= minimum) {
            return clampedValue;
        }

        return clampedValue + (maximum - minimum);
    }

    public static final int clamp(int value, int minimum, int maximum) {
        if (value < minimum) {
            return minimum;
        }
        if (value > maximum) {
            return maximum;
        }
        return value;
    }

    public static final boolean inRange(int value, int minimum, int maximum) {
        if (value >= minimum && value <= maximum) {
            return true;
        }
        return false;
    }

    public static final int randomInRange(Random random, int minimum, int maximum) {
        // Results lie from minimum to maximum - 1; equal bounds throw ArithmeticException.
        return minimum + abs(random.nextInt() % (maximum - minimum));
    }

    public static final boolean randomBool(Random random) {
        if ((random.nextInt() & 1) == 1) {
            return true;
        }

        return false;
    }

    public static final int isqrt(int value) {
        int result = 0;
        int bit = 32768;

        do {
            // Tries each bit from 2^15 down and keeps it while the square stays at most value,
            // giving the floor: isqrt(10) keeps 2 and 1 and returns 3. The long product avoids
            // overflow.
            if ((long) (result ^= bit) * result > value) {
                result ^= bit;
            }
        }
        while ((bit >>= 1) != 0);

        return result;
    }

    public static final int readVarInt(DataInputStream in) throws IOException {
        int data = 0;

        int byteA;

        do {
            // Reads big-endian groups of 7 bits, where a byte with its top bit set is followed by
            // another: 0x81 0x05 gives 133.
            data = (data << 7) | ((byteA = in.readUnsignedByte()) & 0x7F);
        }
        while ((byteA & 0x80) != 0);

        return data;
    }

    public static final MapActor[] resizeArray(MapActor[] actors, int length) {
        MapActor[] newMapActors = new MapActor[length];
        System.arraycopy(actors, 0, newMapActors, 0,
                min(actors.length, length));
        return newMapActors;
    }

    public static final int log2(int value) {
        // Floor of log base 2: 8 and 15 give 3, and 0 or negatives give -1.
        int shift = -1;

        while (value > 0) {
            value >>= 1;
            shift++;
        }

        return shift;
    }

    public static final String replaceTokens(String string) {
        // Two-letter tokens such as %UL are replaced before %U and %L; otherwise %UL would become
        // 2L.
        string =
                StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(string, "%UL", "1"), "%UR", "3"), "%DL", "7"), "%DR", "9"), "%L", "4"), "%R", "6"), "%U", "2"), "%D", "8"), "%F", "5"), "%S", "#");

        return string;
    }

    public static final int seededRandomInRange(int seed, int minimum, int maximum) {
        // A fresh Random with the same seed gives the same number on every call.
        return minimum + abs(new Random(seed).nextInt() %
                (maximum - minimum));
    }

    public static int readInt32(DataInputStream in) throws IOException {
        // Little-endian, unlike DataInputStream.readInt: bytes 0x78 0x56 0x34 0x12 give
        // 0x12345678.
        return in.readUnsignedByte() | (in.readUnsignedByte() << 8) |
                (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 24);
    }

    public static short readInt16(DataInputStream in) throws IOException {
        // Little-endian; the cast makes values above 0x7FFF negative.
        return (short)(in.readUnsignedByte() | (in.readUnsignedByte() << 8));
    }
}
