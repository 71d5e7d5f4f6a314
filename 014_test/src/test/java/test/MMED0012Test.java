package test;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class MMED0012Test {
    @Test
    public void playStepsThePlayerThroughItsStates() {
        MIDlet test = start("test.MMED0012");
        for (int subtest = 1; subtest <= 7; subtest++) {
            press(test, "PLAY");
            waitForConsole("Subtest " + subtest + "\n", 5000);
        }
        String console = waitForConsole("SUCCESS: IllegalStateException for start()", 5000);
        // Three starts (subtests 1, 3 and 4; in 5 and 6 it is started already), each told to both
        // listeners, which wait 5 s each.
        long end = System.currentTimeMillis() + 60000;
        while (console.split("Start time: ", -1).length < 7 && System.currentTimeMillis() < end) {
            sleep(500);
            console = console();
        }
        assertEquals(console, 7, console.split("Start time: ", -1).length);
        assertTrue(console.contains("- startup expected in state 300\n"));
        assertTrue(console.contains("- IllegalStateException expected in state 0\n"));
        assertFalse(console.contains("FAILED"));
        press(test, "EXIT");
        assertTrue(destroyed(test));
    }
}
