/*
 * Packs and unpacks 32-bit ARGB ints, with alpha in the top byte and blue in the low byte.
 */
package app.gfx;

public final class ColorUtil {
	
	private ColorUtil() {
	}

	public static int getRed(int argb) {
		return (argb >>> 16) & 0xff;
	}

	public static int getGreen(int argb) {
		return (argb >>> 8) & 0xff;
	}

	public static int getBlue(int argb) {
		return argb & 0xff;
	}

	public static int getAlpha(int argb) {
		// The unsigned shift plus mask gives 0..255 even when alpha's top bit makes the int
		// negative.
		return (argb >>> 24) & 0xff;
	}

	public static int withAlpha(int alpha, int argb) {
		// alpha is not masked, so it must be 0..255 to keep the RGB bits intact.
		return (alpha << 24) | (argb & 0x00ffffff);
	}
	
	public static int argb(int r, int g, int b, int a) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
	
	/**
	 * @param percent 0...100
	 */
	public static int percentToAlpha(int percent) {
		// Truncates: 50 percent gives 127.
		return 255 * percent / 100;
	}
	
}
