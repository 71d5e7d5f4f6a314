/*
 * Starts the Duke animation and waits for paint messages for frames 8 and then 0. It then opens
 * the Info alert, checks that it shows a positive number, and exits.
 */
package com.garnera.j2me.j2kdemo.simple;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class DukeTest {
    @Test
    public void animatesTheFramesShowsTheRateAndExits() {
        MIDlet duke = start("com.garnera.j2me.j2kdemo.simple.Duke");
        assertTrue(screen(duke) instanceof Duke.Frames);
        waitForConsole("paint method, num = 8", 10000);
        waitForConsole("paint method, num = 0", 10000);
        sleep(1500);
        press(duke, "Info");
        Alert info = (Alert) screen(duke);
        assertEquals("Frame Info", info.getTitle());
        assertTrue(info.getString(), Long.parseLong(info.getString()) > 0);
        // With the alert current, Exit is pressed on the frames canvas, reached through Duke's
        // frames field.
        press(((Duke) duke).frames, "Exit");
        assertTrue(destroyed(duke));
    }
}
