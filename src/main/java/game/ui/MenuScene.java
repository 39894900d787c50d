/*
 * Runs the in-game menu through one shared instance: its state selects either a three-entry menu
 * or the bag, skills or controls screen, and update and draw are forwarded to whichever is active.
 * Inside the menu, a sub-state machine moves through forming, opening, ready, closing, closed and
 * dismissed, and each setSubState selects the matching animation in MainCanvas.gameMenuFrame.
 * drawSubState advances that animation once per draw, and updateSubState waits for its last frame
 * before moving on, so the menu only progresses while both update and draw are called. Input in
 * the ready state is stored in a pending flag and acted on when the closing animation ends.
 */
package game.ui;

import app.geom.Rect;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import game.GameStateManager;
import game.MainCanvas;
import game.bag.BagScreen;
import game.script.PageLayout;
import game.script.ScrollWindow;

import javax.microedition.lcdui.Graphics;

public class MenuScene {
    private static MenuScene instance;
    
    public static MenuScene getInstance() {
        if (instance == null) {
            instance = new MenuScene();
        }
        return instance;
    }
    
    private MenuScene() {
    }
    
    /**
     * Switches the game to state 17, rebuilds the menu entries and cursor, and starts the forming
     * animation.
     */
    public void enter() {
        GameStateManager.getInstance().setState((byte) 17);
        setState(STATE_MENU);
        setSubState(SUB_MENU_FORMING);
    }
    
    /**
     * Returns from a sub-screen by setting the state directly, which skips initMenu, so the cursor
     * keeps its entry and the opening animation plays again.
     */
    public void enterMenu() {
        state = STATE_MENU;
        setSubState(SUB_ITEM_OPENING);
    }
    
    /**
     * Each screen is reset or refreshed before it is shown; the new state is stored for any value.
     */
    public void setState(byte newState) {
        switch (newState) {
            case STATE_BAG: {
                BagScreen.getInstance().reset();
                break;
            }
            case STATE_SKILLS: {
                ItemListScreen.getInstance().refreshActive();
                break;
            }
            case STATE_MENU: {
                initMenu();
                break;
            }
            case STATE_CONTROLS: {
                ControlsScreen.getInstance().onShow();
                break;
            }
        }
        state = newState;
    }
    
    public void update() {
        switch (state) {
            case STATE_MENU: {
                updateSubState();
                break;
            }
            case STATE_BAG: {
                BagScreen.getInstance().update();
                break;
            }
            case STATE_SKILLS: {
                ItemListScreen.getInstance().handleInput();
                break;
            }
            case STATE_CONTROLS: {
                ControlsScreen.getInstance().update();
                break;
            }
        }
    }
    
    public void draw(Graphics g) {
        switch (state) {
            case STATE_MENU: {
                drawMenu(g);
                break;
            }
            case STATE_BAG: {
                BagScreen.getInstance().paint(g);
                break;
            }
            case STATE_SKILLS: {
                ItemListScreen.getInstance().paint(g);
                break;
            }
            case STATE_CONTROLS: {
                ControlsScreen.getInstance().paint(g);
                break;
            }
        }
    }
    
    public static final byte STATE_SKILLS = 21;
    
    public static final byte STATE_BAG = 20;
    
    public static final byte STATE_MENU = 23;
    
    public static final byte STATE_CONTROLS = 22;
    
    public byte state;
    
    // Frame ids of the menu entries, in menu order.
    private static byte[] menuEntries;
    
    private ScrollWindow menuCursor;
    
    private PageLayout menuList;
    
    private static final byte SUB_MENU_FORMING = 0;
    
    private static final byte SUB_ITEM_CLOSED = 1;
    
    private static final byte SUB_ITEM_OPENING = 2;
    
    private static final byte SUB_ITEM_CLOSING = 4;
    
    private static final byte SUB_ITEM_READY = 3;
    
    private static final byte SUB_MENU_DISMISSED = 5;
    
    private byte subState;
    
    /**
     * The pending flags are set in the ready sub-state and used once the closing animation
     * finishes.
     */
    boolean pendingNext;
    
    boolean pendingPrevious;
    
    boolean pendingSelect;
    
    boolean pendingExit;
    
    /**
     * selectItem maps entries 5, 6 and 7 to bag, skills and controls; the cursor from the page
     * layout tracks which entry is shown.
     */
    public void initMenu() {
        menuEntries = new byte[] { 5, 6, 7 };
        Rect actionMenuRect = Painter.createRect(10, 20);
        menuList = new PageLayout(actionMenuRect, menuEntries.length, 30, 7);
        menuCursor = menuList.getCursor();
    }
    
    public void updateSubState() {
        switch (subState) {
            case SUB_MENU_FORMING: {
                if (MainCanvas.gameMenuFrame.isLast()) {
                    setSubState(SUB_ITEM_OPENING);
                }
                break;
            }
            // Only one flag is set per close, but they are checked in the order select, exit,
            // next, previous. Next and previous move the cursor while the opening animation
            // begins, so the next draw shows the new entry.
            case SUB_ITEM_CLOSED: {
                if (MainCanvas.gameMenuFrame.isLast()) {
                    if (pendingSelect) {
                        pendingSelect = false;
                        selectItem();
                    } else if (pendingExit) {
                        pendingExit = false;
                        setSubState(SUB_MENU_DISMISSED);
                    } else if (pendingNext) {
                        pendingNext = false;
                        setSubState(SUB_ITEM_OPENING);
                        menuCursor.advance(1);
                    } else if (pendingPrevious) {
                        pendingPrevious = false;
                        setSubState(SUB_ITEM_OPENING);
                        menuCursor.retreat(1);
                    }
                }
                break;
            }
            case SUB_ITEM_OPENING: {
                if (MainCanvas.gameMenuFrame.isLast()) {
                    setSubState(SUB_ITEM_READY);
                }
                break;
            }
            case SUB_ITEM_READY: {
                if (MainCanvas.isRightPressed()) {
                    pendingNext = true;
                    setSubState(SUB_ITEM_CLOSING);
                } else if (MainCanvas.isLeftPressed()) {
                    pendingPrevious = true;
                    setSubState(SUB_ITEM_CLOSING);
                } else if (MainCanvas.isConfirmPressed()) {
                    pendingSelect = true;
                    setSubState(SUB_ITEM_CLOSING);
                } else if (MainCanvas.isBackPressed()) {
                    pendingExit = true;
                    setSubState(SUB_ITEM_CLOSING);
                }
                break;
            }
            case SUB_ITEM_CLOSING: {
                if (MainCanvas.gameMenuFrame.isLast()) {
                    setSubState(SUB_ITEM_CLOSED);
                }
                break;
            }
            // Play resumes only after the dismiss animation reaches its last frame.
            case SUB_MENU_DISMISSED: {
                if (MainCanvas.gameMenuFrame.isLast()) {
                    GameStateManager.getInstance().resumePlay();
                }
                break;
            }
        }
    }
    
    /**
     * The cursor position indexes menuEntries, and an entry outside 5 to 7 leaves the state
     * unchanged. The sub-state stays closed until enterMenu reopens it.
     */
    public void selectItem() {
        int itemIndex = menuCursor.getPosition();
        switch (menuEntries[itemIndex]) {
            case 5: {
                setState(STATE_BAG);
                break;
            }
            case 6: {
                setState(STATE_SKILLS);
                break;
            }
            case 7: {
                setState(STATE_CONTROLS);
                break;
            }
        }
    }
    
    /**
     * Sub-state values double as animation indices in gameMenuFrame, so they have to match its
     * animations.
     */
    public void setSubState(byte newState) {
        MainCanvas.gameMenuFrame.setIndex(newState);
        subState = newState;
    }
    
    public void drawMenu(Graphics g) {
        GameStateManager.getInstance().drawWorld(g);
        drawSubState(g);
        MainCanvas.instance().drawSoftKey(g, (byte) 1, (byte) 1);
        MainCanvas.instance().drawSoftKey(g, (byte) 2, (byte) 4);
    }
    
    /**
     * The menu frame is anchored at the right screen edge, 30 pixels above the bottom.
     */
    public int menuX = ScreenMetrics.screenWidth;
    
    public int menuY = ScreenMetrics.screenHeight - 30;
    
    /**
     * In the opening, ready and closing sub-states, the current entry's icon is drawn 19 pixels
     * above menuY, clipped to placement 0 of the frame. The animation then advances one frame
     * unless it is already on its last.
     */
    public void drawSubState(Graphics g) {
        if (MainCanvas.gameMenuFrame != null) {
            MainCanvas.gameMenuFrame.setOrigin(menuX, menuY);
            MainCanvas.gameMenuFrame.drawAt(g, menuX, menuY);
        }
        switch (subState) {
            case SUB_ITEM_OPENING:
            case SUB_ITEM_READY:
            case SUB_ITEM_CLOSING: {
                Rect headerRect = new Rect();
                MainCanvas.gameMenuFrame.loadPlacementAt(headerRect, 0);
                Draw.pushClip(g);
                g.setClip(headerRect.x, headerRect.y, headerRect.width, headerRect.height);
                int cursorIndex = menuCursor.getPosition();
                byte entryFrame = menuEntries[cursorIndex];
                MainCanvas.gameMenuIcons.drawItems(g, entryFrame, 0, headerRect.x, menuY - 19);
                Draw.popClip(g);
            }
            default: {
                break;
            }
        }
        if (!MainCanvas.gameMenuFrame.isLast()) {
            MainCanvas.gameMenuFrame.advance();
        }
    }
}
