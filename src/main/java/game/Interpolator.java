/*
 * Moves a point from a start to an end position with a MoveAnimation in fixed-point units and
 * exposes the position rounded to integers. setSpeed and setTarget prepare a move, and step is
 * then called once per frame until it returns true.
 */
package game;

import app.math.FixedMath;
import app.anim.MoveAnimation;

public class Interpolator {

	private MoveAnimation ramp;
	
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	
	private int currentX;
	private int currentY;
	
	private boolean finished;
	
	/**
	 * Counts steps that found the position past the target; setTarget resets it for each new move.
	 */
	private int overshootSteps;
	
	public Interpolator() {
		ramp = new MoveAnimation();
	}
	
	public void setSpeed(int speed, int acceleration) {
		ramp.setAcceleration(FixedMath.toFixed(acceleration));
		ramp.setSpeed(FixedMath.toFixed(speed));
	}

	public void setTarget(int startX, int startY, int endX, int endY) {
		// A zero-length move finishes at once without touching the animation.
		if (startX == endX
				&& startY == endY) {
			currentX = endX;
			currentY = endY;
			finished = true;
			return;
		}
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		
		moveTo(startX, startY);
		ramp.moveTo(FixedMath.toFixed(endX),
				FixedMath.toFixed(endY));
		ramp.start();
		/* Refresh new value */
		refresh();
		finished = false;
		overshootSteps = 0;
	}
	
	public void moveTo(int x, int y) {
		ramp.setPosition(FixedMath.toFixed(x),
				FixedMath.toFixed(y));
		refresh();
	}
	
	public boolean step() {
		// Once finished, every later call returns true until setTarget starts a new move.
		if (finished) {
			return finished;
		}
		// Overshoot is tested on x whenever the move changes x, and on y only for purely vertical
		// moves. Example: moving x from 0 to 10, positions 8, 12, 14 and 16 clamp the last three
		// to 10, and the third of those sets finished.
		ramp.update();
		
		/* Refresh new value */
		refresh();
		
		/*
		 * Once the target is overshot, clamp to it;
		 * finished after more than two such steps.
		 */
		if (startX < endX
				&& currentX > endX) {
			currentX = endX;
			currentY = endY;
			++overshootSteps;
			if (overshootSteps > 2) {
				finished = true;
			}
		} else if (startX > endX
				&& currentX < endX) {
			currentX = endX;
			currentY = endY;
			++overshootSteps;
			if (overshootSteps > 2) {
				finished = true;
			}
		} else if (startX == endX
				&& startY < endY
				&& currentY > endY) {
			currentX = endX;
			currentY = endY;
			++overshootSteps;
			if (overshootSteps > 2) {
				finished = true;
			}
		} else if (startX == endX
				&& startY > endY
				&& currentY < endY) {
			currentX = endX;
			currentY = endY;
			++overshootSteps;
			if (overshootSteps > 2) {
				finished = true;
			}
		}
		
		return finished;
	}
	
	private void refresh() {
		// Converts the animation's fixed-point position back to whole pixels.
		currentX = (int) FixedMath.toInt(ramp.getX());
		currentY = (int) FixedMath.toInt(ramp.getY());
	}
	
	public int getX() {
		return currentX;
	}
	
	public int getY() {
		return currentY;
	}
}
