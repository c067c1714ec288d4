/*
 * Starts the emulated MIDlet, lets it settle, then checks that the camera's slot holds screen 0
 * and that the painted frame has over 1000 non-black pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void startAppShowsTheLoadingScreenThenAsksForSound() throws Exception {
        Emulator.start();
        assertNotNull(GameMidlet.screen);
        Emulator.settle(10);
        // Screen 0 is the "Включить звук?" dialog, reached through event 2 and command 41.
        assertEquals(0, SlotTable.values[Camera.get()]);
        int[] pixels = Emulator.paint();
        int lit = 0;
        for (int p : pixels) {
            // Masking off the top byte counts a pixel as lit whenever its low 24 colour bits are
            // nonzero, whatever its alpha.
            if ((p & 0xFFFFFF) != 0) {
                lit++;
            }
        }
        assertTrue(lit > 1000);
    }
}
