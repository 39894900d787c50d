/*
 * Static integer helpers: abs, min and max, array extremes, a bit-by-bit integer square root, tile
 * index and offset rounded towards negative infinity, and a search for the lowest set bit.
 */
package app.math;

/**
 * Integer geometry helpers.
 */
public class GeomMath {

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * values must hold at least one element, because values[0] is read before the loop.
     */
    public static int minOf(int[] values) {
        int result = values[0];
        for (int i = 1; i < values.length; i++) {
            result = min(result, values[i]);
        }
        return result;
    }

    public static int maxOf(int[] values) {
        int result = values[0];
        for (int i = 1; i < values.length; i++) {
            result = max(result, values[i]);
        }
        return result;
    }

    /** Integer square root (rounded down). */
    public static long sqrt(long value) {
        if (value <= 0L) {
            return 0L;
        }
        long result = 0L;
        // Starts from the highest power of four a long holds and drops to the largest one not
        // above the value.
        long bit = 1L << 62;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0L) {
            // Digit-by-digit root. For value 10: bit is 4, so value becomes 6 and result 4; then
            // bit is 1, so value becomes 1 and result 3. The result is 3.
            if (value >= result + bit) {
                value -= result + bit;
                result = (result >> 1) + bit;
            } else {
                result >>= 1;
            }
            bit >>= 2;
        }
        return result;
    }

    /** Index of the tile holding the position (rounded towards negative infinity). */
    public static int tileIndex(int position, int tileSize) {
        int index = position / tileSize;
        // Division truncates towards zero, so negative positions need one step down. For position
        // -5 and size 4: -5/4 is -1, and -4 is not -5, so the index is -2 and tileOffset gives -5
        // + 8 = 3.
        if (position < 0 && index * tileSize != position) {
            index--;
        }
        return index;
    }

    /** Offset of the position within its tile, 0..tileSize-1. */
    public static int tileOffset(int position, int tileSize) {
        return position - tileIndex(position, tileSize) * tileSize;
    }

    /** Index of the lowest set bit of the mask. */
    public static int bitIndex(long mask) {
        int index = 0;
        // Example: mask 12 gives 2. When no bit in 0..62 is set, including mask 0, the loop stops
        // at 63.
        while (index < 63 && (mask & (1L << index)) == 0L) {
            index++;
        }
        return index;
    }
}
