/*
 * Runs the shop: a scrolling list of eight fixed offers, a description of the selected one, the
 * player's money and a two-stage purchase dialog. handleInput works as a small state machine over
 * showingMessage and awaitingConfirm. The first confirm checks gold and bag space, a second
 * confirm buys, and the next one dismisses the result message. The list, money and description
 * areas are all read into one shared placement rectangle, so each use reloads its own panel slot
 * first.
 */
package game.ui;

import app.geom.Rect;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import app.map.MapState;
import game.EntityRegistry;
import game.GameManager;
import game.MainCanvas;
import game.actor2.Combatant;
import game.actor2.Pickup;
import game.data.PropType;
import game.script.PageLayout;
import game.script.ScrollWindow;
import game.script.TextScroller;
import game.bag.BagScreen;

import javax.microedition.lcdui.Graphics;

public class PurchaseScreen {
    private static PurchaseScreen instance;
    private ScrollWindow choiceCursor;
    private PageLayout itemList;
    private Rect placement = new Rect();
    private Pickup[] offers;
    public boolean showingMessage;
    public boolean awaitingConfirm;
    private String descriptionLabel;
    private TextScroller descriptionText;

    private PurchaseScreen() {
        // The constructor does all the layout, so getInstance alone prepares the screen for paint
        // and handleInput.
        this.initLayout();
    }

    public static PurchaseScreen getInstance() {
        if (instance == null) {
            instance = new PurchaseScreen();
        }
        return instance;
    }

    public void initLayout() {
        MainCanvas.panelFrame.setOrigin(ScreenMetrics.halfWidth, ScreenMetrics.halfHeight);
        MainCanvas.panelFrame.loadPlacement(placement, 5, 0);
        // Offer i is created from ids[i], so the list order follows this array.
        int[] ids = new int[]{PropType.HP1, PropType.HP2,
                PropType.SP1, PropType.SP2,
                PropType.JIN_LING_ZI, PropType.LING_LONG_PEI,
                PropType.DING_SHEN_FU, PropType.HU_GU_JIU};
        this.offers = new Pickup[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            this.offers[i] = EntityRegistry.getInstance().createEntity(ids[i]);
        }

        // choiceCursor is taken from itemList rather than created, so moving it changes the rows
        // paint shows.
        this.itemList = new PageLayout(placement, ids.length, 32, 8);
        this.choiceCursor = this.itemList.getCursor();
        this.refreshDescription();
    }

    public void handleInput() {
        if (MainCanvas.isDownPressed()) {
            // While a message or the confirmation is showing, up and down do nothing, so the
            // choice cannot change under the dialog.
            if (!this.showingMessage && !this.awaitingConfirm) {
                this.choiceCursor.advance(1);
                this.refreshDescription();
            }
        } else if (MainCanvas.isUpPressed()) {
            if (!this.showingMessage && !this.awaitingConfirm) {
                this.choiceCursor.retreat(1);
                this.refreshDescription();
            }
        } else if (MainCanvas.isConfirmPressed()) {
            // A shown message is dismissed first, and a pending confirmation buys. Only when no
            // dialog is open does checkPurchase open one.
            if (this.showingMessage) {
                this.showingMessage = false;
            } else if (this.awaitingConfirm) {
                this.awaitingConfirm = false;
                this.buyItem();
            } else {
                this.checkPurchase();
            }
        } else if (MainCanvas.isBackPressed()) {
            // Back closes any open dialog without leaving; with none open, it leaves the shop.
            if (this.showingMessage || this.awaitingConfirm) {
                this.showingMessage = false;
                this.awaitingConfirm = false;
                return;
            }

            MapState.getInstance().leaveShop();
        }
    }

    /**
     * Places one unit of the selected offer in the bag, deducts its cost and shows a message that
     * the next confirm or back dismisses.
     */
    private void buyItem() {
        int choice = this.choiceCursor.getPosition();
        BagScreen.getInstance().tryPlace(this.offers[choice], 1);
        GameManager.getInstance().player.spendGold(this.offers[choice].itemInfo.cost);
        this.showingMessage = true;
        Painter.getInstance().showMessage("物品购买成功");
    }

    /**
     * Gold is checked before bag space. Either failure shows a message instead of asking for
     * confirmation, and gold equal to the cost passes.
     */
    private void checkPurchase() {
        Combatant player = GameManager.getInstance().player;
        int choice = this.choiceCursor.getPosition();
        if (player.gold.getValue() < this.offers[choice].itemInfo.cost) {
            this.showingMessage = true;
            Painter.getInstance().showMessage("金钱不足");
            return;
        }

        if (BagScreen.getInstance().isFull()) {
            this.showingMessage = true;
            Painter.getInstance().showMessage("背包已满");
            return;
        }

        this.awaitingConfirm = true;
        Painter.getInstance().showMessage("确定要购买吗？");
    }

    public void paint(Graphics g) {
        Draw.fillScreen(g, 0xdacb8b);
        MainCanvas.cursorFrame.draw(g);
        MainCanvas.panelFrame.drawItems(g,5,0,ScreenMetrics.halfWidth,ScreenMetrics.halfHeight);
        MainCanvas.instance().drawBadge(g,6,0,0);

        // Only rows from the cursor's start to its end are drawn, each at the y that positionOf
        // gives it.
        int minCursor = this.choiceCursor.getStart();
        int maxCursor = this.choiceCursor.getEnd();
        int selected = this.choiceCursor.getPosition();
        int x=41;

        for (int optionIdx = minCursor; optionIdx <= maxCursor; ++optionIdx) {
            int optionY = this.itemList.positionOf(optionIdx);
            BagScreen.bagFrame.drawItems(g,10,0,24,optionY);
            if (optionIdx == selected) {
                this.offers[optionIdx].drawAt(g, true,x,optionY+34);
                // The bag cursor sprite is drawn and advanced only on the selected row.
                BagScreen.getInstance().cursor.drawAt(g, x, optionY + 35);
                BagScreen.getInstance().cursor.advance();
            } else {
                this.offers[optionIdx].drawAt(g, false,x,optionY+34);
            }
            g.setColor(0x1334);
            g.drawString("名称：",x+30,optionY,20);
            // Name and price values start three character widths after their labels, which are
            // three characters long.
            g.drawString(EntityRegistry.getInstance().
                    getName(this.offers[optionIdx].itemInfo.id),
                    x+30+Draw.charWidth*3,optionY,20);
            g.setColor(0x4442);
            g.drawString("价格：",x+30,optionY+14,20);
            int price=this.offers[optionIdx].itemInfo.cost;
            g.drawString(price+"",x+30+Draw.charWidth*3,
                    optionY+14,20);
        }
        // Reloading slot 1 overwrites placement to position the money display.
        MainCanvas.panelFrame.loadPlacement(placement,5,1);
        BagScreen.getInstance().drawMoney(g,placement.x,
                placement.y+placement.height/2+10);

        this.paintDescription(g);

        if (this.showingMessage || this.awaitingConfirm) {
            Painter.getInstance().paint(g);
        }

        MainCanvas.instance().drawSoftKey(g, (byte) 1, (byte) 1);
        MainCanvas.instance().drawSoftKey(g, (byte) 2, (byte) 4);
    }

    private void refreshDescription() {
        MainCanvas.panelFrame.loadPlacement(placement,5,2);
        int choice = this.choiceCursor.getPosition();
        descriptionLabel = Painter.joinLines(
                new String[]{EntityRegistry.getInstance().
                        getDescription(this.offers[choice].itemInfo.id)});
        // The scroller is 32 px narrower than slot 2, and paintDescription draws it 16 px in,
        // leaving 16 px on each side; a new scroller is built for each selection.
        this.descriptionText = new TextScroller(placement.width-32, placement.height);
        this.descriptionText.setText(this.descriptionLabel);
    }

    private void paintDescription(Graphics g) {
        if (this.descriptionLabel != null) {
            // Slot 2 is reloaded because paint has just loaded slot 1 into placement.
            MainCanvas.panelFrame.loadPlacement(placement,5,2);
            this.descriptionText.tick();
            this.descriptionText.draw(g,placement.x+16,placement.y,20);
        }
    }
}
