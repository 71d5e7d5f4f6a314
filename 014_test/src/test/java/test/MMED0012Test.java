package test;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class MMED0012Test {
    /** test/MP3.mp3: 84 frames of 36 ms, in microseconds. */
    private static final long MEDIA_LENGTH = 3024000;

    @Test
    public void playStepsThePlayerThroughItsStates() {
        MIDlet test = start("test.MMED0012");
        for (int subtest = 1; subtest <= 7; subtest++) {
            if (subtest > 1) {
                // As a user does: the next PLAY once both listeners (5 s each) are done.
                sleep(11000);
            }
            press(test, "PLAY");
            waitForConsole("Subtest " + subtest + "\n", 5000);
        }
        String console = waitForConsole("SUCCESS: IllegalStateException for start()", 5000);
        // Five starts (subtests 1, 3, 4, 5 and 6: the media has ended before each), each told to
        // both listeners.
        long end = System.currentTimeMillis() + 60000;
        while (console.split("Start time: ", -1).length < 11 && System.currentTimeMillis() < end) {
            sleep(500);
            console = console();
        }
        Matcher startTimes = Pattern.compile("Start time: (\\d+)").matcher(console);
        int starts = 0;
        while (startTimes.find()) {
            assertTrue(startTimes.group(), Long.parseLong(startTimes.group(1)) <= MEDIA_LENGTH);
            starts++;
        }
        assertEquals(console, 10, starts);
        assertTrue(console.contains("- startup expected in state 300\n"));
        assertTrue(console.contains("- IllegalStateException expected in state 0\n"));
        assertFalse(console.contains("FAILED"));
        press(test, "EXIT");
        assertTrue(destroyed(test));
    }
}
