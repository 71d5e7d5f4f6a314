package javax.microedition.media.control;

import javax.microedition.media.Control;

/** Stand-in for Mobile Media's RecordControl (JSR-135), which the host lacks; no suite calls its members. */
public interface RecordControl extends Control {
}
