/*
 * Lazily built singleton: getInstance creates the instance on its first call and reuses it on
 * later calls; init has an empty body.
 */
package game.ui.widget;

public class WidgetManager {
    private static WidgetManager instance;

    public static WidgetManager getInstance() {
        if (instance == null) {
            instance = new WidgetManager();
        }

        return instance;
    }

    private WidgetManager() {
    }

    public void init() {
    }
}
