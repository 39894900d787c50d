// Stands in for com.nokia.mid.ui.DirectGraphics of the Nokia UI API, which no registry serves:
// polygons are filled in an ARGB colour, alpha included, through an RGB image (drawn blended, within the clip).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A class wrapping one Graphics here, whereas the Nokia UI API's DirectGraphics is an interface
 * whose implementation the device supplies, with more drawing methods than this stub's
 * fillPolygon.
 */
public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
            int argbColor) {
        if (nPoints <= 0 || (argbColor >>> 24) == 0) {
            return;
        }
        int minX = xPoints[0];
        int maxX = minX;
        int minY = yPoints[0];
        int maxY = minY;
        for (int i = 1; i < nPoints; i++) {
            minX = Math.min(minX, xPoints[i]);
            maxX = Math.max(maxX, xPoints[i]);
            minY = Math.min(minY, yPoints[i]);
            maxY = Math.max(maxY, yPoints[i]);
        }
        int width = maxX - minX;
        int height = maxY - minY;
        int[] buffer;
        if (width == 0 || height == 0) {
            // A shape without area still paints its one-pixel line.
            width = Math.max(1, width);
            height = Math.max(1, height);
            buffer = new int[width * height];
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = argbColor;
            }
        } else {
            buffer = new int[width * height];
            double[] crossings = new double[nPoints];
            for (int row = 0; row < height; row++) {
                double yc = minY + row + 0.5;
                int count = 0;
                for (int i = 0; i < nPoints; i++) {
                    int j = (i + 1) % nPoints;
                    int ya = yPoints[i];
                    int yb = yPoints[j];
                    if (ya == yb) {
                        continue;
                    }
                    if (yc >= Math.min(ya, yb) && yc < Math.max(ya, yb)) {
                        crossings[count++] = xPoints[i]
                                + (yc - ya) * (xPoints[j] - xPoints[i]) / (yb - ya);
                    }
                }
                for (int i = 1; i < count; i++) {
                    double c = crossings[i];
                    int k = i - 1;
                    while (k >= 0 && crossings[k] > c) {
                        crossings[k + 1] = crossings[k];
                        k--;
                    }
                    crossings[k + 1] = c;
                }
                for (int i = 0; i + 1 < count; i += 2) {
                    int from = (int) Math.ceil(crossings[i] - 0.5) - minX;
                    int to = (int) Math.ceil(crossings[i + 1] - 0.5) - minX;
                    from = Math.max(0, from);
                    to = Math.min(width, to);
                    for (int col = from; col < to; col++) {
                        buffer[row * width + col] = argbColor;
                    }
                }
            }
        }
        // Only the part inside the clip is drawn: the host's blending does not clip on its own.
        int x = minX + xOffset;
        int y = minY + yOffset;
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
        if (left < right && top < bottom) {
            g.drawRegion(Image.createRGBImage(buffer, width, height, true), left - x, top - y, right - left,
                    bottom - top, 0, left, top, Graphics.TOP | Graphics.LEFT);
        }
    }
}
