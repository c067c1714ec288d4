import java.io.DataInputStream;
import java.io.IOException;

/**
 * Cells of the map: the convex leaves of the split tree. Each cell lies in one sector and is
 * bounded by a run of segments that face into it.
 */
abstract class TileQuery {
    public static int count;
    public static short[] sectors;
    public static short[] firstEdge;
    public static short[] edgeCount;

    public static final void load(DataInputStream in) throws IOException {
        count = in.readUnsignedShort();
        sectors = new short[count];
        firstEdge = new short[count];
        edgeCount = new short[count];
        for (int i = 0; i < count; i++) {
            sectors[i] = in.readShort();
            firstEdge[i] = in.readShort();
            edgeCount[i] = in.readShort();
        }
    }

    public static final int sectorOf(int cell) {
        return sectors[cell];
    }

    /** First segment of the cell that the filter accepts and the circle touches, or -1. */
    public static final int testCell(int cell, int x, int z, int radius) {
        int seg = firstEdge[cell];
        for (int n = edgeCount[cell]; --n >= 0; seg++) {
            if (VisibilityFilter.acceptsTile(seg) && Geometry.isWithinSegment(x, z, radius,
                    vertexX(seg, 0), vertexZ(seg, 0), vertexX(seg, 1), vertexZ(seg, 1))) {
                return seg;
            }
        }
        return -1;
    }

    /**
     * First segment of the cell, seen from the start's side, that the filter accepts and that the
     * move from (x1, z1) to (x2, z2) crosses or ends within radius of, or -1.
     */
    public static final int findCrossing(int cell, int x1, int z1, int x2, int z2, int radius) {
        int seg = firstEdge[cell];
        for (int n = edgeCount[cell]; --n >= 0; seg++) {
            if (Geometry.isOnLeftSide(x1, z1, Blockers.vertexIndices[seg << 1], Blockers.vertexIndices[(seg << 1) + 1])
                    && VisibilityFilter.acceptsTile(seg) && (crosses(seg, x1, z1, x2, z2) || Geometry.isWithinSegment(x2,
                    z2, radius, vertexX(seg, 0), vertexZ(seg, 0), vertexX(seg, 1), vertexZ(seg, 1)))) {
                return seg;
            }
        }
        return -1;
    }

    /** A segment end in world units (map units shifted by 12). */
    static final int vertexX(int seg, int end) {
        return ShortTable.shortData[Blockers.vertexIndices[(seg << 1) + end] << 1] << 12;
    }

    static final int vertexZ(int seg, int end) {
        return ShortTable.shortData[(Blockers.vertexIndices[(seg << 1) + end] << 1) + 1] << 12;
    }

    /** True when the way from the first point to the second crosses the segment. */
    static final boolean crosses(int seg, int x1, int z1, int x2, int z2) {
        int a = Blockers.vertexIndices[seg << 1];
        int b = Blockers.vertexIndices[(seg << 1) + 1];
        if (Geometry.isOnLeftSide(x1, z1, a, b) == Geometry.isOnLeftSide(x2, z2, a, b)) {
            return false;
        }
        long dx = x2 - x1;
        long dz = z2 - z1;
        long sideA = dx * (vertexZ(seg, 0) - z1) - dz * (vertexX(seg, 0) - x1);
        long sideB = dx * (vertexZ(seg, 1) - z1) - dz * (vertexX(seg, 1) - x1);
        return sideA <= 0 != sideB <= 0;
    }
}
