/*
 * Records touch positions on top of KeyState. Each press, drag or release stores its point in its
 * own field and in lastPoint, then reports key code 1 as pressed, held or released. The
 * isLastPointIn tests check where the latest touch of any kind fell, and they count rectangle
 * edges as inside.
 */
package app.input;

import app.geom.Point;
import app.geom.Rect;
import javax.microedition.lcdui.Canvas;

public final class TouchInput extends KeyState {

    public Point pressPoint;
    public Point releasePoint;
    public Point dragPoint;
    public Point lastPoint;

    TouchInput(Canvas canvas, KeyMap keyMap) {
        super(canvas, keyMap);
        pressPoint = new Point();
        releasePoint = new Point();
        dragPoint = new Point();
        lastPoint = new Point();
    }

    public void pressAt(int x, int y) {
        pressPoint.setXY(x, y);
        lastPoint.setXY(x, y);
        super.keyPressed(1);
    }

    public void releaseAt(int x, int y) {
        releasePoint.setXY(x, y);
        lastPoint.setXY(x, y);
        super.keyReleased(1);
    }

    public void dragAt(int x, int y) {
        dragPoint.setXY(x, y);
        lastPoint.setXY(x, y);
        super.keyHeld(1);
    }

    public boolean isLastPointIn(Rect area) {
        return area.contains(lastPoint.x, lastPoint.y);
    }

    public boolean isLastPointIn(int rectLeft, int rectTop, int rectWidth, int rectHeight) {
        return Rect.rectContains(lastPoint.x, lastPoint.y, rectLeft, rectTop, rectWidth, rectHeight);
    }
}
