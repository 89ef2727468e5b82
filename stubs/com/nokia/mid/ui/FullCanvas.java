// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP Canvas shown on
// the whole display with no command bar, so the soft keys reach keyPressed as key codes.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    /** Key code of the right soft key. */
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
