/*
 * Base for map objects that slide between two anchor points, points[0] and points[1]. Script
 * arguments 1, 2 and 3 move the object to point 1, to point 0, or to the other point.
 * buildBoundsRect gives the area the body sweeps between the anchors.
 */
package game.actor;

import app.geom.Rect;

public abstract class AbstractLaneScene extends MapObject {
	protected Rect hitBox;		// Body area at the current position
	protected Rect clipRect;	// Area covered between the two anchor points

	protected Rect buildBoundsRect() {
		Rect rect = Rect.fromCorners(points[0][0], points[0][1],
				points[1][0], points[1][1]);
		// The anchor rectangle tracks positions, so it is shifted by the hit box's offset from the
		// position and grown by its size, to cover the body at both ends.
		rect.x += hitBox.x - getPosX();
		rect.y += hitBox.y - getPosY();
		rect.width += hitBox.width;
		rect.height += hitBox.height;
		return rect;
	}

	protected void updateRects() {
		// Copies into the existing hitBox, so hitBox must already be created.
		hitBox.copyBoundsFrom(collider.getRect());
	}

	/**
	 * Returns true only when a move started: Open at point 1 or Close at point 0 returns false,
	 * and Toggle always moves. Any other argument does nothing.
	 */
	public boolean handleAction(int args) {
		boolean success = false;
		switch (args) {
		case 1: // Open
			if (currentPoint != 1) {
				currentPoint = 1;
				moveToPoint(currentPoint, (short) 4);
				success = true;
			}
			break;
		case 2: // Close
			if (currentPoint != 0) {
				currentPoint = 0;
				moveToPoint(currentPoint, (short) 4);
				success = true;
			}
			break;
		case 3: // Toggle
			// 1 - currentPoint swaps 0 and 1.
			currentPoint = (short) (1 - currentPoint);
			moveToPoint(currentPoint, (short) 4);
			success = true;
			break;
		}
		return success;
	}
}
