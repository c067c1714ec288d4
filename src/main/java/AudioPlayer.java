import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Plays one music track at a time, while Sound.musicOn is set. */
abstract class AudioPlayer {
    /** The track asked for last, -1 for none. */
    private static int track = -1;

    /** Starts track id (loading it if needed), or stops the music for -1. */
    public static final void play(int id) {
        Clock2.reset();
        track = id;
        if (id != -1) {
            Clock2.load(id);
            resumeAll();
        }
    }

    /** Starts the current track again at the set volume, if music is on. */
    public static final void resumeAll() {
        Player player;
        if (Sound.musicOn && track != -1 && (player = Clock2.get(track)) != null) {
            try {
                VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                if (volume != null) {
                    volume.setLevel(Sound.getVolume());
                }
                player.start();
            } catch (Exception e) {
            }
        }
    }
}
