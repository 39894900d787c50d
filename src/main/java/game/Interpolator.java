package game;

import app.math.FixedMath;
import app.anim.MoveAnimation;

public class Interpolator {

	private MoveAnimation ramp;
	
	private int startValue;
	private int startOther;
	private int endValue;
	private int endOther;
	
	private int currentValue;
	private int currentOther;
	
	private boolean finished;
	
	private int stepCount;
	
	public Interpolator() {
		ramp = new MoveAnimation();
	}
	
	public void setPosition(int x, int y) {
		ramp.setAcceleration(FixedMath.toFixed(y));
		ramp.setSpeed(FixedMath.toFixed(x));
	}

	public void setTarget(int startValue, int startOther, int endValue, int endOther) {
		if (startValue == endValue
				&& startOther == endOther) {
			currentValue = endValue;
			currentOther = endOther;
			finished = true;
			return;
		}
		this.startValue = startValue;
		this.startOther = startOther;
		this.endValue = endValue;
		this.endOther = endOther;
		
		moveTo(startValue, startOther);
		ramp.moveTo(FixedMath.toFixed(endValue),
				FixedMath.toFixed(endOther));
		ramp.start();
		/* Refresh new value */
		refresh();
		finished = false;
		stepCount = 0;
	}
	
	public void moveTo(int x, int y) {
		ramp.setPosition(FixedMath.toFixed(x),
				FixedMath.toFixed(y));
		refresh();
	}
	
	public boolean step() {
		if (finished) {
			return finished;
		}
		ramp.update();
		
		/* Refresh new value */
		refresh();
		
		/*
		 * Once the target is overshot, clamp to it;
		 * finished after more than two such steps.
		 */
		if (startValue < endValue
				&& currentValue > endValue) {
			currentValue = endValue;
			currentOther = endOther;
			++stepCount;
			if (stepCount > 2) {
				finished = true;
			}
		} else if (startValue > endValue
				&& currentValue < endValue) {
			currentValue = endValue;
			currentOther = endOther;
			++stepCount;
			if (stepCount > 2) {
				finished = true;
			}
		} else if (startValue == endValue
				&& startOther < endOther
				&& currentOther > endOther) {
			currentValue = endValue;
			currentOther = endOther;
			++stepCount;
			if (stepCount > 2) {
				finished = true;
			}
		} else if (startValue == endValue
				&& startOther > endOther
				&& currentOther < endOther) {
			currentValue = endValue;
			currentOther = endOther;
			++stepCount;
			if (stepCount > 2) {
				finished = true;
			}
		}
		
		return finished;
	}
	
	private void refresh() {
		currentValue = (int) FixedMath.toInt(ramp.getX());
		currentOther = (int) FixedMath.toInt(ramp.getY());
	}
	
	public int getValue() {
		return currentValue;
	}
	
	public int getOtherValue() {
		return currentOther;
	}
}
