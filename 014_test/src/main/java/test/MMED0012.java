/*
 * A MIDlet that walks one Player through a fixed series of lifecycle checks, moving one step each
 * time PLAY is selected. The counter numberOfSubtests is the shared state that picks the step. The
 * player made in step 1 stays in a field and every later step reuses it, so PLAY must be pressed
 * in order and step 1 must create a player first. Results go to standard output as SUCCESS or
 * FAILED lines. If the Debug application property is "Yes", each start check first waits five
 * seconds.
 */
package test;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Steps an MP3 Player through its states, one subtest per PLAY command:
 * start, stop, restart, deallocate and restart, repeated start,
 * and finally start after close, which must throw IllegalStateException.
 * Two listeners report the start time of every playback.
 */
public class MMED0012 extends MIDlet implements CommandListener {

    private static final String CONTENT = "audio/mp3";
    private static final String VALID_NAME = "MP3.mp3";
    private static final String STOP_TIME_CONTROL = "StopTimeControl";
    private static final String PROPERTY_DEBUG = "Debug";
    private static final String VALUE_YES = "Yes";
    private static final int SECOND = 1000000;
    /**
     * Pause length in milliseconds for Thread.sleep: 5000 is five seconds.
     */
    private static final int PAUSE = 5000;

    Form frm;
    Display dsp;

    Command exitCommand = new Command("EXIT", Command.SCREEN, 1);
    Command playCommand = new Command("PLAY", Command.SCREEN, 2);

    Player player;
    MMED0012Listener listener1 = new MMED0012Listener();
    MMED0012Listener listener2 = new MMED0012Listener();

    int numberOfSubtests = 0;
    /**
     * Set by pauseApp so that a resumed startApp does not rebuild the form or reread the Debug
     * property.
     */
    boolean paused = false;
    boolean debug = false;

    /**
     * Static so the listener can call it too; an interrupt just ends the wait early.
     */
    public static void pause() {
        try {
            Thread.currentThread().sleep(PAUSE);
        } catch (InterruptedException e) {
        }
    }    

    /**
     * Loads the MP3 from a resource next to this class; on any failure it logs the exception and
     * returns null.
     */
    public Player openPlayer() {
        try {
            return Manager.createPlayer(this.getClass().getResourceAsStream(VALID_NAME), CONTENT);
        } catch (Exception e) {
            System.out.println("FAILED: exception for createPlayer: " + e.toString());
            return null;
        }
    }    

    /**
     * Passes only if start throws IllegalStateException; any other exception, or none at all, is
     * logged as FAILED.
     */
    public void checkException() {
        boolean caught = false;

        if (debug) {
            pause();
        }
        // The state is printed before the call so the log shows which state gave the result; after
        // close it is CLOSED.
        System.out.println("- IllegalStateException expected in state " + player.getState());
        try {
            player.start();
        } catch (IllegalStateException e) {
            caught = true;
            System.out.println("SUCCESS: IllegalStateException for start(): " + e.toString());
        } catch (Exception e) {
            System.out.println("FAILED: invalid exception for start(): " + e.toString());
        }
        if (!caught) {
            System.out.println("FAILED: no required exception for start");
        }
    }
    
    /**
     * start realizes and prefetches as needed, so it works from any non-closed state and should
     * end in STARTED.
     */
    public void checkStart() {
        if (debug) {
            pause();
        }
        System.out.println("- startup expected in state " + player.getState());
        try {
            player.start();
        } catch (Exception e) {
            System.out.println("FAILED: exception for start: " + e.toString());
        }
        // Checked even when start threw, so a failed start prints two FAILED lines.
        if (player.getState() != Player.STARTED) {
            System.out.println("FAILED: player isn't in state STARTED");
        }
    }
    
    public void startApp() throws MIDletStateChangeException {
        if (!paused) {
            System.out.println("TEST MMED0012 STARTED");
            frm = new Form("Mobile Media Test");
            dsp = Display.getDisplay(this);
            frm.addCommand(exitCommand);
            frm.addCommand(playCommand);
            frm.setCommandListener(this);
            dsp.setCurrent(frm);
            try {
                // getAppProperty gives null when the property is absent; the resulting
                // NullPointerException is caught and debug stays false.
                if (getAppProperty(PROPERTY_DEBUG).equals(VALUE_YES)) {
                    debug = true;
                }
            } catch (NullPointerException e) {
            }
        }
    }

    public void pauseApp() {
        paused = true;
    }

    public void destroyApp(boolean unconditional){}

    public void commandAction(Command c, Displayable d) {

        if (c == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        }
        if (c == playCommand) {
            // Pre-increment makes the first press subtest 1; presses after the seventh still print
            // a number but match no case.
            System.out.println("Subtest " + ++numberOfSubtests);
            switch (numberOfSubtests) {

                case 1: {
                    player = openPlayer();
                    // Two listeners are added, so each STARTED event is reported twice, once by
                    // each.
                    player.addPlayerListener(listener1);
                    player.addPlayerListener(listener2);
                    checkStart();
                } break;

                case 2: {
                    try {
                        // stop takes a started player back to PREFETCHED and keeps its media time,
                        // so the start in case 3 resumes playback.
                        player.stop();
                    } catch (MediaException e) {
                        System.out.println("FAILED: exception for stop: " + e.toString());
                    }
                } break;

                case 3:
                case 6: {
                    checkStart();
                } break;

                case 4: {
                    // deallocate drops a prefetched player back to REALIZED, so this start has to
                    // acquire resources again.
                    player.deallocate();
                    checkStart();
                } break;

                case 5: {
                    checkStart();
                    // Calling start on a player that is already STARTED has no effect, so this
                    // second call should leave the state unchanged.
                    checkStart();
                } break;

                case 7: {
                    // close makes the player CLOSED, after which start must throw
                    // IllegalStateException.
                    player.close();
                    checkException();
                } break;
            }
        }
    }
}
