/*
 * Runs a fixed series of Manager.createPlayer checks in order from startTesting. Playable locators
 * are created, started and played for ten seconds, and creatable ones are only created and closed.
 * A null locator and two lists of malformed or unusable locators must each raise one specific
 * exception type. Last, the tone and MIDI locator constants are compared with literal strings.
 * Each failure writes FAIL into the shared result field, which nothing resets, so a single failure
 * fails the whole run, and the verdict is printed and appended to the runner's form.
 */
package test;

import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MMED0102 implements BaseClass {

    /**
     * These must reach real media, because each one is started and played for PAUSE_LONG.
     */
    private static final String[] PLAYABLE_LOCATORS = new String[] {
        "http://www.media-host.example/kjava/r49742/MP3.mp3",
        "rtsp://203.0.113.10:554/req1.0?SrcType=archive&SrcName=D:/MMcontent/SystemTest/StreamingAudio/amrNB/8_DAMRNB_BR475.mp4"
    };
    /**
     * Only creation, type and the UNREALIZED state are checked here; nothing is started, so no
     * content has to exist.
     */
    private static final String[] CREATABLE_LOCATORS = new String[] {
        // Tone Device;
        "device://tone",
        // Midi device;
        "device://midi",
        // RTSP;
        "rtsp://a.amr",
        "rtsp://a.mp4",
        "rtsp://a.3gp",
        "rtsp://a.3ga",
        "rtsp://a.awb",
        "rtsp://a.asf",
        "rtsp://a.wma",
        "rtsp://a.rm",
        "rtsp://a.ram",
        "rtsp://a.wmv",
        "rtsp://a.rv"
    };
    /**
     * Each must make createPlayer throw MediaException: mostly valid schemes or device names with
     * one character dropped or added, plus bare or truncated forms.
     */
    private static final String[] MEDIA_EXCEPTION_LOCATORS = new String[] {
        // Tone Device;
        "evice://tone",
        "dvice://tone",
        "device://ton",
        "device://tonea",
        // Midi device;
        "evice://midi",
        "dvice://midi",
        "device://mid",
        "device://midia",
        // File;
        "ile:/a",
        "fle:/a",
        // Http;
        "a",
        "",
        "ttp://a",
        "htp://a",
        "http:/a",
        "http://",
        // Https;
        "ttps://a",
        "htps://a",
        "https:/a",
        "https://",
        // Rtsp;
        "tsp://a",
        "rsp://a",
        // Capture;
        "apture://audio",
        "cpture://audio",
        "capture://audi",
        "capture://audioa",
        "apture://audio?encoding=pcm",
        "cpture://audio?encoding=pcm",
        "capture://audioencoding=pcm",
        "capture://audio?",
        "apture://video",
        "cpture://video",
        "capture://vide",
        "capture://videoa",
        "apture://camera",
        "cpture://camera",
        "capture://camer",
        "capture://cameraa"
    };
    /**
     * Each must make createPlayer throw IOException: the scheme is accepted but the content cannot
     * be reached or has no usable type.
     */
    private static final String[] IO_EXCEPTION_LOCATORS = new String[] {
        // Http: impossible content type;
        "http://a.amr",
        "https://a.mp3",
        // File;
        "file:a",
        "file:/",
        "file://a",
        "file://a.txt",
        "file://a.sdp",
        "file://a.rts",
        "file://a.jpg",
        // Rtsp: non MIME extensions and impossible content type;
        "rtsp:/a",
        "rtsp://",
        "rtsp://a",
        "rtsp://a.txt",
        "rtsp://a.sdp",
        "rtsp://a.rts",
        "rtsp://a.jpg",
        "rtsp://a.mp3",
        "rtsp://a.wav",
        "rtsp://a.au",
        "rtsp://a.mid",
        "rtsp://a.midi",
        "rtsp://a.xmf",
        "rtsp://a.imy",
        "rtsp://a.jts",
        "rtsp://a.gif"
    };
    private static final String TEST_NAME = "MMED0102";
    private static final String TDL = "device://tone";
    private static final String MDL = "device://midi";
    private static final String NULL_DESCRIPTION = "null";
    private static final int PAUSE_LONG = 10000;
    private static final int PAUSE_SHORT = 1000;
    /**
     * result starts at SUCCESS and only ever moves to FAIL.
     */
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;

    Thread thisThread;
    Form frm;
    Player player;
    int numberOfSubtests = 0;
    int result = SUCCESS;
    /**
     * Loop index kept as a field and reused by every loop in startTesting.
     */
    int index;
    
    /**
     * Waits one second, then prints the next subtest number and its description, so every check is
     * numbered in the order it runs.
     */
    public void describe(String description) {
        try {
            Thread.currentThread().sleep(PAUSE_SHORT);
        } catch (InterruptedException e) {
        }
        System.out.println("Subtest " + ++numberOfSubtests);
        System.out.println("- " + description);
    }
    
    /**
     * createPlayer must return a Player in UNREALIZED state. With playback, the player is started,
     * left to play for 10 s, then closed. Without playback it is closed once checked.
     */
    public void checkCreation(String locator, boolean playback) {
        describe("creation " + (playback ? "and playback " : "") + "expected: locator = " + locator);
        try {
            player = Manager.createPlayer(locator);
        } catch (Exception e) {
            result = FAIL;
            System.out.println("FAILED: exception for createPlayer(): " + e.toString());
            return;
        }
        if (!(player instanceof Player)) {
            result = FAIL;
            System.out.println("FAILED: player isn't an instance of Player");
        }
        // A freshly created player must not yet be realized.
        if (player.getState() != Player.UNREALIZED) {
            result = FAIL;
            System.out.println("FAILED: invalid state: " + player.getState());
        }
        if (playback) {
            try {
                // start realizes and prefetches on its own, so for network locators this call may
                // block while the connection is made.
                player.start();
            } catch (Exception e) {
                result = FAIL;
                System.out.println("FAILED: exception for start(): " + e.toString());
            }
            try {
                Thread.currentThread().sleep(PAUSE_LONG);
            } catch (InterruptedException e) {
            }
            try {
                player.close();
            } catch (Exception e) {
                result = FAIL;
                System.out.println("FAILED: exception for close(): " + e.toString());
            }
        } else {
            player.close();
        }
    }
    
    /**
     * Exactly one flag is meant to be true. Each catch records the type that arrived, and the
     * closing comparison sets FAIL on any mismatch. For example, a MediaException locator that
     * raises IOException prints a FAILED IOException line, then caughtMedia is false while media
     * is true, so result becomes FAIL.
     */
    public void checkException(String locator, boolean illegalArgument, boolean media, boolean io) {
        boolean caughtIllegalArgument = false;
        boolean caughtMedia = false;
        boolean caughtIo = false;

        // The label names the first expected type that is true, and prints "null" in place of a
        // null locator.
        describe((illegalArgument ? "IllegalArgument" : (media ? "Media" : "IO")) + 
                "Exception expected: locator = " + ((locator == null) ? NULL_DESCRIPTION : locator));
        try {
            player = Manager.createPlayer(locator);
            // Reached only when no exception was thrown; the player is closed and every caught
            // flag stays false, so the check below reports the missing exception.
            player.close();
        } catch (IllegalArgumentException e) {
            caughtIllegalArgument = true;
            System.out.println((illegalArgument ? "SUCCESS" : "FAILED") + 
                    ": IllegalArgumentException for createPlayer(): " + e.toString());
        } catch (MediaException e) {
            caughtMedia = true;
            System.out.println((media ? "SUCCESS" : "FAILED") + 
                    ": MediaException for createPlayer(): " + e.toString());
        } catch (IOException e) {
            caughtIo = true;
            System.out.println((io ? "SUCCESS" : "FAILED") +
                    ": IOException for createPlayer(): " + e.toString());
        } catch (Exception e) {
            // An unexpected type fails directly, and since no flag was set the check below also
            // fires.
            result = FAIL;
            System.out.println("FAILED: invalid exception for createPlayer(): " + e.toString());
        }
        if (caughtIllegalArgument != illegalArgument || caughtMedia != media || caughtIo != io) {
            result = FAIL;
            System.out.println("FAILED: no required exception for createPlayer()");
        }
    }
    
    /**
     * Fails when the value differs from the expected literal; both strings are compared exactly.
     */
    public void checkValue(String name, String value, String expected) {
        describe("checking value of " + name);
        if (!value.equals(expected)) {
            result = FAIL;
            System.out.println("FAILED: " + name + " isn't equal to \"" + expected + "\"");
        }
    }

    public void startTesting(TestRunner r) {
        thisThread = Thread.currentThread();
        // The form belongs to the runner; the final verdict is appended to it.
        frm = r.frm;
        
        System.out.println("TESTING STARTED");
        System.out.println("Test " + TEST_NAME + " is started");

        for (index = 0; index < PLAYABLE_LOCATORS.length; index++) {
            checkCreation(PLAYABLE_LOCATORS[index], true);
        }

        for (index = 0; index < CREATABLE_LOCATORS.length; index++) {
            checkCreation(CREATABLE_LOCATORS[index], false);
        }
        
        // A null locator must give IllegalArgumentException, not MediaException or IOException.
        checkException(null, true, false, false);
        
        for (index = 0; index < MEDIA_EXCEPTION_LOCATORS.length; index++) {
            checkException(MEDIA_EXCEPTION_LOCATORS[index], false, true, false);
        }
        
        for (index = 0; index < IO_EXCEPTION_LOCATORS.length; index++) {
            checkException(IO_EXCEPTION_LOCATORS[index], false, false, true);
        }
        
        checkValue("TONE_DEVICE_LOCATOR", Manager.TONE_DEVICE_LOCATOR, TDL);
        checkValue("MIDI_DEVICE_LOCATOR", Manager.MIDI_DEVICE_LOCATOR, MDL);
        // Printed once at the end, after every loop and value check has run.
        System.out.println("Test " + TEST_NAME + (result == SUCCESS ? " PASSED" : " FAILED"));
        frm.append(result == SUCCESS ? "Passed" : "Failed");
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
