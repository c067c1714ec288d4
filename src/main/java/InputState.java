/**
 * Turns the bits in GameScreen.keys into an action bit set for the player's current controller,
 * meaning the carried body or the hero, so setPlayer must be called first. 40960 is 0x8000 |
 * 0x2000. State 512 is set when the held object has 0x8000 without 0x2000, or when key 16 is down
 * while anything is held. Bit 256 is set for key 16 when nothing is held or the held object has
 * either bit. Other keys map one to one (4→64, 8→128, 32→4, 64→8, 128→16, 256→32). onPress and
 * onRelease do nothing.
 */
abstract class InputState {
    private static Hero player;

    public static final void setPlayer(Hero hero) {
        player = hero;
    }

    public static final int computeState() {
        int state;
        state = 0;
        if (player.getController().heldObject != -1) {
            if ((ObjectTable.flags[player.getController().heldObject] & 40960) == 32768) {
                state = 512;
            }
            if ((GameScreen.keys & 16) != 0) {
                state = 512;
            }
        }
        if ((player.getController().heldObject == -1 || (ObjectTable.flags[player.getController().heldObject] & 40960) != 0) && (GameScreen.keys & 16) != 0) {
            state |= 256;
        }
        if ((GameScreen.keys & 2048) != 0) {
            state |= 2048;
        }
        if ((GameScreen.keys & 4) != 0) {
            state |= 64;
        }
        if ((GameScreen.keys & 8) != 0) {
            state |= 128;
        }
        if ((GameScreen.keys & 1) != 0) {
            state |= 1;
        }
        if ((GameScreen.keys & 2) != 0) {
            state |= 2;
        }
        if ((GameScreen.keys & 32) != 0) {
            state |= 4;
        }
        if ((GameScreen.keys & 64) != 0) {
            state |= 8;
        }
        if ((GameScreen.keys & 128) != 0) {
            state |= 16;
        }
        if ((GameScreen.keys & 256) != 0) {
            state |= 32;
        }
        return state;
    }

    public static final void onPress(int key) {
    }

    public static final void onRelease(int key) {
    }
}
