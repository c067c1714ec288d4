/**
 * A body on the map: the hero (type 0) or an enemy (types 1 to 3) that the hero may stun, capture
 * and control. charge is the hero's energy and a host's health. A body the player does not
 * control notices the player, turns to it, closes in and shoots; a stunned body (state 3) stands
 * until restCharge runs out.
 */
class Body extends MapActor {
    /** What an enemy knows of the player; SpriteDraw frames it green, yellow or red. */
    static final int UNAWARE = 0;
    static final int NOTICED = 1;
    static final int SHOCKED = 2;
    static final int ATTACKING = 3;
    /** flags bit of a mission target. */
    static final int TARGET = 1;
    /** onHit group of the paralyser, which stuns instead of hurting. */
    static final int PARALYSE = 1;
    /** Per type: the hero's energy, or a host's health, which is also its stun time in tenths. */
    static final int[] chargeTable = {10, 30, 40, 50};
    private static final int[] spriteSets = {36, 32, 33, 34};
    private static final int[] radii = {32768, 40960, 40960, 49152};
    private static final int[] bodyHeights = {98304, 163840, 163840, 196608};
    /** Walking speed, world units a millisecond. */
    private static final int[] speeds = {262, 200, 180, 150};
    /** Turning speed, angle units a millisecond (180 degrees a second). */
    private static final int TURN = 11796;
    private static final int SIGHT = 256 << 12;

    int flags;
    int charge;
    int chargeIndex;
    int restCharge;
    /** 1 while the player controls the body, 0 otherwise. */
    int owner;
    /** Bit 32: the hero carries a host. */
    int stateFlags;
    int hurtTimer;
    /** Scripts run when the body falls (0), is captured (1) and is left (2); 0 for none. */
    int[] scripts = new int[3];
    MapActor target;
    int behavior;
    Character weapon;
    /** Line in reach in front of the body, -1 for none. */
    int heldObject = -1;
    int visible = 1;
    int velocity;
    boolean blocked;
    private boolean active = true;
    private int dodgeTimer;
    private int noticeTimer;
    private int animTimer;
    private int restTimer;

    Body() {
        this(0);
    }

    Body(int type) {
        initType(2, type);
        initSprite(spriteSets[type], -1, 4096, -1);
        chargeIndex = type;
        charge = chargeTable[type];
        setRadius(radii[type]);
        bodyHeight = bodyHeights[type];
        speed = speeds[type];
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /** A body ducks while it dodges back. */
    public final boolean isCrouching() {
        return dodgeTimer > 0;
    }

    /** Enemies never run out of ammo; what the player controls does. */
    public final boolean hasInfiniteAmmo() {
        return owner == 0;
    }

    /** Line layers: 0 acts for every body, bit 1 for the player's bodies, bit 2 for the others. */
    public final boolean matchesLayer(int layer) {
        return layer == 0 || (layer & (owner == 1 ? 1 : 2)) != 0;
    }

    public final boolean isMoving() {
        return velocity != 0;
    }

    /** The walk target of pathBuffer (x, z in map units, then speed); null stops the walk. */
    public final void setPath(int[] path) {
        pathBuffer = path == null ? new int[3] : path;
    }

    public final void onUpdate() {
        update();
    }

    public void update() {
        int delta = Clock.getDelta();
        hurtTimer = MathUtil.max(hurtTimer - delta, 0);
        dodgeTimer = MathUtil.max(dodgeTimer - delta, 0);
        Hero hero = Clock.getPlayer();
        if (this == hero && hero.carried != null) {
            // The hero rides inside its host.
            System.arraycopy(hero.carried.position, 0, position, 0, 3);
            angle = hero.carried.angle;
            return;
        }
        if (charge <= 0 || delta == 0) {
            return;
        }
        velocity = 0;
        if (state == 3) {
            // Stunned or shocked: restCharge counts down in tenths of a second.
            restTimer += delta;
            while (restTimer >= 100 && restCharge > 0) {
                restTimer -= 100;
                restCharge--;
            }
            if (restCharge == 0) {
                setState(0);
                behavior = UNAWARE;
            }
        } else if (owner == 1 && this == hero.getController()) {
            // While a cut scene's camera looks elsewhere the player's body stands still.
            if (GameState.focus == this) {
                control(hero, delta);
            }
        } else if (active) {
            think(hero.getController(), delta);
        }
        weapon.tick();
        applyWind();
        if (velocity == 0) {
            tryMove();
        }
        animTimer += delta;
        updateFrame(state == 3 ? 3 : velocity != 0 ? 1 + animTimer / 250 % 2 : weapon.state != 0 ? 3 : 0);
    }

    /** The player's keys move, turn, shoot, use lines and leave the host. */
    private final void control(Hero hero, int delta) {
        int input = Clock.isSuspended() ? 0 : InputState.computeState();
        int turn = 0;
        int forward = 0;
        int side = 0;
        if ((input & 64) != 0) turn = -1;
        if ((input & 128) != 0) turn = 1;
        if ((input & 1) != 0) forward = 1;
        if ((input & 2) != 0) forward = -1;
        if ((input & 4) != 0) { forward = 1; turn = -1; }
        if ((input & 8) != 0) { forward = 1; turn = 1; }
        if ((input & 16) != 0) { forward = -1; side = -1; dodgeTimer = 300; }
        if ((input & 32) != 0) { forward = -1; side = 1; dodgeTimer = 300; }
        angle = AngleMath.normalize(angle + turn * TURN * delta);
        walk(forward, side, delta);
        if ((input & 256) != 0) {
            weapon.startAction();
        }
        if ((input & 512) != 0 && heldObject != -1 && CommandDispatcher.canInteract(this, heldObject)) {
            CommandDispatcher.tryRunObject(this, heldObject);
        }
        if ((input & 2048) != 0 && hero.carried == this) {
            hero.drop();
            return;
        }
        findHeldObject();
        pickUpItems(hero);
    }

    /** Moves along the heading (forward -1, 0, 1) and across it (side). */
    private final void walk(int forward, int side, int delta) {
        if (forward == 0 && side == 0) {
            return;
        }
        velocity = speed * (forward != 0 ? forward : 1);
        int step = speed * delta;
        int sin = FixedMath.sin(angle);
        int cos = FixedMath.cos(angle);
        int x = position[0];
        int z = position[2];
        moveBy(FixedMath.mul(step, forward * sin + side * cos), FixedMath.mul(step, forward * cos - side * sin));
        blocked = x == position[0] && z == position[2];
    }

    private final void findHeldObject() {
        int reach = radius + (16 << 12);
        VisibilityFilter.configure(1, 0);
        heldObject = ActorQuery.hasSegmentBetween(position[0], position[2], position[0] + FixedMath.mul(reach,
                FixedMath.sin(angle)), position[2] + FixedMath.mul(reach, FixedMath.cos(angle)))
                ? Blockers.walls[ActorQuery.lastFound] : -1;
    }

    /** Items: 0 energy, 1 to 3 weapons, 4 ammo. Only a host takes weapons and ammo. */
    private final void pickUpItems(Hero hero) {
        VisibilityFilter.configure(0, 1);
        MapActor item = ActorQuery.findActorAt(position[0], position[2], radius);
        if (item == null) {
            return;
        }
        int kind = item.subtype;
        boolean taken = false;
        if (kind == 0 && charge < chargeTable[chargeIndex]) {
            charge = MathUtil.min(charge + 5, chargeTable[chargeIndex]);
            taken = true;
        } else if (this != hero && kind < 4 && kind > 0 && (weapon.isKindBelow(kind) || weapon.isIncomplete())) {
            weapon.changeKind(kind);
            taken = true;
        } else if (this != hero && kind == 4 && weapon.isIncomplete()) {
            weapon.addProgress(weapon.kind, 10);
            taken = true;
        }
        if (taken) {
            Clock.removeActor(item);
            SoundEffects.play(12);
        }
    }

    /** An enemy's turn: notice the player, raise the alarm, turn to it, close in and shoot. */
    private final void think(Body player, int delta) {
        boolean sees = canSee(player);
        target = sees ? player : null;
        if (behavior == UNAWARE) {
            if (sees) {
                behavior = NOTICED;
                noticeTimer = 1000;
                Clock.setAlarmFlag(true);
            } else if (pathBuffer[2] != 0) {
                walkTo(pathBuffer[0] << 12, pathBuffer[1] << 12, delta);
            }
            return;
        }
        if (!sees) {
            if (!Clock.alarmFlag) {
                behavior = UNAWARE;
            }
            return;
        }
        int turn = turnTo(player);
        angle = AngleMath.normalize(angle + MathUtil.clamp(turn, -TURN * delta, TURN * delta));
        if (behavior == NOTICED) {
            if ((noticeTimer -= delta) <= 0) {
                behavior = ATTACKING;
            }
            return;
        }
        if (MathUtilGeo.magnitude(player.position[0] - position[0], player.position[2] - position[2])
                > FixedMath.sqr(96 << 12)) {
            walk(1, 0, delta);
        }
        if (MathUtil.abs(turn) < 10 << 16) {
            weapon.startAction();
        }
    }

    /** The turn, -180 to 180 degrees, that would face the body towards another. */
    private final int turnTo(MapActor other) {
        int toOther = AngleMath.pointAngle(position[0] - other.position[0], position[2] - other.position[2]);
        return MathUtil.wrap(toOther - angle + (180 << 16), 0, 360 << 16) - (180 << 16);
    }

    /** Walks towards a point; on arrival the walk ends and scripts waiting on the body go on. */
    private final void walkTo(int x, int z, int delta) {
        int dx = x - position[0];
        int dz = z - position[2];
        if (MathUtilGeo.magnitude(dx, dz) < FixedMath.sqr(radius)) {
            pathBuffer[2] = 0;
            ScriptPlayer.clearWaitFor(4, this);
            return;
        }
        angle = AngleMath.pointAngle(-dx, -dz);
        walk(1, 0, delta);
    }

    /**
     * An enemy sees the player within its sight, through open lines, and while not hidden by
     * CANTSEEME; a host passes for one of its own unless the alarm is on. An unaware enemy only
     * looks ahead, 60 degrees to either side.
     */
    private final boolean canSee(Body player) {
        if (CheatCodes.isOptionOn(1) || player.visible == 0 || player.subtype != 0 && !Clock.alarmFlag
                || MathUtilGeo.magnitude(player.position[0] - position[0], player.position[2] - position[2])
                > FixedMath.sqr(SIGHT) || behavior == UNAWARE && MathUtil.abs(turnTo(player)) > 60 << 16) {
            return false;
        }
        VisibilityFilter.configure(5, 0);
        return !ActorQuery.hasSegmentBetween(position[0], position[2], player.position[0], player.position[2]);
    }

    /** A shot or a script's blow. The paralyser stuns; anything else takes charge away. */
    public void onHit(int strength, int dir, int attackGroup) {
        if (charge <= 0 || owner == 1 && CheatCodes.isOptionOn(0)) {
            return;
        }
        weapon.stun();
        if (attackGroup == PARALYSE) {
            if (chargeIndex != 0) {
                setState(3);
                behavior = SHOCKED;
                restCharge = chargeTable[chargeIndex] * strength / 10;
                restTimer = 0;
            }
            return;
        }
        hurtTimer = 300;
        if (owner == 0 && behavior == UNAWARE) {
            behavior = NOTICED;
            noticeTimer = 0;
        }
        if ((charge -= strength) <= 0) {
            fall();
        }
    }

    /** The body falls: it no longer acts or blocks, and its script 0 runs. */
    private final void fall() {
        charge = 0;
        setActive(false);
        setState(4);
        tileLayer |= 0x20;
        initSprite(35, -1, 4096, -1);
        ScriptPlayer.clearWaitFor(4, this);
        if (scripts[0] != 0) {
            ScriptPlayer.startScript(scripts[0]);
        }
    }

    /** Crossing a trigger line runs its op. */
    public void onTrigger(int line) {
        CommandDispatcher.tryRunObject(this, line);
    }

    public void drawDefault() {
        if (visible != 0) {
            draw(owner == 0 && charge > 0, getTileType());
        }
    }

    /** The view from the body's eyes, two thirds of its height up. */
    public void updateCamera() {
        if (hurtTimer > 0) {
            GameState.flags |= 4;
        }
        GameState.flags |= 2;
        System.arraycopy(position, 0, Viewport.position, 0, 3);
        Viewport.position[1] += isCrouching() ? bodyHeight * 5 / 12 : bodyHeight * 2 / 3;
        Viewport.pitch = -24000;
        Viewport.yaw = angle;
        Viewport.apply();
    }
}
