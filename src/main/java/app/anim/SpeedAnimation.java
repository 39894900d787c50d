package app.anim;

import app.math.FixedMath;
import app.math.FixedVector;

public class SpeedAnimation extends Animation {

	private static long SPEED = FixedMath.parse("1.5");

	public void setVelocity(long velocityX, long velocityY) {
		FixedVector vector = FixedVector.create(velocityX, velocityY);
		currentValue = vector.x;
		currentStep = vector.y;
	}

	public void update() {
		if (!running) {
			return;
		}

		startValue += currentValue;
		endValue += currentStep + SPEED / 2L;
		currentStep += SPEED;
	}
}
