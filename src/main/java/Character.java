/*
 * Models a Body's held weapon: its kind (0 to 3), ammo progress, a fire cycle and two sway angles
 * that together decide what render draws. setup binds the owner and grants starting ammo. tick
 * must run every frame with Clock's delta to finish kind switches, step the fire cycle and move
 * the sway. startAction spends ammo or the owner's charge and fires events through
 * EventDispatcher, and render draws the sprite with a lowering shift during a switch plus a sine
 * bob.
 */
import javax.microedition.lcdui.Graphics;

public class Character {

    /**
     * Tables indexed by kind; the ammo cap is frameCounts times strides, so 24 for kind 1, 25 for
     * kind 2, 189 for kind 3 and (-1) * (-1) = 1 for kind 0.
     */
    protected static final int[] shotCosts = {-1, 1, 1, 3};
    protected static final int[] frameCounts = {-1, 8, 5, 27};
    protected static final int[] strides = {-1, 3, 5, 7};
    /**
     * Fire cycle lengths in ms, phase 1 then phase 2, e.g. 500 and 600 for kind 2.
     */
    private static final int[] phaseOneMs = {150, 300, 500, 100};
    private static final int[] phaseTwoMs = {160, 200, 600, 300};
    private static final int bob;
    private static final int heroBob;
    int kind;
    protected int progress;
    Body owner;
    /**
     * Fire cycle stage: 0 idle, 1 firing (drawn with frame 1), 2 recovering; only 0 allows a new
     * shot.
     */
    int state;
    private int stateTime;
    /**
     * Counts down from 1000 ms, once before a pending kind takes effect and once more after it.
     */
    private int moveTimer;
    private int targetKind;
    private int toggleCount;
    private int stunTimer;
    private int offsetX;
    private int offsetY;

    static {
        // min(416, 352) is 352, so bob is 23 and heroBob is 17.
        bob = MathUtil.min(416, 352) / 15;
        heroBob = MathUtil.min(416, 352) / 20;
    }

    /**
     * kind is made equal to targetKind first, so changeKind starts no switch and only grants ammo.
     */
    public final void setup(Body body, int level) {
        owner = body;
        progress = 0;
        state = 0;
        stateTime = 0;
        targetKind = level;
        kind = targetKind;
        changeKind(targetKind);
    }

    /**
     * A higher kind starts a switch; any kind with a real frame count then adds twice that count,
     * e.g. 16 for kind 1, clamped to that kind's cap.
     */
    public final void changeKind(int k) {
        if (k > kind)
            setTargetKind(k);
        if (frameCounts[k] != -1)
            addProgress(k, 2 * frameCounts[k]);
    }

    public final void addProgress(int k, int amount) {
        progress = MathUtil.clamp(progress + amount, 0, frameCounts[k] * strides[k]);
    }

    public final boolean isIncomplete() {
        if (progress < frameCounts[kind] * strides[kind])
            return true;
        else
            return false;
    }

    public final boolean isKindBelow(int kind) {
        if (this.kind < kind)
            return true;
        else
            return false;
    }

    public final int getProgress(int n) {
        return progress;
    }

    /**
     * Angles are 16.16 fixed degrees; 19660800 is 300 << 16, so an angle moves 300 degrees per
     * second toward 0 or 180 without passing it. At a 50 ms delta, 100 degrees becomes 115.
     */
    private final int wrapOffset(int angle) {
        if (angle == 0 || angle == 180 << 16)
            return angle;
        if (angle < 90 << 16)
            return AngleMath.normalize(MathUtil.max(
                    (int) (angle - 19660800L * Clock.getDelta() / 1000L), 0
            ));
        if (angle < 180 << 16)
            return AngleMath.normalize(MathUtil.min(
                    (int) (angle + 19660800L * Clock.getDelta() / 1000L), 180 << 16
            ));
        if (angle < 270 << 16)
            return AngleMath.normalize(MathUtil.max(
                    (int) (angle - 19660800L * Clock.getDelta() / 1000L), 180 << 16
            ));
        else
            return AngleMath.normalize(MathUtil.min(
                    (int) (angle + 19660800L * Clock.getDelta() / 1000L), 360 << 16
            ));
    }

    public final void tick() {
        if (targetKind != kind) {
            // The switch completes when the first countdown ends, and moveTimer is refilled so the
            // second countdown runs with kind equal to targetKind.
            if ((moveTimer -= Clock.getDelta()) <= 0) {
                kind = targetKind;
                moveTimer = 1000;
            }
        } else if (moveTimer > 0)
            if ((moveTimer -= Clock.getDelta()) <= 0)
                moveTimer = 0;
        switch (state) {
            case 1:
                stateTime += Clock.getDelta();
                if (stateTime > phaseOneMs[kind]) {
                    state = 2;
                    stateTime = 0;
                }
                break;
            case 2:
                stateTime += Clock.getDelta();
                if (stateTime > phaseTwoMs[kind]) {
                    state = 0;
                    stateTime = 0;
                }
                break;
        }
        MapActor face;
        // With a target, the horizontal sway aims at it (asin of x over z, plus 90 degrees) and
        // stun motion is skipped.
        if ((face = Clock.getPlayer().target) != null) {
            int vec[] = face.getScreenPosition();
            offsetX = AngleMath.normalize(
                    FixedMath.asin(FixedMath.div(vec[0], vec[2]))
                            + (90 << 16)
            );
            offsetY = wrapOffset(offsetY);
            return;
        }
        if (stunTimer > 0) {
            stunTimer -= Clock.getDelta();
            // 15728640 and 11796480 are 240 << 16 and 180 << 16, so a stun spins the sway at 240
            // and 180 degrees per second for 200 ms.
            offsetX = AngleMath.normalize((int) (offsetX + 15728640L * Clock.getDelta() / 1000L));
            offsetY = AngleMath.normalize((int) (offsetY + 11796480L * Clock.getDelta() / 1000L));
            return;
        } else {
            offsetX = wrapOffset(offsetX);
            offsetY = wrapOffset(offsetY);
            return;
        }
    }

    public final boolean canAct(int level) {
        if (kind == 0) {
            if (state == 0 && owner.charge > 5)
                return true;
        } else if (state == 0
                && (getProgress(level) > 0 || owner.hasInfiniteAmmo()))
            return true;
        return false;
    }

    /**
     * A switch still counting down, or a fire cycle under way, blocks firing.
     */
    public final void startAction() {
        if (moveTimer <= 0 && state == 0 && canAct(kind)) {
            state = 1;
            stateTime = 0;
            if (!owner.hasInfiniteAmmo())
                addProgress(kind, -shotCosts[kind]);
            if (kind == 0) {
                SoundEffects.play(owner.charge);
                owner.charge -= 5;
                // toggleCount alternates sides: the event flag is true on even counts, which
                // render draws as the left sprite firing.
                EventDispatcher.fireAlternate(this, ++toggleCount % 2 == 0);
            } else
                EventDispatcher.fire(this, kind);
        }
    }

    public final void stun() {
        stunTimer = 200;
    }

    public final void render(Graphics g) {
        if (!Clock.isPaused()) {
            boolean anim = state == 1;
            int index = SpriteTable2.ensureLoaded(37 + kind);
            int frame = SpriteTable2.getFrame(index, anim ? 1 : 0);
            int shiftX = 0;
            int shiftY = 0;
            // While a switch is pending the shift grows from 0 to the table value as moveTimer
            // falls, and afterwards it shrinks back; with a table shift of 40 and 250 ms left
            // while pending, 40 - 10 = 30.
            if (moveTimer > 0) {
                if (targetKind != kind) {
                    shiftX = SpriteTable2.getShiftX(index)
                            - moveTimer * SpriteTable2.getShiftX(index) / 1000;
                    shiftY = SpriteTable2.getShiftY(index)
                            - moveTimer * SpriteTable2.getShiftY(index) / 1000;
                } else {
                    shiftX = moveTimer * SpriteTable2.getShiftX(index) / 1000;
                    shiftY = moveTimer * SpriteTable2.getShiftY(index) / 1000;
                }
            }
            boolean heroView = false;
            if (GameState.focus.category == 2
                    && GameState.focus.subtype == 0)
                heroView = true;
            int pulse = heroView ? heroBob : bob;
            // Bob term pulse * (1 + sin) >> 16 ranges from 0 to 2 * pulse, so 0 to 46 at bob.
            shiftX += pulse * (0x10000 + FixedMath.sin(offsetX)) >> 16;
            shiftY += pulse * (0x10000 + FixedMath.sin(offsetY)) >> 16;
            int clut = ColorTable2.getClut(owner.colorIndex);
            if (kind == 0) {
                boolean leftFiring = (anim && toggleCount % 2 == 0);
                frame = SpriteTable2.getFrame(index,
                        (anim && toggleCount % 2 != 0) ? 1 : 0);
                // Kind 0 draws two sprites: one at the right edge and a mirrored one at the left,
                // placed at -shiftX.
                FrameBuffer.drawSprite(
                        352 - SpriteTable.getWidth(frame) + shiftX,
                        416 - SpriteTable.getHeight(frame) + shiftY,
                        frame, SpriteTable2.getPaletteId(index), clut, false
                );
                FrameBuffer.drawSprite(
                        -shiftX,
                        416
                                - SpriteTable.getHeight(SpriteTable2.getFrame(index, leftFiring ? 1 : 0)) + shiftY,
                        SpriteTable2.getFrame(index, leftFiring ? 1 : 0), SpriteTable2.getPaletteId(index),
                        clut, true
                );
            } else {
                FrameBuffer.drawSprite(
                        352 - SpriteTable.getWidth(frame) + shiftX,
                        416 - SpriteTable.getHeight(frame) + shiftY,
                        frame, SpriteTable2.getPaletteId(index), clut, false
                );
            }
        }
    }

    /**
     * Does nothing when level equals the current kind, so no countdown starts.
     */
    public final void setTargetKind(int level) {
        if (kind != level) {
            targetKind = level;
            moveTimer = 1000;
        }
    }

}
