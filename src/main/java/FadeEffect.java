/*
 * Runs timed screen transitions: mode 0 is idle, 1 is a wipe and 2 is a fade that ends in a camera
 * move. startFade and startWipe set the shared static state, and update counts timer down by each
 * frame's milliseconds. paint draws a black shutter from the 16.16 progress while flag bit 2 is
 * set. With flags 0 both starters go straight to idle, and startFade moves the camera at once.
 */
import javax.microedition.lcdui.Graphics;

abstract class FadeEffect {
    private static int mode;
    private static int flags;
    private static int screen;
    private static int command;
    private static int duration;
    private static int timer;

    public static final void startFadeOut(int command, int flags) {
        startFade(16, command, flags);
    }

    public static final void startFade(int screen, int command, int flags) {
        if (flags != 0) {
            FadeEffect.flags = flags;
            FadeEffect.screen = screen;
            FadeEffect.command = command;
            // The camera move waits until update has counted timer down from 500 to 0.
            duration = 500;
            timer = 500;
            mode = 2;
        } else {
            FadeEffect.flags = flags;
            FadeEffect.screen = screen;
            FadeEffect.command = command;
            duration = 0;
            timer = 0;
            mode = 0;
            Camera.moveTo(screen, command);
        }
    }

    public static final void startWipe(int flags, int duration) {
        if (flags != 0) {
            FadeEffect.flags = flags;
            FadeEffect.duration = duration;
            timer = duration;
            mode = 1;
        } else {
            FadeEffect.flags = flags;
            FadeEffect.duration = 0;
            timer = 0;
            mode = 0;
        }
    }

    public static final boolean isActive() {
        if (timer > 0) {
            return true;
        }
        return false;
    }

    public static final boolean isActiveFor(int flags) {
        if (timer > 0 && (FadeEffect.flags & flags) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Mode 1 runs from 65536 down to 0 and mode 2 from 0 up to 65536: duration 500 and timer 125
     * give (375 << 16) / 500 = 49152 in mode 2.
     */
    public static final int getProgress() {
        if (mode == 1) {
            return (timer << 16) / duration;
        }
        if (mode == 2) {
            return (duration - timer << 16) / duration;
        }
        return 0;
    }

    public static final int getProgressFor(int flags) {
        if (isActiveFor(flags)) {
            return getProgress();
        }
        return 0;
    }

    public static final int getMode() {
        return mode;
    }

    public static final void update() {
        if (mode != 0) {
            // Timer is clamped at 0, so a long frame ends the effect instead of leaving timer
            // negative.
            if ((timer = MathUtil.max(timer - GameScreen.getFrameMillis(), 0)) == 0) {
                if (mode == 2) {
                    mode = 0;
                    Camera.moveTo(screen, command);
                } else {
                    mode = 0;
                }
            }
        }
    }

    public static final void paint(Graphics g) {
        if (isActive()) {
            if (isActiveFor(2)) {
                paintShutter(g, getProgress());
            }
        }
    }

    public static final void paintShutter(Graphics g, int value) {
        // Below 21845 (one third) nothing is drawn; up to 43690 (two thirds) black lines cover
        // every second row and column; above that the whole 352 x 416 area is filled.
        if (value >= 21845) {
            g.setColor(0);

            if (value > 43690) {
                g.fillRect(0, 0, 352, 416);
            } else {
                for (int i = 0; i < 352; i += 2) {
                    g.drawLine(i, 0, i, 416);
                }

                for (int i = 0; i < 416; i += 2) {
                    g.drawLine(0, i, 352, i);
                }
            }
        }
    }
}
