/*
 * Runs a scripted tutorial prompt: a step of kind 81 carries a key number, a highlight rectangle,
 * a touch flag, a hint position and a help-text index, and applyState copies those into static
 * fields. While the step is pending, resolveAction polls each frame for the matching key or for a
 * touch inside the rectangle. Meanwhile paint dims everything outside the rectangle and draws the
 * corner rings, the key hint and the scrolling help text. Kind 82 steps instead start a player
 * action through runEvent and poll for its end through checkEvent. init must run before applyState
 * or paint, since both use the rings it sets up.
 */
package game;

import app.geom.Rect;
import app.gfx.Ring;
import app.graphics.BaseCanvas;
import app.graphics.ScreenMetrics;
import app.input.KeyMap;
import game.actor2.Combatant;
import game.script.Step;
import game.script.TextScroller;
import game.ui.Painter;

import javax.microedition.lcdui.Graphics;

public class BoardScreen {

	/**
	 * Help lines for the current prompt, taken from GameData.helpTexts by the step's text index.
	 */
	private static String[] texts;
	private static int cursorX;
	private static int cursorY;
	private static Ring keyHint;
	/**
	 * Four rings, one per corner of the highlight, each set to the frame index of its corner
	 * position.
	 */
	private static Ring[] corners;
	
	/**
	 * Set by applyState and cleared once resolveAction sees input; paint draws nothing while it is
	 * false.
	 */
	public static boolean visible;
	
	public static Rect area = new Rect();
	
	private static TextScroller infoBar;
	
	public static void init(Ring keyHint, Ring corner) {
		BoardScreen.keyHint = keyHint;
		corners = new Ring[4];
		for (int i = 0; i < corners.length; i++) {
			// Builds a separate Ring per corner from the template, so each corner can have its own
			// origin and frame.
			corners[i] = new Ring(corner);
			corners[i].setIndex(i);
		}
	}
	
	public static void release() {
		keyHint = null;
		corners = null;
	}
	
	public static Step createStep(int keyNumber,
			int x, int y, int w, int h, boolean touchable,
			int cursorX, int cursorY, int textIndex) {
		// Argument layout read back by applyState and resolveAction: 0 is the key number, 1 to 4
		// are the highlight's x, y, w and h, 5 is the touch flag as 1 or 0, 6 and 7 are the hint
		// position, and 8 is the help-text index. Kind 81 falls in the 0 to 99 range, which
		// ScriptRunner hands to GameStateManager.
		Step step = new Step(81);
		step.args = new int[9];
		step.args[0] = keyNumber;
		step.args[1] = x;
		step.args[2] = y;
		step.args[3] = w;
		step.args[4] = h;
		step.args[5] = (touchable ? 1 : 0);
		step.args[6] = cursorX;
		step.args[7] = cursorY;
		step.args[8] = textIndex;
		return step;
	}
	

	public static Step createStep(int keyNumber, int x, int y, int w, int h, boolean touchable,
			int textIndex) {
		// Places the key hint at the screen centre.
		return createStep(keyNumber, x, y, w, h,
				touchable, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, textIndex);
	}
	
	public static void applyState(Step step) {
		cursorX = step.args[6];
		cursorY = step.args[7];
		area.setBounds(step.args[1], step.args[2], step.args[3], step.args[4]);
		keyHint.setIndex(ringIndex(step.args[0]));
		visible = true;
		
		/* corners[0 1 2 3] are at (x, y), (x + w, y),
		 * (x + w, y + h), (x, y + h) */
		corners[0].setOrigin(step.args[1], step.args[2]);
		corners[1].setOrigin(step.args[1] + step.args[3], step.args[2]);
		corners[2].setOrigin(step.args[1] + step.args[3], step.args[2] + step.args[4]);
		corners[3].setOrigin(step.args[1], step.args[2] + step.args[4]);
		// Resets the corner frames to 0 to 3, since paint advances them every frame.
		for (int i = 0; i < corners.length; i ++) {
			corners[i].setIndex(i);
		}
		
		texts = GameData.helpTexts[step.args[8]];
		
		// Makes a new scroller for each prompt, 40 pixels narrower than the screen, holding the
		// help lines joined into one text.
		infoBar = new TextScroller(ScreenMetrics.screenWidth - 40, 60);
		infoBar.setText(Painter.joinLines(texts));
	}
	
	public static boolean resolveAction(Step step) {
		boolean ok = false;
		long key = keyFor(step.args[0]);
		if (BaseCanvas.keyState.wasPressed(key)) {
			ok = true;
		}
		// A touch counts only when the step's flag is 1 and the last touch point lies inside the
		// highlight rectangle.
		if (step.args[5] == 1) {
			if (BaseCanvas.touchInput.anyPressed()
					&& BaseCanvas.touchInput.isLastPointIn(area)) {
				ok = true;
			}
		}
		// The help text scrolls on every poll, whether or not the prompt is resolved.
		infoBar.tick();
		// Hides the overlay in the same call that reports success, so paint stops drawing it from
		// the next frame.
		visible = !ok;
		return ok;
	}
	
	/**
	 * Keys 2, 4, 6 and 8 map to the up, left, right and down masks and key 5 to fire, while 0, 1,
	 * 3, 7 and 9 map to digit keys. Any other number leaves the key at 0.
	 */
	private static long keyFor(int keyNumber) {
		long key = 0;
		switch (keyNumber) {
			case 0: 
				key = KeyMap.digit0;
				break;
			case 1: 
				key = KeyMap.digit1;
				break;
			case 2: 
				key = KeyMap.upMask;
				break;
			case 3:
				key = KeyMap.digit3;
				break;
			case 4:
				key = KeyMap.leftMask;
				break;
			case 5: 
				key = KeyMap.fireMask;
				break;
			case 6:
				key = KeyMap.rightMask;
				break;
			case 7: 
				key = KeyMap.digit7;
				break;
			case 8:
				key = KeyMap.downMask;
				break;
			case 9:
				key = KeyMap.digit9;
				break;
		}
		return key;
	}
	
	/**
	 * Numbers without a case, such as 1 and 3, return 0, which is the same frame as key 2.
	 */
	private static int ringIndex(int keyNumber) {
		int idx = 0;
		switch (keyNumber) {
		    /* Key 0: 5 */
			case 0: 
				idx = 5;
				break;
			/* Key 2: 0 */
			case 2:
				idx = 0;
				break;
			/* Key 4: 1 */
			case 4:
				idx = 1;
				break;
			/* Fire: 4 */
			case 5:
				idx = 4;
				break;
			/* Key 6: 2 */
			case 6:
				idx = 2;
				break;
			/* Key 7: 6 */
			case 7: 
				idx = 6;
				break;
			/* Key 8:3 */
			case 8:
				idx = 3;
				break;
			/* Key 9: 7 */
			case 9:
				idx = 7;
				break;
		}
		return idx;
	}
	
	public static Step createEvent(int eventID) {
		// Kind 82 event step with one argument, the event id that runEvent and checkEvent switch
		// on.
		Step step = new Step(82);
		step.args = new int[1];
		step.args[0] = eventID;
		return step;
	}
	
	public static void runEvent(Step step) {
		Combatant player = GameManager.getInstance().player;
		// Ids 1 to 5 each start one player action. Any other id does nothing here, and
		// checkEvent's default then reports it done at once.
		switch (step.args[0]) {
			case 1:
				player.jumpUp();
				break;
			case 2:
				player.jumpUp();
				player.setStateKeepDirection((byte) 77);
				player.spawnJumpEffect();
				break;
			case 3: 
				player.attackNow();
				break;
			case 4:
				player.useSkill((byte) 0);
				break;
			case 5:
				player.useSkill((byte) 1);
				break;
		}
	}
	
	public static boolean checkEvent(Step step) {
		Combatant player = GameManager.getInstance().player;
		boolean ok = false;
		switch (step.args[0]) {
			case 1:
				// Clears key and touch input on every poll so player input cannot disturb the
				// scripted jump, then steps the jump and finishes once the player reaches state
				// 21.
				BaseCanvas.keyState.clearKeys();
				BaseCanvas.touchInput.clearKeys();
				player.updateInAir();
				if (player.getState() == 21) {
					ok = true;
				}
				// The player's view advances on every poll of cases 1 to 5, whether or not the
				// action has finished.
				player.view.advance();
				break;
			case 2:
				BaseCanvas.keyState.clearKeys();
				BaseCanvas.touchInput.clearKeys();
				player.updateInAir();
				if (player.getState() == 6) {
					ok = true;
				}
				player.view.advance();
				break;
			case 3:
				ok = player.tryComboStep();
				player.view.advance();
				break;
			case 4:
				ok = player.updateSkill0();
				player.view.advance();
				break;
			case 5:
				ok = player.updateSkill1();
				player.view.advance();
				break;
			default:
				ok = true;
				break;
		}
		return ok;
	}
	
	public static void paint(Graphics g) {
		if (!visible) {
			return;
		}
		
		// Dims the four strips around the highlight. Example: on a 240 by 320 screen with area
		// (40, 100, 80, 60), the strips are x 0 to 40 at full height, x 120 to 240 at full height,
		// x 40 to 120 for y 0 to 100, and x 40 to 120 for y 160 to 320.
		Painter.fillArea(g, 0, 0, area.x,
				ScreenMetrics.screenHeight, 0x00, 60, true);
		Painter.fillArea(g, area.x + area.width, 0,
				ScreenMetrics.screenWidth - area.x - area.width,
				ScreenMetrics.screenHeight, 0x00, 60, true);
		Painter.fillArea(g, area.x, 0,
				area.width, area.y, 0x00, 60, true);
		Painter.fillArea(g, area.x, area.y + area.height,
				area.width, ScreenMetrics.screenHeight - area.y - area.height,
				0x00, 60, true);
		// Corners are skipped for highlights 10 pixels wide or narrower.
		if (area.width > 10) {
			for (int i = 0; i < corners.length; i++) {
				corners[i].draw(g);
				corners[i].advance();
			}
		}
		keyHint.drawAt(g, cursorX, cursorY);
		keyHint.advance();
		Rect r = new Rect();
		// Uses the hint ring's placement for frame 0 to put the help text half the ring's height
		// plus 5 pixels below the hint position.
		keyHint.fillRingPlacement(r, 0);
		infoBar.draw(g, 20, cursorY + r.height / 2 + 5, 17);
	}
}
