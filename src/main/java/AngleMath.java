/** Angles in degrees shifted by 16 (360 << 16 is a full turn); a heading a faces (sin a, cos a). */
abstract class AngleMath {
    public static final int normalize(int angle) {
        return MathUtil.wrap(angle, 0, 360 << 16);
    }

    /** Length of the vector (x, z). */
    public static final int vectorLength(int x, int z) {
        return FixedMath.sqrt(MathUtilGeo.magnitude(x, z));
    }

    /** The heading that looks from the point (x, z) back at the origin. */
    public static final int pointAngle(int x, int z) {
        return normalize(FixedMath.signedAsin(-x, FixedMath.div(-z, vectorLength(x, z))));
    }

    /** Angle of (x, y) counted from the x axis towards the y axis. */
    public static final int atan2(int y, int x) {
        return normalize(FixedMath.signedAsin(y, FixedMath.div(x, vectorLength(x, y))));
    }
}
