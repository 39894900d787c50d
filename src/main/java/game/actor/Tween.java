/*
 * One-shot motion or wait used by ActionQueue. It is either a move along one axis, an orbit around
 * a center or a countdown delay, chosen by the factory that creates it. step() advances the tween
 * once and sets finished when it is complete; after that, step() does nothing. Orbits and delays
 * reuse the position fields: an orbit keeps its radius in startY, its center in endX and endY and
 * its angle step in speed, and a delay counts down in startX. Orbits never set finished.
 */
package game.actor;

import app.math.FixedMath;
import app.math.GeomMath;
import app.math.Trig;
import app.geom.Point;

public class Tween {
	private byte kind;
	private boolean finished;
	private short startX;
	private short startY;
	private short endX;
	private short endY;
	private short speed;
	private short acceleration;
	private short x;
	private short y;
	private boolean increasing;
	private boolean decreasing;
	private short angle;

	private Tween() {
	}

	public static Tween createLinear(short startX, short startY, short endX,
			short endY, short speed, short acceleration) {
		Tween tween = new Tween();
		tween.startX = startX;
		tween.startY = startY;
		tween.endX = endX;
		tween.endY = endY;
		tween.x = startX;
		tween.y = startY;
		short absSpeed = (short) GeomMath.abs(speed);
		short absAcceleration = (short) GeomMath.abs(acceleration);
		// Only moves along one axis get a kind. When start equals end on both axes, the horizontal
		// branch with a negative speed wins, so the first step reaches endX and finishes.
		if (startY == endY) {
			tween.kind = 1;
			if (endX > startX) {
				tween.speed = absSpeed;
				tween.acceleration = absAcceleration;
			} else {
				// The signs of speed and acceleration are discarded and reset to point toward the
				// end, so a caller cannot reverse the direction.
				tween.speed = (short) (-absSpeed);
				tween.acceleration = (short) (-absAcceleration);
			}
		} else if (startX == endX) {
			tween.kind = 2;
			if (endY > startY) {
				tween.speed = absSpeed;
				tween.acceleration = absAcceleration;
			} else {
				tween.speed = (short) (-absSpeed);
				tween.acceleration = (short) (-absAcceleration);
			}
		}
		return tween;
	}

	public static Tween createOrbit(short startAngle, short centerX, short centerY,
			short radius, short angleStep) {
		Tween tween = new Tween();
		tween.kind = 3;
		// The orbit reuses the move fields: startY holds the radius, endX and endY the center, and
		// speed the angle step per call.
		tween.startX = startAngle;
		tween.startY = radius;
		tween.angle = startAngle;
		tween.endX = centerX;
		tween.endY = centerY;
		tween.speed = angleStep;
		return tween;
	}

	public static Tween createDelay(short steps) {
		Tween tween = new Tween();
		tween.kind = 4;
		tween.startX = steps;
		return tween;
	}

	public void step() {
		if (finished) {
			return;
		}
		switch (kind) {
		case 1:
			stepHorizontal();
			break;
		case 2:
			stepVertical();
			break;
		case 3:
			stepOrbit();
			break;
		case 4:
			stepDelay();
			break;
		}
	}

	private void stepHorizontal() {
		// Position moves before speed grows. Example: from 0 to 10 with speed 2 and acceleration
		// 1, x goes 2, 5, 9, then 14, which is clamped to 10 and finishes on the fourth step.
		x = (short) (x + speed);
		speed = (short) (speed + acceleration);
		if (endX >= startX) {
			if (x >= endX) {
				x = endX;
				finished = true;
			}
		} else if (x <= endX) {
			x = endX;
			finished = true;
		}
	}

	private void stepVertical() {
		short previous = y;
		y = (short) (y + speed);
		speed = (short) (speed + acceleration);
		// Both flags are reset each vertical step, so they describe only the last step; only
		// isIncreasing is exposed.
		increasing = false;
		decreasing = false;
		if (y > previous) {
			increasing = true;
		} else if (y < previous) {
			decreasing = true;
		}
		if (endY >= startY) {
			if (y >= endY) {
				y = endY;
				finished = true;
			}
		} else if (y <= endY) {
			y = endY;
			finished = true;
		}
	}

	private void stepOrbit() {
		angle = (short) (angle + speed);
		// Wraps by a single 360, for example 350 + 20 gives 10, so steps larger than 360 in size
		// leave the angle out of range.
		if (angle >= 360) {
			angle = (short) (angle - 360);
		} else if (angle < 0) {
			angle = (short) (angle + 360);
		}
		Point point = computeOrbitPoint(endX, endY, startY, angle);
		x = (short) point.x;
		y = (short) point.y;
	}

	private void stepDelay() {
		startX--;
		// A delay of 3 finishes on the third step; zero or negative finishes on the first.
		if (startX <= 0) {
			startX = 0;
			finished = true;
		}
	}

	public static Point computeOrbitPoint(int centerX, int centerY, int radius,
			int angle) {
		// The radius times the fixed-point cosine and sine is added to the center converted to the
		// same fixed format, and the sums are converted back to whole coordinates.
		long index = Trig.angleIndex(angle);
		long cos = radius * Trig.cosFixed(index);
		long sin = radius * Trig.sinFixed(index);
		long dx = FixedMath.toFixed(centerX) + cos;
		long dy = FixedMath.toFixed(centerY) + sin;
		int px = (int) FixedMath.toInt(dx);
		int py = (int) FixedMath.toInt(dy);
		return new Point(px, py);
	}

	public byte getKind() {
		return kind;
	}

	public short getX() {
		return x;
	}

	public short getY() {
		return y;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isIncreasing() {
		return increasing;
	}
}
