/*
 * Hidden trigger that limits the camera's scroll range to the rectangle between its first two
 * anchors. On enter, value 20 picks top-left alignment, so anchors are only converted from tiles
 * with no offset. Action 1 applies the bounds, action 2 resets them, and anything else returns
 * false.
 */
package game.actor;


import javax.microedition.lcdui.Graphics;

/**
 * Map scroll-lock trigger that restricts or releases the visible camera range.
 */
public class ScrollArea extends MapObject {

    public ScrollArea() {
        this.typeId = 22;
        this.updateMode = 0;
    }

    public void enter() {
        alignPoints(20);
    }

    public void applyScroll() {
        int worldWidth = world.getCellWidth();
        int worldHeight = world.getCellHeight();

        // Restrict free-scrolling range
        short startX = this.points[0][0];
        short startY = this.points[0][1];
        // One cell is added so the far anchor's tile is inside the range: an anchor at x 320 with
        // 16 pixel cells gives endX 336.
        int endX = this.points[1][0] + worldWidth;
        int endY = this.points[1][1] + worldHeight;
        world.setBounds(startX, startY, endX, endY);
    }

    public void stopScroll() {
        world.resetBounds();
    }

    /**
     * Both handled actions succeed even when the bounds are already in that state.
     */
    public boolean handleAction(int action) {
        boolean success = false;

        switch (action) {
            case 1:
                applyScroll();
                success = true;
                break;
            case 2:
                stopScroll();
                success = true;
                break;
        }

        return success;
    }

    public void paint(Graphics graphics) {
        // Hidden object
    }
}
