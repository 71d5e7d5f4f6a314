package javax.microedition.media.control;

/** Stand-in for Mobile Media's VideoControl (JSR-135), which the host lacks. */
public interface VideoControl extends GUIControl {
}
