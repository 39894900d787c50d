/*
 * Runs the weapon list screen: three weapon icons across the top with a selection sprite and an
 * active mark, and below them the selected weapon's skill entries, one at a time. handleInput
 * moves between weapons, resetting to the first entry and re-laying out the texts, or between
 * entries. It equips on confirm and returns to the menu on back. load must run before paint, which
 * draws the sprites it loads. refreshIcons and refreshActive bring iconFrames and activeIndex in
 * line with the player's weapons.
 */
package game.ui;

import app.geom.Rect;
import app.gfx.ImageSet;
import app.gfx.Ring;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import app.text.TextBlock;
import app.text.TextPainter;
import game.GameData;
import game.GameManager;
import game.GameStateManager;
import game.MainCanvas;
import game.actor2.Weapon;
import game.actor2.Combatant;
import game.actor2.Creature;
import game.data.WeaponType;
import game.script.ScrollWindow;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class ItemListScreen {
    private static ItemListScreen instance;
    private Ring selectionSprite;
    private ImageSet activeMark;

    /**
     * Three weapons, all visible; its position indexes skillFrames and GameData.skillInfo.
     */
    private ScrollWindow selector = new ScrollWindow(3, 3);
    private int skillIndex;
    private int activeIndex;
    /**
     * Ring frame for each icon column, set by updateIcon; each stays 0 until refreshIcons runs.
     */
    public int[] iconFrames = new int[3];
    /**
     * Two slots match the longest skillFrames row. For a weapon with one entry, slot 1 keeps old
     * text that paint never reaches, because paint stops at the row length.
     */
    private TextBlock[] skillTexts= new TextBlock[2];
    private TextPainter[] skillViews= new TextPainter[2];
    private Rect listBounds=new Rect(10,191,220,100);
    /**
     * One-based menu frame numbers for each weapon's entries: weapons 0 and 1 have two entries,
     * weapon 2 has one.
     */
    public int[][] skillFrames = new int[][]{{1, 3}, {2, 4}, {5}};

    private ItemListScreen() {
    }

    public static ItemListScreen getInstance() {
        if (instance == null) {
            instance = new ItemListScreen();
        }
        return instance;
    }

    public void load() {
        // Each loaded table is cleared after its single image is taken out.
        Hashtable assets = GameStateManager.loadImageTable("/r12",
                "gui", new int[]{13});
        selectionSprite = GameStateManager.takeFromTable(assets, 13);
        assets.clear();
        assets = GameStateManager.loadImageOnlyTable("/r12", "gui",
                new int[]{19});
        activeMark = GameStateManager.takeImage(assets, 19);
        assets.clear();

        layout();
    }

    public void unload()
    {
        selectionSprite=null;
        activeMark=null;
    }

    public void handleInput() {
        if (MainCanvas.isRightPressed()) {
            skillIndex = 0;
            selector.advance(1);
            layout();
        } else if (MainCanvas.isLeftPressed()) {
            skillIndex = 0;
            selector.retreat(1);
            layout();
        } else if (MainCanvas.isUpPressed()) {
            // skillIndex stays between 0 and the selected row's last index, so for weapon 2 up and
            // down have no effect.
            if (skillIndex > 0) {
                --skillIndex;
            }
        } else if (MainCanvas.isDownPressed()) {
            int cursorPos = selector.getPosition();
            if (skillIndex < skillFrames[cursorPos].length - 1) {
                ++skillIndex;
            }
        } else if (MainCanvas.isConfirmPressed()) {
            int index = selector.getPosition();
            // activeIndex changes only when tryEquipWeapon succeeds.
            if(GameManager.getInstance().player.
                    tryEquipWeapon(index)) {
                this.activeIndex = index;
            }
        } else if (MainCanvas.isBackPressed()) {
            MenuScene.getInstance().enterMenu();
        }
    }

    public void refreshIcons() {
        Combatant player = GameManager.getInstance().player;
        int size = player.weapons.size();
        // Only the first three weapons get a column; weapon i uses ready frame i + 1.
        for (int i = 0; i < size; i++) {
            Weapon item = (Weapon) player.weapons.elementAt(i);
            switch (i) {
                case 0:
                    updateIcon(item, 0, 1);
                    break;
                case 1:
                    updateIcon(item, 1, 2);
                    break;
                case 2:
                    updateIcon(item, 2, 3);
            }
        }
    }

    /**
     * Kind 0 shows the column's own ready frame, and kinds 1 and 2 show the shared frames 4 and 5.
     * Any other kind leaves the column unchanged.
     */
    public void updateIcon(Weapon item, int col, int readyFrame) {
        if (item.getKind() == 0) {
            this.iconFrames[col] = readyFrame;
        } else if (item.getKind() == 1) {
            this.iconFrames[col] = 4;
        } else if (item.getKind() == 2) {
            this.iconFrames[col] = 5;
        }
    }

    /**
     * Other size indexes keep the current listBounds. Each entry text is wrapped 40 px narrower
     * than the list, the same 40 px it is shifted right in paint.
     */
    private void layout() {
        if (ScreenMetrics.sizeIndex == 13) {
            this.listBounds = new Rect(10, 225, 340, 83);
        } else if (ScreenMetrics.sizeIndex == 10) {
            this.listBounds = new Rect(10, 185, 220, 95);
        }
        MainCanvas.panelFrame.setOrigin(ScreenMetrics.halfWidth,
                ScreenMetrics.halfHeight);
        int index = selector.getPosition();
        for (int i = 0; i < skillFrames[index].length; i++) {
            // The returned instance is not used; only the static textFont is read next.
            Painter.getInstance();
            this.skillTexts[i] = Painter.textFont.
                    layoutText(GameData.skillInfo[index][i],
                            this.listBounds.width - 40);
            this.skillViews[i]=new TextPainter();
            this.skillViews[i].setText(this.skillTexts[i]);
            this.skillViews[i].finish();
        }
    }

    public void paint(Graphics g) {
        Draw.fillScreen(g, 0xdacb8b);
        MainCanvas.panelFrame.drawItems(g,1,0,ScreenMetrics.halfWidth,ScreenMetrics.halfHeight);
        MainCanvas.instance().drawBadge(g,5,0,0);
        int index = selector.getPosition();
        // Icon columns step 75 px, plus 10 on size 13: x is 10, 85, 160 by default and 45, 130,
        // 215 on size 13.
        int iconX=10;
        int spacing=0;
        if (ScreenMetrics.sizeIndex == 13) {
            spacing=10;
            iconX=45;
        }

        for (int i = 0; i < iconFrames.length; ++i) {
            GameStateManager.iconRing.drawItems(g, this.iconFrames[i],
                    0, iconX + i * (75+spacing), 50);
            if(i==index) {
                this.selectionSprite.drawAt(g, iconX + i * (75+spacing), 50);
                // Advancing only in the selected column animates the selection sprite once per
                // painted frame.
                this.selectionSprite.advance();
            }
            if (i == this.activeIndex) {
                // The active mark is centred 37 px right of its icon's x, with its bottom at y 109
                // (anchor 33, HCENTER|BOTTOM).
                Draw.drawSprite(g, this.activeMark, iconX + i * (75+spacing) + 37, 109, 33);
            }
        }

        for (int i = 0; i < skillFrames[index].length; i++) {
            if (skillIndex == i) {
                if (this.skillTexts[i]!=null && this.skillViews[i]!=null) {
                    MainCanvas.menuFrame.drawItems(g,skillFrames[index][i]-1,0,this.listBounds.x,this.listBounds.y+35);
                    this.skillViews[i].draw(g, this.listBounds.x+40,this.listBounds.y,0,null);
                }
            }
        }

        // With more than one entry, a frameC indicator is drawn near the list's bottom edge while
        // on the first entry and at the list's top otherwise.
        if(skillFrames[index].length>1) {
            if(skillIndex==0) {
                MainCanvas.instance().frameC.drawItems(g,0,5,
                        ScreenMetrics.halfWidth,this.listBounds.y
                                +this.listBounds.height-10);
            } else {
                MainCanvas.instance().frameC.drawItems(g,0,6,ScreenMetrics.halfWidth,
                        this.listBounds.y);
            }
        }
        MainCanvas.instance().drawSoftKey(g, (byte) 2, (byte) 4);
    }

    /**
     * Other weapon ids leave activeIndex as it was.
     */
    public void refreshActive() {
        Creature player = GameManager.getInstance().player;
        if (player.weapon.data.id == WeaponType.CUI_XIAO) {
            this.activeIndex = 0;
        } else if (player.weapon.data.id == WeaponType.JING_XIE) {
            this.activeIndex = 1;
        } else if (player.weapon.data.id == WeaponType.HUO_CHAN) {
            this.activeIndex = 2;
        }
    }
}
