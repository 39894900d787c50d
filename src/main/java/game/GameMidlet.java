/*
 * Starts the game as a MIDlet. The constructor records the single instance, fetches the display
 * and creates the main canvas. startApp starts the canvas thread and shows the canvas, while
 * pauseApp and destroyApp stop that thread.
 */
package game;

import app.graphics.BaseCanvas;
import app.graphics.ScreenMetrics;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
	private static GameMidlet instance;
	protected Display display;
    protected BaseCanvas screen;

	public GameMidlet() {
		instance = this;
		display = Display.getDisplay(this);
        this.screen = new MainCanvas();
	}

    protected void startApp() {
		try {
            screen.startThread();
			setScreen(screen);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    protected void pauseApp() {
        screen.pauseAndStopThread();
    }

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}

    protected void destroyApp(boolean unconditional) {
        screen.stopThread();
	}

	public static GameMidlet getInstance() {
		return instance;
	}

	public void setScreen(Displayable displayable) {
		this.display.setCurrent(displayable);
	}

	public boolean vibrate(int duration) {
		if (ScreenMetrics.tryEnabled) {
			// Vibrates only when ScreenMetrics.tryEnabled is set; otherwise it reports false
			// without touching the display.
			return display.vibrate(duration);
		}
		return false;
	}
}
