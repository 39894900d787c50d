/*
 * Builds the keypad map: digits, star and hash as raw codes, the five game actions, the caller's
 * three raw codes, then the combined masks.
 */
package app.input;

import javax.microedition.lcdui.Canvas;

final class NumericKeyMap extends KeyMap {

    public NumericKeyMap(int leftCode, int rightCode, int extra) {
        // Order fixes bit positions: digits take bits 0 to 9, star 10, hash 11, game actions 12 to
        // 16, the caller's codes 17 to 19.
        digit0 = addKeyCodeBinding(Canvas.KEY_NUM0);
        digit1 = addKeyCodeBinding(Canvas.KEY_NUM1);
        digit2 = addKeyCodeBinding(Canvas.KEY_NUM2);
        digit3 = addKeyCodeBinding(Canvas.KEY_NUM3);
        digit4 = addKeyCodeBinding(Canvas.KEY_NUM4);
        digit5 = addKeyCodeBinding(Canvas.KEY_NUM5);
        digit6 = addKeyCodeBinding(Canvas.KEY_NUM6);
        digit7 = addKeyCodeBinding(Canvas.KEY_NUM7);
        digit8 = addKeyCodeBinding(Canvas.KEY_NUM8);
        digit9 = addKeyCodeBinding(Canvas.KEY_NUM9);
        starKey = addKeyCodeBinding(Canvas.KEY_STAR);
        hashKey = addKeyCodeBinding(Canvas.KEY_POUND);

        // Shared action keys (MIDP game actions)
        initBindings();

        // Raw key codes supplied by the caller.
        leftSoftKey = addKeyCodeBinding(leftCode);
        rightSoftKey = addKeyCodeBinding(rightCode);
        extraKey = addKeyCodeBinding(extra);

        // Runs last because it reads the masks set above.
        combineMasks();
    }
}
