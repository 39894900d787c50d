/*
 * One binding: code to match, its one mask bit, game-action flag.
 */
package app.input;

final class KeyBinding {
    public int keyCode;
    public long mask;
    public boolean usesGameAction;
}
