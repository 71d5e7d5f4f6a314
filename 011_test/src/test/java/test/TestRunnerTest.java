/*
 * Runs test.TestRunner, waits up to a minute for it to finish, and checks that its form lists
 * MMED0001 alone, as passed. The console must show subtest 89's expected exception stream and a
 * MediaException success, with no FAILED line, and Exit must then destroy the runner.
 */
package test;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class TestRunnerTest {
    @Test
    public void runsTheListedMMED0001() {
        MIDlet runner = start("test.TestRunner");
        String form = waitForText(runner, "TESTING FINISHED. PRESS EXIT", 60000);
        assertEquals("TestRunner\nTESTING STARTED\n\ntest.MMED0001\nPassed\nTESTING FINISHED. PRESS EXIT", form);
        String console = console();
        assertTrue(console.contains("Subtest 89\n- creation expected: stream = Exception stream, type = null"));
        assertTrue(console.contains("SUCCESS: MediaException for createPlayer"));
        assertTrue(console.contains("Test MMED0001 PASSED"));
        assertFalse(console.contains("FAILED"));
        press(runner, "Exit");
        assertTrue(destroyed(runner));
    }
}
