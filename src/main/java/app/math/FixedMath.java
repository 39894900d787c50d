package app.math;

/**
 * Fixed-point arithmetic on longs with 16 fractional bits.
 */
public class FixedMath {

    public static final int SHIFT = 16;

    public static final long ONE = 1L << SHIFT;

    public static long toFixed(long value) {
        return value << SHIFT;
    }

    public static long toInt(long fixed) {
        // The arithmetic shift rounds toward negative infinity, so -1.5 gives -2.
        return fixed >> SHIFT;
    }

    public static long multiply(long a, long b) {
        // The product carries 32 fractional bits and the shift returns it to 16. For example, 1.5
        // * 2 is 98304 * 131072 >> 16 = 196608, which is 3.0. The raw product must fit in a long.
        return (a * b) >> SHIFT;
    }

    public static long divide(long a, long b) {
        // a is shifted before dividing to keep the fraction. A b of 0 throws ArithmeticException.
        return (a << SHIFT) / b;
    }

    /** Square root of a fixed value, as a fixed value. */
    public static long sqrt(long fixed) {
        // Shifting first makes the integer root come out fixed: sqrt(v * 2^32) = sqrt(v) * 2^16.
        return GeomMath.sqrt(fixed << SHIFT);
    }

    /** Whole part of the magnitude of a fixed value. */
    public static long wholeMagnitude(long fixed) {
        return (fixed < 0 ? -fixed : fixed) & ~(ONE - 1);
    }

    /** Parses a decimal string such as "1.5" or "-12" into a fixed value. */
    public static long parse(String text) {
        boolean negative = text.startsWith("-");
        if (negative) {
            text = text.substring(1);
        }
        int dot = text.indexOf('.');
        long value;
        if (dot < 0) {
            value = toFixed(Long.parseLong(text));
        } else {
            value = dot > 0 ? toFixed(Long.parseLong(text.substring(0, dot))) : 0L;
            String fraction = text.substring(dot + 1);
            if (fraction.length() > 0) {
                long scale = 1L;
                for (int i = 0; i < fraction.length(); i++) {
                    scale *= 10L;
                }
                // "1.5" adds (5 << 16) / 10 = 32768, which is 0.5. Extra digits are truncated, and
                // more than 18 fraction digits overflow scale.
                value += toFixed(Long.parseLong(fraction)) / scale;
            }
        }
        return negative ? -value : value;
    }
}
