/*
 * Checks that SingleMID's MCanvas draws text in black and that the MIDlet ends itself within five
 * seconds, and that EXIT ends it at once.
 */
package com.garnera.j2me.midlets.application;

import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class SingleMIDTest {
    @Test
    public void drawsItsNameAndEndsItselfAfterPainting() {
        MIDlet singleMid = start("com.garnera.j2me.midlets.application.SingleMID");
        MCanvas canvas = (MCanvas) screen(singleMid);
        // Paints into an off-screen 140×160 image and scans only its top 20 rows. More than 20
        // pure black pixels there count as drawn text.
        Image image = Image.createImage(140, 160);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[140 * 20];
        image.getRGB(pixels, 0, 140, 0, 0, 140, 20);
        int dark = 0;
        for (int i = 0; i < pixels.length; i++) {
            // The mask drops the alpha byte, so only the RGB value must be zero.
            if ((pixels[i] & 0xFFFFFF) == 0) {
                dark++;
            }
        }
        assertTrue("no text drawn", dark > 20);
        long end = System.currentTimeMillis() + 5000;
        while (!destroyed(singleMid) && System.currentTimeMillis() < end) {
            sleep(50);
        }
        assertTrue(destroyed(singleMid));
    }

    @Test
    public void exitEnds() {
        MIDlet singleMid = start("com.garnera.j2me.midlets.application.SingleMID");
        press(singleMid, "EXIT");
        assertTrue(destroyed(singleMid));
    }
}
