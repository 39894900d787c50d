/*
 * Runs a queue of script steps one at a time. process is called repeatedly: it sends the current
 * step to its handler once, polls that handler until the step reports done, then moves to the
 * step's next index. Steps marked immediate are checked in the same call and chained recursively,
 * so a run of them completes within one process call. The hundreds digit of a step's kind picks
 * the handler, and the queue's state byte records whether the current step has been dispatched.
 */
package game;

import game.actor.ActionReader;
import game.actor2.Character;
import game.actor2.Creature;
import game.script.Step;
import game.script.StepQueue;
import game.ui.CutScene;

public final class ScriptRunner {

	private StepQueue steps;
	private static ScriptRunner instance;
	
	private ScriptRunner() {}
	
	public static ScriptRunner getInstance() {
		if (instance == null) {
			instance = new ScriptRunner();
		}
		return instance;
	}
	
	public void reset() {
		steps = null;
	}

	public boolean process() {
		// True means nothing is running: there is no queue, or the current step's kind is zero or
		// negative.
		if (steps == null) {
			return true;
		}
		Step cur = steps.getCurrent();
		if (cur.kind <= 0) {
			return true;
		}
		/* state 0: the step is not dispatched yet, state 1: waiting for it to finish */
		byte state = steps.getState();
		if (state == 0) {
			dispatch(cur);
			steps.markWaiting();
			// An immediate step is polled in this same call instead of waiting for the next one.
			if (cur.immediate) {
				state = 1;
			}
		}
		boolean stepDone = false;
		if (state == 1) {
			stepDone = dispatchCheck(cur, stepDone);
		}
		Step after = steps.getCurrent();
		boolean doNext = false;
		// A changed kind means a handler moved the queue itself, so the new step counts as already
		// reached.
		if (cur.kind !=
				after.kind) {
			doNext = true;
		} else {
			if (stepDone) {
				int nextIdx = cur.next;
				// A next index outside the queue ends the script; for example, next -1 marks the
				// queue finished.
				if (nextIdx < 0
						|| nextIdx >= steps.size()) {
					steps.markFinished();
					return true;
				} else {
					steps.setIndex(nextIdx);
					after = steps.getCurrent();
					doNext = true;
				}
			}
		}
		if (doNext
				&& after.immediate) {
			return process();
		} else {
			return false;
		}
	}
	
	private void dispatch(Step cur) {
		// Kinds 0 to 99 go to the game state manager, 100 to 199 to the player, 200 to 399 to an
		// actor found by the step's target fields, 500 to 599 to the current boss and 600 to 699
		// to the cut scene. Other ranges are ignored.
		switch (cur.kind / 100) {
			case 0: {
				GameStateManager.getInstance().dispatchCommand(cur);
				break;
			}
			case 1: {
				GameManager.getInstance().player.onEnter(cur);
				break;
			}
			case 2: {
				GameManager.getInstance().findActor(cur.targetCategory, cur.targetType, cur.targetId).onEnter(cur);
				break;
			}
			case 3: {
				GameManager.getInstance().findActor(cur.targetCategory, cur.targetType, cur.targetId).onEnter(cur);
				break;
			}
			case 5: {
				GameManager.getInstance().currentBoss.onEnter(cur);
				break;
			}
			case 6:
				CutScene.getInstance().handleCommand(cur);
		}
	}
	
	private boolean dispatchCheck(Step cur, boolean ok) {
		// For other kind ranges ok comes back unchanged, and process always passes false here.
		switch (cur.kind / 100) {
			case 0: {
				ok = GameStateManager.getInstance().checkCommand(cur);
				break;
			}
			case 1: {
				ok = GameManager.getInstance().player.canLeave(cur);
				break;
			}
			case 2: {
				ok = GameManager.getInstance().findActor(cur.targetCategory, cur.targetType, cur.targetId).canLeave(cur);
				break;
			}
			case 3: {
				ok = GameManager.getInstance().findActor(cur.targetCategory, cur.targetType, cur.targetId).canLeave(cur);
				break;
			}
			case 5: {
				ok = GameManager.getInstance().currentBoss.canLeave(cur);
				break;
			}
			case 6:
				ok = CutScene.getInstance().isCommandDone(cur);
		}
		return ok;
	}
	
	public void setFlags(boolean moveFlag, boolean attackFlag,
			boolean jumpFlag, boolean fallFlag) {
		// The parameters go, in order, to the player's min-rightward, min-leftward, max-rightward
		// and max-leftward pass setters.
		Creature player = GameManager.getInstance().player;
		player.setPassMinRightward(moveFlag);
		player.setPassMinLeftward(attackFlag);
		player.setPassMaxRightward(jumpFlag);
		player.setPassMaxLeftward(fallFlag);
	}
	
	public void setQueue(StepQueue queue) {
		steps = queue;
	}
	
	public Step createEvent(int kind, int delay, int index) {
		return GameManager.getInstance().player.
				createWalkStep(kind, delay, index);
	}
	
	public Step createByteEvent(byte args) {
		// Kind 107 lies in the 100 range, so process hands this step to the player.
		return GameManager.getInstance()
		.player.makeStep((short) 107, args);
	}
	
	public Step findEvent(int kind, int index) {
		Character boss = GameManager.getInstance().currentBoss;
		return null;
	}
	
	public Step createDefaultEvent() {
		// Kind 501 lies in the 500 range, so process hands this step to the current boss.
		return game.actor.ActionReader.
				createWithId((short) 501, new int[] {3, 1, 1, 0, 3, -1});
	}
	
	public void advance(int idx) {
		steps.setIndex(idx - 1);
	}
	
}
