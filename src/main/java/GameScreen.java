/*
 * Drives the game from its own thread on a full-screen Nokia canvas. run() times each frame, calls
 * GameMidlet.update under the canvas lock, then repaints and waits for paint to finish. paint, the
 * key handlers, pause and resume take the same lock, so they never overlap an update. Key presses
 * become bits in the static keys mask. pause() parks the loop in wait() until resume() or
 * stopThread() calls notify, and stopThread ends the loop by clearing thread.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameScreen
        extends FullCanvas
        implements Runnable {
    public static int keys;
    private static boolean unlimitedFrameRate = true;
    private static int frameMillis;
    private static volatile boolean paused;
    private static volatile Thread thread;

    public GameScreen() {
        setFullScreenMode(true);
    }

    public final synchronized void startThread() {
        (thread = new Thread(this)).start();
    }

    public final synchronized void stopThread() {
        // notify wakes a paused run() so it sees that thread has changed and returns.
        thread = null;
        notify();
    }

    public final synchronized void pause() {
        paused = true;
        Clock2.reset();
        keys = 0;
    }

    public final synchronized void resume() {
        paused = false;
        notify();
        AudioPlayer.resumeAll();
    }

    public final synchronized void paint(Graphics g) {
        GameMidlet.paint(g);
    }

    public static final int getFrameMillis() {
        // Without unlimitedFrameRate every frame counts as a fixed 83 ms, matching the wait in
        // run().
        if (unlimitedFrameRate) {
            return frameMillis;
        }
        return 83;
    }

    public final void run() {
        Thread thisThread = Thread.currentThread();

        long prevFrameTimestamp = System.currentTimeMillis();

        while (thisThread == thread) {
            while (paused) {
                if (thisThread != thread) {
                    return;
                }

                synchronized (this) {
                    try {
                        wait();
                    } catch (Exception exception) {
                    }
                }
            }

            if (paused) {
                continue;
            }

            long timestamp;

            // Measured from one frame's start to the next, so it includes the previous frame's
            // paint and wait.
            frameMillis = (int)((timestamp = System.currentTimeMillis()) -
                    prevFrameTimestamp);

            synchronized (this) {
                GameMidlet.update();
            }

            prevFrameTimestamp = timestamp;

            if (thisThread != thread) {
                return;
            }

            repaint();
            serviceRepaints();

            long frameWorkTime;

            // 30 ms of work leads to a 53 ms wait; 83 ms or more goes straight on after a yield.
            if (!unlimitedFrameRate && (frameWorkTime =
                    System.currentTimeMillis() - timestamp) < 83L) {
                try {
                    synchronized (this) {
                        wait(83L - frameWorkTime);
                    }
                } catch (Exception exception1) {
                }
            } else {
                Thread.yield();
            }
        }
    }

    public static final int keyToMask(int key) {
        int action;

        // MIDP game actions are tested first (UP 1, DOWN 6, RIGHT 5, LEFT 2, FIRE 8), then the raw
        // codes for '#', '7', '9', '0', '1' and '3'. A key with no match gives 0, which leaves
        // keys unchanged.
        if ((action = GameMidlet.screen.getGameAction(key)) == 1) {
            return 1;
        }
        if (action == 6) {
            return 2;
        }
        if (action == 5) {
            return 8;
        }
        if (action == 2) {
            return 4;
        }
        if (action == 8) {
            return 16;
        }
        if (key == 35) {
            return 2048;
        }
        if (key == 55) {
            return 128;
        }
        if (key == 57) {
            return 256;
        }
        if (key == 48) {
            return 1024;
        }
        if (key == 49) {
            return 32;
        }
        if (key == 51) {
            return 64;
        }
        return 0;
    }

    public final synchronized void keyPressed(int key) {
        // The FullCanvas soft-key codes -6 and -7 go to onAction and set no bit in keys.
        if (key == -6) {
            GameMidlet.onAction(0);
            return;
        }
        if (key == -7) {
            GameMidlet.onAction(1);
            return;
        }
        keys |= keyToMask(key);
        GameMidlet.onKeyPressed(key);
    }

    public final synchronized void keyReleased(int key) {
        // Clears only this key's bit, since XOR with 0xFFFFFFFF is the complement.
        keys &= keyToMask(key) ^ 0xFFFFFFFF;
        GameMidlet.onKeyReleased(key);
    }

    public final void hideNotify() {
        pause();
        Clock2.reset();
        keys = 0;
    }

    public final void showNotify() {
        resume();
        AudioPlayer.resumeAll();
    }
}
