/*
 * A singleton that shows a SoundChoiceSplash sized to the screen with the soft-key swap setting.
 * Call start before update or draw. The player's choice is checked after each paint, not in
 * update. When the screen is finished, draw turns sound on or off in MainCanvas, starts loading
 * and drops the screen.
 */
package game.scene;

import game.GameData;
import game.MainCanvas;
import app.graphics.ScreenMetrics;
import app.splash.SoundChoiceSplash;

import javax.microedition.lcdui.Graphics;

public class SoundChoiceController {
    private SoundChoiceSplash screen;
    private static SoundChoiceController instance;

    private SoundChoiceController() {
    }

    public static SoundChoiceController getInstance() {
        if (instance == null) {
            instance = new SoundChoiceController();
        }
        return instance;
    }

    public void start() {
        screen = new SoundChoiceSplash(GameData.soundSupported);
        screen.setSize(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.swapSoftKeys);
    }

    public void update() {
        screen.update();
    }

    public void draw(Graphics graphics) {
        screen.paint(graphics);
        // Because the finish is checked only here, the choice is applied only after a frame has
        // been painted.
        if (screen.isFinished()) {
            if (screen.isSoundOn()) {
                MainCanvas.instance().enableSound();
            } else {
                MainCanvas.instance().disableSound();
            }
            MainCanvas.instance().startLoading();
            screen = null;
        }

    }
}
