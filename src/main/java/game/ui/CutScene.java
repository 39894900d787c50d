/*
 * Plays scripted cut-scenes through one shared instance: factory methods build Step objects,
 * handleCommand starts a step, and isCommandDone advances it each frame until it reports
 * completion. Steps move and resize a viewport Layout through Interpolators, fade and move sprite
 * Rings, shake the view, set a background or gradient, wait, load a stage, or type dialog text
 * line by line into a message box. update calls ScriptRunner.process, the shaker and sprite motion
 * in the running state, and advances text typing in every state. draw paints the background, then
 * the gradient, sprites and fade clipped to the viewport, then the text on top. Text steps show
 * nothing until loadLevel has loaded the dialog data.
 */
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
import game.ScriptRunner;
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

    /**
     * Creates the helpers that the steps reuse, and aims the shaker at the first viewport. offsetX
     * becomes 40 for size index 12, 60 for 13 and stays 0 otherwise; it is later added to the x of
     * viewport and origin-move steps.
     */
    private CutScene() {
        viewportMove = new Interpolator();
        viewport = new Layout();
        shaker = new Shaker();
        shaker.setTarget(viewport);
        screenAnchor = new Point();
        localAnchor = new Point();
        sizeMove = new Interpolator();
        originMove = new Interpolator();
        if (ScreenMetrics.sizeIndex == 12) {
            offsetX = 40;
        } else if (ScreenMetrics.sizeIndex == 13) {
            offsetX = 60;
        }
        // messageBox is already built by its field initializer when this runs, so only its bounds
        // are set here.
        initMessageBox();
    }

    /**
     * Loads the dialog texts for a level from the /r17 resource; level 3, for example, reads
     * d3.std. Text steps have no effect before this runs, or after loadStage has cleared the box.
     */
    public void loadLevel(int levelId) {
        this.levelId = levelId;
        dialogBox = new DialogBox();
        StringBuffer path = new StringBuffer();
        path.append("d").append(levelId).append(".std");
        String fileName = path.toString();
        dialogBox.loadData("/r17", fileName);
        dialogBox.loadLayout();
        dialogBox.setTextPainter(Painter.getInstance().view);
        dialogBox.setTextLayout(Painter.getInstance().textFont);
    }

    /**
     * Builds a new Layout object instead of changing the old one, so any holder of the old
     * reference, such as the shaker, has to be re-aimed.
     */
    private void setViewport(int originX, int originY, int viewX, int viewY, int width, int height) {
        viewport = new Layout(originX, originY, width, height);
        viewport.setPositionAndHistory(viewX, viewY);
    }

    /**
     * Each frame, copies the current position of each active sprite's target interpolator into the
     * sprite's origin and advances its animation. Inactive sprites keep their last origin and
     * frame.
     */
    private void updateSprites() {
        if (sprites == null) {
            return;
        }
        int count = sprites.length;
        for (int i = 0; i < count; i++) {
            if (spriteActive[i]) {
                sprites[i].setOrigin(spriteTargets[i].getX(), spriteTargets[i].getY());
                sprites[i].advance();
            }
        }
    }

    /**
     * Entering state 2 resets the game first, then falls into the default break; any other value
     * is stored with no side effect.
     */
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

    /**
     * State 1 lasts one frame and then switches to 2, which triggers the reset in setState. Only
     * state 2 runs the script, the shake and sprite motion, while text typing advances in every
     * state.
     */
    public void update() {
        switch (state) {
            case 1: {
                setState((byte)2);
                break;
            }
            case 2: {
                ScriptRunner.getInstance().process();
                shaker.tick();
                updateSprites();
                break;
            }
        }
        updateText();
    }

    // Starts the script step identified by its command code (6xx).
    public void handleCommand(Step command) {
        // Kinds not listed are ignored. Kinds 603, 606, 607, 610 and 612 only set up state here
        // and need repeated isCommandDone calls to progress; the other kinds take full effect at
        // once.
        switch (command.kind) {
            case 601: {
                loadSprites(command);
                break;
            }
            case 603: {
                startViewportMove(command);
                break;
            }
            case 606: {
                startFade(command);
                break;
            }
            case 611: {
                createGradient(command);
                break;
            }
            case 602: {
                applyViewport(command);
                break;
            }
            case 604: {
                setBackgroundColor(command);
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
                startShake(command);
                break;
            }
            case 609: {
                setSpriteIndex(command);
                break;
            }
            case 610: {
                startResize(command);
                // Level 7 also starts the die.mid track when a resize step begins.
                if (levelId == 7) {
                    GameStateManager.playMusic("die.mid", 1);
                }
                break;
            }
            case 612: {
                startOriginMove(command);
                break;
            }
            case 613: {
                loadText(command);
                break;
            }
            case 620: {
                loadStage(command);
                break;
            }
        }
    }

    // Advances a running step; returns true once it has finished.
    public boolean isCommandDone(Step command) {
        // Any other kind has done all its work in handleCommand, so it reports finished on its
        // first call.
        switch (command.kind) {
            case 603: {
                return stepViewportMove(command);
            }
            case 606: {
                return stepFade(command);
            }
            case 607: {
                return tickDelay(command);
            }
            case 610: {
                return stepResize(command);
            }
            case 612: {
                return stepOriginMove(command);
            }
        }
        return true;
    }

    /**
     * Each arg is an image id, and each id gets one slot in arg order, so later steps address
     * sprites by that slot index. Every sprite starts inactive and stays hidden until a fade-in
     * step activates it. resetSprites also drops any text on screen.
     */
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
        // Clears the image table once every slot has taken its Ring.
        loaded.clear();
    }

    /**
     * Clears text lines and sprite arrays; updateSprites, drawSprites and drawText treat null as
     * nothing to do, and fades skip the visibility change.
     */
    public void resetSprites() {
        textLines = null;
        textLineSources = null;
        sprites = null;
        spriteIndices = null;
        spriteActive = null;
    }

    /**
     * The origin x gets the screen-size offsetX and the origin y gets offsetY; view position and
     * size pass through unchanged.
     */
    public Step createViewportCommand(int originX, int originY, int viewX, int viewY, int width, int height) {
        Step command = new Step(602);
        command.args = new int[6];
        command.args[0] = originX + offsetX;
        command.args[1] = originY + offsetY;
        command.args[2] = viewX;
        command.args[3] = viewY;
        command.args[4] = width;
        command.args[5] = height;
        return command;
    }

    private void applyViewport(Step command) {
        setViewport(command.args[0], command.args[1], command.args[2], command.args[3], command.args[4], command.args[5]);
    }

    /**
     * The anchor picks the point that stays fixed during the resize: 1 top-left, 2 top-right, 3
     * bottom-right, 4 bottom-left, 5 center. Any other value changes only the size.
     */
    public Step createResizeCommand(int anchor, int speedX, int speedY, int targetWidth, int targetHeight) {
        Step command = new Step(610);
        command.args = new int[5];
        command.args[0] = anchor;
        command.args[1] = speedX;
        command.args[2] = speedY;
        command.args[3] = targetWidth;
        command.args[4] = targetHeight;
        return command;
    }

    /**
     * Starts the size interpolation from the current local size toward the target. The anchor
     * point is stored twice: the point taken from toScreenRect later drives the view position, and
     * the point taken from getLocalRect drives the origin.
     */
    private void startResize(Step command) {
        Rect screenRect = viewport.toScreenRect();
        Rect worldRect = viewport.getLocalRect();
        sizeMove.setSpeed(command.args[1], command.args[2]);
        sizeMove.setTarget(worldRect.width, worldRect.height, command.args[3], command.args[4]);
        switch(command.args[0]) {
            case 1: {
                screenAnchor.x = screenRect.x;
                screenAnchor.y = screenRect.y;
                localAnchor.x = worldRect.x;
                localAnchor.y = worldRect.y;
                break;
            }
            case 3: {
                screenAnchor.x = screenRect.x + screenRect.width;
                screenAnchor.y = screenRect.y + screenRect.height;
                localAnchor.x = worldRect.x + worldRect.width;
                localAnchor.y = worldRect.y + worldRect.height;
                break;
            }
            case 2: {
                screenAnchor.x = screenRect.x + screenRect.width;
                screenAnchor.y = screenRect.y;
                localAnchor.x = worldRect.x + worldRect.width;
                localAnchor.y = worldRect.y;
                break;
            }
            case 4: {
                screenAnchor.x = screenRect.x;
                screenAnchor.y = screenRect.y + screenRect.height;
                localAnchor.x = worldRect.x;
                localAnchor.y = worldRect.y + worldRect.height;
                break;
            }
            case 5: {
                screenAnchor.x = screenRect.getCenterX();
                screenAnchor.y = screenRect.getCenterY();
                localAnchor.x = worldRect.getCenterX();
                localAnchor.y = worldRect.getCenterY();
                break;
            }
        }
    }

    /**
     * Each call sets the new size, then shifts position and origin by that size so the anchor
     * stays put. With anchor 3, a screen anchor at (200, 150) and a new size of 100 by 80, the
     * position becomes (100, 70). Anchor 1 changes only the size, and anchor 5 subtracts half the
     * size using integer division.
     */
    private boolean stepResize(Step command) {
        boolean finished = sizeMove.step();
        viewport.setSize(sizeMove.getX(), sizeMove.getY());
        switch(command.args[0]) {
            case 1: {
                break;
            }
            case 2: {
                viewport.setXAndHistory(screenAnchor.x - sizeMove.getX());
                viewport.setOriginX(localAnchor.x - sizeMove.getX());
                break;
            }
            case 3: {
                viewport.setPositionAndHistory(screenAnchor.x - sizeMove.getX(), screenAnchor.y - sizeMove.getY());
                viewport.setOrigin(localAnchor.x - sizeMove.getX(), localAnchor.y - sizeMove.getY());
                break;
            }
            case 4: {
                viewport.setYAndHistory(screenAnchor.y - sizeMove.getY());
                viewport.setOriginY(localAnchor.y - sizeMove.getY());
                break;
            }
            case 5: {
                viewport.setPositionAndHistory(screenAnchor.x - sizeMove.getX() / 2, screenAnchor.y - sizeMove.getY() / 2);
                viewport.setOrigin(localAnchor.x - sizeMove.getX() / 2, localAnchor.y - sizeMove.getY() / 2);
                break;
            }
        }
        return finished;
    }

    /**
     * moveView is stored as 1 or 0; the target x gets offsetX in the same way as viewport steps.
     */
    public Step createOriginMoveCommand(int targetX, int targetY, int speedX, int speedY, boolean moveView) {
        Step command = new Step(612);
        command.args = new int[5];
        command.args[0] = targetX + offsetX;
        command.args[1] = targetY + offsetY;
        command.args[2] = speedX;
        command.args[3] = speedY;
        command.args[4] = boolToInt(moveView);
        return command;
    }

    /**
     * Moves the origin from its current value toward the target. If moveView is set, the view
     * position also moves at the same speeds, toward the target converted with fromScreenX and
     * fromScreenY, so the view pans along with the origin.
     */
    private void startOriginMove(Step command) {
        int originX = viewport.getOriginX();
        int originY = viewport.getOriginY();
        originMove.setSpeed(command.args[2], command.args[3]);
        originMove.setTarget(originX, originY, command.args[0], command.args[1]);
        if (isNonZero(command.args[4])) {
            viewportMove.setSpeed(command.args[2], command.args[3]);
            int currentMapX = viewport.getXPos();
            int currentMapY = viewport.getYPos();
            int targetMapX = viewport.fromScreenX(command.args[0]);
            int targetMapY = viewport.fromScreenY(command.args[1]);
            viewportMove.setTarget(currentMapX, currentMapY, targetMapX, targetMapY);
        }
    }

    /**
     * Completion depends only on the origin interpolation; the result of the view move's own step
     * is not used.
     */
    private boolean stepOriginMove(Step command) {
        boolean finished = originMove.step();
        int originX = originMove.getX();
        int originY = originMove.getY();
        viewport.setOrigin(originX, originY);
        if (isNonZero(command.args[4])) {
            viewportMove.step();
            int mapX = viewportMove.getX();
            int mapY = viewportMove.getY();
            viewport.setPositionAndHistory(mapX, mapY);
        }
        return finished;
    }

    public Step createViewportMoveCommand(int targetX, int targetY, int speedX, int speedY) {
        Step command = new Step(603);
        command.args = new int[4];
        command.args[0] = targetX;
        command.args[1] = targetY;
        command.args[2] = speedX;
        command.args[3] = speedY;
        return command;
    }

    /**
     * Pans from the current view position to the target. Unlike viewport and origin steps, this
     * target does not get offsetX.
     */
    private void startViewportMove(Step command) {
        viewportMove.setSpeed(command.args[2], command.args[3]);
        viewportMove.setTarget(viewport.getXPos(), viewport.getYPos(), command.args[0], command.args[1]);
    }

    private boolean stepViewportMove(Step command) {
        boolean finished = viewportMove.step();
        viewport.setPositionAndHistory(viewportMove.getX(), viewportMove.getY());
        return finished;
    }

    private void setBackgroundColor(Step command) {
        backgroundColor = command.args[0];
    }

    /**
     * A nonzero first arg sizes the ramp to the screen width and draws it as columns; zero sizes
     * it to the screen height and draws it as rows. Args 1 and 2 go to fillGradient.
     */
    private void createGradient(Step command) {
        gradientColumns = isNonZero(command.args[0]);
        if (gradientColumns) {
            gradient = new ColorRamp(ScreenMetrics.screenWidth, true);
        } else {
            gradient = new ColorRamp(ScreenMetrics.screenHeight, true);
        }
        gradient.fillGradient(command.args[1], command.args[2]);
    }

    /**
     * Arg 0 is a sprite slot from loadSprites. updateSprites makes that sprite follow this target,
     * one step per frame.
     */
    private void setSpriteTarget(Step command) {
        spriteTargets[command.args[0]].moveTo(command.args[1], command.args[2]);
    }

    private boolean isNonZero(int value) {
        return value != 0;
    }

    private int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * On screens without alpha support the animated flag is forced off, so the fade ends on its
     * first isCommandDone call.
     */
    public Step createFadeCommand(int spriteIndex, boolean fadeIn, boolean animated) {
        Step command = new Step(606);
        command.args = new int[3];
        command.args[0] = spriteIndex;
        command.args[1] = boolToInt(fadeIn);
        if (ScreenMetrics.alphaSupported) {
            command.args[2] = boolToInt(animated);
        } else {
            command.args[2] = boolToInt(false);
        }
        return command;
    }

    /**
     * A fade-in makes the sprite visible at once and starts alpha at 100 to count down. A fade-out
     * starts alpha at 0 to count up, and hides the sprite only at the end. If no sprites are
     * loaded, no slot is touched.
     */
    private void startFade(Step command) {
        fading = true;
        fadingIn = isNonZero(command.args[1]);
        if (fadingIn) {
            if (spriteActive != null) {
                spriteActive[command.args[0]] = fadingIn;
            }
            fadeAlpha = 100;
        } else {
            fadeAlpha = 0;
        }
        fadeAnimated = isNonZero(command.args[2]);
    }

    /**
     * Animated fades move alpha by 10 per call and clamp it, so going from 100 to 0 takes ten
     * calls. When the fade ends, the sprite's visibility is set to match the fade direction, and
     * the overlay stops drawing.
     */
    private boolean stepFade(Step command) {
        boolean finished = false;
        if (fadeAnimated) {
            if (fadingIn) {
                fadeAlpha -= 10;
                if (fadeAlpha <= 0) {
                    fadeAlpha = 0;
                    finished = true;
                }
            } else {
                fadeAlpha += 10;
                if (fadeAlpha >= 100) {
                    fadeAlpha = 100;
                    finished = true;
                }
            }
        } else {
            finished = true;
        }
        if (finished) {
            if (spriteActive != null) {
                spriteActive[command.args[0]] = fadingIn;
            }
            fading = false;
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

    /**
     * The counter drops once per call before it is tested, so a pause of 3 finishes on the third
     * call, and a pause of 0 or below finishes on the first call.
     */
    private boolean tickDelay(Step command) {
        delayCounter--;
        if (delayCounter <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Re-aims the shaker first, because setViewport may have put in a new Layout since the shaker
     * was last aimed.
     */
    private void startShake(Step command) {
        shaker.setTarget(viewport);
        shaker.begin(command.args[0]);
        shaker.startLoop();
    }

    /**
     * Arg 0 is the sprite slot, and arg 1 is passed to setIndex on that slot's Ring.
     */
    private void setSpriteIndex(Step command) {
        sprites[command.args[0]].setIndex(command.args[1]);
    }

    /**
     * The gradient, sprites and fade are clipped to the viewport's local rect, with the fade drawn
     * over the sprites. The clip is popped before drawText, so the message box is not limited by
     * it.
     */
    public void draw(Graphics g) {
        Draw.fillScreen(g, backgroundColor);
        Draw.pushClip(g);
        Rect worldRect = viewport.getLocalRect();
        Draw.applyClipRect(g, worldRect);
        drawGradient(g);
        drawSprites(g);
        drawFade(g, worldRect);
        Draw.popClip(g);
        drawText(g);
    }

    /**
     * For columns, the ramp runs across the screen width and each column spans the screen height.
     * For rows, the ramp runs down the height and each row spans the width.
     */
    private void drawGradient(Graphics g) {
        if (gradient == null) {
            return;
        }
        if (gradientColumns) {
            gradient.drawColumns(g, 0, 0, ScreenMetrics.screenHeight, false);
        } else {
            gradient.drawRows(g, 0, 0, ScreenMetrics.screenWidth, false);
        }
    }

    /**
     * Fills the viewport area with color 0 at the current alpha, only while a fade step is
     * running.
     */
    private void drawFade(Graphics g, Rect regionRect) {
        if (fading) {
            Painter.fillRegion(g, regionRect, 0, fadeAlpha, true);
        }
    }

    /**
     * Sprite origins are in viewport coordinates and are converted with toScreenX and toScreenY
     * before drawing.
     */
    private void drawSprites(Graphics g) {
        if (sprites == null) {
            return;
        }
        int count = sprites.length;
        for (int i = 0; i < count; i++) {
            if (spriteActive[i]) {
                Ring sprite = sprites[i];
                sprite.drawAt(g, viewport.toScreenX(sprite.getOriginX()), viewport.toScreenY(sprite.getOriginY()));
            }
        }
    }

    public Step createStageCommand(int stageId, int checkpointId) {
        Step command = new Step(620);
        command.args = new int[2];
        command.args[0] = stageId;
        command.args[1] = checkpointId;
        return command;
    }

    /**
     * Clears sprites, text and dialog data, then passes the stage and checkpoint ids to
     * GameStateManager. Text steps do nothing until loadLevel runs again.
     */
    public void loadStage(Step command) {
        resetSprites();
        dialogBox = null;
        GameStateManager.getInstance().loadStageAt(command.args[0], command.args[1]);
    }

    // Vertical distance between two message lines.
    private static final int LINE_HEIGHT = Draw.fontHeight + 2;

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

    /**
     * Arg 0 selects a text row; if that row is missing, any text on screen is cleared. The text is
     * wrapped to the message box width and each line gets its own painter, but only the first line
     * starts typing here. Scrolling restarts at zero.
     */
    public void loadText(Step command) {
        if (dialogBox == null) {
            return;
        }
        if (dialogBox.getTexts().getRow(command.args[0]) == null) {
            textLines = null;
            textLineSources = null;
            return;
        }
        String text = dialogBox.getTexts().getCell(command.args[0], 0);
        String[] lines = TextLayout.wrapText(text, messageBox.width, Draw.smallFont, 0, Painter.tagRegistry);
        int count = lines.length;
        textLines = new TextPainter[count];
        textLineSources = new TextBlock[count];
        byte[] offsets = new byte[]{-1, -2};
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

    /**
     * Lines are stacked one line height apart, shifted up by the scroll and clipped to the message
     * box. Lines that have not started yet are skipped but still take up their space.
     */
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
                textLines[i].draw(g, xPos, yPos, Graphics.TOP | Graphics.LEFT, null);
            }
            yPos += LINE_HEIGHT;
        }
        Draw.popClip(g);
    }

    /**
     * Size index 13 gets a taller box, 150 high instead of 110. Both boxes start at (10, 210) and
     * leave 10 pixels on each side.
     */
    private void initMessageBox() {
        if (ScreenMetrics.sizeIndex == 13) {
            messageBox.setBounds(10, 210, ScreenMetrics.screenWidth - 20, 150);
        } else {
            messageBox.setBounds(10, 210, ScreenMetrics.screenWidth - 20, 110);
        }
    }

    /**
     * Set in the constructor from the screen size index.
     */
    private int offsetX;
    private int offsetY;
    private Layout viewport;
    private Interpolator viewportMove;
    private Interpolator originMove;
    /**
     * Indexed by the slots made in loadSprites; spriteTargets, spriteActive and spriteIndices use
     * the same indexing.
     */
    private Ring[] sprites;
    private Interpolator[] spriteTargets;
    private boolean[] spriteActive;
    private Shaker shaker;
    private ColorRamp gradient;
    private boolean gradientColumns;
    private DialogBox dialogBox;
    private int backgroundColor = 0x0000;
    /**
     * Fixed point recorded by startResize; with localAnchor, it keeps the chosen corner in place
     * during stepResize.
     */
    private Point screenAnchor;
    private Point localAnchor;
    private Interpolator sizeMove;
    private int levelId;
    /**
     * 1 lasts one frame and triggers the reset, and 2 runs the script.
     */
    private byte state;
    private int[] spriteIndices;
    private boolean fadeAnimated;
    private boolean fadingIn;
    /**
     * Moves between 0 and 100 in steps of 10 while an animated fade runs.
     */
    private int fadeAlpha;
    private boolean fading;
    private int delayCounter;
    private Rect messageBox = new Rect();
    private TextPainter[] textLines;
    private TextBlock[] textLineSources;
    /**
     * Index of the line now typing; once every line is done it equals textLines.length.
     */
    private int textIndex;
    /**
     * Pixels the text is shifted up inside the message box.
     */
    private int textScroll;
}
