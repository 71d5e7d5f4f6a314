/*
 * Loads a fixed list of PNG frames once at construction and plays them as a looping animation on a
 * canvas. startApp builds the Frames canvas, attaches the Exit and Info commands and makes it
 * current. Becoming visible runs showNotify, which resets the timing counters and queues run on
 * the display's serial queue. Each run adds the elapsed time, requests a repaint and queues itself
 * again until the canvas is hidden. paint draws the next image and, at most once a second, stores
 * a rate in the shared frameRate field that Info displays.
 */
package com.garnera.j2me.j2kdemo.simple;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * J2ME MIDlet showing how to display animation contained in several static png files
 */
public class Duke extends MIDlet implements CommandListener {
    private String[] images = {"T1.png", "T2.png", "T3.png", "T4.png", "T6.png", "T7.png",
                               "T8.png", "T9.png", "T10.png"};
    public Image[] dukeImgs = new Image[images.length];
    public Display display = null;
    public Frames frames = null;
    public static final Command exitCommand = new Command("Exit", Command.STOP, 0);
    public static final Command infoCommand = new Command("Info", Command.BACK, 1);
    private long frameRate = 0; // frame rate   

    public Duke() {
        try {
            for (int i=0; i<images.length; i++)
            {
                // Images are read from the JAR root; if one fails, the loop stops and every later
                // slot stays null.
                dukeImgs[i] = Image.createImage("/" + images[i]);
            }
                      
        } 
        catch (Exception e) {
            System.out.println("Duke: Initialization error:" + e);
        }
    }

    public void pauseApp() {
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void startApp() throws MIDletStateChangeException {
        try {
            display = Display.getDisplay(this);
            // The Frames constructor reads dukeImgs[0], so if that image failed to load, the
            // exception lands in the catch below and no screen is made current.
            frames = new Frames(this);
            frames.addCommand(exitCommand);
            frames.addCommand(infoCommand);
            frames.setCommandListener(this);
            display.setCurrent(frames);
        }
        catch (Exception ex) {
            System.out.println("Duke:startApp:Exception: " + ex);
        }
    }

    
    public void commandAction(Command c, Displayable s) {
        if ( c == exitCommand ) {
            destroyApp(true);
        }
        if ( c == infoCommand ) {
            // The alert closes after 2000 ms and the canvas becomes current again, so its
            // showNotify resets frameRate to 0.
            Alert info = new Alert("Frame Info", "" + frameRate, null, AlertType.INFO);
            info.setTimeout(2000);
            display.setCurrent(info);
        }
    }

    static class Frames extends Canvas implements Runnable {
        private final Duke duke;
        private int xpos, ypos, height, width, imgHeight, imgWidth;
        private long lastTime = 0;
        private long fullTime = 0;
        private int numberOfFrames = 0;
        private long lastDrawingTime = 0;
        private long i = 0;
        private int frame = 0, fontHeight = 0;
        public Frames(final Duke duke) {
            super();
            this.duke = duke;
            height = getHeight();
            width = getWidth();
            imgHeight = duke.dukeImgs[0].getHeight(); // Height of the image:
            imgWidth = duke.dukeImgs[0].getWidth();   // Width of the image:
            // Every frame is drawn at this position, which centres the first image by its size.
            xpos = (width - imgWidth) / 2;
            ypos = (height - imgHeight) / 2;
        }
        public void showNotify() {
            lastTime = System.currentTimeMillis();
            xpos = (width - imgWidth) / 2;
            ypos = (height - imgHeight) / 2;
            fullTime = 0;
            numberOfFrames = 0;
            lastDrawingTime = 0;
            duke.frameRate = 0;
            duke.display.callSerially(this);
        }
               
        public void paint(Graphics g) {
            // The counter is incremented before the modulo, so the first paint shows index 1; with
            // nine images the order is 1 to 8, then 0.
            frame++;
            int num = frame % duke.dukeImgs.length;
            System.out.println("paint method, num = "+num);
            g.drawImage(duke.dukeImgs[num], xpos, ypos, Graphics.TOP |
                    Graphics.LEFT);
            long timeNow = System.currentTimeMillis();
            // Skip the rate update until at least one frame time has been measured
            if ((timeNow - lastDrawingTime) > 1000 && numberOfFrames > 0
                    && fullTime / numberOfFrames > 0) {
                // Divides 60000 by the average milliseconds per run cycle: an average of 20 ms
                // gives 3000.
                duke.frameRate = 1000 * 60 / (fullTime / numberOfFrames);
                lastDrawingTime = timeNow;
            }
        }// paint()
        public void run() {
            // No need to redraw if no one can see it:
            if (!isShown()) {
                return;
            }
            // lastTime is first set in showNotify, so the first cycle measures the time since the
            // canvas became visible.
            fullTime += System.currentTimeMillis() - lastTime;
            numberOfFrames++;
            lastTime = System.currentTimeMillis();
            repaint();
            // Re-queueing keeps the cycle going; the isShown check above ends it, and showNotify
            // starts it again.
            duke.display.callSerially(this);
            
        }
    } // Frames
}
