package app.math;

/**
 * Sine and cosine of whole degrees as fixed values (see FixedMath).
 */
public class Trig {

    /** Normalises an angle in degrees to 0..359. */
    public static long angleIndex(int degrees) {
        int index = degrees % 360;
        if (index < 0) {
            index += 360;
        }
        return index;
    }

    public static long cosFixed(long index) {
        return toFixed(Math.cos(Math.toRadians(index)));
    }

    public static long sinFixed(long index) {
        return toFixed(Math.sin(Math.toRadians(index)));
    }

    private static long toFixed(double value) {
        return (long) Math.floor(value * FixedMath.ONE + 0.5);
    }
}
