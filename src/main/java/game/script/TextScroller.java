/*
 * Lays text out to the box width and, when it is taller than the box, scrolls it upward in stages.
 * State 1 waits pauseTicks ticks, and state 2 moves offset by speed until it reaches a line top,
 * then pauses again. Once the end has passed, the text wraps and comes in from below. draw clips
 * to the box at the given spot and paints the text shifted up by offset. tick does nothing until
 * setText has been called.
 */
package game.script;

import app.geom.Rect;
import app.graphics.Draw;
import app.text.TextBlock;
import app.text.TextPainter;
import game.ui.Painter;

import javax.microedition.lcdui.Graphics;

public class TextScroller
{
    private byte state;
    private Rect bounds;
    private TextBlock text;
    private int offset;
    private short speed = 3;
    private short pauseTicks = 20;
    private int[] lineOffsets;
    private int timer;
    private TextPainter renderer;
    private int stopOffset;

    public TextScroller(int width, int height)
    {
        bounds = new Rect(0, 0, width, height);
        renderer = new TextPainter();
    }

    public void setText(String value)
    {
        text = Painter.textFont.layoutText(value, bounds.width);

        lineOffsets = new int[text.getLineCount()];

        int y = 0;

        // Each entry is the top of a line within the block: line heights of 10 with spacing 2 give
        // 0, 12, 24.
        for (int i = 0; i < lineOffsets.length; i++)
        {
            lineOffsets[i] = y;
            y += text.getLineHeight(i) + Painter.textFont.getLineSpacing();
        }

        offset = 0;

        renderer.setText(text);
        renderer.finish();

        setState((byte)1);
    }

    private void setState(byte value)
    {
        state = value;

        switch (state)
        {
            case 1 -> timer = pauseTicks;
            case 2 -> computeStop();
        }
    }

    public void tick()
    {
        if (text == null)
            return;

        // Text that fits in the box never scrolls.
        if (bounds.height >= text.getTotalHeight())
            return;

        switch (state)
        {
            case 1 ->
            {
                timer--;

                if (timer < 0)
                    setState((byte)2);
            }

            case 2 ->
            {
                // After the text has scrolled past its end, it restarts just below the box and
                // stops when the first line reaches the top.
                if (offset > text.getTotalHeight())
                {
                    offset = -bounds.height;
                    stopOffset = 0;
                }

                offset += speed;

                // Offset is clamped to the stop, and the scroller pauses there.
                if (offset >= stopOffset)
                {
                    offset = stopOffset;
                    setState((byte)1);
                }
            }
        }
    }

    /**
     * The stop is the last line top that lies within the current view. With offset 0, height 30
     * and tops 0, 12, 24, 36, the stop is 24. If the view already reaches past the end, no stop is
     * set, and the wrap in tick takes over.
     */
    private void computeStop()
    {
        if ((offset + bounds.height) > text.getTotalHeight())
        {
            stopOffset = Integer.MAX_VALUE;
        }
        else
        {
            stopOffset = 0;

            for (int i = 0; i < lineOffsets.length; i++)
            {
                if ((offset + bounds.height) < lineOffsets[i])
                    break;

                stopOffset = lineOffsets[i];
            }
        }
    }

    public void draw(Graphics g, int x, int y, int anchor)
    {
        if (renderer == null)
            return;

        // The box position comes from each draw, since tick uses only its size.
        bounds.x = x;
        bounds.y = y;

        Draw.pushClip(g);
        Draw.applyClipRect(g, bounds);

        int dx = x;
        int dy = y - offset;

        // dx is the reference point that matches the anchor, so the renderer aligns the text
        // within the box.
        if ((anchor & Graphics.LEFT) != 0)
            dx = x;
        else if ((anchor & Graphics.HCENTER) != 0)
            dx = bounds.getCenterX();
        else if ((anchor & Graphics.RIGHT) != 0)
            dx = x + bounds.width;

        renderer.draw(g, dx, dy, anchor, null);

        Draw.popClip(g);
    }
}
