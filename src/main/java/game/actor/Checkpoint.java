/*
 * Trigger object that the player activates by walking into it. When the active player first
 * overlaps it, it reports its slot to GameStateManager and moves from state 1 to state 2. When
 * that animation reaches its last frame it moves to state 3, and when the state 3 animation ends
 * it disables itself. The triggered flag re-arms only after the active player stops overlapping.
 * The target position and facing read from the stream are only exposed through getters.
 */
package game.actor;

import game.GameManager;
import game.GameStateManager;
import game.actor2.Creature;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Checkpoint extends MapObject {
	private short targetX;
	private short targetY;
	private byte facing;
	private boolean triggered;

	public Checkpoint() {
		typeId = 16;
		updateMode = 0;
	}

	/**
	 * Fields must be read in this order after the base data: two shorts, then one byte.
	 */
	public void load(DataInputStream stream) throws Exception {
		super.load(stream);
		targetX = stream.readShort();
		targetY = stream.readShort();
		facing = stream.readByte();
	}

	public void enter() {
		alignPoints(36);
		moveToCurrentPoint();
		setStateKeepDirection((byte) 1);
		setBodyFromFrame(targetIndex);
	}

	protected void applyState(byte state, byte previous) {
		switch (state) {
		case 1:
			view.setIndex(toFrame(0));
			break;
		case 2:
			view.setIndex(toFrame(1));
			break;
		case 3:
			view.setIndex(toFrame(2));
			break;
		}
	}

	protected void tick() {
		switch (getState()) {
		case 1:
			checkTrigger();
			break;
		case 2:
			finishActivation();
			break;
		case 3:
			disableWhenShown();
			break;
		}
	}

	private void checkTrigger() {
		Creature player = GameManager.getInstance().player;
		// onTriggered reports the slot on every new overlap. beginMove only changes state from
		// state 1, so re-entering after activation reports again without changing state.
		if (!triggered) {
			if (player.isActive() && intersects(player)) {
				onTriggered();
			}
		} else if (player.isActive() && !intersects(player)) {
			onReleased();
		}
	}

	private void finishActivation() {
		if (view.isLast()) {
			setStateKeepDirection((byte) 3);
		}
	}

	private void disableWhenShown() {
		if (view.isLast()) {
			setEnabled(false);
		}
	}

	private void onTriggered() {
		triggered = true;
		beginMove();
		GameStateManager.getInstance().reachCheckpoint(getSlot());
	}

	private void onReleased() {
		triggered = false;
	}

	public void beginMove() {
		if (getState() == 1) {
			setStateKeepDirection((byte) 2);
		}
	}

	public void setIdle() {
		setStateKeepDirection((byte) 3);
	}

	/**
	 * Because paint returns in this state, a checkpoint in state 3 is never drawn.
	 */
	public boolean isDone() {
		if (getState() == 3) {
			return true;
		}
		return false;
	}

	public short getTargetX() {
		return targetX;
	}

	public short getTargetY() {
		return targetY;
	}

	public byte getFacing() {
		return facing;
	}

	public void paint(Graphics g) {
		if (isDone()) {
			return;
		}
		super.paint(g);
	}
}
