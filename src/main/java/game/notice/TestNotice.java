/*
 * Shows a full-screen notice that restarts loading when the confirm key is pressed, plus a static
 * gold label at the bottom centre that needs no instance.
 */
package game.notice;

import app.graphics.Draw;
import app.graphics.ScreenMetrics;

import game.MainCanvas;

import javax.microedition.lcdui.Graphics;

public class TestNotice {

	private TestNotice() {
	}

	private static TestNotice instance = null;

	public static TestNotice getInstance() {
		if (instance == null) {
			instance = new TestNotice();
		}
		return instance;
	}

	public static void drawNotice(Graphics g) {
		Draw.drawShadowedText(g, "示例出品", ScreenMetrics.halfWidth, ScreenMetrics.screenHeight - 2, 0xffd700, 0, 33);
	}

	public void tick() {
		if (MainCanvas.isConfirmPressed()) {
			MainCanvas.instance().restartLoading();
		}
	}

	public void draw(Graphics g) {
		Draw.clearScreen(g);
		int cx = ScreenMetrics.halfWidth;
		int cy = ScreenMetrics.halfHeight;
		int f = Draw.fontHeight + 2;
		// Anchor 33 is Graphics.HCENTER | BOTTOM; the four lines sit two above and two below the
		// centre, one font height plus 2 apart, leaving the centre row empty.
		int anchor = 33;
		g.setColor(0xffd700);
		g.drawString("此为示例测试版本", cx, cy - 2 * f, anchor);
		g.drawString("只限于示例公司使用", cx, cy - f, anchor);
		g.setColor(0xff0000);
		g.drawString("如您从其它渠道获得", cx, cy + f, anchor);
		g.drawString("请勿转发，谢谢合作！", cx, cy + 2 * f, anchor);
		MainCanvas.instance().drawSoftKey(g, (byte) 1, (byte) 1);
	}
}
