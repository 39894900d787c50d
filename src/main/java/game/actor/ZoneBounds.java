/*
 * A zone read by id, with its rectangle set separately, that detects a creature crossing its edge.
 * isEntering and hasLeft compare the inside flag with an overlap test. The caller must flip inside
 * with markInside or markOutside after reacting to each crossing.
 */
package game.actor;

import app.geom.Rect;
import game.actor2.Creature;

import java.io.DataInputStream;
import java.io.IOException;

public class ZoneBounds {
	public short id;	// Zone id
	private Rect rect;
	private boolean inside;	// Set while the actor is still inside after a hit

	public void read(DataInputStream stream) throws IOException {
		id = stream.readShort();
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	/**
	 * Needs setRect first. Without markInside afterwards, this stays true on every check while the
	 * creature overlaps.
	 */
	public boolean isEntering(Creature actor) {
		return !inside && actor.intersectsRect(rect);
	}

	public boolean hasLeft(Creature actor) {
		return inside && !actor.intersectsRect(rect);
	}

	public void markInside() {
		inside = true;
	}

	public void markOutside() {
		inside = false;
	}
}
