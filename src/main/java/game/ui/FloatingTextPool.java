/*
 * Keeps a fixed pool of five floating text entries that rise and then go idle. spawn claims an
 * idle entry. updateAll moves each active entry up every tick until its life runs out. drawAll
 * paints active entries after converting their world position through the game layout. initPool
 * must run before the other static calls, since those index the Vector directly.
 */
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
        FloatingTextPool entry = findIdle();
        if (entry != null) {
            entry.kind = 1;
            entry.activate(txt, x, y);
        }
    }

    // Falls back to the last pooled entry when none is idle.
    private static FloatingTextPool findIdle() {
        // When all five entries are busy, the loop leaves entry on the last element, so a new
        // spawn overwrites entry 4 rather than being dropped.
        FloatingTextPool entry = null;
        for (int i = 0; i < CAPACITY; i++) {
            entry = (FloatingTextPool) pool.elementAt(i);
            if (entry.idle) {
                return entry;
            }
        }
        return entry;
    }

    public static void updateAll() {
        for (int i = 0; i < CAPACITY; i++) {
            FloatingTextPool entry = (FloatingTextPool) pool.elementAt(i);
            if (!entry.idle) {
                entry.tick();
            }
        }
    }

    public static void drawAll(Graphics g, TiledImage numberImage) {
        for (int i = 0; i < CAPACITY; i++) {
            FloatingTextPool entry = (FloatingTextPool) pool.elementAt(i);
            if (!entry.idle) {
                entry.draw(g, numberImage);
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
        // Ten ticks of life, with y dropping 2 per tick, means the text rises 20 units before
        // going idle.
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

    private void draw(Graphics g, TiledImage numberImage) {
        if (idle) {
            return;
        }
        Layout layout = GameStateManager.getInstance().layout;
        int screenX = layout.toScreenX(x);
        int screenY = layout.toScreenY(y);
        // Anchor 33 is HCENTER|BOTTOM, centring the text over its point. Kind 0 draws amount
        // through the number image, or as text with a plus sign when positive (5 becomes "+5", -3
        // stays "-3"). Kind 1, which spawn sets, draws outlined yellow text.
        switch (kind) {
            case 0:
                if (numberImage != null) {
                    numberImage.paintSequence(g, this.colors, screenX, screenY, 0, 33);
                } else {
                    String label = null;
                    if (this.amount > 0) {
                        label = "+" + this.amount;
                    } else {
                        label = "" + this.amount;
                    }
                    g.drawString(label, screenX, screenY, 33);
                }
                break;
            case 1:
                Draw.drawOutlinedText(g, "" + this.text,
                        screenX, screenY, 0xffff00, 0, 33);
                break;
        }
    }
}
