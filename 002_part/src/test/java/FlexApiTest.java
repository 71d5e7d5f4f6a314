/*
 * Checks that FlexApi shows the URL from a system property, hands it to the platform on Select and
 * ends on Cancel. Without the property, it shows a no-URL message and its Select command works
 * only once.
 */
import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class FlexApiTest {
    @Test
    public void selectHandsTheCarrierUrlToThePlatformAndCancelEnds() {
        System.setProperty("com.garnera.carrier.URL", "http://carrier.example/portal");
        MIDlet flexApi = start("FlexApi");
        waitForText(flexApi, "Flex APIhttp://carrier.example/portal");
        press(flexApi, "Select");
        waitForConsole("handle the following URL: http://carrier.example/portal", 5000);
        press(flexApi, "Cancel");
        assertTrue(destroyed(flexApi));
    }

    @Test
    public void withoutThePropertySelectRemovesItself() {
        System.clearProperty("com.garnera.carrier.URL");
        MIDlet flexApi = start("FlexApi");
        waitForText(flexApi, "No URL exists in the INET Database");
        press(flexApi, "Select");
        // The second press must fail because the command is gone, and the harness signals that
        // with an AssertionError starting "no command Select".
        try {
            press(flexApi, "Select");
            fail("Select stayed");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().startsWith("no command Select"));
        }
    }
}
