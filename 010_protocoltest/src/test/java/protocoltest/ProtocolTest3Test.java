/*
 * Runs ProtocolTest3 targets against a loopback network that is started before the class and
 * stopped after it, and checks each target's results text. run selects a protocol, then a target
 * by index, and waits for the result fragment for up to 60000 ms. It then presses EXIT twice and
 * waits for the protocol menu, so each run starts from the same screen. The constants and both run
 * methods are shared with ProtocolTest3ErrorsTest, which uses its own JAD.
 */
package protocoltest;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each protocol's targets with the suite's own JAD, against the loopback network. */
public class ProtocolTest3Test {
    /**
     * Positions in the Select Protocol list, in that order. They must change if the menu's order
     * does.
     */
    static final int DATAGRAM = 0, HTTP = 1, HTTPS = 2, SOCKET = 3, SECURE_SOCKET = 4;

    /**
     * One MIDlet serves every test in the class, which is why run must always leave it on the
     * protocol menu.
     */
    private static MIDlet protocolTest;

    @BeforeClass
    public static void startTheNetworkAndTheSuite() throws Exception {
        network("start");
        protocolTest = startWithJad("protocoltest.ProtocolTest3", "ProtocolTest3.jad");
    }

    @AfterClass
    public static void stopTheNetwork() throws Exception {
        network("stop");
    }

    /** Runs the target of the protocol's menu and returns its results, back on the protocol menu. */
    static String run(MIDlet midlet, int protocol, int target) {
        return run(midlet, protocol, target, "Results:");
    }

    /** The same, with the results read once the screen shows the fragment. */
    static String run(MIDlet midlet, int protocol, int target, String results) {
        select(midlet, protocol, "SELECT");
        select(midlet, target, "SELECT");
        String text = waitForText(midlet, results, 60000);
        // One EXIT leaves the results and a second leaves the target list. The wait then confirms
        // the protocol menu is back.
        press(midlet, "EXIT");
        press(midlet, "EXIT");
        waitForText(midlet, "Select Protocol:");
        return text;
    }

    @Test
    public void datagramResolvesNamesFollowingAnAlias() {
        // www.cert.org is a CNAME of www.bankone.com.
        String results = run(protocolTest, DATAGRAM, 2);
        assertTrue(results, results.contains("www.cert.org\nIP: 127.0.0.1\nTime: "));
        results = run(protocolTest, DATAGRAM, 16);
        assertTrue(results, results.contains("www.bankone.com\nIP: 127.0.0.1\n\nwww.novusnet.com\nIP: 127.0.0.1\n\n"
                + "www.cert.org\nIP: 127.0.0.1\n\nTime: "));
    }

    @Test
    public void httpGetsPagesFollowingARedirect() {
        // Target 0 fetches one page, and any byte count of 1 or more passes.
        String results = run(protocolTest, HTTP, 0);
        assertTrue(results, results.matches("(?s).*www.bankone.com\nCon Time: \\d+ ms\nBytes Rx: [1-9]\\d*\nRx Time: .*"));
        results = run(protocolTest, HTTP, 1);
        // Target 1 is redirected: the console shows the connection to the redirect's host, while
        // the results keep the name that was asked for.
        assertTrue(console().contains("Connect to: http://www.redhat.com/"));
        assertTrue(results, results.matches("(?s).*www.novusnet.com\nCon Time: \\d+ ms\nBytes Rx: [1-9]\\d*\n.*"));
        results = run(protocolTest, HTTP, 5);
        // Target 5 fetches three names, and the regex requires them in this order.
        assertTrue(results, results.matches("(?s).*www.bankone.com\nCon Time: .*www.novusnet.com\nCon Time: .*"
                + "www.cert.org\nCon Time: .*Bytes Rx: [1-9]\\d*\n.*"));
    }

    @Test
    public void httpsGetsAnyOfTheNames() {
        String results = run(protocolTest, HTTPS, 14);
        assertTrue(results, results.matches("(?s).*ibank.cahoot.com\nCon Time: \\d+ ms\nBytes Rx: [1-9]\\d*\n.*"));
    }

    @Test
    public void socketsSendAGetAndReadToTheEnd() {
        String results = run(protocolTest, SOCKET, 3);
        // [1-9]\d\d+ requires at least three digits with a nonzero first, so at least 100 bytes
        // must be received.
        assertTrue(results, results.matches("(?s).*www.redhat.com\nCon Time: \\d+ ms\nBytes Tx: \\d+\nTx Time: \\d+ ms\n"
                + "Bytes Rx: [1-9]\\d\\d+\n.*"));
        results = run(protocolTest, SOCKET, 4);
        // {2} requires two received counts of that size.
        assertTrue(results, results.matches("(?s)(.*Bytes Rx: [1-9]\\d\\d+\n){2}.*"));
        results = run(protocolTest, SECURE_SOCKET, 7);
        assertTrue(results, results.matches("(?s).*rhn.redhat.com\nCon Time: .*Bytes Rx: [1-9]\\d\\d+\n.*"));
    }

    @Test
    public void stressTestsCountEveryConnection() {
        // Each round of the stress test shows results of its own before the totals.
        String results = run(protocolTest, HTTP, 7, "Total Tests: ");
        // Both the HTTP stress target 7 and the datagram target 18 must count 100 passes out of
        // 100.
        assertTrue(results, results.contains("Tests passed: 100\nTests Failed: 0\nTotal Tests: 100"));
        results = run(protocolTest, DATAGRAM, 18, "Total Tests: ");
        assertTrue(results, results.contains("Tests passed: 100\nTests Failed: 0\nTotal Tests: 100"));
    }
}
