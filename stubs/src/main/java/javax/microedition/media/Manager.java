package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import stubs.MediaPlayer;

/**
 * Stand-in for Mobile Media's Manager (JSR-135), ahead of the host's, whose createPlayer gives null
 * for most types. Its players make no sound (stubs.MediaPlayer).
 */
public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";
    public static final String MIDI_DEVICE_LOCATOR = "device://midi";

    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("null stream");
        }
        if (type != null && MediaPlayer.controlsOf(type) == null) {
            throw new MediaException("unsupported content type: " + type);
        }
        return new MediaPlayer(type, stream);
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("null locator");
        }
        return MediaPlayer.open(locator);
    }
}
