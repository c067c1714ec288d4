/**
 * Decides which actors and map tiles a query accepts, using static modes that configure sets and
 * every later call reads. accepts tests an actor's category, subtype and ammo, and acceptsTile
 * looks up the tile's wall object and tests its flags, open or enabled state, count or reach.
 */
abstract class VisibilityFilter {

    static int mode;
    private static MapActor excluded;
    static MapActor reference;
    static int tileMode;

    public static final void configure(int tileMode, int mode) {
        VisibilityFilter.tileMode = tileMode;
        VisibilityFilter.mode = mode;
        excluded = null;
    }

    public static final void setExcluded(MapActor excluded) {
        VisibilityFilter.excluded = excluded;
    }

    /**
     * Every mode rejects the excluded actor and any actor with tileLayer bit 0x20. Mode 1 takes
     * category 3, modes 2 and 4 category 2, mode 3 category 2 with a nonzero subtype, and other
     * nonzero modes category 2 bodies without infinite ammo.
     */
    public static final boolean accepts(MapActor object) {
        if (object == excluded)
            return false;
        if ((object.tileLayer & 0x20) != 0)
            return false;
        if (mode == 0)
            return false;
        if (mode == 2)
            return object.category != 2 ? false : true;
        if (mode == 3)
            return object.category != 2 || object.subtype == 0 ? false : true;
        if (mode == 1)
            return object.category != 3 ? false : true;
        if (mode == 4)
            return object.category != 2 ? false : true;
        // The cast runs only when category == 2, because || stops early otherwise.
        return object.category != 2
                || ((Body) (object)).hasInfiniteAmmo() ? false : true;
    }

    public static boolean acceptsTile(int tileIndex) {
        short id;
        if ((id = Blockers.walls[tileIndex]) == -1)
            return false;
        if (tileMode == 0)
            return false;
        if (tileMode == 7)
            return true;
        if (tileMode == 1)
            return (ObjectTable.flags[id] & ~4096) != 0
                    && ((ObjectTable.flags[id] & 0xA000) == 0 || (ObjectTable.flags[id] & 0xA000) == 32768);
        if (tileMode == 2)
            return ObjectTable.flags[id] != 0
                    && ((ObjectTable.flags[id] & 0xA000) == 8192 || (ObjectTable.flags[id] & 0xA000) == 32768);
        // reference must be set before mode 4 is queried.
        if (tileMode == 4)
            return !reference.canStepTo(id, Blockers.sides[tileIndex]);
        if (tileMode == 5)
            return !ObjectTable.isOpen(id);
        if (tileMode == 6)
            return !ObjectTable.isEnabled(id);
        // Mode 3 and any unlisted value accept a tile whose count has reached its limit or whose
        // attrs bit 0 is set.
        if (ObjectTable.getCount(id) >= ObjectTable.getLimit(id))
            return true;
        return (ObjectTable.attrs[id] & 1) != 0;
    }

}
