/**
 * Player actor that can carry another Body, which then becomes the controller and, when no fade is
 * running, the camera focus. pickUp gives the body the hero's owner and angle, full charge from
 * chargeTable[0], and starts its script 1. drop places the hero half the radius difference away
 * along the carried body's facing, starts script 2, and lets the body go with owner 0, SHOCKED
 * behavior and state 3. placeAt reads spawn triples of x, z and angle from ActorTable.spawnData.
 * updateCamera puts the eye 65536 above the hero, or 40960 when crouching. Each update adds one
 * charge per 500 ms of Clock delta, up to 10.
 */
final class Hero extends Body {
    Body carried;
    private int rechargeTimer;

    public final void reset() {
        updateFrame(0);
        setRadius(32768);
        this.bodyHeight = 98304;
        this.carried = null;
        TileData.attach(this, 0);
        this.owner = 1;
    }

    public final void placeAt(int index) {
        this.position[0] = ActorTable.spawnData[index * 3];
        this.position[2] = ActorTable.spawnData[index * 3 + 1];
        this.angle = ActorTable.spawnData[index * 3 + 2];
        setState(0);
        refreshPath();
        ActorTable.register(this);
    }

    public final Body getController() {
        if (this.carried != null) {
            return this.carried;
        }
        return this;
    }

    public final void pickUp(Body body) {
        this.charge = Body.chargeTable[0];
        this.stateFlags |= 32;
        this.carried = body;
        this.carried.setActive(true);
        this.carried.owner = this.owner;
        this.carried.setState(0);
        this.carried.target = null;
        this.carried.angle = this.angle;
        Clock.refreshHero();
        if ((GameState.flags & 48) == 0) {
            GameState.focus = Clock.getPlayer().getController();
        }
        if (this.carried.scripts[1] != 0) {
            ScriptPlayer.startScript(this.carried.scripts[1]);
        }
    }

    public final void drop() {
        int half;
        int dx;
        int dz;
        dx = FixedMath.mul(half = (this.carried.radius - this.radius) / 2, FixedMath.sin(this.carried.angle));
        dz = FixedMath.mul(half, FixedMath.cos(this.carried.angle));
        this.position[0] = this.carried.position[0] + dx;
        this.position[2] = this.carried.position[2] + dz;
        this.angle = this.carried.angle;
        if (GameState.focus == this.carried) {
            GameState.focus = Clock.getPlayer();
        }
        if (this.carried.scripts[2] != 0) {
            ScriptPlayer.startScript(this.carried.scripts[2]);
        }
        this.stateFlags &= -33;
        this.carried.setState(3);
        this.carried.setActive(true);
        this.carried.owner = 0;
        this.carried.behavior = SHOCKED;
        this.carried.restCharge = Body.chargeTable[this.carried.chargeIndex];
        this.carried = null;
        setState(0);
        refreshPath();
        Clock.refreshHero();
    }

    public final void updateCamera() {
        if (hurtTimer > 0) {
            GameState.flags |= 4;
        }
        GameState.flags |= 2;
        System.arraycopy(position, 0, Viewport.position, 0, 3);
        Viewport.position[1] += isCrouching() ? 40960 : 65536;
        Viewport.pitch = -24000;
        Viewport.yaw = angle;
        Viewport.apply();
    }

    public final void update() {
        super.update();
        tickRecharge();
    }

    public final void tickRecharge() {
        this.rechargeTimer -= Clock.getDelta();
        if (this.rechargeTimer <= 0) {
            this.rechargeTimer += 500;
            if (this.charge < 10) {
                this.charge += 1;
            }
        }
    }
}
