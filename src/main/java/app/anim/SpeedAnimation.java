package app.anim;

import app.math.FixedMath;
import app.math.FixedVector;

public class SpeedAnimation extends Animation {

	private static long SPEED = FixedMath.parse("1.5");

	public void setVelocity(long velocityX, long velocityY) {
		FixedVector vector = FixedVector.create(velocityX, velocityY);
		velocityX = vector.x;
		velocityY = vector.y;
	}

	public void update() {
		if (!running) {
			return;
		}

		x += velocityX;
		y += velocityY + SPEED / 2L;
		velocityY += SPEED;
	}
}
