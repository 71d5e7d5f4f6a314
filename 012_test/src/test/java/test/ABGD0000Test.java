/*
 * Starts ABGD0000 with its test JAD and checks the screen for FlipInsensitive as null and
 * Background as yes. It also checks that the counter goes from 2 to 3 within three seconds before
 * Exit.
 */
package test;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ABGD0000Test {
    @Test
    public void showsTheAppPropertiesAndACounterThatAdvances() {
        MIDlet abgd = startWithJad("test.ABGD0000", "target/test-classes/ABGD0000.jad");
        String text = waitForText(abgd, "Counter = 2", 5000);
        assertTrue(text, text.contains("FlipInsensitive is null"));
        assertTrue(text, text.contains("Background = yes"));
        waitForText(abgd, "Counter = 3", 3000);
        press(abgd, "Exit");
        assertTrue(destroyed(abgd));
    }
}
