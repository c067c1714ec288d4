/** The two 16.16 vector helpers that Geometry's distance tests use. */
abstract class MathUtilGeo {
    /** Squared length of (x, z). */
    public static final int magnitude(int x, int z) {
        return FixedMath.sqr(x) + FixedMath.sqr(z);
    }

    public static final int dot(int ax, int az, int bx, int bz) {
        return FixedMath.mul(ax, bx) + FixedMath.mul(az, bz);
    }
}
