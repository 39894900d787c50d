/*
 * Shakes a Layout vertically by adding one scaled entry of OFFSETS to its Y position on each
 * tick(). begin() only sets the mode and scale, so startLoop() must follow to start from the first
 * entry. The run stops itself after the last entry.
 */
package app.tilemap;

public class Shaker {

	/**
	 * The entries sum to zero, so after a full run the target is back where it started unless
	 * something else moved it.
	 */
	private static final byte[] OFFSETS = new byte[] { -9, 11, -7, 7, -5, 5,
			-6, 4 };

	private Layout target;
	private byte mode;
	private int amplitude;
	private int step;
	private int loopLength;
	private boolean running;
	private byte scale;

	public void setTarget(Layout target) {
		this.target = target;
	}

	public void begin(int scale) {
		this.mode = 1;
		this.running = false;
		this.scale = (byte) scale;
	}

	public void startLoop() {
		this.step = 0;
		this.running = true;
	}

	public void stop() {
		this.step = 0;
		this.running = false;
	}

	public boolean isRunning() {
		return this.running;
	}

	public void tick() {
		if (!this.running) {
			return;
		}
		if (this.mode == 1) {
			int newY = this.target.getYPos() + OFFSETS[this.step] * this.scale;
			this.target.setYPos(newY);
			this.step++;
			if (this.step >= OFFSETS.length) {
				stop();
			}
		} else if (this.mode == 2) {
			// alternate up and down; after the first step move twice as far to cross the rest position
			int shift;
			if ((this.step & 1) == 0) {
				shift = -this.amplitude;
			} else {
				shift = this.amplitude;
			}
			if (this.step > 0) {
				shift *= 2;
			}
			int newY = this.target.getYPos() + shift;
			this.target.setYPos(newY);
			this.step++;
			if (this.step >= 2147483637) {
				this.step = 0;
			}
			if (this.loopLength > 0 && this.step >= this.loopLength) {
				stop();
			}
		}
	}

	public static int getOffsetCount() {
		return OFFSETS.length;
	}
}
