package app.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A tag used to change the text color at runtime.
 */
class ColorLabel extends Tag {
    private int color; // Color to apply.

    /**
     * Creates a color tag with a label and target color.
     */
    public ColorLabel(String label, int color) {
        super(label);
        this.color = color;
    }

    /**
     * Always returns zero width (does not affect layout).
     */
    public int getWidth(Font font) { return 0; }

    /**
     * Always returns zero height (does not affect layout).
     */
    public int getHeight(Font font) { return 0; }

    /**
     * Always false for color tags.
     */
    public boolean isCounted() { return false; };

    /**
     * Sets the base color for the text renderer.
     */
    public void draw(Graphics g, TextPainter renderer, int x, int y) {
        // Sets both the renderer's base color and the Graphics color, so later drawing through
        // either one uses this tag's color. The tag takes no space in the layout.
        renderer.setBaseColor(this.color);
        g.setColor(this.color);
    }
}
