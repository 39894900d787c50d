package game.actor;

import game.GameManager;
import game.GameStateManager;
import game.LevelData;
import game.actor2.Creature;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class EventActor extends MapObject {
	private byte flagA;
	private byte flagB;
	private short amount;
	private short itemId;
	public ZoneBounds linkedNode;

	public EventActor() {
		typeId = 14;
		state2 = 0;
	}

	public void load(DataInputStream stream) throws Exception {
		super.load(stream);
		flagA = stream.readByte();
		flagB = stream.readByte();
		amount = stream.readShort();
		itemId = stream.readShort();
	}

	public void enter() {
		playAnim(20);
		moveToCurrentPoint();
		focusCamera(0, 0);
		linkedNode = LevelData.getInstance().getOrCreateZone(itemId);
		linkedNode.setRect(collider.getRect());
	}

	protected void tick() {
		Creature player = GameManager.getInstance().player;
		if (!player.isActive()) {
			return;
		}
		if (linkedNode.collides(player)) {
			linkedNode.pause();
			GameStateManager.getInstance().useExit(getSlot());
		} else if (linkedNode.isBlocked(player)) {
			linkedNode.resume();
		}
	}

	public void paint(Graphics g) {
	}

	public int getFlagA() {
		return flagA;
	}

	public int getFlagB() {
		return flagB;
	}

	public int getAmount() {
		return amount;
	}

	public boolean handleAction(int action) {
		boolean handled = false;
		switch (action) {
		case 1:
			GameStateManager.getInstance().useExit(getSlot());
			handled = true;
			break;
		}
		return handled;
	}
}
