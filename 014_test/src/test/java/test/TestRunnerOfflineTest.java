/*
 * Stops the loopback network, starts TestRunner and waits up to five minutes for MMED0108 to
 * appear. The form must list MMED0102 as failed, and the console must show the HTTP locator it
 * tried.
 */
package test;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** TestRunner with the loopback network stopped: MMED0102 cannot fetch its first locator. */
public class TestRunnerOfflineTest {
    @Test
    public void mmed0102FailsAndTheRunGoesOn() throws Exception {
        network("stop");
        MIDlet runner = start("test.TestRunner");
        String form = waitForText(runner, "test.MMED0108", 300000);
        assertEquals("TestRunner\nTESTING STARTED\n\ntest.MMED0102\nFailed\ntest.MMED0108", form);
        assertTrue(console().contains("- creation and playback expected: locator = http://www.media-host.example/"));
    }
}
