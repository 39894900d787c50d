/*
 * Keeps a decoded image's ARGB pixels along with a copy of each pixel's loaded alpha, so that
 * setAlpha can rescale transparency again and again from the same starting values. Instances come
 * only from the static factories, which run loadPixels before handing the object out. paint draws
 * a sub-rectangle of the pixel buffer with drawRGB, with alpha processing on, after turning the
 * anchor into a top-left position itself.
 */
package app.gfx;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Provides an image with adjustable alpha channel.
 */
public class AlphaImage {

	private int width;
	private int height;
	/**
	 * Alpha of each pixel as loaded; it is never rewritten, so each setAlpha scales from these
	 * values rather than from already scaled pixels.
	 */
	private byte[] alphas;
	private int[] pixels; // ARGB
	/**
	 * Current global alpha, 255 right after loading, when the pixels hold their loaded alpha
	 * unchanged.
	 */
	private int alpha;

	private AlphaImage() {
	}

	public static AlphaImage fromBytes(byte[] data, int offset, int length) throws IOException {
		return fromImage(Image.createImage(data, offset, length));
	}

	public static AlphaImage fromImage(Image image) {
		AlphaImage aimage = new AlphaImage();
		aimage.loadPixels(image);
		return aimage;
	}

	private void loadPixels(Image image) {
		width = image.getWidth();
		height = image.getHeight();
		int size = width * height;
		pixels = new int[size];
		alphas = new byte[size];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < size; ++i) {
			alphas[i] = (byte) ColorUtil.getAlpha(pixels[i]);
		}
		alpha = 255;
	}

	public void setAlpha(int alpha) {
		if (alpha < 0) {
			alpha = 0;
		}
		else if (alpha > 255) {
			alpha = 255;
		}
		// Compared after clamping, so an unchanged value skips the whole per-pixel pass.
		if (this.alpha == alpha) {
			return;
		}
		// Non-zero alpha gets +1 so that full alpha maps back to 255.
		int adj = alpha == 0 ? 0 : 1;
		// Scale alpha values.
		for (int i = 0; i < pixels.length; ++i) {
			// The & 0xff reads the stored byte as 0..255. Example: alpha 128 and loaded 255 give
			// (32640 >> 8) + 1 = 128; alpha 255 and loaded 255 give 254 + 1 = 255.
			int a = ((alpha * (alphas[i] & 0xff)) >> 8) + adj;
			pixels[i] = ColorUtil.withAlpha(a, pixels[i]);
		}
		this.alpha = alpha;
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void paint(Graphics g,
			int sx, int sy,
			int width, int height,
			int x, int y, int anchor) {
		// Index of the source region's top-left pixel; drawRGB steps this.width entries per row
		// from here.
		int i = sx + this.width * sy;
		int x1 = x;
		int y1 = y;
		// drawRGB takes a top-left point, so the anchor is applied by hand; LEFT, TOP or no flag
		// on an axis keeps the point. Example: HCENTER with width 30 moves x1 left by 15.
		if ((anchor & Graphics.LEFT) == 0) {
			if ((anchor & Graphics.HCENTER) != 0) {
				x1 -= width >> 1;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				x1 -= width;
			}
		}
		if ((anchor & Graphics.TOP) == 0) {
			if ((anchor & Graphics.VCENTER) != 0) {
				y1 -= height >> 1;
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				y1 -= height;
			}
		}
		g.drawRGB(pixels, i, this.width, x1, y1, width, height, true);
	}

}
