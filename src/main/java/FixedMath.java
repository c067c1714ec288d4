// 16.16 fixed-point helpers; angles are degrees in 16.16 (5898240 == 90 degrees).
abstract class FixedMath {
    /**
     * Holds 65 quarter-wave samples in 16.16, index i standing for i * 90 / 64 degrees; sin
     * mirrors and negates them for the other three quadrants.
     */
    private static final int[] SIN_TABLE = {
            0, 1608, 3215, 4821, 6423, 8022, 9616, 11204,
            12785, 14359, 15923, 17479, 19024, 20557,
            22078, 23586, 25079, 26557, 28020, 29465,
            30893, 32302, 33692, 35061, 36409, 37736,
            39039, 40319, 41575, 42806, 44011, 45189,
            46340, 47464, 48558, 49624, 50660, 51665,
            52639, 53581, 54491, 55368, 56212, 57022,
            57797, 58538, 59243, 59913, 60547, 61144,
            61705, 62228, 62714, 63162, 63571, 63943,
            64276, 64571, 64826, 65043, 65220, 65358,
            65457, 65516, 65536};

    public static final int mul(int left, int right) {
        // The long product stops the 32.32 result overflowing before the shift: mul(131072,
        // 98304), 2 times 1.5, gives 196608.
        return (int)(left * (long)(right) >> 16);
    }

    public static final int sqr(int value) {
        return mul(value, value);
    }

    public static final int div(int left, int right) {
        // A right of zero throws ArithmeticException.
        return (int)(((long) left << 16) / right);
    }

    public static final int reciprocal(int value) {
        // 2^30 / (value >> 2) stays within int range; 131072 (2.0) gives 32768 (0.5), and values 0
        // to 3 leave a zero divisor.
        return 1073741824 / (value >> 2);
    }

    public static final int lerp(int start, int end, int alpha) {
        return start + mul(end - start, alpha);
    }

    public static final int sqrt(int value) {
        int current = value;

        while (current != 0) {
            int previous = current;
            long quotient = (long) value << 16;
            // Newton step in 16.16, ending once a step moves less than 4096 (1/16): sqrt(262144)
            // goes 163840, 134348, 131111 and returns 131111.
            current = (int)(current + quotient / current >> 1);

            if (current - previous <= 4096 &&
                    current - previous >= -4096) {
                return current;
            }
        }

        return 0;
    }

    public static final int sin(int angle) {
        int index;

        // The division truncates to a table step and wrap folds it into 0 to 255, so -90 degrees
        // gives step -64, then 192, then -65536.
        if ((index = MathUtil.wrap(angle * 64 / 5898240, 0, 256)) <= 64) {
            return SIN_TABLE[index];
        }
        if (index <= 128) {
            return SIN_TABLE[128 - index];
        }
        if (index <= 192) {
            return -SIN_TABLE[index - 128];
        }
        return -SIN_TABLE[256 - index];
    }

    public static final int cos(int angle) {
        return sin(angle + 90 * 65536);
    }

    public static final int asin(int value) {
        boolean sign = (value < 0);
        int magnitude = Math.abs(MathUtil.clamp(value, -65536, 65536));
        int index;

        // Scans for the first sample not below the clamped magnitude, so results land on
        // 90/64-degree steps: 65536 gives 0, 0 gives 5898240 and -65536 gives 11796480.
        for (index = 0; SIN_TABLE[index] < magnitude; index++)
            ;

        if (sign) {
            return (index + 64) * 5898240 / 64;
        }
        return (64 - index) * 5898240 / 64;
    }

    public static final int signedAsin(int sign, int value) {
        if (sign >= 0) {
            return asin(value);
        }
        return -asin(value);
    }
}
