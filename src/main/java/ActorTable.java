import java.io.DataInputStream;
import java.io.IOException;

/**
 * The level's actors by id (0 is the hero, then the level's bodies in file order) and its spawn
 * points (x, z and heading, three ints each; spawn 0 is the hero's).
 */
abstract class ActorTable {
    public static int[] spawnData;
    private static MapActor[] actors;
    /** Per body of the level: type, spawn, three scripts, weapon kind, active at start. */
    static byte[] bodyData;
    static final int BODY_FIELDS = 7;

    public static final void load(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        spawnData = new int[count * 3];
        for (int i = 0; i < count; i++) {
            spawnData[i * 3] = in.readShort() << 12;
            spawnData[i * 3 + 1] = in.readShort() << 12;
            spawnData[i * 3 + 2] = AngleMath.normalize(in.readShort() << 16);
        }
        count = in.readUnsignedShort();
        in.readFully(bodyData = new byte[count * BODY_FIELDS]);
        actors = new MapActor[count + 1];
    }

    /** Puts an actor onto the map at its position: its cell, sector and height. */
    public static final void load(MapActor actor) {
        actor.refreshPath();
    }

    /** The hero takes id 0. */
    public static final void register(MapActor hero) {
        actors[0] = hero;
    }

    static final void set(int id, MapActor actor) {
        actors[id] = actor;
    }

    public static final MapActor getActor(int id) {
        return id < actors.length ? actors[id] : null;
    }
}
