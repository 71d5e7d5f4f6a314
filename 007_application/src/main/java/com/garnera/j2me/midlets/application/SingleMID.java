/*
 * Starts the app by building an MCanvas, adding its exit command, making it its own command
 * listener and showing it; pausing and destroying do nothing.
 */
package com.garnera.j2me.midlets.application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SingleMID extends MIDlet {

    // ---------- Global Variables --------------------------------------

   public final String MIDletName = "MIDlet - OK";

    private Canvas canvas;

    // ---------- Public methods ----------------------------------------

    public void startApp() {
        // MCanvas paints this MIDlet's MIDletName, not the name passed here.
        canvas = new MCanvas(this, "SingleMID - OK");
        ((MCanvas) canvas).init();
        canvas.setCommandListener(((MCanvas) canvas));
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean b) {
    }
}
