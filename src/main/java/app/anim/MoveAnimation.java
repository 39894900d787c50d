package app.anim;

import app.math.FixedMath;
import app.math.FixedVector;

public class MoveAnimation extends Animation {
	private long fromX;
	private long fromY;
	private long accelerationX;
	private long accelerationY;
	private boolean dirty = true;
	private FixedVector path = new FixedVector();

	public void setFromX(long fromX) {
		this.fromX = fromX;
		dirty = true;
	}

	public void setFromY(long fromY) {
		this.fromY = fromY;
		dirty = true;
	}

	public void setDuration(long duration) {
		path.setDirection(duration);
		dirty = true;
	}

	public void moveTo(long targetX, long targetY) {
		path.set(targetX - x, targetY - y);
		path.normalize();
		dirty = true;
	}

	public void update() {
		if (!running) {
			return;
		}

		// Recompute the per-frame steps only after a parameter changed
		if (dirty) {
			velocityX = FixedMath.multiply(path.x, fromX);
			velocityY = FixedMath.multiply(path.y, fromX);
			accelerationX = FixedMath.multiply(path.x, fromY);
			accelerationY = FixedMath.multiply(path.y, fromY);
			dirty = false;
		}

		x += velocityX;
		y += velocityY;
		velocityX += accelerationX;
		velocityY += accelerationY;
	}
}
