/*
 * Steps through the VSCLBacklight MIDlet's numbered tests with NEXT and checks each test's status
 * text. It also checks that a blink started while another is running shows an alert, and that
 * REPEAT reruns the test. startAsRun loads the MIDlet through the suite's own class loader and
 * binds a method handle to that loader's DeviceControl instance. waitForBlinkEnd polls that handle
 * until the device is idle, and it must run after startAsRun. The loop waits this way before each
 * test from 3 on, so a running blink does not make the next test fail.
 */
import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import com.vodafone.v10.system.device.DeviceControl;

public class VSCLBacklightTest {
    /**
     * Expected text per test, at index test − 1. The loop runs one test per entry, so the length
     * (19) sets how many tests are checked, and entry 19 is the wrap-around prompt.
     */
    private static final String[] STATUS = {
        "Backlight should be ON regardless on On/Off setting",
        "Backlight should be ON if On/Off setting is On\nand OFF otherwise",
        "Backlight should blink 5 times.",
        "PASSED: java.lang.IllegalStateException",
        "PASSED: java.lang.IllegalArgumentException",
        "PASSED: java.lang.IllegalArgumentException",
        "Backlight should remain off for 2 sec.",
        "Backlight should blink 5 times.",
        "PASSED: java.lang.IllegalArgumentException",
        "PASSED: java.lang.IllegalArgumentException",
        "PASSED: java.lang.IllegalArgumentException",
        "PASSED: java.lang.IllegalArgumentException",
        "Backlight should be lit for 6 sec.",
        "Backlight should blink 5 times",
        "Backlight should blink 5 times",
        "PASSED: java.lang.IllegalArgumentException",
        "PASSED: java.lang.IllegalArgumentException",
        "Backlight should not blink",
        "ALL TESTS DONE!\nPRESS NEXT TO START AGAIN",
    };

    /** isDeviceActive of the MIDlet's DeviceControl. */
    private static MethodHandle deviceActive;

    @Test
    public void nextRunsEveryTestInTurnAndStartsAgain() throws Throwable {
        MIDlet backlight = startAsRun("VSCLBacklight");
        for (int test = 1; test <= STATUS.length; test++) {
            // Pressing NEXT while a blink still runs makes the next test fail, as the second test
            // shows, so the loop waits first.
            if (test > 2) {
                waitForBlinkEnd();
            }
            // The console length before the press lets test 7's check look only at output printed
            // after it.
            int printed = console().length();
            press(backlight, "NEXT");
            String text = waitForText(backlight, "Test No." + test + "\n");
            assertTrue(text, text.contains(STATUS[test - 1]));
            if (test == 7) {
                // blink(0, 200, 10): ten periods without light.
                waitForBlinkEnd();
                assertFalse(console().substring(printed), console().substring(printed).contains("Backlight ON"));
            }
        }
        // The host follows each line that suite code prints with the line's place in the code.
        assertTrue(console().replaceAll("\t  [^\n]*\n", "").contains("Backlight ON\nBacklight OFF\n"));
        // After the last entry, NEXT starts over at test 1 with its first status line.
        press(backlight, "NEXT");
        waitForText(backlight, "Test No.1\n\n" + STATUS[0]);
        press(backlight, "EXIT");
        assertTrue(destroyed(backlight));
    }

    @Test
    public void aBlinkRefusedByTheDeviceShowsAnAlertAndRepeatRunsTheTestAgain() throws Throwable {
        MIDlet backlight = startAsRun("VSCLBacklight");
        // The form is kept because the alert becomes the current screen, so REPEAT is pressed on
        // the form itself.
        Displayable form = screen(backlight);
        for (int test = 1; test <= 3; test++) {
            press(backlight, "NEXT");
        }
        waitForText(backlight, "Test No.3\n");
        // Test 4 starts its first blink while test 3's still runs.
        press(backlight, "NEXT");
        Alert alert = (Alert) screen(backlight);
        assertEquals("Exception operating backlight!", alert.getTitle());
        assertTrue(alert.getString().startsWith("java.lang.IllegalStateException"));
        // Behind the alert, test 4's own line reads FAILED.
        assertTrue(text(form).endsWith("Test No.4\n\nFAILED\n"));
        // Once test 3's blink has ended, the rerun reaches the IllegalStateException that test 4
        // expects and reports PASSED.
        waitForBlinkEnd();
        press(form, "REPEAT");
        assertTrue(text(form).endsWith("Test No.4\n\nPASSED: java.lang.IllegalStateException: the backlight is blinking\n"));
    }

    /** Starts the MIDlet as ./run does: through the suite's class loader, which must reach DeviceControl. */
    private static MIDlet startAsRun(String midletClass) throws ReflectiveOperationException {
        MIDlet midlet = start(midletClass, "--appclassloader", "relaxed");
        // That loader holds a DeviceControl of its own.
        Class<?> deviceControl = Class.forName(DeviceControl.class.getName(), true, midlet.getClass().getClassLoader());
        // getDefaultDeviceControl is static, hence the null receiver.
        Object device = deviceControl.getMethod("getDefaultDeviceControl").invoke(null);
        // Not through reflection, whose generated accessors that loader can't take.
        deviceActive = MethodHandles.publicLookup().findVirtual(deviceControl, "isDeviceActive",
                MethodType.methodType(boolean.class, int.class)).bindTo(device);
        return midlet;
    }

    private static void waitForBlinkEnd() throws Throwable {
        // Polls every 50 ms with no time limit until isDeviceActive(5) returns false.
        while ((boolean) deviceActive.invoke(5)) {
            sleep(50);
        }
    }
}
