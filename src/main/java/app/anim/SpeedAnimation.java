/*
 * Projectile motion: the velocity comes from a speed and an angle, and GRAVITY is added to the
 * vertical velocity on every running frame.
 */
package app.anim;

import app.math.FixedMath;
import app.math.FixedVector;

public class SpeedAnimation extends Animation {

	private static long GRAVITY = FixedMath.parse("1.5");

	public void setVelocity(long speed, long angle) {
		FixedVector vector = FixedVector.create(speed, angle);
		velocityX = vector.x;
		velocityY = vector.y;
	}

	public void update() {
		if (!running) {
			return;
		}

		x += velocityX;
		// Adding half of GRAVITY gives the distance covered in one frame under constant
		// acceleration (v + a/2).
		y += velocityY + GRAVITY / 2L;
		velocityY += GRAVITY;
	}
}
