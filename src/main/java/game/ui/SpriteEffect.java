/*
 * Floating number effects drawn from a fixed pool of five instances. load reads three digit
 * sprites and a top image, picks alpha frames or plain images from ScreenMetrics.alphaSupported,
 * stores the motion settings in static fields, and then builds the pool. spawn reuses the first
 * finished instance, placing it at a map position and starting it upward at speeds[0] while
 * deceleration slows it. updateAll and drawAll run only unfinished instances, and draw converts
 * map coordinates to the screen through the current Layout. The phase reached during the rise
 * picks the digit sprite and alpha used.
 */
package game.ui;

import app.core.GameUtils;
import app.core.MediaResource;
import app.core.XdfArchive;
import app.gfx.ImageSet;
import app.gfx.Ring;
import app.gfx.SpriteData;
import app.graphics.ScreenMetrics;
import app.tilemap.Layout;
import app.math.FixedMath;
import game.GameStateManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Screen-effect sprite pool
public class SpriteEffect {

	/**
	 * Only one of these arrays is used, chosen by useHighFrames; frameImages pairs with it index
	 * by index.
	 */
	private static ImageSet[] normalFrames;
	private static ImageSet[] highFrames;
	private static SpriteData[] frameImages;
	private static boolean useHighFrames;

	/**
	 * Fixed-point values: speeds[0] is the launch speed and each later entry is the threshold for
	 * moving to the next phase.
	 */
	private static long[] speeds;
	private static long deceleration;
	/**
	 * Per-phase values applied as alpha when high frames are used.
	 */
	private static short[] frameIndexes;
	private static short frameDelay;

	private static ImageSet topFrame;
	private static SpriteData topImage;
	/**
	 * Static, so each constructor replaces them and all instances share the set built last.
	 */
	public static Ring topSprite;
	public static Ring[] sprites;

	private short frameIndex;
	/**
	 * With showTop, values above 150 also draw the top sprite.
	 */
	private short value;
	private short phase;
	private int[] digits;
	private long xPos;
	private long yPos;
	private long speed;
	/**
	 * true marks the instance as free for findFree.
	 */
	private boolean finished;
	private boolean showTop;

	public static Vector pool;

	/**
	 * frameImages is replaced in both cases; the other frame array keeps whatever it held.
	 */
	public static void setFrames(ImageSet[] frames, SpriteData[] sprites, boolean high) {
		if (high) {
			highFrames = frames;
			frameImages = sprites;
		} else {
			normalFrames = frames;
			frameImages = sprites;
		}
		useHighFrames = high;
	}

	public static void resetFrames() {
		normalFrames = null;
		highFrames = null;
		frameImages = null;
		topFrame = null;
		topImage = null;
	}

	public static void setSpeeds(long[] speeds) {
		SpriteEffect.speeds = speeds;
	}

	public static void setDeceleration(long deceleration) {
		SpriteEffect.deceleration = deceleration;
	}

	public static void setFrameDelay(int delay) {
		frameDelay = (short) delay;
	}

	public static void setFrameIndexes(short[] indexes) {
		frameIndexes = indexes;
	}

	public static void setTop(ImageSet topFrame, SpriteData topImage) {
		SpriteEffect.topFrame = topFrame;
		SpriteEffect.topImage = topImage;
	}

	private SpriteEffect() {
		// Reads the static frame arrays, so setFrames and setTop must have run first.
		sprites = new Ring[frameImages.length];
		for (int i = 0; i < sprites.length; i++) {
			if (useHighFrames)
				sprites[i] = new Ring(highFrames[i], frameImages[i]);
			else
				sprites[i] = new Ring(normalFrames[i], frameImages[i]);
		}
		topSprite = new Ring(topFrame, topImage);

		// Instances start finished, so a new pool has every slot free.
		finished = true;
		digits = new int[0];
	}

	// 设置播放标记
	private void start(int value, int x, int y, boolean showTop) {
		finished = false;
		this.value = (short) value;
		xPos = FixedMath.toFixed(x);
		yPos = FixedMath.toFixed(y);
		phase = 0;
		// Negative speed moves the number up; phase 0 also selects the first sprite and alpha.
		speed = -speeds[phase];
		frameIndex = frameIndexes[phase];
		this.showTop = showTop;
		digits = GameUtils.toDigits(value);
	}

	// 更新播放图片的索引和位置
	public void update() {
		if (finished) {
			return;
		}
		// Position moves before the speed changes. With load's values the speed goes -12, -9.5,
		// -7, -4.5, -2, then 0.5, so the number rises 35 units over five updates, and the fifth
		// update marks it finished.
		yPos += speed;
		speed += deceleration;
		if (speed >= 0) {
			finished = true;
			return;
		}
		long speedMagnitude = FixedMath.wholeMagnitude(speed);
		// Moves to the next phase once the speed's whole magnitude drops to the next threshold.
		if (speedMagnitude <= speeds[phase + 1]) {
			++phase;
			frameIndex = frameIndexes[phase];
		}
	}

	// 计算位置,绘图
	public void draw(Graphics g) {
		if (finished) {
			return;
		}
		Layout mapPanel = GameStateManager.getInstance().layout;
		// Fixed-point map position is made whole, then mapped to screen space through the layout.
		int x = (int) FixedMath.toInt(xPos);
		int y = (int) FixedMath.toInt(yPos);
		int screenX = mapPanel.toScreenX(x);
		int screenY = mapPanel.toScreenY(y);
		Ring curSprite = sprites[phase];
		if (curSprite != null) {
			if (useHighFrames) {
				curSprite.setAlpha(frameIndex);
			}
			curSprite.drawSequence(g, digits, screenX, screenY, 0, 0x21);
		}

		if (showTop && value > 150) {
			// Drawn 16 px above the digits.
			topSprite.drawAt(g, screenX, screenY - 16);
		}
	}

	public boolean isFinished() {
		return finished;
	}

	private static void initPool() {
		// Size 5 matches the fixed loop bounds in findFree, updateAll and drawAll.
		int size = 5;
		pool = new Vector(size);
		for (int i = 0; i < size; i++) {
			SpriteEffect ef = new SpriteEffect();
			pool.addElement(ef);
		}
	}

	public static void spawn(int value, int x, int y, boolean showTop) {
		// When all five are busy the request is dropped.
		SpriteEffect ef = findFree();
		if (ef != null) {
			ef.start(value, x, y, showTop);
		}
	}

	// 遍历是否有已完成的标记
	private static SpriteEffect findFree() {
		SpriteEffect ef = null;
		for (int i = 0; i < 5; i++) {
			ef = (SpriteEffect) pool.elementAt(i);
			if (ef.isFinished()) {
				return ef;
			}
		}
		return null;
	}

	public static void updateAll() {
		for (int i = 0; i < 5; i++) {
			SpriteEffect ef = (SpriteEffect) pool.elementAt(i);
			if (!ef.isFinished()) {
				ef.update();
			}
		}
	}

	public static void drawAll(Graphics g) {
		for (int i = 0; i < 5; i++) {
			SpriteEffect ef = (SpriteEffect) pool.elementAt(i);
			if (!ef.isFinished()) {
				ef.draw(g);
			}
		}
	}

	// 加载数字动画图片
	public static void load() {
		frameImages = new SpriteData[3];
		highFrames = new ImageSet[3];
		normalFrames = new ImageSet[3];
		XdfArchive loader = new XdfArchive("/r10");
		MediaResource[] files = null;
		// Even entries are images and odd ones their sprite data, so files[1], [3] and [5] pair
		// with [0], [2] and [4].
		files = loader.loadEntries(new String[] { "bigNum.png", "bigNum.sprite", "middleNum.png", "middleNum.sprite",
				"smallNum.png", "smallNum.sprite", "boo.png", "boo.sprite" });

		frameImages[0] = new SpriteData(files[1]);
		frameImages[1] = new SpriteData(files[3]);
		frameImages[2] = new SpriteData(files[5]);

		if (ScreenMetrics.alphaSupported) {
			highFrames[0] = files[0].decodeFrames(true);
			highFrames[1] = files[2].decodeFrames(true);
			highFrames[2] = files[4].decodeFrames(true);
			setFrames(highFrames, frameImages, true);
		} else {
			normalFrames[0] = files[0].decodeImages();
			normalFrames[1] = files[2].decodeImages();
			normalFrames[2] = files[4].decodeImages();
			setFrames(normalFrames, frameImages, false);
		}
		topFrame = files[6].decodeImages();
		topImage = new SpriteData(files[7]);
		setTop(topFrame, topImage);

		long[] speeds = { FixedMath.parse("12"), FixedMath.parse("6.5"), FixedMath.parse("5.5") };
		long deceleration = FixedMath.parse("2.5");
		// The first two phases use 0xff and the last uses 100.
		short[] indexes = { 0xff, 0xff, 100 };
		setSpeeds(speeds);
		setDeceleration(deceleration);
		setFrameDelay(30);
		setFrameIndexes(indexes);
		// initPool comes last because the constructors read the statics set above.
		initPool();
	}
}
