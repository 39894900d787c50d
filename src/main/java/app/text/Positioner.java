package app.text;

import app.geom.Rect;

/**
 * Positioner manages scrolling position and alignment for blocks of text.
 * Lets callers shift blocks by pixel steps, query whether content has passed its limits,
 * and snap the block back to one of several anchor points (top, center, bottom, etc.).
 */
public class Positioner {
    private Rect area = new Rect();  // Bounding rectangle defining the visible area.
    private TextBlock target;          // Currently tracked text block.
    private int top;             // Vertical drawing position of the text block.
    private int left;             // Horizontal drawing position of the text block.

    /**
     * Sets the drawing area rectangle.
     * @param rect Rectangle defining the area for text drawing.
     */
    public void setArea(Rect rect) {
        area.copyBoundsFrom(rect);
    }

    /**
     * Gets the current area rectangle.
     * @return Offset rectangle.
     */
    public Rect getArea() {
        return area;
    }

    /**
     * Sets the text block to be positioned.
     * @param target TextBlock to control.
     */
    public void setTarget(TextBlock target) {
        this.target = target;
    }

    /**
     * Gets the current text block being modified.
     * @return TextBlock being modified.
     */
    public TextBlock getTarget() {
        return target;
    }

    /**
     * Sets the vertical drawing position.
     * @param top the target vertical position.
     */
    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Gets the current vertical drawing position.
     * @return current vertical position.
     */
    public int getTop() {
        return this.top;
    }

    /**
     * Applies a text alignment preset relative to the configured area.
     * Codes 1-9 set the vertical position, codes 10-18 the horizontal position.
     * @param alignment Alignment code defining the anchor.
     */
    public void applyAlignment(byte alignment) {
        // Codes come in groups of three. 1-3 put the top on the area's top edge, middle or bottom.
        // 4-6 center the block on those lines. 7-9 put the block's bottom on them. 10-18 repeat
        // this for left, using max width. Example: area y=20, height=100, block height 40 gives
        // 100 for code 6 and 80 for code 9.
        switch(alignment) {
            case 1: this.top = this.area.y; break;
            case 2: this.top = this.area.y + this.area.height/2; break;
            case 3: this.top = this.area.y + this.area.height; break;
            // Codes 4-9 and 13-18 read the target, so a target must be set first. Codes 1-3 and
            // 10-12 do not need one.
            case 4: this.top = this.area.y - this.target.getTotalHeight()/2; break;
            case 5: this.top = this.area.getCenterY() - this.target.getTotalHeight()/2; break;
            case 6: this.top = this.area.y + this.area.height - this.target.getTotalHeight()/2; break;
            case 7: this.top = this.area.y - this.target.getTotalHeight(); break;
            case 8: this.top = this.area.getCenterY() - this.target.getTotalHeight(); break;
            case 9: this.top = this.area.y + this.area.height - this.target.getTotalHeight(); break;
            case 10: this.left = this.area.x; break;
            case 11: this.left = this.area.x + this.area.width/2; break;
            case 12: this.left = this.area.x + this.area.width; break;
            case 13: this.left = this.area.x - this.target.getMaxWidth()/2; break;
            case 14: this.left = this.area.getCenterX() - this.target.getMaxWidth()/2; break;
            case 15: this.left = this.area.x + this.area.width - this.target.getMaxWidth()/2; break;
            case 16: this.left = this.area.x - this.target.getMaxWidth(); break;
            case 17: this.left = this.area.getCenterX() - this.target.getMaxWidth(); break;
            case 18: this.left = this.area.x + this.area.width - this.target.getMaxWidth(); break;
            // Unknown codes, including 0, leave both positions unchanged.
            default: break;
        }
    }

    /**
     * Moves the virtual cursor by a delta value.
     * Optionally locks the movement if bounds are exceeded.
     * @param delta Pixels to move.
     * @param lock Whether movement is constrained by bounds.
     */
    public void move(int delta, boolean lock) {
        // The position moves first, so the lock checks below test the new position.
        this.top += delta;

        if(lock) {
            // With lock on, a positive delta cannot push the top below the area's top. A negative
            // delta cannot lift the bottom above the area's bottom. Example: area y=0, height=100,
            // block height 300, top=-10; move(30, true) gives 20, which is not before the origin,
            // so top snaps to 0.
            if(delta > 0) {
                // If the text top is no longer above the top border, snap it to the top.
                if(!isBeforeOrigin())
                    applyAlignment((byte) 1);
            } else if(delta < 0) {
                if(!isBeyondEnd())
                    // If the text bottom no longer extends past the bottom border, snap it to the bottom.
                    applyAlignment((byte) 9);
            }
        }
    }

    /**
     * Checks whether the text block lies entirely above the top edge.
     * @return True if the block ends before the top edge.
     */
    public boolean hasRoomBefore() {
        int height = this.target.getTotalHeight();
        // Strict comparison: a block whose bottom touches area.y exactly does not count.
        return this.top + height < this.area.y;
    }

    /**
     * Checks if the block's position is above the top edge.
     * @return True if before origin.
     */
    public boolean isBeforeOrigin() {
        return this.top < this.area.y;
    }

    /**
     * Checks if the block extends beyond the bottom edge.
     * @return True if beyond the visible end.
     */
    public boolean isBeyondEnd() {
        int height = this.target.getTotalHeight();
        return this.top + height > this.area.y + this.area.height;
    }
}
