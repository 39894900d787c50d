// Stands in for com.nokia.mid.ui.FullCanvas of the Nokia UI API, which no registry serves:
// a full-screen Canvas, so that the soft keys reach keyPressed.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
