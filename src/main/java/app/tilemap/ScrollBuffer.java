package app.tilemap;

import app.math.GeomMath;
import app.geom.Point;
import app.geom.Rect;
import app.graphics.Draw;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles drawing with wraparound support for smooth scrolling.
 * Writes to an off-screen buffer to reduce costs.
 *
 */
public class ScrollBuffer {
	private Image bufferImage;          //Buffered graphics object to further save on processing
	private Graphics bufferGraphics;    //Graphics for the buffered image

	private int background;             //Background color used for erasing

	private int worldX, worldY;         //Current world-space coordinates for the top-left of the scroll window
    private int tileOffsetX, tileOffsetY; //Stored scroll offset when snapped to a tile index

    private int tileWidth;              //Tile dimensions used for cell-based redraw decisions
    private int tileHeight;

    /**
     * Always a multiple of the tile size. They change only by whole-tile displacements, by
     * subtracting the buffer size (itself whole tiles), or by being reset to 0.
     */
    private int scrollX, scrollY;       //View offsets inside the buffer for the current scroll position

    private int columns;                //Number of buffered tile columns
    private int rows;                   //Number of buffered tile rows

    private int bufferWidth;            //Total buffer pixel dimensions
    private int bufferHeight;

    private boolean dirty;              //Flag indicating a full re-render is required

	private Rect viewRect = new Rect();
	private Rect worldRect = new Rect();
	private Rect wrapRect = new Rect();
	private static boolean debugMode;

	public ScrollBuffer(int width, int height, int tileWidth, int tileHeight) {
        allocateBuffer(width, height, tileWidth, tileHeight);
		// Starts dirty so the first paint renders the whole buffer.
		invalidate();
	}

	public ScrollBuffer(int width, int height) {
		this(width, height, 16, 16);
	}

	private void allocateBuffer(int viewWidth, int viewHeight, int tileWidth, int tileHeight) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        // Fit the view in whole tiles plus one extra row and column so the
        // buffer can wrap around while scrolling.
		this.rows = (viewHeight - 1) / this.tileHeight + 2;
		this.columns = (viewWidth - 1) / this.tileWidth + 2;

        //Calculate the height and width of the buffer based on the number of rows and columns
        this.bufferWidth = this.columns * this.tileWidth;
        this.bufferHeight = this.rows * this.tileHeight;

        // createImage(width, height) gives a mutable image, which is what allows getGraphics.
        this.bufferImage = Image.createImage(bufferWidth, bufferHeight);
        this.bufferGraphics = this.bufferImage.getGraphics();
	}

    /**
     * Updates and wraps a scroll axis to keep the view within buffer bounds.
     *
     * @param pos   Current scroll coordinate.
     * @param delta Signed movement.
     * @param limit Axis limit (buffer width/height).
     * @return Wrapped coordinate, or the original if a wrap cannot occur.
     */
    private int wrapCoordinate(int pos, int delta, int limit) {
        // Wraps only when pos starts exactly on a seam. Example, limit 128: pos 128 + 16 gives 16,
        // but pos 112 + 32 gives 144 and invalidates. A result equal to limit is kept as is.
        int result = pos + delta;
        if (result > limit) {
            if (result - delta == limit) {
                result -= limit;       // Exact seam: safe to wrap.
            } else {
                invalidate();          // Overshoot: repaint later.
            }
        } else if (result < 0) {
            if (result - delta == 0) {
                result += limit;       // Exact seam: safe to wrap.
            } else {
                invalidate();          // Overshoot: repaint later.
            }
        }
        return result;
    }

	/**
	 * Updates the buffer view to a new scroll position in world space.
	 * Redraws only the regions revealed by movement when possible.
	 *
	 * @param layer ScrollLayer providing cell drawing.
	 * @param worldX New X position in world space.
	 * @param worldY New Y position in world space.
	 */
	private void scrollTo(ScrollLayer layer, int worldX, int worldY) {
        // If the buffer is dirty, then store the new position and redraw everything.
        if(this.dirty) {
        	// Dirty: take the new position as is; redrawAll renders buffer (0,0) at worldX -
        	// tileOffsetX.
        	this.worldX = worldX;
        	this.worldY = worldY;
            this.tileOffsetX = GeomMath.tileOffset(this.worldX, this.tileWidth);
            this.tileOffsetY = GeomMath.tileOffset(this.worldY, this.tileHeight);

        	redrawAll(layer);
        } else { // Otherwise, seek to change position while "copying" old data.
        	// If the coordinates are the same, then just do nothing.
        	if(this.worldX == worldX && this.worldY == worldY) return;

        	// Calculate the change in tile index between the new and the old location.
        	int xDelta = GeomMath.tileIndex(worldX, this.tileWidth) - GeomMath.tileIndex(this.worldX, this.tileWidth);
        	int yDelta = GeomMath.tileIndex(worldY, this.tileHeight) - GeomMath.tileIndex(this.worldY, this.tileHeight);

        	// The tile deltas were taken from the old position first. The new position must be
        	// stored before bufferToWorld below, which adds worldX/worldY and subtracts the tile
        	// offsets.
        	this.worldX = worldX;
        	this.worldY = worldY;

            this.tileOffsetX = GeomMath.tileOffset(this.worldX, this.tileWidth);
            this.tileOffsetY = GeomMath.tileOffset(this.worldY, this.tileHeight);

        	// If there is no change in raw cell offsets, then don't bother drawing.
        	if(xDelta == 0 && yDelta == 0) return;

            // If the delta is large in any axis, then redraw the entire buffer.
            if(GeomMath.abs(xDelta) >= this.columns || GeomMath.abs(yDelta) >= this.rows) {
                // A jump of a whole buffer width or height in tiles leaves no reusable content.
                redrawAll(layer);
                return;
            } else {
                // Scroll the buffer over by just the displacement from last coords.
                int xDisplacement = xDelta * this.tileWidth;
                int yDisplacement = yDelta * this.tileHeight;

                //Record the change in scroll within the buffer.
                this.scrollX = wrapCoordinate(this.scrollX, xDisplacement, this.bufferWidth);
                this.scrollY = wrapCoordinate(this.scrollY, yDisplacement, this.bufferHeight);

                if(this.dirty) { // If the buffer was invalidated, then redraw it manually.
                    redrawAll(layer);
                    return;
                }

                // If the x displacement is positive (scrolling right):
                if(xDisplacement > 0) {
                    //Calculate the world position of the newly revealed columns
                    Point p = new Point(bufferWidth - xDisplacement, 0);
                    // The revealed columns are the last xDisplacement pixels of buffer space. In
                    // the image they sit just before the new scrollX. They are drawn in two parts,
                    // from scrollY to the bottom and then from 0. When scrollY is 0 the second
                    // part is empty and skipped.
                    p = bufferToWorld(p);

                    //The revealed columns are drawn in two parts, split where the buffer wraps vertically.

                    //Get the height of the first part as dictated by the scrollY.
                    int tempHeight = this.bufferHeight - this.scrollY;

                    //Draw the first column portion.
                    renderSection(layer, p.x, p.y, xDisplacement, tempHeight, this.scrollX - xDisplacement, this.scrollY);
                    //Draw the second column portion.
                    renderSection(layer, p.x, p.y + tempHeight, xDisplacement, bufferHeight - tempHeight, this.scrollX - xDisplacement, 0);
                } else if(xDisplacement < 0) { // If the x displacement is negative (scrolling left):
                    // Calculate the world position of the newly revealed columns
                    Point p = new Point(0, 0);
                    // Scrolling left reveals columns at the buffer-space left edge. They are
                    // stored starting at the new scrollX.
                    p = bufferToWorld(p);

                    // Width of the revealed columns.
                    int tempDelta = -xDisplacement;

                    //Get the height of the first part as dictated by the scrollY.
                    int tempHeight = this.bufferHeight - this.scrollY;

                    //Draw the first column portion.
                    renderSection(layer, p.x, p.y, tempDelta, tempHeight, this.scrollX, this.scrollY);
                    //Draw the second column portion.
                    renderSection(layer, p.x, p.y + tempHeight, tempDelta, this.bufferHeight - tempHeight, this.scrollX, 0);
                }

                //-----------------------------------------------

                // If the y displacement is positive (scrolling down):
                if(yDisplacement > 0) {
                    //Calculate the world position of the newly revealed rows
                    Point p = new Point(0, bufferHeight - yDisplacement);
                    // The same split as for columns, but at scrollX. This pass also runs after a
                    // horizontal one, so a diagonal move redraws the corner area twice.
                    p = bufferToWorld(p);

                    //The revealed rows are drawn in two parts, split where the buffer wraps horizontally.

                    //Get the width of the first part as dictated by the scrollX.
                    int tempWidth = bufferWidth - this.scrollX;

                    //Draw the first row portion.
                    renderSection(layer, p.x, p.y, tempWidth, yDisplacement, this.scrollX, this.scrollY-yDisplacement);
                    //Draw the second row portion.
                    renderSection(layer, p.x + tempWidth, p.y, bufferWidth - tempWidth, yDisplacement, 0, this.scrollY - yDisplacement);
                } else if(yDisplacement < 0)  { // If the y displacement is negative (scrolling up):
                    // Calculate the world position of the newly revealed rows
                    Point p = new Point(0, 0);
                    // Scrolling up reveals rows at the buffer-space top. They are stored starting
                    // at the new scrollY.
                    p = bufferToWorld(p);

                    // Height of the revealed rows.
                    int tempDelta = -yDisplacement;

                    //Get the width of the first part as dictated by the scrollX.
                    int tempWidth = bufferWidth - this.scrollX;

                    //Draw the first row portion.
                    renderSection(layer, p.x, p.y, tempWidth, tempDelta, this.scrollX, this.scrollY);
                    //Draw the second row portion.
                    renderSection(layer, p.x + tempWidth, p.y, bufferWidth - tempWidth, tempDelta, 0, this.scrollY);
                }
            }

            //-----------------------------------------------
        }
	}

	/**
	 * Updates the buffer to the given world position and draws it, with wraparound,
	 * through the layer's viewport.
	 * @param g Graphics context for drawing.
	 * @param layer ScrollLayer providing the cells and the viewport.
	 */
	public void paint(Graphics g, ScrollLayer layer, int worldX, int worldY) {
		Layout screenLayout = layer.getViewport();

		//Update the buffer to match (worldX, worldY) as the new top-left corner
		scrollTo(layer, worldX, worldY);
        // scrollTo has already run, so scrollX/scrollY and the tile offsets used for drawing match
        // the requested position.
        if(!ScrollBuffer.isDebugMode()) { // If we havn't been asked to draw a debug shape, then:
            drawWrapped(g, screenLayout);
        } else { // If we need to draw a debug shape, then:
            drawDebugLines(g, screenLayout);
        }
	}

	/**
	 * Redraws the whole buffer for the current position and resets the scroll offsets.
	 */
	private void redrawAll(ScrollLayer layer) {
		// The whole buffer is rendered unwrapped from buffer (0,0), so the wrap offsets go back to
		// 0 and the dirty state ends.
		Point p = bufferToWorld(new Point(0, 0));
		renderSection(layer, p.x, p.y, this.bufferWidth, this.bufferHeight, 0, 0);
		this.scrollX = 0;
		this.scrollY = 0;
		this.dirty = false;
	}

	/**
     * Requests a full buffer refresh on the next paint call.
     * Call when state changes are not covered by simple scroll deltas.
     */
    public void invalidate() {
        this.dirty = true;
	}

	private void renderSection(ScrollLayer layer, int worldX, int worldY, int w, int h, int offsetX, int offsetY) {
        // Zero-sized parts occur when a scroll offset is 0 or equals the buffer size.
        if(w <= 0 || h <= 0) return; //Don't bother drawing an empty section
        // Draw the correct section onto the wrap.
        Draw.pushClip(this.bufferGraphics); // Push the current graphics context.
        // The clip is pushed and popped so it cannot leak into the next section. It also keeps the
        // erase and the cell drawing inside this section.
        this.bufferGraphics.setClip(offsetX, offsetY, w, h); // Set cropping dimensions.
        this.bufferGraphics.setColor(this.background); // Match background color of the buffer.
        this.bufferGraphics.fillRect(offsetX, offsetY, w, h); // Erase the last contents of the cropping area.

        layer.drawCells(this.bufferGraphics, worldX, worldY, w, h, offsetX, offsetY); // Draw the new set.

        Draw.popClip(this.bufferGraphics); // Clean up and sign off.
    }

	/**
	 * Draws all content currently held by the buffer on screen, unwrapping it
	 * into up to four sections.
     * @param g Graphics context for drawing.
     * @param layout Destination layout providing translation.
     */
    private void drawWrapped(Graphics g, Layout layout) {
        // Unwraps the buffer so that (scrollX, scrollY) lands where buffer (0,0) maps on screen.
        // Example: buffer 128x128, scroll (32,16): the 96x112 block from (32,16) goes to (0,0),
        // the 32x112 block from (0,16) goes to (96,0), and the top strips go below them at y 112.
        int x = this.scrollX;
        int y = this.scrollY;
        int width = this.bufferWidth - x;
        int height = this.bufferHeight - y;

        // Draw the sections from the wrap point down.
        if (height > 0) {
            // Draw the part right of the wrap point.
            if (width > 0) {
                drawDisplacedSection(g, x, y, width, height, 0, 0, layout);
            }

            // Draw the part left of the wrap point.
            if (x > 0) {
                drawDisplacedSection(g, 0, y, x, height, width, 0, layout);
            }
        }

        // Draw the sections above the wrap point.
        if (y > 0) {
            // Draw the part right of the wrap point.
            if (width > 0) {
                drawDisplacedSection(g, x, 0, width, y, 0, height, layout);
            }

            // Draw the part left of the wrap point.
            if (x > 0) {
                drawDisplacedSection(g, 0, 0, x, y, width, height, layout);
            }
        }
    }

    /**
     * Draws a section of the buffer image onto the target graphics, accounting for wrap-around.
     */
    private void drawDisplacedSection(Graphics g, int clipX, int clipY, int clipW, int clipH,
                                      int finalX, int finalY, Layout layout) {
        Point finalPos = new Point(finalX, finalY);
        finalPos = bufferToScreen(finalPos, layout); // Parent to child.
        // 20 is Graphics.TOP | Graphics.LEFT, so finalPos is the section's top-left corner.
        Draw.drawImageRegion(g, this.bufferImage, clipX, clipY, clipW, clipH, 0, finalPos.x, finalPos.y, 20);
    }

    private Point toWorldSpace(Point bufferSpace) {
        // Translate to world space using the window's origin.
        int wX = bufferSpace.x + this.worldX;
        int wY = bufferSpace.y + this.worldY;

        return new Point(wX, wY);
    }

    private Point toScrollSpace(Point worldSpace) {
        // Remove the offset within the current tile.
        int sX = worldSpace.x - this.tileOffsetX;
        int sY = worldSpace.y - this.tileOffsetY;

        return new Point(sX, sY);
    }

    /**
     * Example: worldX 37, tileOffsetX 5: buffer x 0 maps to world x 0 - 5 + 37 = 32.
     */
    private Point bufferToWorld(Point bufferSpace) {
        return ScrollBuffer.this.toWorldSpace(ScrollBuffer.this.toScrollSpace(bufferSpace));
    }

    private Point bufferToScreen(Point bufferSpace, Layout layout) {
        Point worldSpace = ScrollBuffer.this.bufferToWorld(bufferSpace);
        int translatedX = layout.toScreenX(worldSpace.x);
        int translatedY = layout.toScreenY(worldSpace.y);
        return new Point(translatedX, translatedY);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    private void drawDebugLines(Graphics g, Layout layout) {
        // Debug view: the raw buffer is drawn unwrapped, with red lines on the current wrap seams.
        drawDisplacedSection(g, 0, 0,
            this.bufferWidth, this.bufferHeight,
            0, 0, layout);

        g.setColor(0xff0000);

        Point a, b;

        a = new Point(0, scrollY);
        a = this.bufferToScreen(a, layout);
        b = new Point(this.bufferWidth, scrollY);
        b = this.bufferToScreen(b, layout);
        g.drawLine(a.x, a.y, b.x, b.y);

        a = new Point(scrollX, 0);
        a = this.bufferToScreen(a, layout);
        b = new Point(scrollX, this.bufferHeight);
        b = this.bufferToScreen(b, layout);
        g.drawLine(a.x, a.y, b.x, b.y);
    }
}
