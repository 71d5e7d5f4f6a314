/*
 * Plays entries of the jsr135demo sound list and follows the player's life cycle through the lines
 * it prints to the console. Entry 1 creates an audio/x-mp3 player and starts it. Stop must log
 * stop before deallocate and end with close. Quit must destroy the MIDlet, leave the player CLOSED
 * and open no further stream.
 */
import static harness.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class jsr135demoTest {
    @Test
    public void playsTheChosenEntryAndStopClosesIt() {
        MIDlet demo = start("jsr135demo");
        waitForText(demo, "Sound Demo\ntune.mid\nmusic.mp3\nvoice.amr\nsound.imy\nexplo.wav");
        select(demo, 1, "Select");
        String console = waitForConsole("player.start() finished", 5000);
        assertTrue(console.contains("Calling Manager.createPlayer(stream, audio/x-mp3)..."));
        press(demo, "Stop");
        console = waitForConsole("player.close() finished", 5000);
        assertTrue(console.indexOf("player.stop() finished") < console.indexOf("player.deallocate() finished"));
        assertFalse(console.contains("exception:"));
    }

    @Test
    public void quitClosesThePlayerEndsTheMidletAndPlaysNothingMore() {
        MIDlet demo = start("jsr135demo");
        waitForText(demo, "Sound Demo");
        // The console length before select limits the start check to new output. Because no wait
        // is used, start must have finished by the time select returns.
        int printed = console().length();
        select(demo, 0, "Select");
        assertTrue(console().substring(printed).contains("player.start() finished"));
        // The static player is read before Quit so its state can still be checked after the MIDlet
        // is gone.
        Player played = jsr135demo.player;
        printed = console().length();
        press(demo, "Quit");
        assertTrue(destroyed(demo));
        assertEquals(Player.CLOSED, played.getState());
        assertFalse(console().substring(printed).contains("Creating InputStream"));
    }
}
