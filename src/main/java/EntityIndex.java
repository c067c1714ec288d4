/**
 * Index of map actors by the map cells they occupy.
 */
abstract class EntityIndex {
    /** Actors registered in each map cell. */
    public static MapActor[][] entitiesByCell;
    /** Number of actors currently indexed in each cell of {@link #entitiesByCell}. */
    public static short[] entityCounts;

    public static final void init() {
        entitiesByCell = new MapActor[TileQuery.count][];
        entityCounts = new short[TileQuery.count];
    }

    /**
     * Adds the actor to every cell on its path. A cell's array grows one slot at a time, and
     * registering the same actor twice adds it twice.
     */
    public static final void register(MapActor actor) {
        int index = actor.pathLength;
        while (--index >= 0) {
            int cell = actor.pathNodes[index];
            if (entitiesByCell[cell] == null) {
                entitiesByCell[cell] = new MapActor[1];
                entitiesByCell[cell][0] = actor;
            } else if (entityCounts[cell] < entitiesByCell[cell].length) {
                entitiesByCell[cell][entityCounts[cell]] = actor;
            } else {
                entitiesByCell[cell] = MathUtil.resizeArray(entitiesByCell[cell], entitiesByCell[cell].length + 1);
                entitiesByCell[cell][entityCounts[cell]] = actor;
            }
            entityCounts[cell]++;
        }
    }

    /**
     * The last actor is swapped into the removed slot, so order within a cell is not kept. Only
     * one entry per cell is removed, and the vacated slot keeps its reference.
     */
    public static final void unregister(MapActor actor) {
        int index = actor.pathLength;
        while (--index >= 0) {
            int cell = actor.pathNodes[index];
            int count = entityCounts[cell];
            while (--count >= 0) {
                if (entitiesByCell[cell][count] == actor) {
                    entitiesByCell[cell][count] = entitiesByCell[cell][--entityCounts[cell]];
                    break;
                }
            }
        }
    }

    /** Draws the actors of a cell that lie within the visible depth range, then sorts the newly queued sprites. */
    public static final void drawCell(int cell) {
        // Only the sprites queued by this cell are sorted, from the count before drawing to the
        // count after.
        int saved = SpriteDraw.count;
        int count = entityCounts[cell];
        while (--count >= 0) {
            MapActor actor;
            int[] pos;
            // Actors with tileLayer bit 64, or with a depth outside 8192..2097152, are not drawn.
            if (((actor = entitiesByCell[cell][count]).tileLayer & 64) == 0 && (pos = actor.getScreenPosition())[2] >= 8192 && pos[2] <= 2097152) {
                actor.drawDefault();
            }
        }
        SpriteDraw.sort(saved, SpriteDraw.count);
    }
}
