package game.ui;

import game.actor2.Actor;
import game.actor2.Effect;
import game.actor2.MonsterSprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteManager {

	private static SpriteManager instance;
	public Vector frontList = new Vector();
	public Vector backList = new Vector();

	public static SpriteManager getInstance() {
		if (instance == null) {
			instance = new SpriteManager();
		}
		return instance;
	}

	private SpriteManager() {
	}

	public void clearAll(boolean showAni) {
		frontList.removeAllElements();
		backList.removeAllElements();
	}

	public Effect addSprite(byte type, byte slot, int x, int y) {
		if (type == 0) {
			return null;
		}
		Effect actor = Effect.create(type, slot, x, y);
		actor.recomputeVisible();
		if (isBackLayer(type)) {
			backList.addElement(actor);
		} else {
			frontList.addElement(actor);
		}
		return actor;
	}

	public Effect addSpriteFromSource(byte type, byte slot, Actor actor) {
		if (type == 0) {
			return null;
		}
		Effect newActor = Effect.createFollowing(type, slot, actor);
		newActor.recomputeVisible();
		if (isBackLayer(type)) {
			backList.addElement(newActor);
		} else {
			frontList.addElement(newActor);
		}
		return newActor;
	}

	public void removeSprites(int typeId) {
		if (isBackLayer(typeId)) {
			removeByType(backList, typeId);
		} else {
			removeByType(frontList, typeId);
		}
	}

	public void removeMatching(int typeId, int slot) {
		if (isBackLayer(typeId)) {
			removeByTypeAndId(backList, typeId, slot);
		} else {
			removeByTypeAndId(frontList, typeId, slot);
		}
	}

	private void removeByType(Vector list, int typeId) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Effect actor = (Effect) list.elementAt(i);
			if (actor.getType() == typeId) {
				actor.setRemoved(true);
			}
		}
	}

	public void removeByTypeAndId(Vector list, int typeId, int slot) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Effect actor = (Effect) list.elementAt(i);
			if (actor.getType() == typeId && actor.getSlot() == slot) {
				actor.setRemoved(true);
			}
		}
	}

	public Vector getSprites(int typeId) {
		if (isBackLayer(typeId)) {
			return collectByType(backList, typeId);
		} else {
			return collectByType(frontList, typeId);
		}
	}

	public Effect findSprite(int typeId, int slot) {
		if (isBackLayer(typeId)) {
			return findByTypeAndId(backList, typeId, slot);
		} else {
			return findByTypeAndId(frontList, typeId, slot);
		}
	}

	private Vector collectByType(Vector list, int typeId) {
		Vector result = new Vector();
		for (int i = list.size() - 1; i >= 0; i--) {
			Effect env = (Effect) list.elementAt(i);
			if (env.getType() == typeId) {
				result.addElement(env);
			}
		}
		return result;
	}

	private Effect findByTypeAndId(Vector list, int typeId, int slot) {
		for (int i = list.size() - 1; i >= 0; i--) {
			Effect env = (Effect) list.elementAt(i);
			if (env.getType() == typeId && env.getSlot() == slot) {
				return env;
			}
		}
		return null;
	}

	private boolean isBackLayer(int t) {
		return false;
	}

	public void releaseAll() {// 逻辑更新
		Actor.tickAll(backList);
		Actor.tickAll(frontList);
	}

	public void handleEvent(MonsterSprite paramEvent) {
		int i = 0;
	}

	public void drawBack(Graphics g) {
		Actor.paintAll(g, backList);
	}

	public void drawFront(Graphics g) {
		Actor.paintAll(g, frontList);
	}
}
