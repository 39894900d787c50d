/*
 * Key map with one raw-code binding, code 1, stored in defaultMask.
 */
package app.input;

final class DefaultKeyMap extends KeyMap {

    DefaultKeyMap() {
        defaultMask = addKeyCodeBinding(1);
    }
}
