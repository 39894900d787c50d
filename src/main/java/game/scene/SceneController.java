/*
 * A singleton that runs two scenes in order: a logo animation in state 1, then a SplashScreen in
 * state 18. begin starts the logo, and update and draw act on the current state's object. When the
 * logo finishes, setState moves to state 18. When the splash finishes, MainCanvas moves to state 2
 * if sound is supported, or else starts loading.
 */
package game.scene;

import game.GameData;
import game.MainCanvas;
import app.graphics.ScreenMetrics;
import app.splash.LogoAnimation;
import app.splash.SplashScreen;

import javax.microedition.lcdui.Graphics;

public class SceneController {
    private byte state;
    private LogoAnimation logo;
    private SplashScreen fade;
    private static SceneController instance;

    private SceneController() {
    }

    public static SceneController getInstance() {
        if (instance == null) {
            instance = new SceneController();
        }
        return instance;
    }

    public void begin() {
        setState((byte) 1);
    }

    /**
     * Builds the scene's object before recording the state, so the first update and draw after a
     * switch find it ready; other values build nothing.
     */
    private void setState(byte state) {
        switch (state) {
            case 1:
                startLogo();
                break;
            case 18:
                startFade();
                break;
        }
        this.state = state;
    }

    public void update() {
        switch (state) {
            case 1:
                updateLogo();
                break;
            case 18:
                updateFade();
                break;
        }
    }

    public void draw(Graphics graphics) {
        switch (state) {
            case 1:
                drawLogo(graphics);
                break;
            case 18:
                drawFade(graphics);
                break;
        }
    }

    private void startLogo() {
        logo = new LogoAnimation(2, 2000, 16777215);
        logo.start();
    }

    private void updateLogo() {
        logo.update();
        // The logo reference is dropped before the switch, and the switch creates the splash
        // within this same update.
        if (logo.isDone()) {
            logo = null;
            setState((byte) 18);
        }
    }

    private void drawLogo(Graphics g) {
        logo.draw(g);
    }

    private void startFade() {
        fade = new SplashScreen();
    }

    private void updateFade() {
        fade.advance();
        // After this branch, fade is null and state stays 18, so further update or draw calls
        // depend on MainCanvas leaving this controller.
        if (fade.isFinished()) {
            fade = null;
            if (GameData.soundSupported) {
                MainCanvas.instance().setState((byte) 2);
            } else {
                MainCanvas.instance().startLoading();
            }
        }
    }

    private void drawFade(Graphics graphics) {
        fade.render(graphics, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight);
    }
}
