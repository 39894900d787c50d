/*
 * Runs a two-stage splash animation on a filled screen, using one image set and one set of sprite
 * data from gf.png and gf.sprite. render() draws and steps the sprites, while advance() only
 * checks whether the stepped sprite reached its last item and then moves the phase on. Phase 1
 * plays the front sprite, phase 2 switches it to index 2 and also plays the back sprite, and phase
 * 3 draws fixed items of both and sets finished. Both calls are needed each frame for the
 * animation to progress.
 */
package app.splash;

import javax.microedition.lcdui.Graphics;

import app.core.MediaResource;
import app.core.XdfArchive;
import app.gfx.ImageSet;
import app.gfx.Ring;
import app.gfx.SpriteData;
import app.geom.Rect;
import app.graphics.Draw;

public class SplashScreen {

	private Ring frontSprite;
	private Ring backSprite;
	private byte phase;
	private boolean finished;
	private Rect rect = new Rect();

	public SplashScreen() {
		loadSprites();
		this.phase = 1;
	}

	private void loadSprites() {
		XdfArchive archive = new XdfArchive("/r0");
		MediaResource imageRes = null;
		MediaResource dataRes = null;
		MediaResource[] resources = archive.loadEntries(new String[] { "gf.png", "gf.sprite" });
		imageRes = resources[0];
		dataRes = resources[1];
		ImageSet imageSet = imageRes.decodeImages();
		SpriteData spriteData = new SpriteData(dataRes);
		// Both sprites share the decoded images and sprite data and differ only in the index they
		// play.
		this.frontSprite = new Ring(imageSet, spriteData);
		this.frontSprite.setIndex(0);
		this.backSprite = new Ring(imageSet, spriteData);
		this.backSprite.setIndex(1);
	}

	public void advance() {
		switch (this.phase) {
		case 1:
			if (this.frontSprite.isLast()) {
				this.frontSprite.setIndex(2);
				this.phase = 2;
			}
			break;
		case 2:
			if (this.backSprite.isLast()) {
				this.phase = 3;
				this.finished = true;
			}
			break;
		}
	}

	public void render(Graphics g, int x, int y) {
		Draw.fillScreen(g, 16777215);
		int screenY = offsetY(y);
		switch (this.phase) {
		case 1:
			drawFrame(g, x, screenY);
			break;
		case 2:
			drawFrame(g, x, screenY);
			drawBackSprite(g, x, screenY);
			break;
		case 3:
			drawBothSprites(g, x, screenY);
			break;
		}
	}

	private int offsetY(int y) {
		return y - 24;
	}

	private void drawFrame(Graphics g, int x, int y) {
		int itemAt = this.frontSprite.getItemAt();
		int frameNumber = itemAt + 1;
		// Only items 9 to 14 get a filled rectangle, taken from the sprite data for that item,
		// before the sprite is drawn over it.
		if (frameNumber >= 10 && frameNumber <= 15) {
			g.setColor(8702761);
			this.frontSprite.spriteData.loadRect(this.rect, itemAt, 0);
			g.fillRect(this.rect.x + x, this.rect.y + y, this.rect.width, this.rect.height);
		}
		this.frontSprite.drawAt(g, x, y);
		this.frontSprite.advance();
	}

	private void drawBackSprite(Graphics g, int x, int y) {
		this.backSprite.drawAt(g, x, y);
		this.backSprite.advance();
	}

	private void drawBothSprites(Graphics g, int x, int y) {
		this.frontSprite.drawItems(g, 15, 0, x, y);
		this.backSprite.drawItems(g, 30, 0, x, y);
	}

	public boolean isFinished() {
		return this.finished;
	}
}
