package game.ui;

import app.geom.Point;
import app.geom.Rect;
import app.gfx.ColorRamp;
import app.gfx.Ring;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import app.text.TextBlock;
import app.text.TextLayout;
import app.text.TextPainter;
import app.tilemap.Layout;
import app.tilemap.Shaker;
import game.EventQueue;
import game.GameStateManager;
import game.Interpolator;
import game.script.Step;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class CutScene {
    private static CutScene instance;

    public static CutScene getInstance() {
        if (instance == null) {
            instance = new CutScene();
        }
        return instance;
    }

    private CutScene() {
        cursorBounds = new Interpolator();
        mapState = new Layout();
        turnController = new Shaker();
        turnController.setTarget(mapState);
        mapCursor = new Point();
        targetCursor = new Point();
        pathBounds = new Interpolator();
        selectionBounds = new Interpolator();
        if (ScreenMetrics.sizeIndex == 12) {
            offsetX = 40;
        } else if (ScreenMetrics.sizeIndex == 13) {
            offsetX = 60;
        }
        initMessageBox();
    }

    public void loadLevel(int levelId) {
        this.levelId = levelId;
        levelData = new ActionPanel();
        StringBuffer path = new StringBuffer();
        path.append("d").append(levelId).append(".std");
        String fileName = path.toString();
        levelData.loadData("/r17", fileName);
        levelData.loadLayout();
        levelData.setListener(Painter.getInstance().view);
        levelData.setCallback(Painter.getInstance().textFont);
    }

    private void setMapState(int mapX, int mapY, int displayWidth, int displayHeight, int worldWidth, int worldHeight) {
        mapState = new Layout(mapX, mapY, worldWidth, worldHeight);
        mapState.setPositionAndHistory(displayWidth, displayHeight);
    }

    private void updateSprites() {
        if (sprites == null) {
            return;
        }
        int count = sprites.length;
        for (int i = 0; i < count; i++) {
            if (spriteActive[i]) {
                sprites[i].setOrigin(spriteTargets[i].getValue(), spriteTargets[i].getOtherValue());
                sprites[i].advance();
            }
        }
    }

    public void setState(byte newState) {
        switch (newState) {
            case 2: {
                GameStateManager.getInstance().resetGame();
            }
            default: {
                break;
            }
        }
        this.state = newState;
    }

    public void update() {
        switch (state) {
            case 1: {
                setState((byte)2);
                break;
            }
            case 2: {
                EventQueue.getInstance().process();
                turnController.tick();
                updateSprites();
                break;
            }
        }
        updateText();
    }

    // Starts the script step identified by its command code (6xx).
    public void handleCommand(Step command) {
        switch (command.kind) {
            case 601: {
                loadSprites(command);
                break;
            }
            case 603: {
                applyCursorPosition(command);
                break;
            }
            case 606: {
                startScroll(command);
                break;
            }
            case 611: {
                createTextBox(command);
                break;
            }
            case 602: {
                applyMapState(command);
                break;
            }
            case 604: {
                setPendingTarget(command);
                break;
            }
            case 605: {
                setSpriteTarget(command);
                break;
            }
            case 607: {
                setDelay(command);
                break;
            }
            case 608: {
                startTurn(command);
                break;
            }
            case 609: {
                setSpriteIndex(command);
                break;
            }
            case 610: {
                applySpritePositions(command);
                if (levelId == 7) {
                    GameStateManager.playMusic("die.mid", 1);
                }
                break;
            }
            case 612: {
                applyCursorBounds(command);
                break;
            }
            case 613: {
                loadText(command);
                break;
            }
            case 620: {
                showBattleMessage(command);
                break;
            }
        }
    }

    // Advances a running step; returns true once it has finished.
    public boolean isCommandDone(Step command) {
        switch (command.kind) {
            case 603: {
                return isCursorMoving(command);
            }
            case 606: {
                return updateScroll(command);
            }
            case 607: {
                return tickDelay(command);
            }
            case 610: {
                return scrollMap(command);
            }
            case 612: {
                return checkCursorBounds(command);
            }
        }
        return true;
    }

    private void loadSprites(Step command) {
        resetSprites();
        int count = command.args.length;
        sprites = new Ring[count];
        spriteIndices = new int[count];
        spriteActive = new boolean[count];
        spriteTargets = new Interpolator[count];
        for (int i = 0; i < count; i++) {
            spriteIndices[i] = command.args[i];
            spriteActive[i] = false;
            spriteTargets[i] = new Interpolator();
        }
        Hashtable loaded = GameStateManager.loadImageTable("/r17", "mov", spriteIndices);
        for (int i = 0; i < count; i++) {
            sprites[i] = GameStateManager.takeFromTable(loaded, spriteIndices[i]);
        }
        loaded.clear();
    }

    public void resetSprites() {
        textLines = null;
        textLineSources = null;
        sprites = null;
        spriteIndices = null;
        spriteActive = null;
    }

    public Step createMoveCommand(int mapX, int mapY, int displayWidth, int displayHeight, int worldWidth, int worldHeight) {
        Step command = new Step(602);
        command.args = new int[6];
        command.args[0] = mapX + offsetX;
        command.args[1] = mapY + offsetY;
        command.args[2] = displayWidth;
        command.args[3] = displayHeight;
        command.args[4] = worldWidth;
        command.args[5] = worldHeight;
        return command;
    }

    private void applyMapState(Step command) {
        setMapState(command.args[0], command.args[1], command.args[2], command.args[3], command.args[4], command.args[5]);
    }

    public Step createSpriteCommand(int spriteId, int mapX, int mapY, int worldX, int worldY) {
        Step command = new Step(610);
        command.args = new int[5];
        command.args[0] = spriteId;
        command.args[1] = mapX;
        command.args[2] = mapY;
        command.args[3] = worldX;
        command.args[4] = worldY;
        return command;
    }

    private void applySpritePositions(Step command) {
        Rect screenRect = mapState.toScreenRect();
        Rect worldRect = mapState.getLocalRect();
        pathBounds.setPosition(command.args[1], command.args[2]);
        pathBounds.setTarget(worldRect.width, worldRect.height, command.args[3], command.args[4]);
        switch(command.args[0]) {
            case 1: {
                mapCursor.x = screenRect.x;
                mapCursor.y = screenRect.y;
                targetCursor.x = worldRect.x;
                targetCursor.y = worldRect.y;
                break;
            }
            case 3: {
                mapCursor.x = screenRect.x + screenRect.width;
                mapCursor.y = screenRect.y + screenRect.height;
                targetCursor.x = worldRect.x + worldRect.width;
                targetCursor.y = worldRect.y + worldRect.height;
                break;
            }
            case 2: {
                mapCursor.x = screenRect.x + screenRect.width;
                mapCursor.y = screenRect.y;
                targetCursor.x = worldRect.x + worldRect.width;
                targetCursor.y = worldRect.y;
                break;
            }
            case 4: {
                mapCursor.x = screenRect.x;
                mapCursor.y = screenRect.y + screenRect.height;
                targetCursor.x = worldRect.x;
                targetCursor.y = worldRect.y + worldRect.height;
                break;
            }
            case 5: {
                mapCursor.x = screenRect.getCenterX();
                mapCursor.y = screenRect.getCenterY();
                targetCursor.x = worldRect.getCenterX();
                targetCursor.y = worldRect.getCenterY();
                break;
            }
        }
    }

    private boolean scrollMap(Step command) {
        boolean finished = pathBounds.step();
        mapState.setSize(pathBounds.getValue(), pathBounds.getOtherValue());
        switch(command.args[0]) {
            case 1: {
                break;
            }
            case 2: {
                mapState.setXAndHistory(mapCursor.x - pathBounds.getValue());
                mapState.setOriginX(targetCursor.x - pathBounds.getValue());
                break;
            }
            case 3: {
                mapState.setPositionAndHistory(mapCursor.x - pathBounds.getValue(), mapCursor.y - pathBounds.getOtherValue());
                mapState.setOrigin(targetCursor.x - pathBounds.getValue(), targetCursor.y - pathBounds.getOtherValue());
                break;
            }
            case 4: {
                mapState.setYAndHistory(mapCursor.y - pathBounds.getOtherValue());
                mapState.setOriginY(targetCursor.y - pathBounds.getOtherValue());
                break;
            }
            case 5: {
                mapState.setPositionAndHistory(mapCursor.x - pathBounds.getValue() / 2, mapCursor.y - pathBounds.getOtherValue() / 2);
                mapState.setOrigin(targetCursor.x - pathBounds.getValue() / 2, targetCursor.y - pathBounds.getOtherValue() / 2);
                break;
            }
        }
        return finished;
    }

    public Step createBoundsCommand(int playerX, int playerY, int mapWidth, int mapHeight, boolean shouldMove) {
        Step command = new Step(612);
        command.args = new int[5];
        command.args[0] = playerX + offsetX;
        command.args[1] = playerY + offsetY;
        command.args[2] = mapWidth;
        command.args[3] = mapHeight;
        command.args[4] = boolToInt(shouldMove);
        return command;
    }

    private void applyCursorBounds(Step command) {
        int originX = mapState.getOriginX();
        int originY = mapState.getOriginY();
        selectionBounds.setPosition(command.args[2], command.args[3]);
        selectionBounds.setTarget(originX, originY, command.args[0], command.args[1]);
        if (isNonZero(command.args[4])) {
            cursorBounds.setPosition(command.args[2], command.args[3]);
            int currentMapX = mapState.getXPos();
            int currentMapY = mapState.getYPos();
            int targetMapX = mapState.fromScreenX(command.args[0]);
            int targetMapY = mapState.fromScreenY(command.args[1]);
            cursorBounds.setTarget(currentMapX, currentMapY, targetMapX, targetMapY);
        }
    }

    private boolean checkCursorBounds(Step command) {
        boolean finished = selectionBounds.step();
        int originX = selectionBounds.getValue();
        int originY = selectionBounds.getOtherValue();
        mapState.setOrigin(originX, originY);
        if (isNonZero(command.args[4])) {
            cursorBounds.step();
            int mapX = cursorBounds.getValue();
            int mapY = cursorBounds.getOtherValue();
            mapState.setPositionAndHistory(mapX, mapY);
        }
        return finished;
    }

    public Step createCursorCommand(int targetX, int targetY, int fromX, int fromY) {
        Step command = new Step(603);
        command.args = new int[4];
        command.args[0] = targetX;
        command.args[1] = targetY;
        command.args[2] = fromX;
        command.args[3] = fromY;
        return command;
    }

    private void applyCursorPosition(Step command) {
        cursorBounds.setPosition(command.args[2], command.args[3]);
        cursorBounds.setTarget(mapState.getXPos(), mapState.getYPos(), command.args[0], command.args[1]);
    }

    private boolean isCursorMoving(Step command) {
        boolean finished = cursorBounds.step();
        mapState.setPositionAndHistory(cursorBounds.getValue(), cursorBounds.getOtherValue());
        return finished;
    }

    private void setPendingTarget(Step command) {
        pendingTarget = command.args[0];
    }

    private void createTextBox(Step command) {
        textBoxSelected = isNonZero(command.args[0]);
        if (textBoxSelected) {
            textBox = new ColorRamp(ScreenMetrics.screenWidth, true);
        } else {
            textBox = new ColorRamp(ScreenMetrics.screenHeight, true);
        }
        textBox.fillGradient(command.args[1], command.args[2]);
    }

    private void setSpriteTarget(Step command) {
        spriteTargets[command.args[0]].moveTo(command.args[1], command.args[2]);
    }

    private boolean isNonZero(int value) {
        return value != 0;
    }

    private int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    public Step createScrollCommand(int spriteIndex, boolean fullScroll, boolean showBorder) {
        Step command = new Step(606);
        command.args = new int[3];
        command.args[0] = spriteIndex;
        command.args[1] = boolToInt(fullScroll);
        if (ScreenMetrics.byteSupported) {
            command.args[2] = boolToInt(showBorder);
        } else {
            command.args[2] = boolToInt(false);
        }
        return command;
    }

    private void startScroll(Step command) {
        scrollActive = true;
        scrollDown = isNonZero(command.args[1]);
        if (scrollDown) {
            if (spriteActive != null) {
                spriteActive[command.args[0]] = scrollDown;
            }
            scrollAmount = 100;
        } else {
            scrollAmount = 0;
        }
        scrolling = isNonZero(command.args[2]);
    }

    private boolean updateScroll(Step command) {
        boolean finished = false;
        if (scrolling) {
            if (scrollDown) {
                scrollAmount -= 10;
                if (scrollAmount <= 0) {
                    scrollAmount = 0;
                    finished = true;
                }
            } else {
                scrollAmount += 10;
                if (scrollAmount >= 100) {
                    scrollAmount = 100;
                    finished = true;
                }
            }
        } else {
            finished = true;
        }
        if (finished) {
            if (spriteActive != null) {
                spriteActive[command.args[0]] = scrollDown;
            }
            scrollActive = false;
        }
        return finished;
    }

    public Step createDelayCommand(int pause) {
        Step command = new Step(607);
        command.args = new int[1];
        command.args[0] = pause;
        return command;
    }

    private void setDelay(Step command) {
        delayCounter = command.args[0];
    }

    private boolean tickDelay(Step command) {
        delayCounter--;
        if (delayCounter <= 0) {
            return true;
        }
        return false;
    }

    private void startTurn(Step command) {
        turnController.setTarget(mapState);
        turnController.begin(command.args[0]);
        turnController.startLoop();
    }

    private void setSpriteIndex(Step command) {
        sprites[command.args[0]].setIndex(command.args[1]);
    }

    public void draw(Graphics g) {
        Draw.fillScreen(g, pendingTarget);
        Draw.pushClip(g);
        Rect worldRect = mapState.getLocalRect();
        Draw.applyClipRect(g, worldRect);
        drawTextBox(g);
        drawSprites(g);
        drawScroll(g, worldRect);
        Draw.popClip(g);
        drawText(g);
    }

    private void drawTextBox(Graphics g) {
        if (textBox == null) {
            return;
        }
        if (textBoxSelected) {
            textBox.drawColumns(g, 0, 0, ScreenMetrics.screenHeight, false);
        } else {
            textBox.drawRows(g, 0, 0, ScreenMetrics.screenWidth, false);
        }
    }

    private void drawScroll(Graphics g, Rect regionRect) {
        if (scrollActive) {
            Painter.fillRegion(g, regionRect, 0, scrollAmount, true);
        }
    }

    private void drawSprites(Graphics g) {
        if (sprites == null) {
            return;
        }
        int count = sprites.length;
        for (int i = 0; i < count; i++) {
            if (spriteActive[i]) {
                Ring sprite = sprites[i];
                sprite.drawAt(g, mapState.toScreenX(sprite.getOriginX()), mapState.toScreenY(sprite.getOriginY()));
            }
        }
    }

    public Step createMessageCommand(int messageId, int windowWidth) {
        Step command = new Step(620);
        command.args = new int[2];
        command.args[0] = messageId;
        command.args[1] = windowWidth;
        return command;
    }

    public void showBattleMessage(Step command) {
        resetSprites();
        levelData = null;
        GameStateManager.getInstance().loadStageAt(command.args[0], command.args[1]);
    }

    // Vertical distance between two message lines.
    private static final int LINE_HEIGHT = (Draw.fontHeight + 2);

    public Step createTextCommand(int textId, int baseColor, int x, int y, int glowColor) {
        Step command = new Step(613);
        command.args = new int[5];
        command.args[0] = textId;
        command.args[1] = baseColor;
        command.args[2] = x;
        command.args[3] = y;
        command.args[4] = glowColor;
        return command;
    }

    public void loadText(Step command) {
        if (levelData == null) {
            return;
        }
        if (levelData.getTree().getRow(command.args[0]) == null) {
            textLines = null;
            textLineSources = null;
            return;
        }
        String text = levelData.getTree().getCell(command.args[0], 0);
        String[] lines = TextLayout.wrapText(text, messageBox.width, Draw.smallFont, 0, Painter.drawer);
        int count = lines.length;
        textLines = new TextPainter[count];
        textLineSources = new TextBlock[count];
        byte[] offsets = new byte[]{-1, (byte) -2};
        for (int i = 0; i < count; i++) {
            textLineSources[i] = Painter.textFont.layoutText(lines[i], messageBox.width);
            textLines[i] = new TextPainter();
            textLines[i].setOffsets(offsets);
        }
        textLines[0].setText(textLineSources[0]);
        textIndex = 0;
        textScroll = 0;
    }

    public void updateText() {
        if (textLines == null) {
            return;
        }
        if (textIndex >= textLines.length) {
            return;
        }
        if (textLines[textIndex].isFinished()) {
            textIndex++;
            if ((textIndex + 1) * LINE_HEIGHT - textScroll > messageBox.height) {
                textScroll += LINE_HEIGHT;
            }
            if (textIndex < textLines.length) {
                textLines[textIndex].setText(textLineSources[textIndex]);
                textLines[textIndex].setBaseColor(textLines[textIndex - 1].getBaseColor());
            }
        }
    }

    public void drawText(Graphics g) {
        if (textLines == null) {
            return;
        }
        Draw.pushClip(g);
        Draw.applyClipRect(g, messageBox);
        int yPos = messageBox.y - textScroll;
        int xPos = messageBox.x;
        int count = textLines.length;
        for (int i = 0; i < count; i++) {
            if (textLines[i].getText() != null) {
                textLines[i].draw(g, xPos, yPos, (Graphics.TOP | Graphics.LEFT), null);
            }
            yPos += LINE_HEIGHT;
        }
        Draw.popClip(g);
    }

    private void initMessageBox() {
        if (ScreenMetrics.sizeIndex == 13) {
            messageBox.setBounds(10, 210, ScreenMetrics.screenWidth - 20, 150);
        } else {
            messageBox.setBounds(10, 210, ScreenMetrics.screenWidth - 20, 110);
        }
    }

    private int offsetX;
    private int offsetY;
    private Layout mapState;
    private Interpolator cursorBounds;
    private Interpolator selectionBounds;
    private Ring[] sprites;
    private Interpolator[] spriteTargets;
    private boolean[] spriteActive;
    private Shaker turnController;
    private ColorRamp textBox;
    private boolean textBoxSelected;
    private ActionPanel levelData;
    private int pendingTarget = 0x0000;
    private Point mapCursor;
    private Point targetCursor;
    private Interpolator pathBounds;
    private int levelId;
    private byte state;
    private int[] spriteIndices;
    private boolean scrolling;
    private boolean scrollDown;
    private int scrollAmount;
    private boolean scrollActive;
    private int delayCounter;
    private Rect messageBox = new Rect();
    private TextPainter[] textLines;
    private TextBlock[] textLineSources;
    private int textIndex;
    private int textScroll;
}
