package app.tilemap;

import app.geom.Rect;

import java.util.Vector;

/**
 * Handles 2D positioning, parent-child relationships, and basic coordinate systems.
 * Supports conversions between "local" and "screen" spaces and allows optional position smoothing.
 */
public class Layout {
    protected int xPos, yPos;             // Layout position within its parent (screen space)
    protected int previousX, previousY;   // Last position before the most recent move
    protected int width, height;          // Layout area size in pixels
    protected int originX, originY;       // Offset from layout origin to where positioning starts (scroll anchor)

    /**
     * Eight samples, so pushX/pushY report the mean of the last eight requests. The buffers start
     * as zeros, so early pushes are pulled toward 0 unless the set...AndHistory methods fill them
     * first.
     */
    private int[] historyX = new int[8];  // History buffer for smoothing X movement
    private int[] historyY = new int[8];  // History buffer for smoothing Y movement

    protected int scaleX = 1;
    protected int scaleY = 1;

    private boolean syncX = true;         // Whether this layout mirrors a parent's X movement
    private boolean syncY = true;         // Whether this layout mirrors a parent's Y movement

    private Rect screenRect = new Rect();       // Screen-space rectangle for this layout
    private Rect localRect = new Rect();        // Local-space rectangle (scroll/offset space)
    private Vector listeners = new Vector();    // Listeners for parent movement

    /**
     * Creates a zero-sized, uninitialized layout.
     */
    public Layout() { }

    /**
     * Creates a layout with the given origin and size in pixel units.
     *
     * @param originX X origin
     * @param originY Y origin
     * @param width Layout width
     * @param height Layout height
     */
    public Layout(int originX, int originY, int width, int height) {
        this.setOrigin(originX, originY);
        this.setSize(width, height);
        // xPos and yPos are still 0 here; the origin does not set the position.
        this.screenRect.setBounds(this.xPos, this.yPos, width, height);
    }

    /**
     * Returns the screen-space rectangle.
     */
    public Rect toScreenRect() {
        // Only the position is refreshed here; the size comes from setSize. The same Rect object
        // is returned on every call, so a caller holding it sees later changes.
        this.screenRect.x = this.xPos;
        this.screenRect.y = this.yPos;
        return this.screenRect;
    }

    /**
     * Returns the local coordinate rectangle (unscrolled space).
     */
    public Rect getLocalRect() {
        // Rebuilt on every call, but it is the same shared Rect instance.
        this.localRect.setBounds(this.originX, this.originY, this.width, this.height);
        return this.localRect;
    }

    /**
     * Sets X position of the layout in the screen buffer.
     * The displacement offset can be recovered by calling {@link Layout#getPreviousX}.
     */
    public void setXPos(int posX) {
        // A move to the same position is ignored. previousX keeps the older value and listeners
        // are not notified, so a zero delta never reaches them.
        if(this.xPos != posX) {
            this.previousX = this.xPos;
            this.xPos = posX;
            // Listeners are notified after both fields are updated, so they can read the
            // displacement as getXPos() - getPreviousX().
            notifyXChanged();
        }
    }

    /**
     * Sets Y position of the layout in the screen buffer.
     * The displacement offset can be recovered by calling {@link Layout#getPreviousY}.
     */
    public void setYPos(int posY) {
        if(this.yPos != posY) {
            this.previousY = this.yPos;
            this.yPos = posY;
            notifyYChanged();
        }
    }

    /**
     * Sets X and Y position.
     */
    public void setPosition(int x, int y) {
        setXPos(x);
        setYPos(y);
    }

    /**
     * Moves horizontally by a given amount.
     */
    public void moveX(int distance) {
        setXPos(this.xPos + distance);
    }

    /**
     * Moves vertically by a given amount.
     */
    public void moveY(int distance) {
        setYPos(this.yPos + distance);
    }

    /**
     * Returns current X position.
     */
    public int getXPos() {
        return this.xPos;
    }

    /**
     * Returns current Y position.
     */
    public int getYPos() {
        return this.yPos;
    }

    /**
     * Returns last X position before change.
     */
    public int getPreviousX() {
        return this.previousX;
    }

    /**
     * Returns last Y position before change.
     */
    public int getPreviousY() {
        return this.previousY;
    }

    /**
     * Sets the X offset of the layout in local space.
     */
    public void setOriginX(int x) {
        this.originX = x;
    }

    /**
     * Sets the Y offset of the layout in local space.
     */
    public void setOriginY(int y) {
        this.originY = y;
    }

    /**
     * Sets both X and Y local offset.
     */
    public void setOrigin(int x, int y) {
        setOriginX(x);
        setOriginY(y);
    }

    /**
     * Returns local X offset.
     */
    public int getOriginX() {
        return this.originX;
    }

    /**
     * Returns local Y offset.
     */
    public int getOriginY() {
        return this.originY;
    }

    /**
     * Sets layout width and height.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.screenRect.setDimensions(width, height);
    }

    /**
     * Returns layout width.
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Returns layout height.
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * Converts layout-local X coordinate to screen-space X.
     */
    public final int toScreenX(int layoutX) {
        // Example: xPos 100, originX 8: layout x 130 maps to screen 38, and fromScreenX(38)
        // returns 130.
        return (layoutX - this.xPos) + this.originX;
    }

    /**
     * Converts layout-local Y coordinate to screen-space Y.
     */
    public final int toScreenY(int layoutY) {
        return (layoutY - this.yPos) + this.originY;
    }

    /**
     * Converts screen-space X to layout-local X.
     */
    public final int fromScreenX(int screenX) {
        return (screenX - this.originX) + this.xPos;
    }

    /**
     * Converts screen-space Y to layout-local Y.
     */
    public final int fromScreenY(int screenY) {
        return (screenY - this.originY) + this.yPos;
    }

    /**
     * Moves the layout so that the given point appears centered in screen coordinates.
     */
    public void centerOn(int x, int y) {
        // This goes through the smoothing buffers, so the view reaches the centered position over
        // several calls. Use setPositionAndHistory to jump there at once.
        int relX = x - width / 2;
        int relY = y - height / 2;
        pushX(relX);
        pushY(relY);
    }

    /**
     * Applies smoothed scrolling on the X axis.
     */
    public void pushX(int x) {
        int movingAverage = pushSample(historyX, x);
        setXPos(movingAverage);
    }

    /**
     * Applies smoothed scrolling on the Y axis.
     */
    public void pushY(int y) {
        int movingAverage = pushSample(historyY, y);
        setYPos(movingAverage);
    }

    /**
     * Shifts a sample buffer and returns the new average.
     * @param buffer The history array
     * @param sample The new sample to shift in
     * @return Current average
     */
    private int pushSample(int[] buffer, int sample) {
        int size = buffer.length;

        // Shifting left drops the oldest sample at index 0; the new sample goes in the last slot.
        for(int i = 1; i < size; i++) {
            buffer[i - 1] = buffer[i];
        }

        buffer[size - 1] = sample;

        int total = 0;
        for(int i = 0; i < size; i++) {
            total += buffer[i];
        }

        // Integer division truncates toward zero. Example: seven 0s and one 80 average to 10; a
        // total of -7 averages to 0.
        return total / size;
    }

    /**
     * Fills the historyX buffer with the given value.
     */
    private void fillHistoryX(int value) {
        for(int i = 0; i < this.historyX.length; i++) {
            this.historyX[i] = value;
        }
    }

    /**
     * Fills the historyY buffer with the given value.
     */
    private void fillHistoryY(int value) {
        for(int i = 0; i < this.historyY.length; i++) {
            this.historyY[i] = value;
        }
    }

    /**
     * Sets position and resets scroll smoothing history to match.
     */
    public void setPositionAndHistory(int x, int y) {
        // Filling the history with the target makes the next pushes average from here instead of
        // from stale samples.
        setPosition(x, y);
        fillHistoryX(x);
        fillHistoryY(y);
    }

    /**
     * Sets X position and resets smoothing history to match.
     */
    public void setXAndHistory(int x) {
        setXPos(x);
        fillHistoryX(x);
    }

    /**
     * Sets Y position and resets smoothing history to match.
     */
    public void setYAndHistory(int y) {
        setYPos(y);
        fillHistoryY(y);
    }

    /**
     * Adds a listener to receive position updates from this layout.
     */
    public void addListener(Layout layout) {
        this.listeners.addElement(layout);
    }

    /**
     * Clears all attached listeners.
     */
    public void clearListeners() {
        this.listeners.removeAllElements();
    }

    /**
     * Notifies listeners that the X position has changed.
     */
    protected void notifyXChanged() {
        int size = this.getListenerCount();
        // The count is read once, so a listener added while notifying is not called for this
        // change. A listener that moves then notifies its own listeners, which lets one change run
        // down a chain.
        for(int i = 0; i < size; i++) {
            ((Layout)this.listeners.elementAt(i)).onParentXChanged(this);
        }
    }

    /**
     * Notifies listeners that the Y position has changed.
     */
    protected void notifyYChanged() {
        int size = this.getListenerCount();
        for(int i = 0; i < size; i++) {
            ((Layout)this.listeners.elementAt(i)).onParentYChanged(this);
        }
    }

    /**
     * Returns the number of attached listeners.
     */
    public int getListenerCount() {
        return this.listeners.size();
    }

    /**
     * Enables or disables X-axis mirroring from parent.
     */
    public void setSyncX(boolean syncX) {
        this.syncX = syncX;
    }

    /**
     * Enables or disables Y-axis mirroring from parent.
     */
    public void setSyncY(boolean syncY) {
        this.syncY = syncY;
    }

    /**
     * Called when parent's X changes. Adjusts this layout's X using relative parent movement.
     * Override for custom behavior.
     */
    protected void onParentXChanged(Layout parent) {
        if(this.syncX) {
            // Example: the parent moves 4 px, parent scale 1, this scale 2: delta = 4 * 1 / 2 = 2.
            // A remainder is dropped, so a 1 px parent step with this scale 2 moves nothing.
            int deltaX = parent.getXPos() - parent.getPreviousX();
            deltaX *= parent.getScaleX();
            deltaX /= this.scaleX;
            moveX(deltaX);
        }
    }

    /**
     * Called when parent's Y changes. Adjusts this layout's Y using relative parent movement.
     * Override for custom behavior.
     */
    protected void onParentYChanged(Layout parent) {
        if(this.syncY) {
            int deltaY = parent.getYPos() - parent.getPreviousY();
            deltaY *= parent.getScaleY();
            deltaY /= this.scaleY;

            moveY(deltaY);
        }
    }

    /**
     * Used as a divisor when following a parent, so it must not be 0.
     */
    public void setScaleX(int value) {
        this.scaleX = value;
    }

    public void setScaleY(int value) {
        this.scaleY = value;
    }

    public int getScaleX() {
        return this.scaleX;
    }

    public int getScaleY() {
        return this.scaleY;
    }
}
