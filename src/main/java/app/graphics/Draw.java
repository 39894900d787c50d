/*
 * Static drawing helpers over MIDP Graphics and Nokia DirectGraphics: plain, shadowed or outlined
 * text driven by shared color and mode state, ARGB rectangles filled as four-point polygons,
 * full-screen fills sized by ScreenMetrics, font selection with cached measurements, and a stack
 * of saved clip rectangles. All state is static and shared by every caller, so a setter such as
 * setDrawMode or setRectColor holds until changed. getFont, charWidth and fontHeight hold nothing
 * until setFont runs.
 */
package app.graphics;

import app.gfx.ImageSet;
import app.geom.Rect;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {

    private Draw() {}

    // ── Current drawing state ────────────────────────────────
    private static int fillColor;
    /**
     * Second color for text: the shadow in mode 1 and the border in mode 2.
     */
    private static int shadowColor;
    private static int drawMode;
    private static int rectColor;

    // ── Fonts and measurements ──────────────────────────────
    public static Font smallFont;
    public static Font mediumFont;
    public static Font largeFont;
    private static Font currentFont;
    /**
     * Width of one sample character and line height of the font given to setFont, refreshed on
     * each call.
     */
    public static int charWidth;
    public static int fontHeight;

 // ── Clip stack ────────────────────────────────────────────
    private static Vector clipStack;

    static {
        // Runs once on class load, so fonts exist and the clip stack is non-null before any
        // pushClip.
        loadFonts();
        clipStack = new Vector();
    }

    public static void setFillColor(int color) {
        fillColor = color;
    }

    public static void setShadowColor(int color) {
        shadowColor = color;
    }

    public static void setDrawMode(int mode) {
        drawMode = mode;
    }

    // ── High-level text drawing ───────────────────────────────
    /**
     * Draws text using the current draw mode: 0 plain, 1 shadowed,
     * 2 outlined. Other modes draw nothing.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        // Any mode other than 0, 1 or 2 matches no case, so nothing is drawn and the Graphics
        // color stays as it was.
        switch (drawMode) {
        case 0:
            // Mode 0 leaves the Graphics color at fillColor afterwards, while modes 1 and 2
            // restore the caller's color.
            g.setColor(fillColor);
            g.drawString(text, x, y, anchor);
            break;

        case 1:
            drawShadowedText(g, text, x, y, fillColor, shadowColor, anchor);
            break;

        case 2:
            drawOutlinedText(g, text, x, y, fillColor, shadowColor, anchor);
            break;
        }
    }

    public static void drawSprite(Graphics g, ImageSet sprite, int x, int y, int anchor) {
        g.drawImage(sprite.getImage(), x, y, anchor);
    }
    
    public static void drawImageRegion(Graphics g, Image image, int sx, int sy,
            int width, int height, int transform, int dx, int dy, int anchor) {
        g.drawRegion(image, sx, sy, width, height, transform, dx, dy, anchor);
    }

    public static void fillArgbRect(Graphics g, int x, int y, int width, int height, int argb) {
       
        // The argb value goes to DirectGraphics as is, so its top byte sets the alpha.
        fillRectPolygon(g, x, y, width, height, argb);
    }
    public static void setRectColor(int rectColor) {
        Draw.rectColor = rectColor;
    }

    public static void fillArgbRect(Graphics g, int x, int y, int width, int height) {
        // Uses rectColor, which is zero until setRectColor runs.
        fillArgbRect(g, x, y, width, height, rectColor);
    }

    // Fills the rectangle through DirectGraphics; the last argument is the ARGB color.
    private static void fillRectPolygon(Graphics g, int x, int y, int width, int height,
            int color) {
        // Corners run clockwise from the top left; for x 10, y 20, width 30, height 5 the polygon
        // is (10,20), (40,20), (40,25), (10,25).
        int x1 = x;
        int y1 = y;
        int x2 = x1 + width;
        int y2 = y1 + height;

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.fillPolygon(new int[] { x1, x2, x2, x1 }, 0, new int[] { y1, y1, y2, y2 }, 0, 4, color);
    }
    public static void drawHLine(Graphics g, int x1, int x2, int y, int argb) {
        fillArgbRect(g, x1, y, x2 - x1, 0, argb);
    }

    public static void drawVLine(Graphics g, int x, int y1, int y2, int argb) {
        fillArgbRect(g, x, y1, 0, y2 - y1, argb);
    }

    public static void fillScreen(Graphics g, int color) {
        // The clip is reset to the whole screen first, so any clip set or pushed before is lost;
        // popClip afterwards brings a pushed clip back.
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    }

    public static void clearScreen(Graphics g) {
        fillScreen(g, 0x000000);
    }

    public static void drawShadowedText(Graphics g, String text, int x, int y, int fillColor,
            int shadowColor, int anchor) {
        int savedColor = g.getColor();
        g.setColor(shadowColor);
        // The shadow sits one pixel right and down and is drawn first, so the main text covers it.
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
        g.setColor(savedColor);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int fillColor,
            int shadowColor, int anchor) {
        int savedColor = g.getColor();

        // Eight copies at every one-pixel neighbour offset form the border, nine drawString calls
        // per text in all; the fill copy goes last so it lies on top.
        g.setColor(shadowColor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);

        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
        g.setColor(savedColor);
    }

    public static void loadFonts() {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    public static void setFont(Font font) {
        currentFont = font;
        // Only records the font and its measurements; it does not set it on any Graphics, and a
        // null font fails here.
        charWidth = currentFont.charWidth('路');
        fontHeight = currentFont.getHeight();
    }

    public static Font getFont() {
        return currentFont;
    }

    // ── Clip region management ────────────────────────────────
    public static void applyClipRect(Graphics g, Rect r) {
        g.setClip(r.x, r.y, r.width, r.height);
    }

    public static void setClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    /**
     * Saves the current clip rectangle on the shared stack; pair each call with popClip.
     */
    public static void pushClip(Graphics g) {
        // Must save all four: x, y, width, height of the current clip
        Rect saved = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        clipStack.addElement(saved);
    }

    public static void popClip(Graphics g) {
        // Restores the most recently pushed clip: after pushing A then B, the first pop sets B and
        // the second sets A. On an empty stack the clip is left unchanged.
        int i = clipStack.size();

        if (i > 0) {
            i--;
            Rect rect = (Rect) clipStack.elementAt(i);
            g.setClip(rect.x, rect.y, rect.width, rect.height);
            clipStack.removeElementAt(i);
        }
    }

    public static void fillClipRect(Graphics g, Rect r) {
        // Fills with the Graphics' current color, not fillColor or rectColor.
        g.fillRect(r.x, r.y, r.width, r.height);
    }
}
