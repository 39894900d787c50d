/*
 * Shared text and panel drawing helpers for the UI screens. One instance owns a prompt:
 * showMessage lays its text out, and paint draws it over a translucent panel band near mid-screen.
 * Static helpers build labels as a TextBlock wrapped to a region width, with a Positioner and a
 * TextPainter stored in two hashtables keyed by that block. Scrolling and drawing later look both
 * of them up by the block. initFonts must run before any layout, because it creates textFont,
 * which every label and message is laid out with.
 */
package game.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.geom.Rect;
import app.geom.Size;
import app.gfx.ColorUtil;
import app.gfx.Ring;
import app.graphics.BaseCanvas;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import app.input.KeyMap;
import app.text.FrameSequence;
import app.text.Positioner;
import app.text.TagRegistry;
import app.text.TextBlock;
import app.text.TextLayout;
import app.text.TextPainter;

public class Painter {
    private static Painter instance;
    /**
     * Painter for the prompt text that showMessage sets and drawCenteredLabel draws.
     */
    private TextPainter messageView = new TextPainter();
    private static TextBlock messageBlock;
    public TextPainter view;
    /**
     * Collects the tags registered by addTexts and addMessage. initFonts builds textFont over it.
     */
    public static TagRegistry tagRegistry = new TagRegistry();
    public static TextLayout textFont;
    /**
     * Keyed by the TextBlock handed back to callers. Nothing in this class removes entries.
     */
    private static Hashtable labelPositioners = new Hashtable();
    private static Hashtable labelViews = new Hashtable();
    /**
     * Cycles from 0 to 9 through tickCounter().
     */
    private byte tickCounter;

    private Painter() {
    }

    public static Painter getInstance() {
        if (instance == null) {
            instance = new Painter();
        }

        return instance;
    }

    public static Rect createRect(int margin, int offsetY) {
        return createRectWithOffset(margin, 0, offsetY);
    }

    /**
     * The margin is applied on both sides, offsetY above and below, and 25 pixels are kept free at
     * the bottom. Example on a 240 by 320 screen with margin 10, top 0 and offsetY 20: x is 10,
     * width 220, y 20, and height 320 minus 25 minus 40, which is 255.
     */
    public static Rect createRectWithOffset(int margin, int top, int offsetY) {
        Rect region = new Rect();
        region.x = margin;
        region.width = ScreenMetrics.screenWidth - region.x * 2;
        region.y = top + offsetY;
        region.height = ScreenMetrics.screenHeight - top - 25 - offsetY * 2;
        return region;
    }

    private static void registerLabelPositioner(TextBlock text, Positioner item) {
        labelPositioners.put(text, item);
    }

    public static Positioner getLabelPositioner(TextBlock text) {
        return (Positioner)labelPositioners.get(text);
    }

    private static void registerLabelView(TextBlock text, TextPainter view) {
        labelViews.put(text, view);
    }

    public static TextPainter getLabelView(TextBlock text) {
        return (TextPainter)labelViews.get(text);
    }

    /**
     * messageBlock starts as an empty block on textFont and is replaced on each showMessage.
     */
    public void initFonts() {
        view = new TextPainter();
        byte[] offsets = new byte[]{-1, -2};
        view.setOffsets(offsets);
        Font font = Draw.getFont();
        textFont = new TextLayout(tagRegistry, font, 0, 2);
        messageBlock = new TextBlock(textFont);
    }

    /**
     * Iterates over tags.length, so codes and colors must have at least that many entries.
     */
    public static void addTexts(String[] codes, Ring[] tags, int[] colors) {
        for(int i = 0; i < tags.length; ++i) {
            tagRegistry.addRingTag(codes[i], tags[i], colors[i]);
        }

    }

    public static void addMessages(String[] texts, int[] colors) {
        int length = texts.length;
        for(int i = 0; i < length; ++i) {
            addMessage(texts[i], colors[i]);
        }

    }
    public static void addMessage(String text, int color) {
        tagRegistry.addColorTag(text, color);
    }
    /**
     * Appends a newline after every line, including the last. Example: {"a", "b"} becomes
     * "a\nb\n".
     */
    public static String joinLines(String[] lines) {
        int length = lines.length;
        StringBuffer buffer = new StringBuffer(length);

        for(int i = 0; i < length; ++i) {
            buffer.append(new StringBuffer().append(lines[i]).append("\n").toString());
        }

        return buffer.toString();
    }

    public static void setViewColor(TextPainter view, int color) {
        view.setBaseColor(color);
    }

    public static void setDefaultViewColor(TextPainter view) {
        setViewColor(view, 16776448);
    }

    public static void fillScreen(Graphics graphics, int color, int alpha) {
        fillArea(graphics, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, color, alpha, true);
    }

    public static void fillRegion(Graphics graphics, Rect region, int color, int alpha, boolean filled) {
        fillArea(graphics, region.x, region.y, region.width, region.height, color, alpha, filled);
    }

    /**
     * With alpha support, the percentage is converted and merged into the colour for one ARGB
     * fill, and filled is ignored. Without it, the colour is opaque: either a solid rectangle or
     * lines on every second row. Example: height 5 draws rows y, y+2 and y+4.
     */
    public static void fillArea(Graphics graphics, int x, int y, int width, int height, int color, int alpha, boolean filled) {
        if (ScreenMetrics.alphaSupported) {
            Draw.fillArgbRect(graphics, x, y, width, height, ColorUtil.withAlpha(ColorUtil.percentToAlpha(alpha), color));
        } else {
            graphics.setColor(color);
            if (filled) {
                graphics.fillRect(x, y, width, height);
            } else {
                int left = x;
                int right = x + width - 1;

                for(int i = 0; i < height; i += 2) {
                    graphics.drawLine(left, y + i, right, y + i);
                }
            }
        }

    }

    /**
     * Fills the area at 60 percent black, then draws light lines on the outer top and bottom edges
     * and dark lines two pixels inside each of them.
     */
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        int borderLight = 14145461;
        int borderDark = 5658184;
        fillArea(graphics, x, y, width, height, 0, 60, true);
        int left = x;
        int right = x + width - 1;
        int top = y;
        int bottom = y + height - 1;
        int innerTop = top + 2;
        int innerBottom = bottom - 2;
        graphics.setColor(borderLight);
        graphics.drawLine(left, top, right, top);
        graphics.drawLine(left, bottom, right, bottom);
        graphics.setColor(borderDark);
        graphics.drawLine(left, innerTop, right, innerTop);
        graphics.drawLine(left, innerBottom, right, innerBottom);
    }

    /**
     * Anchor 17 is the MIDP HCENTER|TOP combination, so the text hangs from centerX. Example:
     * height 80 with text 20 high gives a top offset of 30.
     */
    private void drawCenteredLabel(Graphics graphics, int x, int y, int width, int height) {
        Size size = messageBlock.getSize();
        int centerX = x + width / 2;
        int centerY = y + (height - size.height) / 2;
        messageView.draw(graphics, centerX, centerY, 17, null);
    }

    public void paint(Graphics graphics) {
        Rect rect = computeBounds();
        drawPanel(graphics, rect.x, rect.y, rect.width, rect.height);
        drawCenteredLabel(graphics, rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * A full-width band one quarter of the screen high. Example: screenHeight 320 gives height 80
     * and rowY (320 minus 25 minus 80) / 2, which is 107.
     */
    public Rect computeBounds() {
        int rowY = computeRowY(ScreenMetrics.screenHeight >> 2);
        return new Rect(0, rowY, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight >> 2);
    }

    /**
     * Wraps the text 16 pixels narrower than the screen and resets the colour. Call it before
     * paint, because drawCenteredLabel measures this block.
     */
    public void showMessage(String text) {
        setDefaultViewColor(messageView);
        messageBlock = textFont.layoutText(text, ScreenMetrics.screenWidth - 16);
        messageView.setText(messageBlock);
        messageView.finish();
    }

    public int computeRowY(int height) {
        return (ScreenMetrics.screenHeight - 23 - 2 - height) / 2;
    }
    /**
     * Wraps after 9, so isTickActive is false on only one call in ten, the one that leaves the
     * counter at 0.
     */
    public void tickCounter() {
        tickCounter++;
        if (tickCounter >= 10) {
            tickCounter = 0;
        }
    }
    public boolean isTickActive() {
        boolean active = false;
        if (tickCounter > 0) {
            active = true;
        }
         return active;
    }

    private static TextBlock createLabel(String text, Rect region) {
        TextBlock label = new TextBlock(textFont);
        // Separators are normalized before the text is wrapped to the region width.
        String normalized = FrameSequence.normalizeSeparators(text);
        label = textFont.layoutText(normalized, region.width);
        return label;
    }

    /**
     * The positioner gets a new Rect filled from region, so later moves do not share the caller's
     * Rect. Alignment 2 is used when centered, 1 otherwise.
     */
    private static void setupLabel(Rect region, TextBlock text, boolean centered) {
        Positioner item = new Positioner();
        item.setTarget(text);
        Rect offset = new Rect();
        offset.copyBoundsFrom(region);
        item.setArea(offset);
        registerLabelPositioner(text, item);
        if (centered) {
            item.applyAlignment((byte)2);
        } else {
            item.applyAlignment((byte)1);
        }

    }

    private static void initLabelView(Rect region, TextBlock text) {
        TextPainter view = new TextPainter();
        view.setBaseColor(16776448);
        view.setText(text);
        registerLabelView(text, view);
    }

    public static TextBlock createLabelWithSetup(String text, Rect region, boolean centered) {
        TextBlock label = createLabel(text, region);
        setupLabel(region, label, centered);
        initLabelView(region, label);
        return label;
    }

    /**
     * Sets the label up with alignment 1, then reapplies alignment 2 or 1 as centered asks, and
     * finishes the view before returning.
     */
    public static TextBlock createLabelAndShow(String text, Rect region, boolean centered) {
        TextBlock label = createLabelWithSetup(text, region, false);
        Positioner item = getLabelPositioner(label);
        if (centered) {
            item.applyAlignment((byte)2);
        } else {
            item.applyAlignment((byte)1);
        }

        getLabelView(label).finish();
        return label;
    }

    /**
     * Only when the move is unlocked and the positioner reports room before the text does
     * alignment 3 apply ahead of the move.
     */
    private static void moveLabel(TextBlock text, int offset, boolean locked) {
        Positioner item = getLabelPositioner(text);
        if (!locked && item.hasRoomBefore()) {
            item.applyAlignment((byte)3);
        }

        item.move(offset, locked);
    }

    /**
     * Held keys change the base step: down adds minus 2, up adds 4. Example with AboutScreen's
     * step of minus 2: idle gives minus 2, down gives minus 4, up gives 2.
     */
    public static void scrollLabel(TextBlock text, int step) {
        int stepBack = -2;
        int stepForward = 4;
        if (BaseCanvas.keyState.wasHeld(KeyMap.downMask)) {
            step += stepBack;
        } else if (BaseCanvas.keyState.wasHeld(KeyMap.upMask)) {
            step += stepForward;
        }

        moveLabel(text, step, false);
    }

    /**
     * Steps only when the text is taller than its area. Otherwise a zero step is still passed to a
     * locked move.
     */
    public static void scrollLabelByKeys(TextBlock text) {
        int step = 0;
        int stepBack = -4;
        int stepForward = 4;
        if (isLabelCropped(text)) {
            if (BaseCanvas.keyState.wasHeld(KeyMap.downMask)) {
                step = stepBack;
            } else if (BaseCanvas.keyState.wasHeld(KeyMap.upMask)) {
                step = stepForward;
            }
        }

        moveLabel(text, step, true);
    }

    /**
     * True when the positioner's area is shorter than the laid-out text.
     */
    public static boolean isLabelCropped(TextBlock text) {
        Positioner item = getLabelPositioner(text);
        return item.getArea().getHeight() < item.getTarget().getTotalHeight();
    }

    /**
     * Draws from the positioner's current top, so scrolling shows. The clip is set to the offset
     * area and restored afterwards.
     */
    public static void drawLabel(Graphics graphics, TextBlock text, int offsetX, int offsetY) {
        Positioner item = getLabelPositioner(text);
        TextPainter view = getLabelView(text);
        Rect region = new Rect(item.getArea());
        region.x += offsetX;
        region.y += offsetY;
        int centerX = region.getCenterX();
        int top = item.getTop();
        Draw.pushClip(graphics);
        Draw.applyClipRect(graphics, region);
        view.draw(graphics, centerX, top, 17, null);
        Draw.popClip(graphics);
    }

    /**
     * Draws from the area's top edge instead of the positioner's top, so any scroll offset is not
     * applied.
     */
    public static void drawLabelAt(Graphics graphics, TextBlock text, int offsetX, int offsetY) {
        TextPainter view = getLabelView(text);
        Positioner item = getLabelPositioner(text);
        Rect region = new Rect(item.getArea());
        region.x += offsetX;
        region.y += offsetY;
        int centerX = region.getCenterX();
        int top = region.y;
        Draw.pushClip(graphics);
        Draw.applyClipRect(graphics, region);
        view.draw(graphics, centerX, top, 17, null);
        Draw.popClip(graphics);
    }
}
