/*
 * Runs the in-game pause menu as a state machine on one lazily created instance. The state field
 * picks the option menu (20), the help screen (21) or the menu itself (22), and update and paint
 * dispatch on it every frame. Inside the menu, each subState value is paired with an animation of
 * the menu frame. Keys read in sub-state 3 are stored in pending flags and applied only after the
 * animation ends. Choices that need a second press set a confirm flag, show a prompt through
 * Painter, and then wait in sub-state 1 for confirm or back.
 */
package game.ui;

import game.GameData;
import game.GameStateManager;
import game.GameStorage;
import game.MainCanvas;
import game.script.PageLayout;
import game.script.ScrollWindow;

import javax.microedition.lcdui.Graphics;

import app.geom.Rect;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import app.map.MapState;

public class MenuController {
    private static MenuController instance;
    public byte state;
    /**
     * Action codes for the visible rows, indexed by cursor position and rebuilt by init. paintMenu
     * also uses each code as the icon frame index.
     */
    private static byte[] menuActions;
    private ScrollWindow menuCursor;
    private PageLayout menuList;
    /**
     * Set by onMenuSelect for choices that need a second confirm press. While any of them is set,
     * left, right and back no longer navigate, and the prompt panel is painted.
     */
    public boolean confirmMainMenu = false;
    public boolean confirmRestart = false;
    public boolean confirmWorldMap = false;
    private byte subState;
    /**
     * Set when a key is read in sub-state 3 and cleared in sub-state 1 once the key animation
     * reaches its last frame, so the action takes effect after the animation.
     */
    boolean pendingNext;
    boolean pendingPrevious ;
    boolean pendingSelect;
    boolean pendingExit;
    /**
     * Origin of the menu frame. menuY sits 30 pixels above the bottom edge, and the row icon is
     * drawn 19 pixels above menuY.
     */
    public int menuX = 0;
    public int menuY = ScreenMetrics.screenHeight - 30;

    public static MenuController getInstance() {
        if (instance == null) {
            instance = new MenuController();
        }
        return instance;
    }

    private MenuController() {
    }

    public void open() {
        // Sets the global state first, then calls the local setState, whose case 22 runs init to
        // rebuild the rows and cursor.
        GameStateManager.getInstance().setState((byte) 22);
        setState((byte) 22);
        setSubState((byte) 0);
    }

    /**
     * Assigns state directly instead of calling setState, so init is skipped and the cursor
     * position survives a return from options or help.
     */
    public void enterMenu() {
        state = 22;
        setSubState((byte) 2);
    }

    public void setState(byte value) {
        // Opens the target screen before recording the new value. Case 22 rebuilds the rows and
        // clears every confirm flag.
        switch (value) {
            case 20:
                OptionMenu.getInstance().open();
                break;
            case 21:
                HelpScreen.getInstance().show();
                break;
            case 22:
                init();
        }

        state = value;
    }

    public void update() {
        switch (state) {
            case 20:
                OptionMenu.getInstance().handleKey();
                if (MainCanvas.isBackPressed()) {
                    closeOptions();
                }
                break;
            case 21:
                HelpScreen.getInstance().update();
                if (MainCanvas.isBackPressed()) {
                    enterMenu();
                }
                break;
            case 22:
                processInput();
            default:
                break;
        }

    }

    /**
     * Saves the option menu and applies the stored volume before it goes back to the menu.
     */
    public void closeOptions() {
        OptionMenu.getInstance().save();
        GameStateManager.setVolume(GameStorage.volume);
        enterMenu();
    }

    public void paint(Graphics graphics) {
        switch (state) {
            case 20:
                OptionMenu.getInstance().draw(graphics);
                break;
            case 21:
                HelpScreen.getInstance().paint(graphics);
                break;
            case 22:
                paintScene(graphics);
        }

    }


    public void init() {
        // The options row (code 1) is left out when neither tryEnabled nor soundSupported holds,
        // which gives five rows instead of six.
        if (!ScreenMetrics.tryEnabled && !GameData.soundSupported) {
            menuActions = new byte[]{2, 0, 8, 3, 4};
        } else {
            menuActions = new byte[]{2, 0, 8, 1, 3, 4};
        }

        // Per createRect this is x 10, width screenWidth minus 20, y 20, and height screenHeight
        // minus 65.
        Rect region = Painter.createRect(10, 20);
        menuList = new PageLayout(region, menuActions.length, 30, 7);
        menuCursor = menuList.getCursor();
        confirmMainMenu = false;
        confirmRestart = false;
        confirmWorldMap = false;
    }

    public void processInput() {
        switch(subState) {
            // Sub-state 0 is the opening animation and moves to 2 once the animation reaches its
            // last frame.
            case 0 -> {
                if(MainCanvas.gameMenuFrame.isLast()) {
                    setSubState((byte)2);
                }
            }
            // Sub-state 1 applies one pending action in the order select, exit, next, previous. It
            // then handles confirm or back for an open prompt. After a select that opens a prompt
            // it stays here until one of those keys arrives.
            case 1 -> {
                if(MainCanvas.gameMenuFrame.isLast()) {
                    if(pendingSelect) {
                        pendingSelect = false;
                        onMenuSelect();
                    } else if(pendingExit) {
                        pendingExit = false;
                        setSubState((byte)5);
                    } else if(pendingNext) {
                        pendingNext = false;
                        setSubState((byte)2);
                        menuCursor.advance(1);
                    } else if(pendingPrevious) {
                        pendingPrevious = false;
                        setSubState((byte)2);
                        menuCursor.retreat(1);
                    }

                    if(MainCanvas.isConfirmPressed()) {
                        if(confirmMainMenu) {
                            confirmMainMenu = false;
                            GameStateManager.getInstance().returnToMainMenu();
                        } else if(confirmRestart) {
                            confirmRestart = false;
                            GameStateManager.getInstance().restartStage();
                        } else if(confirmWorldMap) {
                            // Confirming the world map resets the game, restarts the menu music
                            // only when sound is supported, re-enters the map with its menu
                            // closed, and switches the global state to 50.
                            GameStateManager.getInstance().resetGame();
                            if(GameData.soundSupported) {
                                GameStateManager.playSoundPair("/r4", "menu.mid", 1);
                                GameStateManager.setVolume(GameStorage.volume);
                            }

                            MapState.getInstance().onEnter();
                            MapState.getInstance().setMenuOpen(false);
                            GameStateManager.getInstance().setState((byte)50);
                        }
                    } else if(MainCanvas.isBackPressed() && (confirmRestart || confirmMainMenu || confirmWorldMap)) {
                        confirmRestart = false;
                        confirmMainMenu = false;
                        confirmWorldMap = false;
                        setSubState((byte)2);
                    }
                }
            }
            // Sub-state 2 waits for its animation to end, then enters 3, the idle step that reads
            // keys.
            case 2 -> {
                if(MainCanvas.gameMenuFrame.isLast()) {
                    setSubState((byte)3);
                }
            }
            case 3 -> {
                // Confirm is always taken. Back with a prompt open only clears the flags, with no
                // animation.
                if(MainCanvas.isRightPressed()) {
                    if(!confirmMainMenu && !confirmRestart && !confirmWorldMap) {
                        pendingNext = true;
                        setSubState((byte)4);
                    }
                } else if(MainCanvas.isLeftPressed()) {
                    if(!confirmMainMenu && !confirmRestart && !confirmWorldMap) {
                        pendingPrevious = true;
                        setSubState((byte)4);
                    }
                } else if(MainCanvas.isConfirmPressed()) {
                    pendingSelect = true;
                    setSubState((byte)4);
                } else if(MainCanvas.isBackPressed()) {
                    if(!confirmMainMenu && !confirmRestart && !confirmWorldMap) {
                        pendingExit = true;
                        setSubState((byte)4);
                    } else {
                        confirmMainMenu = false;
                        confirmRestart = false;
                        confirmWorldMap = false;
                    }
                }
            }
            // Sub-state 4 plays the key-press animation, then hands off to 1 to apply the pending
            // action.
            case 4 -> {
                if(MainCanvas.gameMenuFrame.isLast()) {
                    setSubState((byte)1);
                }
            }
            // Sub-state 5 is the closing animation, and play resumes once it ends.
            case 5 -> {
                if(MainCanvas.gameMenuFrame.isLast()) {
                    GameStateManager.getInstance().resumePlay();
                }
            }
        }

    }

    public void onMenuSelect() {
        // Example: with rows {2, 0, 8, 3, 4}, cursor 2 selects code 8 and opens the world-map
        // prompt.
        int cursorIndex = menuCursor.getPosition();
        switch (menuActions[cursorIndex]) {
            case 0:
                Painter.getInstance().showMessage("确定要重新开始游戏吗？");
                confirmRestart = true;
                break;
            case 1:
                setState((byte) 20);
                break;
            case 2:
                GameStateManager.getInstance().resumePlay();
                break;
            case 3:
                setState((byte) 21);
                break;
            case 4:
                confirmMainMenu = true;
                Painter.getInstance().showMessage("确定返回主菜单吗？");
                break;
            case 5:
            case 6:
            case 7:
            default:
                break;
            case 8:
                Painter.getInstance().showMessage("确定要返回世界地图吗？");
                confirmWorldMap = true;
        }

    }

    // The frame animation index follows the sub-state, offset by 6.
    public void setSubState(byte value) {
        // Example: sub-state 3 selects frame animation 9.
        MainCanvas.gameMenuFrame.setIndex(value + 6);
        subState = value;
    }

    /**
     * Draws the world first so the menu overlays it. The prompt panel is drawn only while a
     * confirm flag is set, and the soft keys are drawn last so they stay on top.
     */
    public void paintScene(Graphics graphics) {
        GameStateManager.getInstance().drawWorld(graphics);
        paintMenu(graphics);
        if (confirmMainMenu || confirmRestart || confirmWorldMap) {
            Painter.getInstance().paint(graphics);
        }

        MainCanvas.instance().drawSoftKey(graphics, (byte)1, (byte)1);
        MainCanvas.instance().drawSoftKey(graphics, (byte)2, (byte)4);
    }

    public void paintMenu(Graphics graphics) {
        if (MainCanvas.gameMenuFrame != null) {
            MainCanvas.gameMenuFrame.setOrigin(menuX, menuY);
            MainCanvas.gameMenuFrame.drawAt(graphics, menuX, menuY);
        }

        // In sub-states 2 to 4, the icon for the current row's action is drawn clipped to
        // placement 0 of the frame, anchored at that placement's right edge. The previous clip is
        // restored afterwards.
        switch(subState) {
            case 2:
            case 3:
            case 4:
                Rect placement = new Rect();
                MainCanvas.gameMenuFrame.loadPlacementAt(placement, 0);
                Draw.pushClip(graphics);
                graphics.setClip(placement.x, placement.y, placement.width, placement.height);
                int cursorIndex = menuCursor.getPosition();
                byte imageIndex = menuActions[cursorIndex];
                MainCanvas.gameMenuIcons.drawItems(graphics, imageIndex, 0, placement.x + placement.width, menuY - 19);
                Draw.popClip(graphics);
        }

        // Painting advances the frame one step per call until its last frame, so the isLast checks
        // in processInput only progress while paint is being called.
        if (!MainCanvas.gameMenuFrame.isLast()) {
            MainCanvas.gameMenuFrame.advance();
        }

    }
}
