package app.input;

final class NumericKeyMap extends KeyMap {

    public NumericKeyMap(int leftCode, int rightCode, int extra) {
        digit0 = addKeyCodeBinding(48);
        digit1 = addKeyCodeBinding(49);
        digit2 = addKeyCodeBinding(50);
        digit3 = addKeyCodeBinding(51);
        digit4 = addKeyCodeBinding(52);
        digit5 = addKeyCodeBinding(53);
        digit6 = addKeyCodeBinding(54);
        digit7 = addKeyCodeBinding(55);
        digit8 = addKeyCodeBinding(56);
        digit9 = addKeyCodeBinding(57);
        starKey = addKeyCodeBinding(42);
        hashKey = addKeyCodeBinding(35);

        // Shared action keys (MIDP game actions)
        initBindings();

        // Raw key codes supplied by the caller.
        leftSoftKey = addKeyCodeBinding(leftCode);
        rightSoftKey = addKeyCodeBinding(rightCode);
        extraKey = addKeyCodeBinding(extra);

        combineMasks();
    }
}
