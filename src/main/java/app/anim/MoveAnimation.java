/*
 * Moves a point along a unit direction at a given speed plus a constant acceleration. Each setter
 * and moveTo marks the state dirty, and the next running update() scales the direction by speed
 * and by acceleration into per-frame steps. moveTo aims from the current position, so setPosition
 * must be called before it.
 */
package app.anim;

import app.math.FixedMath;
import app.math.FixedVector;

public class MoveAnimation extends Animation {
	private long speed;
	private long acceleration;
	private long accelerationX;
	private long accelerationY;
	/**
	 * Starts true so the first update computes the steps even if no setter was called.
	 */
	private boolean dirty = true;
	private FixedVector direction = new FixedVector();

	public void setSpeed(long speed) {
		this.speed = speed;
		dirty = true;
	}

	public void setAcceleration(long acceleration) {
		this.acceleration = acceleration;
		dirty = true;
	}

	public void setAngle(long angle) {
		direction.setDirection(angle);
		dirty = true;
	}

	public void moveTo(long targetX, long targetY) {
		direction.set(targetX - x, targetY - y);
		direction.normalize();
		dirty = true;
	}

	public void update() {
		if (!running) {
			return;
		}

		// Recompute the per-frame steps only after a parameter changed
		if (dirty) {
			// Recomputing resets the velocity to direction times speed, which drops any speed
			// gained from acceleration so far.
			velocityX = FixedMath.multiply(direction.x, speed);
			velocityY = FixedMath.multiply(direction.y, speed);
			accelerationX = FixedMath.multiply(direction.x, acceleration);
			accelerationY = FixedMath.multiply(direction.y, acceleration);
			dirty = false;
		}

		// The position moves by the current velocity before acceleration is added, so the first
		// frame covers exactly the configured speed.
		x += velocityX;
		y += velocityY;
		velocityX += accelerationX;
		velocityY += accelerationY;
	}
}
