package app.input;

final class DefaultKeyMap extends KeyMap {

    DefaultKeyMap() {
        defaultMask = addPressBinding(1);
    }
}
