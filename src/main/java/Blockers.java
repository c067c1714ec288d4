import java.io.DataInputStream;
import java.io.IOException;

/**
 * Segments: the edges of the map's cells. A segment runs between two vertices along a line (or
 * along no line, -1, where two cells of one sector meet) and faces into its cell.
 */
abstract class Blockers {
    /** Two vertex indices per segment. */
    public static short[] vertexIndices;
    /** Line of the segment, -1 for none. */
    public static short[] walls;
    /** Side of the line the segment lies on: 0 front, 1 back. */
    public static byte[] sides;
    /** Distance from the line's start to the segment's start, in map units. */
    public static short[] baseOffsets;
    /** Length of the segment, in map units. */
    public static short[] lengths;

    public static final void load(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        vertexIndices = new short[count << 1];
        walls = new short[count];
        sides = new byte[count];
        baseOffsets = new short[count];
        lengths = new short[count];
        for (int i = 0; i < count; i++) {
            vertexIndices[i << 1] = in.readShort();
            vertexIndices[(i << 1) + 1] = in.readShort();
            walls[i] = in.readShort();
            sides[i] = in.readByte();
            baseOffsets[i] = in.readShort();
            lengths[i] = in.readShort();
        }
    }
}
