import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * Short tones for the game's sounds (n semitones above middle C), and what is drawn over the
 * view: the HUD (energy or health, ammo, the mission's targets, the hurt flash) and the overlay
 * (the countdown and the alarm).
 */
abstract class SoundEffects {
    /** Milliseconds in which no tone plays, after a cut scene or flash began. */
    private static int quiet;
    private static int blink;

    public static final void play(int sound) {
        if (Sound.musicOn && quiet == 0) {
            try {
                Manager.playTone(60 + sound, 80, Sound.getVolume());
            } catch (Exception e) {
            }
        }
    }

    public static final void interrupt() {
        quiet = 1000;
    }

    public static final void update() {
        quiet = MathUtil.max(quiet - GameScreen.getFrameMillis(), 0);
        blink += GameScreen.getFrameMillis();
    }

    public static final void reset() {
        quiet = 0;
        blink = 0;
    }

    public static final void release() {
        reset();
    }

    /** Energy or health top left, ammo top right, the targets along the top edge. */
    public static final void paintHud(Graphics g) {
        if ((GameState.flags & 2) == 0) {
            return;
        }
        Body body = Clock.getPlayer().getController();
        int font = BitmapFont.ensureLoaded(45);
        int full = Body.chargeTable[body.chargeIndex];
        ImageDrawer.fillRect(g, 8, 8, 102, 10, 0x31250C);
        ImageDrawer.fillRect(g, 9, 9, 100 * MathUtil.max(body.charge, 0) / full, 8, body.chargeIndex == 0 ? 0x44BBFF : 0xFF4444);
        String ammo = Integer.toString(body.weapon.kind == 0 ? body.charge : body.weapon.getProgress(0));
        BitmapFont.drawString(font, g, ammo, 344, 6, Graphics.TOP | Graphics.RIGHT);
        int targets = Clock.countTargets();
        if (targets > 0) {
            String count = "+" + targets;
            BitmapFont.drawString(font, g, count, 344, 24, Graphics.TOP | Graphics.RIGHT);
            MapActor actor;
            for (int i = 0; (actor = Clock.getActor(i)) != null; i++) {
                if (actor instanceof Body && (((Body) actor).flags & Body.TARGET) != 0 && ((Body) actor).charge > 0) {
                    paintTarget(g, body, actor);
                }
            }
        }
        if ((GameState.flags & 4) != 0) {
            g.setColor(0xFF0000);
            g.drawRect(0, 0, 351, 415);
            g.drawRect(1, 1, 349, 413);
        }
    }

    /** A triangle on the top edge, as far across as the target lies from the heading. */
    private static final void paintTarget(Graphics g, Body body, MapActor target) {
        int toTarget = AngleMath.pointAngle(body.position[0] - target.position[0], body.position[2] - target.position[2]);
        int off = MathUtil.wrap(toTarget - body.angle + (180 << 16), 0, 360 << 16) - (180 << 16);
        int x = 176 + MathUtil.clamp((off >> 16) * 176 / 90, -168, 168);
        g.setColor(0xFFBB44);
        g.fillTriangle(x - 6, 24, x + 6, 24, x, 34);
    }

    /** The countdown in the middle at the top, and the blinking alarm. */
    public static final void paintOverlay(Graphics g) {
        int font = BitmapFont.ensureLoaded(45);
        if (Clock.countdown > 0) {
            int seconds = (Clock.countdown + 999) / 1000;
            String time = seconds / 60 + ":" + StringUtil.padLeft(Integer.toString(seconds % 60), 2, '0');
            BitmapFont.drawString(font, g, time, 176, 40, Graphics.TOP | Graphics.HCENTER);
        }
        if (Clock.alarmFlag && blink / 400 % 2 == 0) {
            BitmapFont.drawString(font, g, "ТРЕВОГА", 176, 380, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
