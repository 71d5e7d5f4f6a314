package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.PitchControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * Stand-in for a phone's media players (JSR-135), made by the stand-in Manager. Sound is a
 * renderer's work and none is made here: a player keeps its media data, goes through the JSR-135
 * states, tells its listeners on a thread of its own, counts its media time while STARTED, ends
 * at the end of its media where its length can be read, and exposes the controls of its content
 * type.
 */
public class MediaPlayer implements Player {
    /** The device's content types and devices: each row names its controls, then its types. */
    private static final String[][] CONTENT = {
        {"Volume StopTime", "audio/amr", "audio/x-amr", "audio/mp4", "audio/x-mp4", "audio/3gpp",
            "audio/amr-wb", "audio/x-amr-wb", "audio/wav", "audio/x-wav", "audio/basic", "audio/au",
            "audio/x-au", "audio/asf", "audio/x-ms-wma", "audio/imelody", "audio/x-imelody", "audio/imy",
            "audio/x-imy", "text/x-imelody", "audio/x-pn-realaudio", "audio/vnd.rn-realaudio"},
        {"Volume StopTime MetaData", "audio/mp3", "audio/x-mp3", "audio/mpeg3", "audio/x-mpeg3",
            "audio/mpeg", "audio/x-mpeg", "audio/mpg", "audio/x-mpg"},
        {"Volume StopTime MIDI Pitch Rate", "audio/midi", "audio/x-midi", "audio/mid", "audio/x-mid",
            "audio/sp-midi", "audio/mobile-xmf"},
        {"Volume StopTime Tone", "audio/x-tone-seq", "device://tone"},
        {"Volume StopTime Video", "video/x-pn-realvideo", "video/vnd.rn-realvideo",
            "application/x-pn-realmedia", "application/vnd.rn-realmedia", "video/mp4", "video/x-mp4",
            "video/3gpp", "video/asf", "video/x-ms-asf", "video/x-ms-wmv"},
        {"Video Rate StopTime", "image/gif"},
        {"Volume MIDI", "device://midi"},
        {"Record", "capture://audio"},
        {"Video", "capture://video"},
    };

    /** The rows of CONTENT that hold the MP3 and the MIDI types. */
    private static final int MP3_TYPES = 1, MIDI_TYPES = 2;

    /** Ends the started players at the end of their media. */
    private static final Timer ENDS = new Timer("end of media", true);

    /** The types of streamed (rtsp) media, by the name's extension. */
    private static final String[] STREAMED = {"amr", "audio/amr", "mp4", "video/mp4", "3gp", "video/3gpp",
        "3ga", "audio/3gpp", "awb", "audio/amr-wb", "asf", "video/x-ms-asf", "wma", "audio/x-ms-wma",
        "rm", "application/vnd.rn-realmedia", "ram", "audio/x-pn-realaudio", "wmv", "video/x-ms-wmv",
        "rv", "video/vnd.rn-realvideo"};

    /** The types of media files, by the name's extension. */
    private static final String[] FILES = {"amr", "audio/amr", "mp4", "audio/mp4", "3gp", "video/3gpp",
        "mp3", "audio/mpeg", "wav", "audio/x-wav", "au", "audio/basic", "wma", "audio/x-ms-wma",
        "mid", "audio/midi", "midi", "audio/midi", "xmf", "audio/mobile-xmf", "imy", "audio/imelody",
        "jts", "audio/x-tone-seq", "ra", "audio/x-pn-realaudio", "wmv", "video/x-ms-wmv", "gif", "image/gif"};

    private final String type;
    private InputStream stream;
    private byte[] data;
    private int state = UNREALIZED;
    private Control[] controls;
    private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();
    private ExecutorService events;
    private long mediaTime;
    private long startedAt;
    private long duration = TIME_UNKNOWN;

    /** A player of the type (null: not known yet) on a stream, which realize() reads. */
    public MediaPlayer(String type, InputStream stream) {
        this.type = type;
        this.stream = stream;
    }

    private MediaPlayer(String type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    /** The names of the controls of a type or device, or null where the device has none such. */
    public static String[] controlsOf(String type) {
        for (int i = 0; i < CONTENT.length; i++) {
            for (int j = 1; j < CONTENT[i].length; j++) {
                if (CONTENT[i][j].equals(type)) {
                    return CONTENT[i][0].split(" ");
                }
            }
        }
        return null;
    }

    /** A player for a locator: a device, a capture device, or media over http, https, file or rtsp. */
    public static Player open(String locator) throws IOException, MediaException {
        if (locator.startsWith("device://") || locator.startsWith("capture://")) {
            int query = locator.indexOf('?');
            String device = query < 0 ? locator : locator.substring(0, query);
            if ((query >= 0 && !locator.startsWith("capture://")) || controlsOf(device) == null
                    || (query >= 0 && !locator.substring(query + 1).matches("[^=&]+=[^=&]*(&[^=&]+=[^=&]*)*"))) {
                throw new MediaException("no such device: " + locator);
            }
            return new MediaPlayer(device.equals("device://tone") ? "audio/x-tone-seq" : device, new byte[0]);
        } else if (locator.startsWith("http://") || locator.startsWith("https://")) {
            if (locator.indexOf("://") + 3 == locator.length()) {
                throw new MediaException("no host: " + locator);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(locator).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(locator + ": " + connection.getResponseCode() + " "
                            + connection.getResponseMessage());
                }
                String type = connection.getContentType() == null ? "" : connection.getContentType().split(";")[0];
                if (controlsOf(type) == null) {
                    throw new MediaException("unsupported content type " + type + " of " + locator);
                }
                return new MediaPlayer(type, read(connection.getInputStream()));
            } finally {
                connection.disconnect();
            }
        } else if (locator.startsWith("file:")) {
            String path = locator.substring("file:".length());
            if (path.startsWith("//")) {
                int slash = path.indexOf('/', 2);
                if (slash != 2 && (slash < 0 || !path.substring(2, slash).equals("localhost"))) {
                    throw new IOException("not a file of this device: " + locator);
                }
                path = path.substring(slash);
            }
            String type = typeOf(path, FILES);
            if (type == null) {
                throw new IOException("no media type for " + locator);
            }
            return new MediaPlayer(type, read(new FileInputStream(new File(path))));
        } else if (locator.startsWith("rtsp:")) {
            String type = locator.startsWith("rtsp://") ? typeOf(locator.substring("rtsp://".length()), STREAMED) : null;
            if (type == null) {
                throw new IOException("no streamed media at " + locator);
            }
            // Streams are not fetched: no connection is opened.
            return new MediaPlayer(type, new byte[0]);
        }
        throw new MediaException("no such protocol: " + locator);
    }

    /** The type that the name's extension gives in the table, or null. */
    private static String typeOf(String name, String[] types) {
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || name.indexOf('/', dot) >= 0) {
            return null;
        }
        for (int i = 0; i < types.length; i += 2) {
            if (types[i].equals(name.substring(dot + 1))) {
                return types[i + 1];
            }
        }
        return null;
    }

    /** The media's length in microseconds where Java's sound API or JLayer reads it, else TIME_UNKNOWN. */
    private static long lengthOf(String type, byte[] data) {
        InputStream in = new ByteArrayInputStream(data);
        try {
            if (Arrays.asList(CONTENT[MP3_TYPES]).contains(type)) {
                Bitstream frames = new Bitstream(in);
                float milliseconds = 0;
                for (Header frame = frames.readFrame(); frame != null; frame = frames.readFrame()) {
                    milliseconds += frame.ms_per_frame();
                    frames.closeFrame();
                }
                return milliseconds > 0 ? (long) (milliseconds * 1000) : TIME_UNKNOWN;
            } else if (Arrays.asList(CONTENT[MIDI_TYPES]).contains(type)) {
                return MidiSystem.getSequence(in).getMicrosecondLength();
            }
            AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
            return format.getFrameLength() < 0 ? TIME_UNKNOWN
                    : (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
        } catch (Exception e) {
            // Not a file of a format read here.
            return TIME_UNKNOWN;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int length = in.read(buffer); length >= 0; length = in.read(buffer)) {
                data.write(buffer, 0, length);
            }
            return data.toByteArray();
        } finally {
            in.close();
        }
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state != UNREALIZED) {
            return;
        }
        // A stream player made with a null type fails here, where a JSR-135 Manager tries to
        // determine the type from the data itself.
        if (type == null) {
            throw new MediaException("the content type is not known");
        }
        if (data == null) {
            try {
                data = read(stream);
            } catch (IOException e) {
                throw new MediaException("cannot read the media: " + e);
            }
            stream = null;
        }
        duration = lengthOf(type, data);
        String[] names = controlsOf(type);
        controls = new Control[names.length];
        for (int i = 0; i < names.length; i++) {
            controls[i] = control(names[i]);
        }
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            if (duration != TIME_UNKNOWN && mediaTime >= duration) {
                mediaTime = 0;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            tell(PlayerListener.STARTED, new Long(mediaTime));
            scheduleEnd();
        }
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            tell(PlayerListener.STOPPED, new Long(mediaTime));
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
                throw new IllegalStateException(e.toString());
            }
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        if (state == STARTED) {
            mediaTime = getMediaTime();
        }
        state = CLOSED;
        data = null;
        tell(PlayerListener.CLOSED, null);
        if (events != null) {
            events.shutdown();
        }
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        mediaTime = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(duration, now));
        startedAt = System.currentTimeMillis();
        if (state == STARTED) {
            scheduleEnd();
        }
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        checkOpen();
        long time = state == STARTED ? mediaTime + (System.currentTimeMillis() - startedAt) * 1000 : mediaTime;
        return duration == TIME_UNKNOWN ? time : Math.min(duration, time);
    }

    /** At the end of its media a started player goes back to PREFETCHED and tells END_OF_MEDIA. */
    private void scheduleEnd() {
        if (duration == TIME_UNKNOWN) {
            return;
        }
        ENDS.schedule(new TimerTask() {
            public void run() {
                synchronized (MediaPlayer.this) {
                    // An end planned before a stop or a new media time has no effect.
                    if (state == STARTED && getMediaTime() == duration) {
                        mediaTime = duration;
                        state = PREFETCHED;
                        tell(PlayerListener.END_OF_MEDIA, new Long(duration));
                    }
                }
            }
        }, (duration - mediaTime + 999) / 1000);
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        checkOpen();
        return duration;
    }

    public String getContentType() {
        checkRealized();
        return type;
    }

    /**
     * The count is checked and then dropped, so a started player never loops, where a JSR-135
     * player plays count times, or endlessly for -1.
     */
    public void setLoopCount(int count) {
        checkOpen();
        if (state == STARTED) {
            throw new IllegalStateException("the player is started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        checkOpen();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.remove(listener);
    }

    public synchronized Control[] getControls() {
        checkRealized();
        return (Control[]) controls.clone();
    }

    /** The control of that interface, by its simple or full name, or null. */
    public synchronized Control getControl(String name) {
        checkRealized();
        for (int i = 0; i < controls.length; i++) {
            Class<?>[] interfaces = controls[i].getClass().getInterfaces();
            for (int j = 0; j < interfaces.length; j++) {
                if (interfaces[j].getName().equals(name)
                        || interfaces[j].getName().equals("javax.microedition.media.control." + name)) {
                    return controls[i];
                }
            }
        }
        return null;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("the player is closed");
        }
    }

    private void checkRealized() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("the player is not realized");
        }
    }

    /** Tells the listeners, in order, on the player's event thread. */
    private void tell(final String event, final Object eventData) {
        if (listeners.isEmpty()) {
            return;
        }
        if (events == null) {
            events = Executors.newSingleThreadExecutor();
        }
        final PlayerListener[] told = listeners.toArray(new PlayerListener[0]);
        events.execute(new Runnable() {
            public void run() {
                for (int i = 0; i < told.length; i++) {
                    told[i].playerUpdate(MediaPlayer.this, event, eventData);
                }
            }
        });
    }

    private static Control control(String name) {
        if (name.equals("Volume")) {
            return new Volume();
        } else if (name.equals("Tone")) {
            return new Tone();
        } else if (name.equals("Video")) {
            return new Video();
        } else if (name.equals("StopTime")) {
            return new StopTimeControl() { };
        } else if (name.equals("MetaData")) {
            return new MetaDataControl() { };
        } else if (name.equals("MIDI")) {
            return new MIDIControl() { };
        } else if (name.equals("Pitch")) {
            return new PitchControl() { };
        } else if (name.equals("Rate")) {
            return new RateControl() { };
        }
        return new RecordControl() { };
    }

    /** The volume, kept: there is no sound to set it on. */
    private static class Volume implements VolumeControl {
        private int level = 100;
        private boolean muted;

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }

        /**
         * Level and mute are kept, and the level is clamped to 0..100 as in JSR-135, but no
         * VOLUME_CHANGED event reaches the player's listeners, which a JSR-135 VolumeControl
         * delivers on each change.
         */
        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }

        public int getLevel() {
            return level;
        }
    }

    /** A tone sequence is checked, and not played: there is no sound here. */
    private static class Tone implements ToneControl {
        public void setSequence(byte[] sequence) {
            // Only the length and the leading VERSION byte are checked. JSR-135 rejects any
            // malformed sequence with IllegalArgumentException and throws IllegalStateException
            // once the player is prefetched or started, which this stub never does.
            if (sequence == null || sequence.length < 2 || sequence[0] != VERSION) {
                throw new IllegalArgumentException("not a tone sequence");
            }
        }
    }

    /** No picture: the GUI primitive shown for the video is an empty item. */
    private static class Video implements VideoControl {
        private Object displayed;

        public Object initDisplayMode(int mode, Object arg) {
            if (displayed != null) {
                throw new IllegalStateException("the display mode is set already");
            }
            // Only USE_GUI_PRIMITIVE is accepted and arg is ignored. A JSR-135 VideoControl also
            // takes USE_DIRECT_VIDEO with a Canvas, and reads arg to choose the GUI toolkit.
            if (mode != USE_GUI_PRIMITIVE) {
                throw new IllegalArgumentException("display mode " + mode);
            }
            displayed = new javax.microedition.lcdui.StringItem(null, null);
            return displayed;
        }
    }
}
