/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It belongs to the device,
 * not to the MIDlet: it is built into the stubs jar on the emulator's class path. It holds only
 * what the app uses: a Canvas that takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
