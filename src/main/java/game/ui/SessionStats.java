/*
 * Lazily built singleton: getInstance creates the one instance on its first call and returns that
 * same object afterwards; reset has an empty body.
 */
package game.ui;

public class SessionStats {
    private static SessionStats instance;

    public static SessionStats getInstance() {
        if (instance == null) {
            instance = new SessionStats();
        }

        return instance;
    }

    private SessionStats() {
    }

    public void reset() {
    }
}
