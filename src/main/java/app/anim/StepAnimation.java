package app.anim;

public class StepAnimation extends Animation {

	private int start;
	private int end;
	private int step;
	private int delay;
	private int value;
	private boolean ascending;

	public void setParams(int start, int end, int step, int delay) {
		this.start = start;
		this.end = end;
		this.step = step;
		this.delay = delay;
		value = start;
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
		step += delay;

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
