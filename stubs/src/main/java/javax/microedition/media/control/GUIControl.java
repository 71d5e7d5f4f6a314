package javax.microedition.media.control;

import javax.microedition.media.Control;

/** Stand-in for Mobile Media's GUIControl (JSR-135), which the host lacks: what the suites call. */
public interface GUIControl extends Control {
    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);
}
