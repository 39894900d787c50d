package game.ui;

import app.gfx.TiledImage;
import app.graphics.Draw;
import app.tilemap.Layout;
import game.GameStateManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class FloatingTextPool {
    private static Vector pool = new Vector();
    private static final int CAPACITY = 5;
    public byte kind;
    private int amount;
    private String text;
    private int x;
    private int y;
    private short life;
    private boolean idle = true;
    private int[] colors;

    public static void initPool() {
        pool = new Vector(CAPACITY);
        for (int i = 0; i < CAPACITY; i++) {
            FloatingTextPool item = new FloatingTextPool();
            pool.addElement(item);
        }
    }

    public static void spawn(String txt, int x, int y) {
        FloatingTextPool p = findIdle();
        if (p != null) {
            p.kind = 1;
            p.activate(txt, x, y);
        }
    }

    // Falls back to the last pooled entry when none is idle.
    private static FloatingTextPool findIdle() {
        FloatingTextPool p = null;
        for (int i = 0; i < CAPACITY; i++) {
            p = ((FloatingTextPool) pool.elementAt(i));
            if (p.idle) {
                return p;
            }
        }
        return p;
    }

    public static void updateAll() {
        for (int i = 0; i < CAPACITY; i++) {
            FloatingTextPool p = ((FloatingTextPool) pool.elementAt(i));
            if (!p.idle) {
                p.tick();
            }
        }
    }

    public static void drawAll(Graphics g, TiledImage r) {
        for (int i = 0; i < CAPACITY; i++) {
            FloatingTextPool p = ((FloatingTextPool) pool.elementAt(i));
            if (!p.idle) {
                p.draw(g, r);
            }
        }
    }

    private FloatingTextPool() {
    }

    public void activate(String txt, int x, int y) {
        this.text = txt;
        this.x = x;
        this.y = y;
        idle = false;
        life = 10;
    }

    private void tick() {
        if (idle) {
            return;
        }
        y -= 2;
        life--;
        if (life <= 0) {
            idle = true;
        }
    }

    private void draw(Graphics g, TiledImage r) {
        if (idle) {
            return;
        }
        Layout vp = GameStateManager.getInstance().layout;
        int sx = vp.toScreenX(x);
        int sy = vp.toScreenY(y);
        switch (kind) {
            case 0:
                if (r != null) {
                    r.paintSequence(g, this.colors, sx, sy, 0, 33);
                } else {
                    String str = null;
                    if (this.amount > 0) {
                        str = "+" + this.amount;
                    } else {
                        str = "" + this.amount;
                    }
                    g.drawString(str, sx, sy, 33);
                }
                break;
            case 1:
                Draw.drawOutlinedText(g, "" + this.text,
                        sx, sy, 0xffff00, 0, 33);
                break;
        }
    }
}
