package protocoltest;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static protocoltest.ProtocolTest3Test.*;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Targets from url<n> attributes of a test JAD, two sessions at once (maxSessions 2), and more
 * connections than names (maxConnections 20, with a dnsIp5).
 */
public class ProtocolTest3ErrorsTest {
    private static final String LONG_NAME = "www.a-bank-whose-host-name-runs-past-one-hundred-and-ten-characters"
            + ".secure-online-banking-services-for-customers.example";

    private static MIDlet protocolTest;

    @BeforeClass
    public static void startTheNetworkAndTheSuite() throws Exception {
        network("start");
        protocolTest = startWithJad("protocoltest.ProtocolTest3", "target/test-classes/errors.jad");
    }

    @AfterClass
    public static void stopTheNetwork() throws Exception {
        network("stop");
    }

    @Test
    public void aNameTheDnsDoesNotKnowHasNoIp() {
        String results = run(protocolTest, DATAGRAM, 4);
        // Resolver does not look at the answer count: the refusal parses as no address.
        assertTrue(results, results.contains("unknown.example\nIP: null\n"));
        results = run(protocolTest, DATAGRAM, 7);
        assertTrue(results, results.contains(LONG_NAME + "\nIP: null\n"));
        // 5 URLs, the fifth through dnsIp5: there a name without an address is a failed lookup.
        results = run(protocolTest, DATAGRAM, 18);
        assertTrue(results, results.contains("www.bankone.com\nIP: 127.0.0.1\n\n")
                && results.contains("unknown.example\nIP: xxx.xxx.xxx.xxx\n\nTime: "));
    }

    @Test
    public void aPageLongerThanTheBufferIsReadWhole() {
        String results = run(protocolTest, HTTPS, 6);
        assertTrue(results, results.matches("(?s).*www.bankone.com/large\nCon Time: \\d+ ms\nBytes Rx: 70000\n.*"));
        // 7 URLs, among them the large page.
        results = run(protocolTest, HTTP, 9);
        assertTrue(results, results.matches("(?s).*www.bankone.com/large\nCon Time: \\d+ ms\nBytes Rx: 70000\n.*"));
    }

    @Test
    public void aStressTestTakesAsManyConnectionsAsThereAreNames() {
        // 15 connections, not 20, twice (15 * 2 sessions * stressFactor 1); 5 of the names fail.
        String results = run(protocolTest, HTTP, 18, "Total Tests: ");
        assertTrue(results, results.contains("Tests passed: 20\nTests Failed: 10\nTotal Tests: 30"));
    }

    @Test
    public void aPortThatIsZeroOrNotANumberIsInvalid() {
        String results = run(protocolTest, SOCKET, 3);
        assertTrue(results, results.contains("www.redhat.com:http\nInvalid port: invalid digit"));
        results = run(protocolTest, SECURE_SOCKET, 2);
        assertTrue(results, results.contains("www.cert.org:0\nInvalid port: invalid digit"));
    }

    @Test
    public void aPortWhereNothingListensFailsToOpen() {
        String results = run(protocolTest, SECURE_SOCKET, 5);
        assertTrue(results, results.contains("web.da-us.citibank.com:9\nOpen Failed: "));
    }

    @Test
    public void twoSessionsAtOnce() {
        String results = run(protocolTest, HTTPS, 15);
        assertTrue(results, results.matches("(?s).*www.bankone.com\nCon Time: .*Bytes Rx: [1-9]\\d*\n.*"
                + "www.novusnet.com\nCon Time: .*Bytes Rx: [1-9]\\d*\n.*"));
        results = run(protocolTest, SECURE_SOCKET, 15);
        assertTrue(results, results.matches("(?s)(.*Bytes Rx: [1-9]\\d\\d+\n){2}.*"));
    }
}
