package protocoltest;

import static harness.Emulator.*;
import static org.junit.Assert.*;
import static protocoltest.ProtocolTest3Test.*;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Targets from url<n> attributes of a test JAD, and two sessions at once (maxSessions 2). */
public class ProtocolTest3ErrorsTest {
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
