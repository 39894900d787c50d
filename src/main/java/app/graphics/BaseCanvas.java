package app.graphics;

import app.input.KeyMap;
import app.input.KeyMapper;
import app.input.KeyState;
import app.input.PointerController;
import app.input.TouchInput;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base canvas providing the game loop, input handling, and resource access.
 */
public abstract class BaseCanvas extends FullCanvas implements Runnable {

    // ── Constructor ───────────────────────────────────────────

    public BaseCanvas() {
        // The screen size is fixed at 240x320 here, before any input object exists, so
        // ScreenMetrics holds its sizes and sizeIndex from the start.
        ScreenMetrics.setScreenSize(240, 320);
        ScreenMetrics.resetMode();
        initHook();
        // Order matters: createKeyState builds the numeric key map that sets the static KeyMap
        // masks the joystick's direction table reads, and the joystick and keypad both take this
        // KeyState.
        keyState = createKeyState();
        touchInput = createTouchInput();
        joystick = createJoystick(keyState);
        keypad = createKeypad(keyState);
       
        Draw.loadFonts();
    }

    protected KeyState createKeyState() {
        // Left and right soft key codes, swapped when the flag is set.
        int leftCode = -6;
        int rightCode = -7;
        if (ScreenMetrics.swapSoftKeys) {
            int n = leftCode;
            leftCode = rightCode;
            rightCode = n;
        }
        // The third code is 0, so the extra binding matches raw key code 0.
        KeyMap keyMap = KeyMap.createKeyMap(leftCode, rightCode, 0);
        return KeyState.createKeyState(this, keyMap);
    }

    protected TouchInput createTouchInput() {
        return KeyState.createHandler(this, KeyMap.createDefaultKeyMap());
    }

    protected PointerController createJoystick(KeyState keyState) {
        return new PointerController(keyState);
    }

    protected KeyMapper createKeypad(KeyState keyState) {
        return new KeyMapper(keyState);
    }

    // ── Constants ─────────────────────────────────────────────
    public static int frameTime = 100; // 10 FPS

    /**
     * Fixed when the class is initialised: 1000 / 100 + 1 = 11. Changing frameTime later does not
     * update it.
     */
    public static final byte tickInterval = (byte) (1000 / frameTime + 1);

    // ── Fields ────────────────────────────────────────────────
    protected volatile Thread gameThread;

    protected long lastFrameTime;

    public static KeyState keyState;

    public static TouchInput touchInput;

    public static PointerController joystick;

    public static KeyMapper keypad;

    // ── Game Loop ─────────────────────────────────────────────

    public void startThread() {
        // Replacing gameThread makes a loop still running on the old thread exit at its next
        // check, so at most one loop keeps going.
        gameThread = null;
        gameThread = new Thread(this);
        gameThread.start();
    }
    
    /**
     * Main game loop with a fixed frame time of about 10 FPS.
     *
     * <p>The {@code thread == gameThread} check ends the loop once
     * gameThread is replaced or cleared.</p>
     *
     * <p>{@link #onUpdate()} is called every frame before repainting.</p>
     */
    public void run() {
        Thread thread = Thread.currentThread();

        while (thread == gameThread) {
            // Any exception, including an interrupt of the wait, is printed and the loop goes on
            // with the next frame.
            try {
                long t0 = System.currentTimeMillis();

                onUpdate();
                repaint();
                serviceRepaints();

                lastFrameTime = System.currentTimeMillis() - t0;

                if (lastFrameTime < frameTime) {
                    // Wait out the rest of the frame
                    synchronized (this) {
                        // wait needs this object's monitor; a 30 ms frame waits 70 ms, and a
                        // notify on this canvas ends the wait early.
                        wait(frameTime - lastFrameTime);
                    }
                } else {
                    // The frame used its whole budget, so it only yields instead of waiting.
                    Thread.yield();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ── Input ─────────────────────────────────────────────────

    protected void paint(Graphics g) {
        // Take the key snapshots before drawing so the frame sees a stable input state.
        keyState.snapshotKeys();
        
        touchInput.snapshotKeys();
        
        paintScene(g);
    }

    protected void keyPressed(int keyCode) {
        keyState.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keyState.keyReleased(keyCode);
    }

    // ── Touch Input ───────────────────────────────────────────

    protected void pointerPressed(int x, int y) {
        // Single-touch events use pointer id 0.
        handlePointer(x, y, 0);
    }

    protected void pointerReleased(int x, int y) {
        handlePointerRelease(x, y, 0);
    }

    protected void pointerDragged(int x, int y) {
        handlePointerDrag(x, y, 0);
    }

    protected void handlePointer(int x, int y, int id) {
        // Priority: the joystick first, then the keypad area, then plain touch input; a point
        // claimed by an earlier one never reaches the later ones.
        if (joystick.canHandlePress(x, y, id)) {
            joystick.onPointerPressed(x, y, id);
        } else if (keypad.containsPoint(x, y)) {
            keypad.dispatchPress(x, y);
        } else {
            touchInput.pressAt(x, y);
        }
    }

    protected void handlePointerRelease(int x, int y, int id) {
        if (joystick.canHandleRelease(x, y, id)) {
            joystick.onPointerReleased(x, y, id);
        } else if (keypad.containsPoint(x, y)) {
            keypad.dispatchRelease(x, y);
        } else {
            touchInput.releaseAt(x, y);
        }
    }

    protected void handlePointerDrag(int x, int y, int id) {
        if (joystick.canHandleDrag(x, y, id)) {
            joystick.onPointerDragged(x, y, id);
        } else if (keypad.containsPoint(x, y)) {
            keypad.dispatchRepeat(x, y);
        } else {
            touchInput.dragAt(x, y);
        }
    }

    // ── Abstract Methods ──────────────────────────────────────

    /** Per-frame update hook, called once per tick before repainting. */
    protected void onUpdate() {}

    public abstract void pauseAndStopThread();

    public abstract void stopThread();

    protected abstract void paintScene(Graphics g);

    private void initHook() {
    }
    
    // ── Platform Abstraction ──────────────────────────────────

    /**
     * Opens a resource stream through the class of a plain Object.
     */
    public static InputStream openResource(String path) {
        // Resolved through java.lang.Object, so a name without a leading slash is looked up
        // relative to java/lang; pass an absolute path. Returns null when nothing is found.
        Object obj = new Object();
        return obj.getClass().getResourceAsStream(path);
    }
}
