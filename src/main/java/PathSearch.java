import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Loads the running level's map in parts, and answers which cells a point, a circle or a moving
 * circle touches by walking the split tree.
 */
abstract class PathSearch {
    /** Parts of a map resource, read in this order by load(0) to load(PARTS - 1). */
    private static final int PARTS = 10;
    /** Maps of levels 0 to 13 are resources 47 to 60. */
    private static final int FIRST_MAP = 47;
    private static DataInputStream stream;
    private static int[] found = new int[16];
    private static int foundCount;

    /** Posts the load of every part. A reload first drops the map still loaded. */
    public static final void init(boolean reload) {
        if (reload) {
            clear();
        }
        for (int part = 0; part < PARTS; part++) {
            EventQueue.post(65536 * 6 + part);
        }
    }

    public static final void load(int part) {
        try {
            switch (part) {
                case 0:
                    InputStream in = ResourceLoader.open(FIRST_MAP + Clock.level);
                    stream = new DataInputStream(in);
                    Mission.goalId = stream.readShort();
                    ShortTable.load(stream);
                    break;
                case 1:
                    ObjectTable.load(stream);
                    break;
                case 2:
                    Sectors.load(stream);
                    break;
                case 3:
                    ColorTable2.load(stream);
                    break;
                case 4:
                    Blockers.load(stream);
                    break;
                case 5:
                    TileQuery.load(stream);
                    break;
                case 6:
                    BspTree.load(stream);
                    break;
                case 7:
                    FlagTable.load(stream);
                    break;
                case 8:
                    ScriptPlayer.load(stream);
                    break;
                default:
                    ActorTable.load(stream);
                    stream.close();
                    stream = null;
            }
        } catch (Exception e) {
            stream = null;
        }
    }

    /** Unloads the map. */
    public static final void clear() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
        }
        stream = null;
        ShortTable.unload();
        ObjectTable.unload();
        FlagTable.clear();
    }

    /** The cell holding the world point. */
    public static final int locateCell(int x, int z) {
        int node = BspTree.nodeCount - 1;
        while ((node & 0x8000) == 0) {
            node = BspTree.children[(node << 1) + (BspTree.isFront(node, x, z) ? 0 : 1)];
        }
        return node & 0x7FFF;
    }

    /** Cells that the circle touches; getPathLength gives their count. */
    public static final int[] findPath(int x, int z, int radius) {
        return findPathTo(x, z, x, z, radius);
    }

    /** Cells that a circle moving from the first point to the second touches. */
    public static final int[] findPathTo(int x1, int z1, int x2, int z2, int radius) {
        foundCount = 0;
        collect(BspTree.nodeCount - 1, x1, z1, x2, z2, radius);
        int[] cells = new int[foundCount];
        System.arraycopy(found, 0, cells, 0, foundCount);
        return cells;
    }

    public static final int getPathLength() {
        return foundCount;
    }

    private static final void collect(int node, int x1, int z1, int x2, int z2, int radius) {
        if (node == -1) {
            return;
        }
        if ((node & 0x8000) != 0) {
            if (foundCount == found.length) {
                found = ArrayUtil.resizeInts(found, foundCount << 1);
            }
            found[foundCount++] = node & 0x7FFF;
            return;
        }
        boolean front1 = BspTree.isFront(node, x1, z1);
        boolean both = front1 != BspTree.isFront(node, x2, z2)
                || BspTree.touchesSplit(node, x1, z1, radius) || BspTree.touchesSplit(node, x2, z2, radius);
        if (both || front1) {
            collect(BspTree.children[node << 1], x1, z1, x2, z2, radius);
        }
        if (both || !front1) {
            collect(BspTree.children[(node << 1) + 1], x1, z1, x2, z2, radius);
        }
    }
}
