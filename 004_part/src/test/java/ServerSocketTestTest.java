/*
 * Runs two copies of ServerSocketTest from its JAD, one as UDP server and one as client, and
 * checks that the client's packets come back. It also checks how the settings forms treat an
 * emptied number field and a packet size shorter than the content. Menus are chosen by list index
 * through select, so every index here follows the MIDlet's menu order.
 */
import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ServerSocketTestTest {
    private static final String JAD = "target/test-classes/ServerSocketTest.jad";

    @Test
    public void theClientsPacketsComeBackFromTheServer() {
        MIDlet server = startWithJad("ServerSocketTest", JAD);
        // Entry 0 twice picks the server role, which then reports that it is listening on port
        // 42010.
        select(server, 0, "SELECT");
        select(server, 0, "SELECT");
        waitForText(server, "Listening at port 42010");

        MIDlet client = startWithJad("ServerSocketTest", JAD);
        // Entry 2 twice reaches the content form. ACCEPT and EXIT then return to the menu, and
        // entries 0 and 1 open the server-IP form.
        select(client, 2, "SELECT");
        select(client, 2, "SELECT");
        ((TextField) ((Form) waitForScreen(client, "Content: ")).get(0)).setString("ping");
        press(client, "ACCEPT");
        press(client, "EXIT");
        select(client, 0, "SELECT");
        select(client, 1, "SELECT");
        ((TextField) ((Form) waitForScreen(client, "Server IP: ")).get(0)).setString("127.0.0.1");
        press(client, "ACCEPT");

        String log = waitForText(client, "UDP Client Results:");
        // The log must show packet 2 sent to and received from port 42013 with "ping" intact both
        // ways.
        assertTrue(log, log.matches("(?s).*2-To IP:127.0.0.1:42013\nping\nFrom IP:[^\n]*:42013\nping\n"));
        // The server MIDlet was ended by the client's start; its worker goes on and prints.
        waitForConsole("log: 2 Tx 4 bytes to ", 5000);

        press(client, "EXIT");
        waitForText(client, "UDP/Select Role");
        press(client, "EXIT");
        press(client, "EXIT");
        assertTrue(destroyed(client));
    }

    @Test
    public void aClearedNumberKeepsItsValueAndContentIsCutToThePacketSize() {
        MIDlet midlet = startWithJad("ServerSocketTest", JAD);
        select(midlet, 2, "SELECT");
        select(midlet, 0, "SELECT");
        ((TextField) ((Form) waitForScreen(midlet, "Num Packets: ")).get(0)).setString("");
        press(midlet, "ACCEPT");
        select(midlet, 0, "SELECT");
        waitForText(midlet, "Num Packets: 2");
        press(midlet, "EXIT");
        select(midlet, 1, "SELECT");
        ((TextField) ((Form) waitForScreen(midlet, "UDP Packet Size: ")).get(0)).setString("5");
        press(midlet, "ACCEPT");
        select(midlet, 2, "SELECT");
        String form = waitForText(midlet, "Content: ");
        assertTrue(form, form.endsWith("Content: Hello"));
    }
}
