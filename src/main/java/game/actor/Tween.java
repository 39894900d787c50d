package game.actor;

import app.math.FixedMath;
import app.math.GeomMath;
import app.math.Trig;
import app.geom.Point;

public class Tween {
	private byte kind;
	private boolean finished;
	private short startA;
	private short startB;
	private short endA;
	private short endB;
	private short stepA;
	private short stepB;
	private short valueA;
	private short valueB;
	private boolean increasing;
	private boolean decreasing;
	private short angle;

	private Tween() {
	}

	public static Tween createLinear(short startA2, short startB2, short endA2,
			short endB2, short speedA, short speedB) {
		Tween tween = new Tween();
		tween.startA = startA2;
		tween.startB = startB2;
		tween.endA = endA2;
		tween.endB = endB2;
		tween.valueA = startA2;
		tween.valueB = startB2;
		short fixedA = (short) GeomMath.abs(speedA);
		short fixedB = (short) GeomMath.abs(speedB);
		if (startB2 == endB2) {
			tween.kind = 1;
			if (endA2 > startA2) {
				tween.stepA = fixedA;
				tween.stepB = fixedB;
			} else {
				tween.stepA = (short) (-fixedA);
				tween.stepB = (short) (-fixedB);
			}
		} else if (startA2 == endA2) {
			tween.kind = 2;
			if (endB2 > startB2) {
				tween.stepA = fixedA;
				tween.stepB = fixedB;
			} else {
				tween.stepA = (short) (-fixedA);
				tween.stepB = (short) (-fixedB);
			}
		}
		return tween;
	}

	public static Tween createOrbit(short startA2, short endA2, short endB2,
			short startB2, short stepA2) {
		Tween tween = new Tween();
		tween.kind = 3;
		tween.startA = startA2;
		tween.startB = startB2;
		tween.angle = startA2;
		tween.endA = endA2;
		tween.endB = endB2;
		tween.stepA = stepA2;
		return tween;
	}

	public static Tween createDelay(short steps) {
		Tween tween = new Tween();
		tween.kind = 4;
		tween.startA = steps;
		return tween;
	}

	public void step() {
		if (finished) {
			return;
		}
		switch (kind) {
		case 1:
			stepLinear();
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

	private void stepLinear() {
		valueA = (short) (valueA + stepA);
		stepA = (short) (stepA + stepB);
		if (endA >= startA) {
			if (valueA >= endA) {
				valueA = endA;
				finished = true;
			}
		} else if (valueA <= endA) {
			valueA = endA;
			finished = true;
		}
	}

	private void stepVertical() {
		short previous = valueB;
		valueB = (short) (valueB + stepA);
		stepA = (short) (stepA + stepB);
		increasing = false;
		decreasing = false;
		if (valueB > previous) {
			increasing = true;
		} else if (valueB < previous) {
			decreasing = true;
		}
		if (endB >= startB) {
			if (valueB >= endB) {
				valueB = endB;
				finished = true;
			}
		} else if (valueB <= endB) {
			valueB = endB;
			finished = true;
		}
	}

	private void stepOrbit() {
		angle = (short) (angle + stepA);
		if (angle >= 360) {
			angle = (short) (angle - 360);
		} else if (angle < 0) {
			angle = (short) (angle + 360);
		}
		Point point = computeOrbitPoint(endA, endB, startB, angle);
		valueA = (short) point.x;
		valueB = (short) point.y;
	}

	private void stepDelay() {
		startA--;
		if (startA <= 0) {
			startA = 0;
			finished = true;
		}
	}

	public static Point computeOrbitPoint(int centerX, int centerY, int radius,
			int angle) {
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

	public short getValueA() {
		return valueA;
	}

	public short getValueB() {
		return valueB;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isIncreasing() {
		return increasing;
	}
}
