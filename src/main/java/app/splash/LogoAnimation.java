/*
 * Plays a timed sequence of full-screen logo frames, where each frame fills the screen with its
 * color and centers an image loaded from the "/r0" archive as logoN.png. start() loads the first
 * image, and draw() starts that frame's timer the first time it draws it. update() loads the next
 * image once the frame's duration has passed, or sets the done flag after the last frame. start()
 * must run before draw(), since draw() indexes the color array with frameIndex.
 */
package app.splash;

import javax.microedition.lcdui.Graphics;

import app.core.XdfArchive;
import app.gfx.ImageSet;
import app.graphics.BaseCanvas;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;

public class LogoAnimation {

	private byte frameCount;
	private short[] frameDurations;
	private int[] frameColors;
	private long frameStartTime;
	private short currentDuration;
	private boolean playing;
	private ImageSet currentFrame;
	private byte frameIndex;
	private boolean done;

	public LogoAnimation(int frames, int duration, int color) {
		this.frameCount = (byte) frames;
		this.frameDurations = new short[frames];
		this.frameColors = new int[frames];
		for (int i = 0; i < frames; i++) {
			this.frameDurations[i] = (short) duration;
			this.frameColors[i] = color;
		}
	}

	public void start() {
		// Starts at -1 so that the increment in loadNextFrame lands on index 0 and requests
		// "logo1.png".
		this.frameIndex = -1;
		this.done = false;
		loadNextFrame();
		BaseCanvas.keyState.clearKeys();
	}

	public void update() {
		if (!this.playing) {
			return;
		}
		long elapsed = System.currentTimeMillis() - this.frameStartTime;
		if (elapsed >= this.currentDuration) {
			// Clearing playing makes the next frame wait for draw() before its timer starts. With
			// three frames, done is set when index 2's time runs out.
			pause();
			if (this.frameIndex >= this.frameCount - 1) {
				markDone();
			} else {
				loadNextFrame();
			}
		}
	}

	public void draw(Graphics g) {
		Draw.fillScreen(g, this.frameColors[this.frameIndex]);
		if (this.currentFrame != null) {
			Draw.drawSprite(g, this.currentFrame, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3);
			// the frame's timer starts once it has been drawn
			if (!this.playing) {
				startFrameTimer();
			}
		}
	}

	private void startFrameTimer() {
		this.frameStartTime = System.currentTimeMillis();
		this.currentDuration = this.frameDurations[this.frameIndex];
		this.playing = true;
	}

	private void pause() {
		this.playing = false;
	}

	private void loadNextFrame() {
		this.frameIndex++;
		XdfArchive archive = new XdfArchive("/r0");
		this.currentFrame = archive.loadEntry("logo" + (this.frameIndex + 1) + ".png").decodeImages();
	}

	private void markDone() {
		this.done = true;
	}

	public boolean isDone() {
		return this.done;
	}
}
