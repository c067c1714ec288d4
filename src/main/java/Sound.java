import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Sound settings. The music is asked for at every start ("Включить звук?"), so only the volume is
 * kept, as one int in record 1 of the "SoundStore" record store.
 */
abstract class Sound {
    public static boolean musicOn;
    private static int volume = 60;

    public static final int getVolume() {
        return volume;
    }

    public static final void toggleMusic() {
        if (musicOn = !musicOn) {
            AudioPlayer.resumeAll();
        } else {
            Clock2.reset();
        }
    }

    /** Steps the volume by 20 from 20 up to 100, then back to 20. */
    public static final void cycleVolume() {
        volume = volume % 100 + 20;
        AudioPlayer.resumeAll();
    }

    /** Reads the saved volume; a missing or broken store keeps the current one. */
    static final void loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("SoundStore", false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            volume = new DataInputStream(new ByteArrayInputStream(record)).readInt();
        } catch (Exception e) {
        }
    }

    /** Replaces the store, so the single record keeps id 1. Failures are silent. */
    public static final void saveSettings() {
        try {
            RecordStore.deleteRecordStore("SoundStore");
        } catch (Exception e) {
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            new DataOutputStream(buffer).writeInt(volume);
            byte[] bytes = buffer.toByteArray();
            RecordStore store = RecordStore.openRecordStore("SoundStore", true);
            store.addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
