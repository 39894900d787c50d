package app.input;

import app.geom.Point;
import app.geom.Rect;
import javax.microedition.lcdui.Canvas;

public final class TouchInput extends KeyState {

    public Point cancelArea;
    public Point leftArea;
    public Point rightArea;
    public Point okArea;

    TouchInput(Canvas canvas, KeyMap keyMap) {
        super(canvas, keyMap);
        cancelArea = new Point();
        leftArea = new Point();
        rightArea = new Point();
        okArea = new Point();
    }

    public void setCancelPress(int x, int y) {
        cancelArea.setXY(x, y);
        okArea.setXY(x, y);
        super.keyPressed(1);
    }

    public void setLeftPress(int x, int y) {
        leftArea.setXY(x, y);
        okArea.setXY(x, y);
        super.keyReleased(1);
    }

    public void setRightPress(int x, int y) {
        rightArea.setXY(x, y);
        okArea.setXY(x, y);
        super.keyHeld(1);
    }

    public boolean containsArea(Rect area) {
        return area.contains(okArea.x, okArea.y);
    }

    public boolean overlapsArea(int rectLeft, int rectTop, int rectWidth, int rectHeight) {
        return Rect.rectContains(okArea.x, okArea.y, rectLeft, rectTop, rectWidth, rectHeight);
    }
}
