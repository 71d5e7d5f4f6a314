/*
 * Starts MidletA and checks that its screen is a DisplayableA showing "Midlet A is running", and
 * that Exit destroys it.
 */
package test;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class MidletATest {
    @Test
    public void showsDisplayableAAndExitQuits() {
        MIDlet midletA = start("test.MidletA");
        assertTrue(screen(midletA) instanceof DisplayableA);
        waitForText(midletA, "Midlet A is running");
        press(midletA, "Exit");
        assertTrue(destroyed(midletA));
    }
}
