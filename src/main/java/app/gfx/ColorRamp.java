/*
 * Holds a fixed-size table of ARGB colors that the fill methods write and the draw methods paint
 * as a stripe of one-pixel lines, one table entry per row or column. The RGB fills keep each
 * entry's existing alpha, and the alpha fills keep its RGB, so color and transparency can be set
 * in either order. A new ramp starts with every entry 0. Drawing goes through Graphics.drawLine
 * when useLines is set, and otherwise through Draw's line helpers, which receive the full ARGB
 * value.
 */
package app.gfx;

import javax.microedition.lcdui.Graphics;

import app.graphics.Draw;

public class ColorRamp {

	private int[] colors; // ARGB
	/**
	 * True paints with setColor and drawLine; false hands each ARGB entry to Draw.drawHLine or
	 * Draw.drawVLine.
	 */
	private boolean useLines;
	
	public ColorRamp(int size, boolean useLines) {
		this.colors = new int[size];
		this.useLines = useLines;
	}
	
	public int getSize() {
		return colors.length;
	}

	/**
	 * Fills ramp with a gradient from startColor to endColor.
	 *
	 * @param startColor ARGB
	 * @param endColor ARGB
	 */
	public void fillGradient(int startColor, int endColor) {
		fillGradientRange(0, getSize() - 1, startColor, endColor);
	}

	/**
	 * Fills a range of the ramp with a gradient from startColor to endColor.
	 *
	 * @param startColor ARGB
	 * @param endColor ARGB
	 */
	public void fillGradientRange(int startIndex, int endIndex, int startColor, int endColor) {
		// With equal colors, only the RGB is copied into each entry and the existing alpha is
		// kept.
		if (startColor == endColor) {
			for (int i = startIndex; i <= endIndex; ++i) {
				colors[i] = ColorUtil.withAlpha(ColorUtil.getAlpha(colors[i]), startColor);
			}
			return;
		}
		int r1 = ColorUtil.getRed(startColor);
		int g1 = ColorUtil.getGreen(startColor);
		int b1 = ColorUtil.getBlue(startColor);
		int r2 = ColorUtil.getRed(endColor);
		int g2 = ColorUtil.getGreen(endColor);
		int b2 = ColorUtil.getBlue(endColor);
		// Both indices are inclusive, so 0..9 gives size 10.
		int size = endIndex - startIndex + 1;
		int dr = r2 - r1;
		int dg = g2 - g1;
		int db = b2 - b1;
		int i = startIndex;
		if (size != 1) {
			for (int j = 0; j < size; ++j) {
				// Multiplying before dividing makes step size - 1 land exactly on the end color.
				// Example: r1 0, r2 255, size 4 gives 0, 85, 170, 255; the division truncates
				// toward zero, also for falling channels.
				int r = r1 + j * dr / (size - 1);
				int g = g1 + j * dg / (size - 1);
				int b = b1 + j * db / (size - 1);
				int a = ColorUtil.getAlpha(colors[i]);
				colors[i] = ColorUtil.argb(r, g, b, a);
				++i;
			}
		} else {
			// Correct division by zero if size == 1 case.
			int r = r1;
			int g = g1;
			int b = b1;
			int a = ColorUtil.getAlpha(colors[startIndex]);
			colors[startIndex] = ColorUtil.argb(r, g, b, a);
		}
	}

	public void fillAlphaGradient(int startAlpha, int endAlpha) {
		fadeAlpha(0, getSize() - 1, startAlpha, endAlpha);
	}
	
	public void fadeAlpha(int startIndex, int endIndex, int startAlpha, int endAlpha) {
		int size = endIndex - startIndex + 1;
		int d = endAlpha - startAlpha;
		int i = startIndex;
		if (size != 1) {
			for (int j = 0; j < size; ++j) {
				int r = ColorUtil.getRed(colors[i]);
				int g = ColorUtil.getGreen(colors[i]);
				int b = ColorUtil.getBlue(colors[i]);
				// Example: startAlpha 255, endAlpha 0, size 3 gives 255, 128, 0 (255 - 127). argb
				// does not mask its inputs, so both alphas are expected in 0..255.
				int a = startAlpha + j * d / (size - 1);
				colors[i] = ColorUtil.argb(r, g, b, a);
				++i;
				}
		} else {
			// Correct division by zero if size == 1 case.
			int r = ColorUtil.getRed(colors[startIndex]);
			int g = ColorUtil.getGreen(colors[startIndex]);
			int b = ColorUtil.getBlue(colors[startIndex]);
			int a = startAlpha;
			colors[startIndex] = ColorUtil.argb(r, g, b, a);
		}
	}

	public void drawRowRange(Graphics g,
			int x, int y, int width, int height,
			int start, boolean reversed) {
		// A zero or negative area draws nothing and reads no table entries.
		if (width <= 0 || height <= 0) {
			return;
		}
		int x1 = x;
		int x2 = x + width - 1;
		int y1 = y;
		int firstIndex = start;
		int d = 1;
		if (reversed) {
			// Reversed walks the table downward, so the top row takes the last entry. Example:
			// start 0, height 10 paints entries 9 down to 0. Entries start..start + height - 1
			// must exist either way.
			firstIndex = start + height - 1;
			d = -d;
		}
		int index = firstIndex;
		for (int i = 0; i < height; ++i) {
			if (useLines) {
				// MIDP setColor uses only the low 24 bits, so in this mode the entry's alpha has
				// no effect.
				g.setColor(colors[index]);
				g.drawLine(x1, y1, x2, y1);
			} else {
				Draw.drawHLine(g, x1, x2, y1, colors[index]);
			}
			++y1;
			index += d;
		}
	}
	
	public void drawColumnRange(Graphics g,
			int x, int y, int width, int height,
			int start, boolean reversed) {
		if (width <= 0 || height <= 0) {
			return;
		}
		int y1 = y;
		int y2 = y + height - 1;
		int x1 = x;
		int firstIndex = start;
		int d = 1;
		if (reversed) {
			// Same reversal across columns: the leftmost column takes entry start + width - 1.
			firstIndex = start + width - 1;
			d = -d;
		}
		int index = firstIndex;
		for (int i = 0; i < width; ++i) {
			if (useLines) {
				g.setColor(colors[index]);
				g.drawLine(x1, y1, x1, y2);
			} else {
				Draw.drawVLine(g, x1, y1, y2, colors[index]);
			}
			++x1;
			index += d;			
		}
	}	

	public void drawRows(Graphics g, int x, int y, int width, boolean reversed) {
		// The stripe is always getSize() rows tall; only its width is chosen by the caller.
		drawRowRange(g, x, y, width, getSize(), 0, reversed);
	}
	
	public void drawColumns(Graphics g, int x, int y, int height, boolean reversed) {
		drawColumnRange(g, x, y, getSize(), height, 0, reversed);
	}
	
}
