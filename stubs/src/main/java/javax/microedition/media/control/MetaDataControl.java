package javax.microedition.media.control;

import javax.microedition.media.Control;

/** Stand-in for Mobile Media's MetaDataControl (JSR-135), which the host lacks; no suite calls its members. */
public interface MetaDataControl extends Control {
}
