package javax.microedition.media.control;

import javax.microedition.media.Control;

/** Stand-in for Mobile Media's MIDIControl (JSR-135), which the host lacks; no suite calls its members. */
public interface MIDIControl extends Control {
}
