/*
 * Holds the screen size, its halves and the size's position in a table of known sizes, plus shared
 * static flags and a mode value.
 */
package app.graphics;

public class ScreenMetrics {
    // ── Screen dimensions ─────────────────────────────────────
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;

    // ── Feature flags ─────────────────────────────────────────
    public static boolean highDetail = true;
    public static boolean alphaSupported = true;
    public static boolean pauseOnHide = true;
    public static boolean tryEnabled = true;
    public static boolean newEnabled = false;
    public static boolean swapSoftKeys = false;
    public static boolean intEnabled = false;

    // ── Known screen sizes ────────────────────────────────────
    private static final short[][] knownSizes = new short[][] {
            { 128, 128 }, { 128, 149 }, { 128, 160 }, { 176, 204 },
            { 176, 205 }, { 176, 206 }, { 176, 208 }, { 208, 208 },
            { 176, 220 }, { 240, 304 }, { 240, 320 }, { 320, 240 },
            { 360, 360 }
    };

    // 1-based index into knownSizes, 0 when the size is not listed
    public static byte sizeIndex;
    public static int mode;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Halves use a right shift, so 240 by 320 gives 120 and 160, and an odd 175 gives 87.
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        // Cleared first so a size missing from the table leaves 0; width and height must match in
        // order, so 240 by 320 stops at the eleventh entry, giving 11, while 320 by 240 gives 12.
        sizeIndex = 0;

        for (int i = 0; i < knownSizes.length; i++) {
            if (width == knownSizes[i][0] && height == knownSizes[i][1]) {
                sizeIndex = (byte) (i + 1);
                return;
            }
        }
    }

    static void resetMode() {
        mode = 7;
    }
}
