/*
 * Keeps at most one player per sound id in a four-slot array indexed by id minus 69. load builds
 * the player once, get hands it out (null until a load succeeds), unload closes it, reset stops
 * every player while keeping it, and shutdown unloads all four ids.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** The loaded sound resources, 69 (menu music) to 72, each a looping player. */
abstract class Clock2 {
    private static final int FIRST = 69;
    private static final Player[] players = new Player[4];

    public static final void load(int id) {
        // A repeat load keeps the player already there; any failure while creating or realizing
        // leaves the slot null.
        if (players[id - FIRST] == null) {
            try {
                Player player = Manager.createPlayer(ResourceLoader.openResource(id), "audio/x-wav");
                player.realize();
                player.setLoopCount(-1);
                players[id - FIRST] = player;
            } catch (Exception e) {
            }
        }
    }

    static final Player get(int id) {
        return players[id - FIRST];
    }

    public static final void unload(int id) {
        Player player = players[id - FIRST];
        // The slot is emptied before close, so the next load of this id builds a fresh player.
        players[id - FIRST] = null;
        if (player != null) {
            player.close();
        }
    }

    /** Stops whatever plays; AudioPlayer.resumeAll starts it again. */
    public static final void reset() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null) {
                    players[i].stop();
                }
            } catch (Exception e) {
            }
        }
    }

    public static final void shutdown() {
        for (int i = 0; i < players.length; i++) {
            unload(FIRST + i);
        }
    }
}
