/*
 * Groups a set of images held either as plain Images or as AlphaImage frames, chosen by which
 * constructor is used. fromFrames records which array is filled, and the size getters dispatch on
 * it. The other array stays null, so getImage on a frame-backed set, or getFrame on an
 * Image-backed one, throws NullPointerException. multiImage is only stored and reported here.
 */
package app.gfx;

import javax.microedition.lcdui.Image;

public class ImageSet {

	private Image[] images;
	private AlphaImage[] frames;
	private boolean multiImage;
	private boolean fromFrames;
	
	public ImageSet(Image[] images, boolean multiImage) {
		this.images = images;
		this.multiImage = multiImage;
		this.fromFrames = false;
	}

	public ImageSet(AlphaImage[] frames, boolean multiImage) {
		this.frames = frames;
		this.multiImage = multiImage;
		this.fromFrames = true;
	}
	
	public boolean isMultiImage() {
		return multiImage;
	}
	
	public boolean isFromFrames() {
		return fromFrames;
	}
	
	public int getWidth(int index) {
		if (fromFrames) {
			// Index must lie in the chosen array; the first-element getters use index 0, so an
			// empty set throws.
			return frames[index].getWidth();
		} else {
			return images[index].getWidth();
		}
	}
	
	public int getHeight(int index) {
		if (fromFrames) {
			return frames[index].getHeight();
		} else {
			return images[index].getHeight();
		}
	}
	
	public int getFirstHeight() {
		return getHeight(0);
	}

	public int getFirstWidth() {
		return getWidth(0);
	}

	public Image getImage() {
		return images[0];
	}

	public Image getImage(int n) {
		return images[n];
	}

	public AlphaImage getFrame() {
		return frames[0];
	}

	public AlphaImage getFrame(int n) {
		return frames[n];
	}

	public void setAlpha(int alpha) {
		// Plain Images carry no adjustable alpha, so an Image-backed set ignores this call.
		if (fromFrames) {
			for (int i = 0; i < frames.length; ++i) {
				frames[i].setAlpha(alpha);
			}
		}
	}
	
}
