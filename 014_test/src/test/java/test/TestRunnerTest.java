/*
 * Runs TestRunner with the loopback network up for the whole class and waits up to fifteen minutes
 * for the run to finish. It checks that MMED0102 passes and that MMED0108 fails only in the
 * subtests that check controls for one streamed locator.
 */
package test;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestRunnerTest {
    @BeforeClass
    public static void startTheNetwork() throws Exception {
        network("start");
    }

    @AfterClass
    public static void stopTheNetwork() throws Exception {
        network("stop");
    }

    @Test
    public void runsMMED0102AndMMED0108() {
        MIDlet runner = start("test.TestRunner");
        // 900000 ms is fifteen minutes for both media tests together.
        String form = waitForText(runner, "TESTING FINISHED. PRESS EXIT", 900000);
        assertEquals("TestRunner\nTESTING STARTED\n\ntest.MMED0102\nPassed\ntest.MMED0108\nFailed\n"
                + "TESTING FINISHED. PRESS EXIT", form);
        String console = console();
        assertTrue(console.contains("- creation and playback expected: locator = http://www.media-host.example/"));
        assertTrue(console.contains("Test MMED0102 PASSED"));
        // MMED0108 expects no VideoControl from its streamed .wmv locator, and then uses it; the
        // stand-in gives that stream the controls of video/x-ms-wmv. That locator's three checks
        // are the only failures.
        String[] subtests = console.substring(console.indexOf("Test MMED0108 is started"),
                console.indexOf("Test MMED0108 FAILED")).split("Subtest ");
        int failed = 0;
        for (int i = 0; i < subtests.length; i++) {
            if (subtests[i].contains("FAILED")) {
                assertTrue(subtests[i], subtests[i].contains("- checking controls for rtsp://10.22.7.45/"));
                assertTrue(subtests[i], subtests[i].contains("VideoControl instances returned: 1"));
                failed++;
            }
        }
        assertEquals(3, failed);
    }
}
