/** The camera of a cut scene (op 16): it looks from an actor's eyes while that actor moves. */
final class Map extends MapActor {
    private final MapActor actor;

    Map(MapActor actor) {
        this.actor = actor;
        initType(0, 0);
        // Neither met by queries nor drawn.
        tileLayer = 0x20 | 64;
        radius = actor.radius;
        System.arraycopy(actor.position, 0, position, 0, 3);
        angle = actor.angle;
    }

    public void updateCamera() {
        System.arraycopy(actor.position, 0, position, 0, 3);
        angle = actor.angle;
        tileIndex = TileQuery.sectorOf(PathSearch.locateCell(position[0], position[2]));
        System.arraycopy(position, 0, Viewport.position, 0, 3);
        Viewport.position[1] += MathUtil.max(actor.bodyHeight * 2 / 3, 16 << 12);
        Viewport.pitch = 0;
        Viewport.yaw = angle;
        Viewport.apply();
    }
}
