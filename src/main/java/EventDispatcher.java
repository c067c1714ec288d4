/**
 * Shots. A shot goes straight along the shooter's heading and meets the nearest body in its path
 * that no closed line hides. Point blank or unseen, it does twice as much.
 */
abstract class EventDispatcher {
    /** Damage of the weapons of kinds 1 to 3; kind 0, the paralyser, stuns instead. */
    private static final int[] damage = {10, 5, 8, 15};
    private static final int RANGE = 512 << 12;
    private static final int POINT_BLANK = 48 << 12;

    /** A shot of a weapon of kind 1 to 3. */
    public static final void fire(Character weapon, int kind) {
        shoot(weapon.owner, 0, damage[kind], 0);
    }

    /** A paralyser shot, from the left emitter or, for secondSide, the right one. */
    public static final void fireAlternate(Character weapon, boolean secondSide) {
        Body shooter = weapon.owner;
        shoot(shooter, secondSide ? shooter.radius / 2 : -shooter.radius / 2, damage[0], Body.PARALYSE);
    }

    private static final void shoot(Body shooter, int side, int strength, int group) {
        Body target = find(shooter, side);
        if (target != null) {
            if (target.owner == 0 && target.behavior == Body.UNAWARE || MathUtilGeo.magnitude(target.position[0] - shooter.position[0],
                    target.position[2] - shooter.position[2]) < FixedMath.sqr(POINT_BLANK)) {
                strength <<= 1;
            }
            target.onHit(strength, shooter.angle, group);
        }
    }

    /** The body a shot of shooter would meet, or null. */
    static final Body findTarget(Body shooter) {
        return find(shooter, 0);
    }

    private static final Body find(Body shooter, int side) {
        int sin = FixedMath.sin(shooter.angle);
        int cos = FixedMath.cos(shooter.angle);
        int x = shooter.position[0] + FixedMath.mul(side, cos);
        int z = shooter.position[2] - FixedMath.mul(side, sin);
        Body best = null;
        int bestDepth = RANGE;
        MapActor actor;
        for (int i = 0; (actor = Clock.getActor(i)) != null; i++) {
            if (actor instanceof Body && actor != shooter && ((Body) actor).charge > 0 && (actor.tileLayer & 0x20) == 0) {
                int dx = actor.position[0] - x;
                int dz = actor.position[2] - z;
                int depth = FixedMath.mul(dx, sin) + FixedMath.mul(dz, cos);
                int across = FixedMath.mul(dx, cos) - FixedMath.mul(dz, sin);
                if (depth > 0 && depth < bestDepth && MathUtil.abs(across) < actor.radius) {
                    VisibilityFilter.configure(5, 0);
                    if (!ActorQuery.hasSegmentBetween(x, z, actor.position[0], actor.position[2])) {
                        best = (Body) actor;
                        bestDepth = depth;
                    }
                }
            }
        }
        return best;
    }
}
