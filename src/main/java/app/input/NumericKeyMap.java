package app.input;

final class NumericKeyMap extends KeyMap {

    public NumericKeyMap(int leftCode, int rightCode, int extra) {
        digit0 = addPressBinding(48);
        digit1 = addPressBinding(49);
        digit2 = addPressBinding(50);
        digit3 = addPressBinding(51);
        digit4 = addPressBinding(52);
        digit5 = addPressBinding(53);
        digit6 = addPressBinding(54);
        digit7 = addPressBinding(55);
        digit8 = addPressBinding(56);
        digit9 = addPressBinding(57);
        starKey = addPressBinding(42);
        hashKey = addPressBinding(35);

        // Shared action keys (MIDP game actions)
        initBindings();

        // Raw key codes supplied by the caller.
        leftSoftKey = addPressBinding(leftCode);
        rightSoftKey = addPressBinding(rightCode);
        extraKey = addPressBinding(extra);

        combineMasks();
    }
}
