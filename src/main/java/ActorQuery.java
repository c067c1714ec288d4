/** Actor and segment queries, both filtered through VisibilityFilter. */
abstract class ActorQuery {
    /** Segment found by the last hasSegmentBetween. */
    public static int lastFound;

    /** An accepted actor whose circle overlaps the given one, or null. */
    public static final MapActor findActorAt(int x, int z, int radius) {
        int[] cells = PathSearch.findPath(x, z, radius);
        for (int i = cells.length; --i >= 0; ) {
            int cell = cells[i];
            for (int n = EntityIndex.entityCounts[cell]; --n >= 0; ) {
                MapActor actor = EntityIndex.entitiesByCell[cell][n];
                if (VisibilityFilter.accepts(actor) && MathUtilGeo.magnitude(actor.position[0] - x,
                        actor.position[2] - z) < FixedMath.sqr(radius + actor.radius)) {
                    return actor;
                }
            }
        }
        return null;
    }

    /** True when the straight way between the points crosses a segment that the filter accepts. */
    public static final boolean hasSegmentBetween(int x1, int z1, int x2, int z2) {
        int[] cells = PathSearch.findPathTo(x1, z1, x2, z2, 0);
        for (int i = cells.length; --i >= 0; ) {
            int seg = TileQuery.firstEdge[cells[i]];
            for (int n = TileQuery.edgeCount[cells[i]]; --n >= 0; seg++) {
                if (TileQuery.crosses(seg, x1, z1, x2, z2) && VisibilityFilter.acceptsTile(seg)) {
                    lastFound = seg;
                    return true;
                }
            }
        }
        return false;
    }
}
