/*
 * Drives the push-registry and SMS MIDlets through the emulator harness. It registers an inbound
 * port, sends a text and two binary messages to it, reads them back one per start of Receive, and
 * then unregisters the port. Each test first points the sms.store system property at a fresh
 * temporary directory, before any MIDlet starts, so each test begins with an empty store. The
 * helpers register and send fill a form by item position and press its command. They then hand
 * over to message, which polls until a one-line result form appears.
 */
import static harness.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

import org.junit.Before;
import org.junit.Test;

public class PushAndSmsTest {
    @Before
    public void ownMessageStore() throws IOException {
        // createTempDirectory makes a new, uniquely named directory on every call, so messages
        // written by an earlier test are not in it.
        File store = Files.createTempDirectory("sms").toFile();
        System.setProperty("sms.store", store.getPath());
    }

    @Test
    public void messagesSentToARegisteredPortAreReceivedAndUnregEmptiesTheList() throws Exception {
        MIDlet push = start("PushTest_1");
        // The port registered here is the one that all three messages below are addressed to.
        assertEquals("Connection successfully registered", register(push, "1000"));

        MIDlet sender = start("SMS_send");
        assertEquals("Message sent", send(sender, "5550199", "1000", "hello", false));
        press(sender, "Back");
        // Clearing the text and setting the binary choice sends the binary message that Receive
        // later reports as having correct data.
        assertEquals("Message sent", send(sender, "5550199", "1000", "", true));

        // Another phone sends bytes that do not add up to 45.
        MessageConnection phone = (MessageConnection) Connector.open("sms://5550199:1000");
        BinaryMessage bad = (BinaryMessage) phone.newMessage(MessageConnection.BINARY_MESSAGE);
        bad.setPayloadData(new byte[] {1, 2, 3});
        phone.send(bad);

        MIDlet receive = start("Receive");
        String text = waitForText(receive, "SMS text message received from address sms://+15550100.\n"
                + "Message text: hello\n**********\n");
        // One message a connection: the text came first.
        assertFalse(text, text.contains("binary"));
        // Each new start of Receive reads the next stored message in the order they were sent. The
        // order is the text first, then the binary from SMS_send, then the three-byte payload, and
        // after that none remain.
        receive = start("Receive");
        waitForText(receive, "SMS binary message received from address sms://+15550100 with correct data");
        receive = start("Receive");
        waitForText(receive, "SMS binary message received from address sms://+15550100 with invalid data");
        receive = start("Receive");
        waitForText(receive, "No messages available");

        push = start("PushTest_1");
        press(push, "Unreg");
        Form unregister = (Form) waitForScreen(push, "Unregister");
        ChoiceGroup connections = (ChoiceGroup) unregister.get(0);
        assertEquals("sms://:1000", connections.getString(0));
        // After the selected entry is removed, Back and Unreg again reopen the screen, and it
        // still reports no connections, so the registry itself is empty.
        connections.setSelectedIndex(0, true);
        press(push, "Unreg");
        waitForText(push, "No registered connections found.");
        press(push, "Back");
        press(push, "Unreg");
        waitForText(push, "Unregister\nNo registered connections found.");
    }

    @Test
    public void theRegistryRefusesAnEmptyPortAndASecondRegistration() {
        MIDlet push = start("PushTest_1");
        // The MIDlet shows a thrown exception after the word "Unexpected". An empty port yields
        // IllegalArgumentException, and registering a port that is already registered yields
        // IOException.
        assertTrue(register(push, "").startsWith("Unexpected java.lang.IllegalArgumentException"));
        press(push, "Back");
        assertEquals("Connection successfully registered", register(push, "1001"));
        press(push, "Back");
        assertTrue(register(push, "1001").startsWith("Unexpected java.io.IOException"));
    }

    @Test
    public void sendingWithoutAnAddressIsRefused() {
        MIDlet sender = start("SMS_send");
        assertTrue(send(sender, "", "", "hello", false).startsWith("Unexpected java.lang.IllegalArgumentException"));
    }

    /**
     * Reg is pressed only when the main PushTest_1 screen is showing. If another screen is
     * current, the press is skipped and the helper waits for the Register form directly.
     */
    private static String register(MIDlet push, String port) {
        if (screen(push).getTitle().equals("PushTest_1")) {
            press(push, "Reg");
        }
        Form form = (Form) waitForScreen(push, "Register");
        ((TextField) form.get(0)).setString(port);
        press(push, "Reg");
        return message(push);
    }

    /**
     * Fills the form's items by position: address, port, text, and choice 0 of item 3, whose
     * selection state is set to the binary flag.
     */
    private static String send(MIDlet sender, String address, String port, String text, boolean binary) {
        Form form = (Form) screen(sender);
        ((TextField) form.get(0)).setString(address);
        ((TextField) form.get(1)).setString(port);
        ((TextField) form.get(2)).setString(text);
        ((ChoiceGroup) form.get(3)).setSelectedIndex(0, binary);
        press(sender, "Send");
        return message(sender);
    }

    /** The one line of a message form, once it is shown. */
    private static String message(MIDlet midlet) {
        // Polls every 50 ms for up to ten seconds. A one-item form whose text contains Press "Reg"
        // is an instruction screen, not a result, so it is passed over.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (screen(midlet) instanceof Form && ((Form) screen(midlet)).size() == 1
                    && !text(screen(midlet)).contains("Press \"Reg\"")) {
                return ((javax.microedition.lcdui.StringItem) ((Form) screen(midlet)).get(0)).getText();
            }
            sleep(50);
        }
        // On timeout, the current screen's text goes into the failure so the cause is visible.
        throw new AssertionError("no message; the screen reads:\n" + text(screen(midlet)));
    }
}
