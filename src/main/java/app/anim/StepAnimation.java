/*
 * Steps an integer from start toward end by a step that grows by acceleration on each update,
 * clamping to end and stopping once end is reached or passed.
 */
package app.anim;

public class StepAnimation extends Animation {

	private int start;
	private int end;
	private int step;
	private int acceleration;
	private int value;
	private boolean ascending;

	public void setParams(int start, int end, int step, int acceleration) {
		this.start = start;
		this.end = end;
		this.step = step;
		this.acceleration = acceleration;
		value = start;
		// The direction is fixed here. For example, start 0, end 10, step 4, acceleration 0 gives
		// 4, then 8, then 12, which is clamped to 10, and the animation stops.
		ascending = end >= start;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void update() {
		if (!isRunning()) {
			return;
		}

		value += step;
		step += acceleration;

		if (ascending) {
			if (value >= end) {
				value = end;
				stop();
			}
		} else if (value <= end) {
			value = end;
			stop();
		}
	}
}
