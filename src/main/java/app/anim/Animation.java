/*
 * Base class for per-frame animations: it holds a running flag, a position and a velocity, and
 * each subclass's update() advances them and returns early while not running.
 */
package app.anim;

import app.math.FixedMath;

public abstract class Animation {

	public static final long ANGLE_90 = FixedMath.toFixed(90L);

	public static final long ANGLE_180 = FixedMath.toFixed(180L);

	public static final long ANGLE_270 = FixedMath.toFixed(270L);

	public static final long ANGLE_360 = FixedMath.toFixed(360L);

	/**
	 * This is the plain number 180, unlike ANGLE_180, which is passed through FixedMath.toFixed.
	 */
	public static final long HALF_TURN_DEGREES = 180L;
	/**
	 * Set by start() and cleared by stop(); subclasses check it before moving anything in
	 * update().
	 */
	protected boolean running;

	protected long x;

	protected long y;

	protected long velocityX;

	protected long velocityY;

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void setPosition(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}

	public long getVelocityX() {
		return velocityX;
	}

	public long getVelocityY() {
		return velocityY;
	}

	public abstract void update();
}
