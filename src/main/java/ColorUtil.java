/**
 * Packs and blends 32-bit ARGB colors: blendColor keeps colorA's alpha byte and lerps red, green
 * and blue by a 16.16 amount, where 0 gives colorA and 65536 gives colorB.
 */
abstract class ColorUtil {
    public static final int packArgb(int alpha, int r, int g, int b) {
        return alpha << 24 | r << 16 | g << 8 | b;
    }

    public static final int blendColor(int colorA, int colorB, int amount) {
        return colorA & 0xFF000000 |
                FixedMath.lerp(colorA >> 16 & 0xFF, colorB >> 16 & 0xFF, amount) << 16 |
                FixedMath.lerp(colorA >> 8 & 0xFF, colorB >> 8 & 0xFF, amount) << 8 |
                FixedMath.lerp(colorA & 0xFF, colorB & 0xFF, amount);
    }
}
