/*
 * Collects AnimatedSprite elements and ticks them each frame. As their ElementCallback, it maps
 * each finished sprite's Step kind to a game or menu action. pending is cleared when a sprite
 * finishes, except for kind 0 or a sprite with no step. clearAll() clears every sprite's state,
 * empties the queue and resets pending.
 */
package game.ui;

import game.GameStateManager;
import game.MainCanvas;
import game.script.AnimatedSprite;
import game.script.ElementCallback;
import game.script.Step;

import java.util.Vector;

public class EventQueue extends ElementCallback {
	private static EventQueue instance;
	public boolean pending = false;
	private Vector queue;

	private EventQueue() {
		queue = new Vector();
	}

	public static EventQueue getInstance() {
		if (instance == null) {
			instance = new EventQueue();
		}
		return instance;
	}

	/**
	 * Duplicates are ignored, so a sprite is ticked at most once per runAll.
	 */
	public void enqueue(AnimatedSprite sprite) {
		if (!queue.contains(sprite)) {
			queue.addElement(sprite);
		}
	}

	public void runAll() {
		int size = queue.size();
		if (size > 0) {
			// Walking from the end keeps the remaining indices valid if elements at or after i are
			// removed during a tick.
			int i = size;
			while (--i >= 0) {
				((AnimatedSprite) queue.elementAt(i)).tick();
			}
		}
	}

	public void clearAll() {
		int i = queue.size();
		while (--i >= 0) {
			((AnimatedSprite) queue.elementAt(i)).clearState();
		}
		queue.removeAllElements();
		pending = false;
	}

	public void onFinished(AnimatedSprite sprite) {
		// A sprite without a step returns early and stays queued, with pending unchanged.
		boolean clearPending = true;
		Step action = sprite.getState();
		if (action == null) {
			return;
		}
		// Kinds 21 and 22 match the button states HelpScreen sets to turn pages.
		switch (action.kind) {
		case 0:
			clearPending = false;
			break;
		case 1:
			MainCanvas.instance().enableSound();
			MainCanvas.instance().startLoading();
			break;
		case 2:
			MainCanvas.instance().disableSound();
			MainCanvas.instance().startLoading();
			break;
		case 3:
			MainCanvas.instance().returnToMenu();
			break;
		case 4:
			MainCanvas.instance().returnToMenu();
			break;
		case 5:
			MainCanvas.instance().returnToMenu();
			break;
		case 6:
			MainCanvas.instance().webPage.onAction();
			break;
		case 8:
			MainCanvas.instance().quitGame();
			break;
		case 9:
			MainCanvas.instance().returnToMenu();
			break;
		case 10:
			GameStateManager.getInstance().dialogBox.pollInput();
			break;
		case 11:
			GameStateManager.getInstance().dialogBox.cancel();
			break;
		case 17:
			MainCanvas.instance().selectMenuItem();
			break;
		case 18:
			MenuController.getInstance().onMenuSelect();
			break;
		case 21:
			HelpScreen.getInstance().prevPage();
			break;
		case 22:
			HelpScreen.getInstance().nextPage();
			break;
		case 23:
			ControlsScreen.getInstance().selectNext();
			break;
		case 24:
			ControlsScreen.getInstance().selectPrevious();
			break;
		case 27:
			MenuController.getInstance().open();
			break;
		case 28:
			MenuScene.getInstance().enter();
			break;
		case 29:
			GameStateManager.getInstance().resumePlay();
			break;
		case 30:
			// Arguments 0 and 1 carry the level and checkpoint ids.
			int levelId = action.args[0];
			int checkpointId = action.args[1];
			GameStateManager.getInstance().loadStageAt(levelId, checkpointId);
			break;
		case 31:
			MainCanvas.instance().startNewGame();
			break;
		case 32:
			MainCanvas.instance().resume();
			break;
		case 35:
			GameStateManager.getInstance().returnToMainMenu();
			break;
		case 40:
			GameStateManager.getInstance().continueAfterGameOver();
			break;
		case 41:
			GameStateManager.getInstance().dialogBox.release();
			break;
		case 42:
			GameStateManager.getInstance().openStoryMenu();
			break;
		case 43:
			GameStateManager.getInstance().skipStoryAndStart();
			break;
		case 48:
			OptionMenu.getInstance().adjustOption(true);
			break;
		case 49:
			OptionMenu.getInstance().adjustOption(false);
			break;
		case 99:
			pending = false;
		}
		// Removal follows the dispatch for every kind that has a step, including kinds with no
		// case.
		queue.removeElement(sprite);
		if (clearPending) {
			pending = false;
		}
	}
}
