/*
 * Keeps campaign state in static fields: the level being played, a stage value, and progress,
 * which is the only field saved to the record store. startLevel(int) stores a level and starts a
 * fade, the no-argument startLevel then loads that level, and advance raises progress, saves it,
 * and either loads the next level or switches the event stage after level 12. load and save move
 * progress through record 1 of a single store by way of readState and writeState.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

abstract class CampaignProgress
{
    private static int stage;

    private static int level;

    private static int progress;

    private static int resetFlag;

    static
    {
        progress = 0;
    }

    public static final int getProgress()
    {
        // When CheatCodes option 0x2 is on, 13 is reported whatever value is stored.
        if (CheatCodes.isOptionOn(0x2)) {
            return 0xd;
        }
        return progress;
    }

    public static final void showStatus()
    {
        if (getProgress() == 0)
        {
            FadeEffect.startFadeOut(0x10b, 0x8);
        } else
        {
            FadeEffect.startFadeOut(0xfe, 0x8);
        }
    }

    public static final void startLevel(int newLevel)
    {
        resetFlag = 0;
        level = newLevel;
        // Only records the level and begins a fade; the no-argument startLevel does the actual
        // load.
        FadeEffect.startFadeOut(0xd4, 0xc);
    }

    public static final void startLevel()
    {
        Clock.loadLevel(0, level);
    }

    public static final int getStage()
    {
        return stage;
    }

    public static final void setStage(int newStage)
    {
        stage = newStage;
    }

    public static final void showScreen()
    {
        EventQueue.switchStage(4);
    }

    public static final void advance()
    {
        // Passes level + 1 with the stored progress as lower bound and 13 as upper bound.
        // Finishing level 4 with progress 3 gives 5, and replaying level 1 with progress 5 keeps
        // 5.
        progress = MathUtil.clamp(level + 1, progress, 0xd);
        save();
        // Level 12 switches stage instead of loading another level.
        if (level == 12) {
            EventQueue.switchStage(5);
        } else {
            // The pre-increment makes loadLevel receive the next level, which becomes the current
            // one.
            Clock.loadLevel(0, ++level);
        }
    }

    public static final String getLabel(int index)
    {
        // A new array is built on every call, and an index outside 0 to 13 throws
        // ArrayIndexOutOfBoundsException.
        return new String[]{
            "\u041f\u0440\u043e\u0431\u0443\u0436\u0434\u0435\u043d\u0438\u0435", "\u0420\u0435\u043a\u043e\u043d\u0435\u0441\u0430\u043d\u0441", "\u041f\u043e\u0438\u0441\u043a", "\u041f\u043b\u0430\u043d\u044b", "\u041f\u0435\u0440\u0435\u0434\u0430\u0442\u0447\u0438\u043a", "\u041e\u0445\u043e\u0442\u0430", "\u041b\u043e\u0432\u0443\u0448\u043a\u0430", "\u041b\u0438\u0444\u0442", "\u041a\u043e\u043c\u0430\u043d\u0434\u0438\u0440", "\u041a\u043e\u043c\u0443\u0444\u043b\u044f\u0436", 
            "\u0421\u0430\u0431\u043e\u0442\u0430\u0436", "\u041d\u0430\u0432\u043e\u0434\u043d\u0435\u043d\u0438\u0435", "\u0412\u0441\u0442\u0440\u0435\u0447\u0430", "\u0422\u0435\u0441\u0442\u043e\u0432\u0430\u044f \u043a\u0430\u0440\u0442\u0430"
        }[index];
    }

    public static final void load()
    {
        RecordStore store = null;
        try {
            // The store is opened without create, so a missing store throws and progress keeps its
            // current value.
            byte record[] = (store = RecordStore.openRecordStore("CapaignStore", false)).getRecord(1);
            DataInputStream in;
            readState(in = new DataInputStream(new ByteArrayInputStream(record)));
            in.close();
            store.closeRecordStore();
        } catch (Exception ex)
        {
            try
            {
                // If opening failed, store is still null here, and the exception that follows is
                // swallowed as well.
                store.closeRecordStore();
            } catch (Exception ex2) {
            }
        }
    }

    public static final void save()
    {
        try {
            RecordStore store = null;
            try
            {
                (store = RecordStore.openRecordStore("CapaignStore", false)).deleteRecord(1);
                store.closeRecordStore();
            }
            catch(Exception ex)
            {
                try
                {
                    store.closeRecordStore();
                }
                catch (Exception ex2)
                {
                }
            }
            // Deleting the whole store means the reopen with create true starts empty, so
            // addRecord assigns id 1, the record that load reads.
            RecordStore.deleteRecordStore("CapaignStore");
        } catch (Exception ex) {
        }
        RecordStore store = null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out;
            writeState(out = new DataOutputStream(buffer));
            out.close();
            byte bytes[] = buffer.toByteArray();
            (store = RecordStore.openRecordStore("CapaignStore", true)).addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception ex)
        {
            try
            {
                store.closeRecordStore();
            } catch (Exception ex2) {
            }
        }
    }

    static final void readState(DataInputStream in)
        throws IOException
    {
        // Reads exactly what writeState writes, which is one int.
        progress = in.readInt();
    }

    static final void writeState(DataOutputStream out)
        throws IOException
    {
        out.writeInt(progress);
    }
}
