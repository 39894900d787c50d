/*
 * Keeps the player's world-map progress and drives the world-map screen over it. The saved
 * progress is three bytes: the current map, the stage, and how many rows of GameData.stageTable
 * are unlocked. readState and writeState use the same byte order, and setStage unlocks the next
 * row and saves at once. update moves a cursor over the unlocked rows plus one extra shop row at
 * index reached. Choosing the shop sets subState to 1, and from then on update and render hand off
 * to PurchaseScreen until leaveShop or close set subState back to 0. A single shared instance is
 * created lazily by getInstance.
 */
package app.map;

import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import game.GameData;
import game.GameStateManager;
import game.GameStorage;
import game.MainCanvas;
import game.ui.PurchaseScreen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class MapState {
    private static MapState instance;

    // ── Saved progress (RMS "link") ───────────────────────────
    // current map and stage of the player on the world map
    private byte map;
    private byte stage;
    // number of GameData.stageTable entries that can be entered
    private byte reached;

    // ── Screen state ──────────────────────────────────────────
    private int cursor;
    // true when entered from the main menu, false from the game
    private boolean menuOpen;
    private boolean animated;
    // 0 = choosing a stage, 1 = shop (PurchaseScreen)
    private byte subState;
    private int ticks;

    private MapState() {
        reset();
    }

    public static MapState getInstance() {
        if (instance == null) {
            instance = new MapState();
        }
        return instance;
    }

    public void reset() {
        map = 1;
        stage = 1;
        reached = 1;
        cursor = 0;
    }

    public void readState(DataInputStream in) throws IOException {
        map = in.readByte();
        stage = in.readByte();
        reached = in.readByte();
        // The cursor is not saved; it is rebuilt from the map, so a map missing from the table
        // puts it on row 0.
        cursor = indexOf(map);
    }

    public void writeState(DataOutputStream out) throws IOException {
        out.writeByte(map);
        out.writeByte(stage);
        out.writeByte(reached);
    }

    public void init() {
        GameStorage.getInstance().loadLink();
        onEnter();
    }

    public void onEnter() {
        // Each entry returns to stage choice and puts the cursor on the current map's row.
        subState = 0;
        animated = true;
        cursor = indexOf(map);
    }

    public void close() {
        subState = 0;
    }

    public void setMenuOpen(boolean open) {
        menuOpen = open;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    // the stage the player has just left: it becomes the current place
    // and the next entry of the world map opens
    public void setStage(byte map, byte stage) {
        this.map = map;
        this.stage = stage;
        int index = indexOf(map);
        // Example with the six-row table: leaving map 3 (index 2) with reached 2 gives 4, so rows
        // 0..3 open. Leaving map 6 (index 5) gives 7, which is past the table length, so nothing
        // changes. reached never goes down here.
        if (index + 2 > reached && index + 2 <= GameData.stageTable.length) {
            reached = (byte) (index + 2);
        }
        cursor = indexOf(map);
        // Progress is saved on every stage change, not only on exit.
        GameStorage.getInstance().saveLink();
    }

    // leaving the shop keeps what was bought and paid for
    public void leaveShop() {
        // The purchase result is stored when the shop closes: the player record first, then the
        // bag.
        subState = 0;
        GameStateManager.getInstance().savePlayerRecord();
        GameStorage.getInstance().saveBag();
    }

    private int indexOf(int map) {
        for (int i = 0; i < GameData.stageTable.length; i++) {
            if (GameData.stageTable[i][0] == map) {
                return i;
            }
        }
        // An unknown map falls back to the first row.
        return 0;
    }

    public void update() {
        ticks++;
        if (subState == 1) {
            PurchaseScreen.getInstance().handleInput();
            return;
        }
        if (MainCanvas.isUpPressed()) {
            if (cursor > 0) {
                cursor--;
            }
        } else if (MainCanvas.isDownPressed()) {
            // The cursor may reach the value of reached itself, which is the shop row one past the
            // last unlocked row.
            if (cursor < reached) {
                cursor++;
            }
        } else if (MainCanvas.isConfirmPressed()) {
            if (cursor == reached) {
                subState = 1;
                return;
            }
            // Enters the map and stage stored in the table row, not the saved stage.
            GameStateManager.getInstance().loadStageAt(GameData.stageTable[cursor][0],
                    GameData.stageTable[cursor][1]);
        } else if (MainCanvas.isBackPressed()) {
            // menuOpen decides which menu back returns to.
            if (menuOpen) {
                MainCanvas.instance().returnToMenu();
            } else {
                GameStateManager.getInstance().returnToMainMenu();
            }
        }
    }

    public void render(Graphics g) {
        if (subState == 1) {
            PurchaseScreen.getInstance().paint(g);
            return;
        }
        Draw.fillScreen(g, 0xdacb8b);
        int cx = ScreenMetrics.halfWidth;
        int rowHeight = Draw.fontHeight + 8;
        Draw.drawShadowedText(g, "世界地图", cx, 30, 0xffd700, 0, 17);
        // Only the table rows are centred vertically; the shop row is drawn one row below that
        // block.
        int y = ScreenMetrics.halfHeight - (GameData.stageTable.length * rowHeight) / 2;
        for (int i = 0; i < GameData.stageTable.length; i++) {
            String name = "地图" + GameData.stageTable[i][0];
            int color = i < reached ? 0x1334 : 0x808080;
            // While animated, the highlight blinks: (ticks & 4) == 0 holds for ticks 0..3, fails
            // for 4..7, and holds again for 8..11. Rows at or past reached are never highlighted.
            if (i == cursor && i < reached && (!animated || (ticks & 4) == 0)) {
                g.setColor(0xffffff);
                g.fillRect(cx - 50, y + i * rowHeight - 2, 100, rowHeight - 4);
            }
            g.setColor(color);
            g.drawString(name, cx, y + i * rowHeight, 17);
        }
        // The shop row sits directly after the last table row, matching cursor index reached.
        int shopY = y + GameData.stageTable.length * rowHeight;
        if (cursor == reached && (!animated || (ticks & 4) == 0)) {
            g.setColor(0xffffff);
            g.fillRect(cx - 50, shopY - 2, 100, rowHeight - 4);
        }
        g.setColor(0x1334);
        g.drawString("商店", cx, shopY, 17);
        MainCanvas.instance().drawSoftKey(g, (byte) 1, (byte) 1);
        MainCanvas.instance().drawSoftKey(g, (byte) 2, (byte) 4);
    }
}
