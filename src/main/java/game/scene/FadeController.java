/*
 * A singleton that plays a SplashScreen once start is called. Each update advances the splash, and
 * when it finishes, update drops it and switches MainCanvas to state 2 if sound is supported, or
 * else starts loading. Call start before update or draw, because fade is null before start and
 * again after the splash finishes.
 */
package game.scene;

import game.GameData;
import game.MainCanvas;
import app.graphics.ScreenMetrics;
import app.splash.SplashScreen;

import javax.microedition.lcdui.Graphics;

public class FadeController {
    private SplashScreen fade;
    private static FadeController instance;

    private FadeController() {
    }

    public static FadeController getInstance() {
        if (instance == null) {
            instance = new FadeController();
        }
        return instance;
    }


    public void start() {
        fade = new SplashScreen();
    }

    public void update() {
        fade.advance();
        if (fade.isFinished()) {
            fade = null;
            if (GameData.soundSupported) {
                MainCanvas.instance().setState((byte) 2);
            } else {
                MainCanvas.instance().startLoading();
            }
        }
    }

    public void draw(Graphics graphics) {
        fade.render(graphics, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight);
    }
}
