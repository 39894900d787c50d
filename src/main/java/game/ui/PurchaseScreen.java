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
import game.data.ConfigRecord;
import game.script.PageLayout;
import game.script.ScrollWindow;
import game.script.TextScroller;
import game.bag.BagScreen;

import javax.microedition.lcdui.Graphics;

public class PurchaseScreen {
    private static PurchaseScreen instance;
    private ScrollWindow choiceCursor;
    private PageLayout itemList;
    private Rect priceBounds = new Rect();
    private Pickup[] offers;
    public boolean showingMessage;
    public boolean awaitingConfirm;
    private String nameLabel;
    private TextScroller nameText;

    private PurchaseScreen() {
        this.initLayout();
    }

    public static PurchaseScreen getInstance() {
        if (instance == null) {
            instance = new PurchaseScreen();
        }
        return instance;
    }

    public void initLayout() {
        MainCanvas.panelFrame.setOffset(ScreenMetrics.halfWidth, ScreenMetrics.halfHeight);
        MainCanvas.panelFrame.placeIn(priceBounds, 5, 0);
        int[] ids = new int[]{ConfigRecord.firstShopItem, ConfigRecord.secondShopItem,
                ConfigRecord.thirdShopItem, ConfigRecord.fourthShopItem,
                ConfigRecord.fifthShopItem, ConfigRecord.sixthShopItem,
                ConfigRecord.seventhShopItem, ConfigRecord.eighthShopItem};
        this.offers = new Pickup[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            this.offers[i] = EntityRegistry.getInstance().getEntity(ids[i]);
        }

        this.itemList = new PageLayout(priceBounds, ids.length, 32, 8);
        this.choiceCursor = this.itemList.position();
        this.refreshName();
    }

    public void handleInput() {
        if (MainCanvas.isLeftPressed()) {
            if (!this.showingMessage && !this.awaitingConfirm) {
                this.choiceCursor.advance(1);
                this.refreshName();
            }
        } else if (MainCanvas.isRightPressed()) {
            if (!this.showingMessage && !this.awaitingConfirm) {
                this.choiceCursor.retreat(1);
                this.refreshName();
            }
        } else if (MainCanvas.isFirePressed()) {
            if (this.showingMessage) {
                this.showingMessage = false;
            } else if (this.awaitingConfirm) {
                this.awaitingConfirm = false;
                this.buyItem();
            } else {
                this.checkPurchase();
            }
        } else if (MainCanvas.isCancelPressed()) {
            if (this.showingMessage || this.awaitingConfirm) {
                this.showingMessage = false;
                this.awaitingConfirm = false;
                return;
            }

            MapState.getInstance().resetSubState();
        }
    }

    private void buyItem() {
        int choice = this.choiceCursor.position();
        BagScreen.getInstance().tryPlace(this.offers[choice], 1);
        GameManager.getInstance().player.spendGold(this.offers[choice].itemInfo.price);
        this.showingMessage = true;
        Painter.getInstance().showMessage("物品购买成功");
    }

    private void checkPurchase() {
        Combatant player = GameManager.getInstance().player;
        int choice = this.choiceCursor.position();
        if (player.gold.getAmount() < this.offers[choice].itemInfo.price) {
            this.showingMessage = true;
            Painter.getInstance().showMessage("金钱不足");
            return;
        }

        if (BagScreen.getInstance().allEmpty()) {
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
        MainCanvas.panelFrame.drawFrame(g,5,0,ScreenMetrics.halfWidth,ScreenMetrics.halfHeight);
        MainCanvas.instance().drawBadge(g,6,0,0);

        int minCursor = this.choiceCursor.getStart();
        int maxCursor = this.choiceCursor.getEnd();
        int i = this.choiceCursor.position();
        int x=41;

        for (int optionIdx = minCursor; optionIdx <= maxCursor; ++optionIdx) {
            int optionY = this.itemList.positionOf(optionIdx);
            BagScreen.bagFrame.drawFrame(g,10,0,24,optionY);
            if (optionIdx == i) {
                this.offers[optionIdx].drawItem(g, true,x,optionY+34);
                BagScreen.getInstance().headerBar.drawAt(g, x, optionY + 35);
                BagScreen.getInstance().headerBar.advance();
            } else {
                this.offers[optionIdx].drawItem(g, false,x,optionY+34);
            }
            g.setColor(0x1334);
            g.drawString("名称：",x+30,optionY,20);
            g.drawString(EntityRegistry.getInstance().
                    getName(this.offers[optionIdx].itemInfo.nameId),
                    x+30+Draw.charWidth*3,optionY,20);
            g.setColor(0x4442);
            g.drawString("价格：",x+30,optionY+14,20);
            int price=this.offers[optionIdx].itemInfo.price;
            g.drawString(price+"",x+30+Draw.charWidth*3,
                    optionY+14,20);
        }
        MainCanvas.panelFrame.placeIn(priceBounds,5,1);
        BagScreen.getInstance().drawBadge(g,priceBounds.x,
                priceBounds.y+priceBounds.height/2+10);

        this.paintName(g);

        if (this.showingMessage || this.awaitingConfirm) {
            Painter.getInstance().paint(g);
        }

        MainCanvas.instance().drawSoftKey(g, (byte) 1, (byte) 1);
        MainCanvas.instance().drawSoftKey(g, (byte) 2, (byte) 4);
    }

    private void refreshName() {
        MainCanvas.panelFrame.placeIn(priceBounds,5,2);
        int choice = this.choiceCursor.position();
        nameLabel = Painter.joinLines(
                new String[]{EntityRegistry.getInstance().
                        getDescription(this.offers[choice].itemInfo.nameId)});
        this.nameText = new TextScroller(priceBounds.width-32, priceBounds.height);
        this.nameText.setText(this.nameLabel);
    }

    private void paintName(Graphics g) {
        if (this.nameLabel != null) {
            MainCanvas.panelFrame.placeIn(priceBounds,5,2);
            this.nameText.tick();
            this.nameText.draw(g,priceBounds.x+16,priceBounds.y,20);
        }
    }
}
