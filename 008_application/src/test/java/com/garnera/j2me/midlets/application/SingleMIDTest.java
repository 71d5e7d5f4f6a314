/*
 * Drives SingleMID as a platform-request tester, using a JAD that sets INIT_PHONE. A chosen menu
 * entry shows its URL, OK hands it to the platform, the console records that, and BACK returns to
 * the menu.
 */
package com.garnera.j2me.midlets.application;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class SingleMIDTest {
    @Test
    public void sendsEachMenuEntryToThePlatform() {
        // INIT_PHONE comes from the JAD; INIT_URL is absent, so the code's default serves.
        MIDlet tester = startWithJad("com.garnera.j2me.midlets.application.SingleMID",
                "target/test-classes/SingleMID.jad");
        waitForText(tester, "Platform Request Tester");
        select(tester, 0, "SELECT");
        waitForText(tester, "http://www.sample.example");
        press(tester, "OK");
        waitForConsole("handle the following URL: http://www.sample.example", 5000);
        press(tester, "BACK");
        // Entry 2's other: URL is only viewed. Entry 3's tel: URL is sent, and the MIDlet then
        // reports that the request was not ignored.
        select(tester, 2, "SELECT");
        waitForText(tester, "other:5550123");
        press(tester, "BACK");
        select(tester, 3, "SELECT");
        waitForText(tester, "tel:5550123");
        press(tester, "OK");
        waitForText(tester, "The request was not ignored");
        press(tester, "BACK");
        press(tester, "EXIT");
        assertTrue(destroyed(tester));
    }
}
