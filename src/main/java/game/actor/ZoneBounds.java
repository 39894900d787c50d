package game.actor;

import app.geom.Rect;
import game.actor2.Creature;

import java.io.DataInputStream;
import java.io.IOException;

public class ZoneBounds {
	public short originX;	// Zone id
	private Rect rect;
	private boolean paused;	// Set while the actor is still inside after a hit

	public void read(DataInputStream stream) throws IOException {
		originX = stream.readShort();
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public boolean collides(Creature actor) {
		return !paused && actor.intersectsRect(rect);
	}

	public boolean isBlocked(Creature actor) {
		return paused && !actor.intersectsRect(rect);
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}
}
