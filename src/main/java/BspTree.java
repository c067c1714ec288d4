import java.io.DataInputStream;
import java.io.IOException;

/**
 * Split tree over the cells. Node n splits along the line from vertex partitionA[n] to
 * partitionB[n]; children[2n] holds the side that Geometry.isOnLeftSide accepts and children[2n+1]
 * the other. A child with bit 0x8000 is a cell, -1 is none. The root is the last node.
 */
abstract class BspTree {
    public static int nodeCount;
    public static short[] partitionA;
    public static short[] partitionB;
    public static int[] children;

    public static final void load(DataInputStream in) throws IOException {
        nodeCount = in.readUnsignedShort();
        partitionA = new short[nodeCount];
        partitionB = new short[nodeCount];
        children = new int[nodeCount << 1];
        for (int i = 0; i < nodeCount; i++) {
            partitionA[i] = in.readShort();
            partitionB[i] = in.readShort();
            children[i << 1] = in.readShort();
            children[(i << 1) + 1] = in.readShort();
        }
    }

    public static final boolean hasChild(int node, int side) {
        return children[(node << 1) + side] != -1;
    }

    public static final boolean isFront(int node, int x, int z) {
        return Geometry.isOnLeftSide(x, z, partitionA[node], partitionB[node]);
    }

    /** True when the circle reaches across the node's split line. */
    static final boolean touchesSplit(int node, int x, int z, int radius) {
        int a = partitionA[node] << 1;
        int b = partitionB[node] << 1;
        return Geometry.isWithinLine(x, z, radius, ShortTable.shortData[a] << 12, ShortTable.shortData[a + 1] << 12,
                ShortTable.shortData[b] << 12, ShortTable.shortData[b + 1] << 12);
    }
}
