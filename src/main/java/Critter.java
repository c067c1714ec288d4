/**
 * Critter runs one numbered type of helper with a charge-and-rest firing cycle, an energy pool and
 * a swaying sprite. tryAct starts a shot only when the critter is idle. update then counts phase 1
 * (charging) to phase 2 (resting) and back to 0 using the per-type timer tables, and also moves
 * the two sway angles. setState schedules only upgrades, through pendingType and transitionTimer,
 * and update swaps the type once that timer runs out. draw reads the same phase, timer and angle
 * fields to place and animate the sprite.
 */
public final class Critter {
    /**
     * Indexed by type 0 to 3, and limits times multipliers gives the energy cap, e.g. type 1 is 8
     * * 3 = 24 and type 3 is 27 * 7 = 189; the -1 entries for type 0 make setState skip its
     * refill.
     */
    protected static final int[] costs = {-1, 1, 1, 3};
    protected static final int[] limits = {-1, 8, 5, 27};
    protected static final int[] multipliers = {-1, 3, 5, 7};
    /**
     * Both tables are compared with phaseTimer, which grows by __.getHealth() on each update, e.g.
     * type 3 charges past 100 and then rests past 300.
     */
    private static final int[] chargeTimes = {150, 300, 500, 100};
    private static final int[] restTimes = {160, 200, 600, 300};
    private static final int GAME_REFERENCE_WIDTH = 176;
    private static final int GAME_REFERENCE_HEIGHT = 220;
    /**
     * Sway amplitude used by draw; altScale replaces it only when displayMode is 2 and
     * displayVariant is 0.
     */
    private static final int baseScale = __.clampValue(220, 176) / 15;
    private static final int altScale = __.clampValue(220, 176) / 20;
    int type;
    protected int energy;
    ControlObject owner;
    /**
     * 0 means idle, 1 charging and 2 resting; tryAct acts only in 0.
     */
    int phase;
    private int phaseTimer;
    /**
     * Starts at 1000. While pendingType differs from type it counts toward the swap, and after the
     * swap it counts down again and blocks tryAct until it reaches 0.
     */
    private int transitionTimer;
    private int pendingType;
    private int shotCount;
    private int stunTimer;
    private int angleX;
    private int angleY;

    /**
     * type and pendingType are set equal before setState, so the upgrade branch cannot fire and
     * only the refill runs, e.g. type 1 goes from 0 to 16 energy.
     */
    public final void start(ControlObject controlObject, int satelliteType) {
        this.owner = controlObject;
        this.energy = 0;
        this.phase = 0;
        this.phaseTimer = 0;
        this.pendingType = satelliteType;
        this.type = satelliteType;
        setState(satelliteType);
    }

    public final void setState(int satelliteType) {
        // Only a higher type starts a transition; an equal or lower type leaves type and the timer
        // unchanged but can still refill.
        if (satelliteType > this.type && this.type != satelliteType) {
            this.pendingType = satelliteType;
            this.transitionTimer = 1000;
        }
        if (limits[satelliteType] != -1) {
            // Refill is twice the type's limit, e.g. 2 * 8 = 16 for type 1, clamped to the cap of
            // the higher of the two types.
            addEnergy(Math.max(this.type, satelliteType), 2 * limits[satelliteType]);
        }
    }

    public final void addEnergy(int satelliteType, int amount) {
        // The cap comes from the type passed in, not this.type, e.g. with a cap of 24, adding 16
        // to 20 gives 24, and adding -1 to 0 stays 0.
        this.energy = __.clampInt(this.energy + amount, 0, limits[satelliteType] * multipliers[satelliteType]);
    }

    public final boolean hasRoom() {
        return this.energy < limits[this.type] * multipliers[this.type];
    }

    public final boolean isBelowState(int satelliteType) {
        return this.type < satelliteType;
    }

    // Moves a 16.16 fixed-point angle toward the nearest of 0 and 180 degrees.
    private static int wrapCoord(int angle) {
        // In 16.16 degrees, 11796480 is 180, 5898240 is 90, 17694720 is 270 and 23592960 is 360.
        // Each step moves by 19660800 (300 degrees) per 1000 units of __.getHealth(), heading down
        // below 90, up toward 180 below 180, down toward 180 below 270, and up toward 360 above
        // that.
        if (angle == 0 || angle == 11796480) {
            return angle;
        }
        if (angle < 5898240) {
            return __.isFlagSet(__.constrain(
                    (int) (angle - 19660800L * __.getHealth() / 1000L), 0));
        }
        if (angle < 11796480) {
            return __.isFlagSet(__.clampValue(
                    (int) (angle + 19660800L * __.getHealth() / 1000L),
                    11796480));
        }
        if (angle < 17694720) {
            return __.isFlagSet(__.constrain(
                    (int) (angle - 19660800L * __.getHealth() / 1000L),
                    11796480));
        }
        return __.isFlagSet(__.clampValue(
                (int) (angle + 19660800L * __.getHealth() / 1000L),
                23592960));
    }

    public final void update() {
        // A pending upgrade counts down to the swap; otherwise the leftover timer runs down to
        // exactly 0.
        if (this.pendingType != this.type) {
            this.transitionTimer -= __.getHealth();
            if (this.transitionTimer <= 0) {
                this.type = this.pendingType;
                this.transitionTimer = 1000;
            }
        } else if (this.transitionTimer > 0) {
            this.transitionTimer -= __.getHealth();
            if (this.transitionTimer <= 0) {
                this.transitionTimer = 0;
            }
        }
        switch (this.phase) {
            case 1:
                this.phaseTimer += __.getHealth();
                // The comparison is strict, so phaseTimer must pass the table value before the
                // phase changes.
                if (this.phaseTimer > chargeTimes[this.type]) {
                    this.phase = 2;
                    this.phaseTimer = 0;
                    break;
                }
                break;
            case 2:
                this.phaseTimer += __.getHealth();
                if (this.phaseTimer > restTimes[this.type]) {
                    this.phase = 0;
                    this.phaseTimer = 0;
                    break;
                }
                break;
            default:
                break;
        }
        // With a target, angleX tracks it plus 90 degrees and angleY relaxes. With no target while
        // stunned, the angles spin at 240 and 180 degrees per 1000 units. Otherwise both relax.
        Target target = __.getFirstSelected().getWorld().target;
        if (target != null) {
            int[] position = target.getPosition();
            this.angleX = __
                    .isFlagSet(__.fixedToAngle(__.computeRatio(position[0], position[2])) + 5898240);
            this.angleY = wrapCoord(this.angleY);
        } else if (this.stunTimer > 0) {
            this.stunTimer -= __.getHealth();
            this.angleX = __.isFlagSet((int) (this.angleX + 15728640L * __.getHealth() / 1000L));
            this.angleY = __.isFlagSet((int) (this.angleY + 11796480L * __.getHealth() / 1000L));
        } else {
            this.angleX = wrapCoord(this.angleX);
            this.angleY = wrapCoord(this.angleY);
        }
    }

    public final void tryAct() {
        // No firing during a type transition or until the rest phase has ended.
        if (this.transitionTimer > 0 || this.phase != 0) {
            return;
        }
        if (this.type == 0
                ? this.phase == 0 && this.owner.power > 5
                : this.phase == 0 && (this.energy > 0 || this.owner.isUnlimited())) {
            this.phase = 1;
            this.phaseTimer = 0;
            boolean fromFirstSide = false;
            if (!this.owner.isUnlimited()) {
                // The cost goes through addEnergy, so energy never drops below 0.
                addEnergy(this.type, -costs[this.type]);
            }
            if (this.type == 0) {
                ControlObject controlObject = this.owner;
                int currentPower = controlObject.power;
                __.getTileIndex(currentPower);
                controlObject.power -= 5;
                // Even counts set fromFirstSide, so successive type 0 shots alternate sides.
                this.shotCount++;
                if (this.shotCount % 2 == 0) {
                    fromFirstSide = true;
                }
                // The return keeps the generic fire call from also running for type 0.
                ShotFactory.fireFromSide(this, fromFirstSide);
                return;
            }
            ShotFactory.fire(this, this.type);
        }
    }

    public final void stun() {
        this.stunTimer = 200;
    }

    public final void draw() {
        if (!__.getFirstSelected().isPaused()) {
            boolean charging = this.phase == 1;
            int spriteId = __.loadSprite(38 + this.type);
            int frameIndex = __.getFrameIndex(spriteId, charging ? 1 : 0);
            int heightOffset = 0;
            int widthOffset = 0;
            // During an upgrade the offset grows from 0 to the sprite size, e.g. width 40 with the
            // timer at 750 gives 40 - 30 = 10. After the swap it shrinks back, e.g. 750 gives 30,
            // so the sprite slides out and back in.
            if (this.transitionTimer > 0) {
                if (this.pendingType != this.type) {
                    int spriteWidth = __.getSpriteWidth(spriteId)
                            - (this.transitionTimer * __.getSpriteWidth(spriteId)) / 1000;
                    heightOffset = __.getSpriteHeight(spriteId) - (this.transitionTimer * __.getSpriteHeight(spriteId)) / 1000;
                    widthOffset = spriteWidth;
                } else {
                    widthOffset = (this.transitionTimer * __.getSpriteWidth(spriteId)) / 1000;
                    heightOffset = (this.transitionTimer * __.getSpriteHeight(spriteId)) / 1000;
                }
            }
            int offsetX = widthOffset + 0;
            int offsetY = heightOffset + 0;
            int scale = (__.config.displayMode == 2 && __.config.displayVariant == 0) ? altScale : baseScale;
            // getAnimDelta of each angle is added to 1.0 in 16.16 form and scaled, then shifted
            // back to whole pixels.
            int animDelta = scale * (65536 + __.getAnimDelta(this.angleX)) >> 16;
            int animDelta2 = scale * (65536 + __.getAnimDelta(this.angleY)) >> 16;
            int brightness = __.getBrightness(this.owner.lightLevel);
            if (this.type == 0) {
                // The mirrored copy shows the charging frame on even counts and the plain copy on
                // odd ones, the same parity tryAct passes as fromFirstSide.
                boolean firstSide = charging && this.shotCount % 2 == 0;
                int frameIndex2 = __.getFrameIndex(spriteId, (charging && this.shotCount % 2 != 0) ? 1 : 0);
                __.drawFrame(GAME_REFERENCE_WIDTH - __.getSlotWidth(frameIndex2) + offsetX + animDelta,
                        GAME_REFERENCE_HEIGHT - __.getSlotHeight(frameIndex2) + offsetY + animDelta2,
                        frameIndex2, __.counters[spriteId], brightness, false);
                int frameIndex3 = __.getFrameIndex(spriteId, firstSide ? 1 : 0);
                // The second copy is drawn mirrored on the opposite side.
                __.drawFrame(-(offsetX + animDelta),
                        GAME_REFERENCE_HEIGHT - __.getSlotHeight(frameIndex3) + offsetY + animDelta2,
                        __.getFrameIndex(spriteId, firstSide ? 1 : 0), __.counters[spriteId], brightness, true);
                return;
            }
            // Other types draw a single copy anchored from the 176 by 220 reference size, less the
            // frame slot.
            __.drawFrame(GAME_REFERENCE_WIDTH - __.getSlotWidth(frameIndex) + offsetX + animDelta,
                    GAME_REFERENCE_HEIGHT - __.getSlotHeight(frameIndex) + offsetY + animDelta2,
                    frameIndex, __.counters[spriteId], brightness, false);
        }
    }
}
