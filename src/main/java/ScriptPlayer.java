/*
 * Runs bytecode scripts in up to 32 slots. load must be called first, since it allocates the slot
 * arrays and marks every slot free. startScript claims a free slot and runs it at once. runScript
 * decodes opcodes until the script ends or sets a nonzero wait flag, then saves its position. Each
 * tick, updateScripts counts down timed waits by the clock delta and resumes every occupied slot,
 * while clearWaitFor lets other code release slots waiting on a given flag and actor.
 */
import java.io.DataInputStream;
import java.io.IOException;

// Script dispatcher
abstract class ScriptPlayer {
    public static int count;
    private static byte[][] scripts; // bytecode of each script
    private static int currentSlot;
    private static int[] scriptIds; // ID of running script per slot (maximum of 32 slots)
    private static int[] scriptPositions; // current position in the script
    private static int[] waitFlags; // current wait flag (script will only continue running if this is 0)
    private static int[] waitCounts; // current wait count
    private static MapActor[] slotActors; // actor the slot waits on
    
    // Loads scripts from the stream
    public static final void load(DataInputStream stream) throws IOException {
        int sz;
        // The count is one unsigned byte, so at most 255 scripts; each script is prefixed by its
        // unsigned 16-bit byte length.
        count = stream.readUnsignedByte();
        scripts = new byte[count][];
        for (int i = 0; i < count; i++) {
            sz = stream.readUnsignedShort();
            stream.readFully(scripts[i] = new byte[sz]);
        }
        currentSlot = -1;
        scriptIds = new int[32];
        scriptPositions = new int[32];
        waitFlags = new int[32];
        waitCounts = new int[32];
        slotActors = new MapActor[32];
        ArrayUtil.fillInts(scriptIds, -1);
    }
    
    public static final void startScript(int id) {
        int i = 0;
        while (i < 32 && scriptIds[i] != -1) i++;
        if (i < 32) {
            scriptIds[i] = id;
            scriptPositions[i] = 0;
            waitFlags[i] = 0;
            waitCounts[i] = -1;
            slotActors[i] = null;
            // A script with no wait opcode runs to its end inside this call and frees the slot
            // again.
            runScript(i);
        }
    }
    
    public static final void setWait(int slot, int wait) {
        setSlotWait(slot, wait, null, -1);
    }
    
    /**
     * A negative count means an untimed wait that stays until clearWaitFor, or another call here,
     * clears the flag.
     */
    public static final void setSlotWait(int slot, int wait, MapActor a, int count) {
        waitFlags[slot] = wait;
        waitCounts[slot] = count;
        slotActors[slot] = a;
    }
    
    /**
     * Both flag and actor must match, so slots whose wait stored a null actor are released only by
     * passing null.
     */
    public static final void clearWaitFor(int wait, MapActor actor) {
        int i = 32;
        while (--i >= 0)
            if (waitFlags[i] == wait && slotActors[i] == actor) {
                waitFlags[i] = 0;
                slotActors[i] = null;
            }
    }
    
    public static final int getCurrentSlot() {
        return currentSlot;
    }

    public static final void runScript(int slot) {
        int val;
        currentSlot = slot;
        val = scriptIds[slot];
        int pos = scriptPositions[slot];
        // Operands are big-endian; a 16-bit value is the first byte shifted left 8 ORed with the
        // second, so bytes 0x01 0x2C give 300. An opcode with no case consumes only its own byte.
        while (pos < scripts[val].length && waitFlags[slot] == 0) {
            switch (scripts[val][pos++] & 0xff) {
                case 0:
                    ObjectTable.setMiddleTexture((scripts[val][pos++] & 0xff) << 8 | scripts[val][pos++] & 0xff, scripts[val][pos++] & 0xff);
                    break;
                case 1:
                    ObjectTable.setLayer((scripts[val][pos++] & 0xff) << 8 | scripts[val][pos++] & 0xff, scripts[val][pos++] & 0xff);
                    break;
                case 2:
                    ObjectTable.setTrigger((scripts[val][pos++] & 0xff) << 8 | scripts[val][pos++] & 0xff, scripts[val][pos++] & 0xff);
                    break;
                case 3:
                    ObjectTable.setFlags((scripts[val][pos++] & 0xff) << 8 | scripts[val][pos++] & 0xff, scripts[val][pos++] & 0xff);
                    break;
                case 10:
                    CommandDispatcher.executeOp(-1, scripts[val][pos++] & 0xff, (scripts[val][pos++] & 0xff) << 8 | scripts[val][pos++] & 0xff, (scripts[val][pos++] & 0xff) << 8 | scripts[val][pos++] & 0xff);
                    // currentSlot is set again so getCurrentSlot reports this slot for the
                    // remaining opcodes, whatever executeOp left in it.
                    currentSlot = slot;
                    break;
                case 11: {
                    final int waitType = scripts[val][pos++] & 0xff;
                    final int actorId = (scripts[val][pos++] & 0xff) << 8 | scripts[val][pos++] & 0xff;
                    // The stored count is one less than encoded: encoded 0 gives -1, an untimed
                    // wait.
                    final int waitCount = ((scripts[val][pos++] & 0xff) << 8 | scripts[val][pos++] & 0xff) - 1;
                    setSlotWait(slot, waitType, waitType == 4 ? ActorTable.getActor(actorId) : null, waitCount);
                    break;
                }
                case 12: {
                    final MapActor actor = ActorTable.getActor(scripts[val][pos++] & 0xff);
                    final int strength = scripts[val][pos++] & 0xff;
                    final int dir = scripts[val][pos++] & 0xff;
                    if (actor != null) actor.onHit(strength, dir, 0);
                    break;
                }
            }
        }
        scriptPositions[slot] = pos;
        // Otherwise the saved position lets the next call resume just after the wait opcode.
        if (pos >= scripts[val].length) scriptIds[slot] = -1;
    }
    
    public static final void updateScripts() {
        int i = 32;
        while (--i >= 0)
            if (scriptIds[i] != -1) {
                // Only timed waits count down; once below zero the wait clears and the slot
                // resumes in this same pass.
                if (waitFlags[i] != 0 && waitCounts[i] >= 0) {
                    waitCounts[i] -= Clock.getDelta();
                    if (waitCounts[i] < 0) {
                        waitFlags[i] = 0;
                        slotActors[i] = null;
                        waitCounts[i] = -1;
                    }
                }
                runScript(i);
            }
    }
}
