/*
 * Receives the new value first, then the previous one, after a change.
 */
package app.core;

public interface ValueListener {
    public void onValueChanged(int newValue, int oldValue);
}
