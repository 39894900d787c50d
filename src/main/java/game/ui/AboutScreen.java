/*
 * Shows the about text through one lazily created instance. open lays the joined about lines into
 * a label placed inside panel placement 3, scrollText shifts that label by a fixed step each call,
 * and paint draws the background, frames, badge, label and soft key in that order. open must run
 * before scrollText or paint, because both of them use the label it builds.
 */
package game.ui;

import game.GameData;
import game.MainCanvas;

import javax.microedition.lcdui.Graphics;

import app.geom.Rect;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import app.text.TextBlock;

public class AboutScreen {
    private static AboutScreen instance;
    public Rect bounds = new Rect();
    private TextBlock label;

    public static AboutScreen getInstance() {
        if (instance == null) {
            instance = new AboutScreen();
        }

        return instance;
    }

    private AboutScreen() {
    }

    public void open() {
        MainCanvas.panelFrame.loadPlacement(bounds, 3, 0);
        label = Painter.createLabelAndShow(Painter.joinLines(GameData.aboutInfo), bounds, true);
    }

    public void scrollText() {
        Painter.scrollLabel(label,-2);
    }

    public void paint(Graphics graphics) {
        Draw.fillScreen(graphics, 14338955);
        MainCanvas.cursorFrame.draw(graphics);
        MainCanvas.panelFrame.drawItems(graphics, 3, 0, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight);
        MainCanvas.instance().drawBadge(graphics, 2, 0, 0);
        Painter.drawLabel(graphics, label, 0, 0);
        MainCanvas.instance().drawSoftKey(graphics, (byte)2, (byte)4);
    }
}
