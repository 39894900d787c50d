/*
 * Holds the live Effect objects of a scene in two insertion-ordered lists, front and back, behind
 * a lazily created singleton. Effects are created by type and slot, either at a point or following
 * an Actor, and appended to the list isBackLayer picks. Because that method returns false for
 * every type, all of them go to frontList. Removal only sets the removed flag on each match, and
 * lookups scan newest first. updateAll ticks both lists, while drawBack and drawFront paint them
 * separately, so the caller decides the layering.
 */
package game.ui;

import game.actor2.Actor;
import game.actor2.Effect;
import game.actor2.MonsterSprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteManager {

	private static SpriteManager instance;
	/**
	 * Newest effect is last in each list.
	 */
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
		// Empties both lists at once rather than marking entries.
		frontList.removeAllElements();
		backList.removeAllElements();
	}

	public Effect addSprite(byte type, byte slot, int x, int y) {
		// Type 0 creates nothing and returns null; recomputeVisible runs before the effect is
		// listed.
		if (type == 0) {
			return null;
		}
		Effect effect = Effect.create(type, slot, x, y);
		effect.recomputeVisible();
		if (isBackLayer(type)) {
			backList.addElement(effect);
		} else {
			frontList.addElement(effect);
		}
		return effect;
	}

	public Effect addSpriteFromSource(byte type, byte slot, Actor actor) {
		if (type == 0) {
			return null;
		}
		// Same as addSprite, but the effect is created following the given actor.
		Effect effect = Effect.createFollowing(type, slot, actor);
		effect.recomputeVisible();
		if (isBackLayer(type)) {
			backList.addElement(effect);
		} else {
			frontList.addElement(effect);
		}
		return effect;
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
		// Marks rather than deletes, so the size taken before the loop stays valid; marked entries
		// remain in the list.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Effect effect = (Effect) list.elementAt(i);
			if (effect.getType() == typeId) {
				effect.setRemoved(true);
			}
		}
	}

	public void removeByTypeAndId(Vector list, int typeId, int slot) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Effect effect = (Effect) list.elementAt(i);
			if (effect.getType() == typeId && effect.getSlot() == slot) {
				effect.setRemoved(true);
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
		// Walks from the end, so the result lists newest matches first; it is empty when none
		// match.
		for (int i = list.size() - 1; i >= 0; i--) {
			Effect effect = (Effect) list.elementAt(i);
			if (effect.getType() == typeId) {
				result.addElement(effect);
			}
		}
		return result;
	}

	private Effect findByTypeAndId(Vector list, int typeId, int slot) {
		// Returns the most recently added match, or null.
		for (int i = list.size() - 1; i >= 0; i--) {
			Effect effect = (Effect) list.elementAt(i);
			if (effect.getType() == typeId && effect.getSlot() == slot) {
				return effect;
			}
		}
		return null;
	}

	private boolean isBackLayer(int typeId) {
		// Returns false for every type, so each method above uses frontList.
		return false;
	}

	public void updateAll() {// 逻辑更新
		// The back list is ticked before the front list.
		Actor.tickAll(backList);
		Actor.tickAll(frontList);
	}

	public void handleEvent(MonsterSprite monster) {
		int i = 0;
	}

	public void drawBack(Graphics g) {
		Actor.paintAll(g, backList);
	}

	public void drawFront(Graphics g) {
		Actor.paintAll(g, frontList);
	}
}
