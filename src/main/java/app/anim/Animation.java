package app.anim;

import app.math.FixedMath;

public abstract class Animation {

	public static final long ANGLE_90 = FixedMath.toFixed(90L);

	public static final long ANGLE_180 = FixedMath.toFixed(180L);

	public static final long ANGLE_270 = FixedMath.toFixed(270L);

	public static final long ANGLE_360 = FixedMath.toFixed(360L);

	public static final long HALF_TURN_DEGREES = 180L;
	protected boolean running;

	protected long startValue;

	protected long endValue;

	protected long currentValue;

	protected long currentStep;

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRange(long startValue, long endValue) {
		this.startValue = startValue;
		this.endValue = endValue;
	}

	public long getStartValue() {
		return startValue;
	}

	public long getEndValue() {
		return endValue;
	}

	public long getCurrentValue() {
		return currentValue;
	}

	public long getCurrentStep() {
		return currentStep;
	}

	public abstract void update();
}
