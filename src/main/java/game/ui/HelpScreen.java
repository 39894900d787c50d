/*
 * Shows the help texts one page at a time inside the panel's text area. Page turns are deferred:
 * update() only sets button states 21 or 22, which match the step kinds EventQueue maps to
 * prevPage() and nextPage(). show() must run before paint(), since it fills textBounds and loads
 * page 0.
 */
package game.ui;

import app.geom.Rect;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import app.text.TextBlock;
import game.GameData;
import game.MainCanvas;

import javax.microedition.lcdui.Graphics;

public class HelpScreen {
    private static HelpScreen instance;
    public Rect textBounds = new Rect();
    private byte pageIndex;
    private TextBlock currentPage;

    private HelpScreen() {
    }

    public static HelpScreen getInstance() {
        if (instance == null) {
            instance = new HelpScreen();
        }
        return instance;
    }

	public void show() {
		MainCanvas.panelFrame.loadPlacement(textBounds, 3, 0);
		loadPage(0);
	}

	private void loadPage(int page) {
		this.pageIndex = (byte) page;
		this.currentPage = Painter.createLabelAndShow(
				Painter.joinLines(GameData.helpTexts[this.pageIndex]),
				this.textBounds, false);
		// Pages that fit are centred: half-height 160 and text height 100 put the top at 110.
		// Cropped pages keep their top.
		if (!Painter.isLabelCropped(this.currentPage)) {
			Painter.getLabelPositioner(this.currentPage).setTop(
					ScreenMetrics.halfHeight
							- this.currentPage.getTotalHeight() / 2);
		}
	}

	public void update() {
		Painter.scrollLabelByKeys(this.currentPage);
		if (MainCanvas.isLeftPressed()) {
			// A turn is requested only when a page exists in that direction, so pageIndex stays
			// within the text array.
			if (this.pageIndex > 0) {
				MainCanvas.okButton.setState(21);
			}
		} else if (MainCanvas.isRightPressed()) {
			int pageCount = getPageCount();
			if (this.pageIndex < pageCount - 1) {
				MainCanvas.cancelButton.setState(22);
			}
		}
	}

	public void prevPage() {
		loadPage(this.pageIndex - 1);
	}

	public void nextPage() {
		loadPage(this.pageIndex + 1);
	}

	public void paint(Graphics g) {
		Draw.fillScreen(g, 14338955);
		MainCanvas.cursorFrame.draw(g);
		MainCanvas.panelFrame.drawItems(g, 3, 0, ScreenMetrics.halfWidth,
				ScreenMetrics.halfHeight);
		MainCanvas.instance().drawBadge(g, 1, 0, 0);
		Painter.drawLabel(g, this.currentPage, 0, 0);
		int total = getPageCount();
		// Page numbers are shown 1-based, so the first page reads as 1.
		paintPageBar(g, this.pageIndex + 1, total, ScreenMetrics.halfWidth,
				this.textBounds.y + this.textBounds.height);
		MainCanvas.instance().drawSoftKeys(g, this.textBounds.x,
				this.textBounds.x + this.textBounds.width,
				this.textBounds.y + this.textBounds.height / 2);
		MainCanvas.instance().drawSoftKey(g, (byte) 2, (byte) 4);
	}

    private int getPageCount() {
        return GameData.helpTexts.length;
    }

    public void paintPageBar(Graphics g, int current, int total, int centerX, int y) {
        MainCanvas.instance().pageDigits.paintSequence(g, new int[] { total, 10, current }, centerX, y, 0, 17);
    }
}
