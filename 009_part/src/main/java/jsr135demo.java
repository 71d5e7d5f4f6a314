/*
 * A MIDlet that lists bundled sound resources and plays the chosen one through the Mobile Media
 * API. startApp shows the list and registers this object as its command listener. commandAction
 * treats Quit and Stop specially, and any other command plays the selected entry: it opens the
 * resource stream, creates a Player for the matching content type, then realizes, prefetches and
 * starts it. The static player and the stream field hold the current playback between commands,
 * and destroyApp releases both.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class jsr135demo extends MIDlet implements CommandListener {

  /**
   * Lets the static quit() reach the running MIDlet; the constructor sets it and quit() clears it.
   */
  private static jsr135demo instance = null;
  /**
   * Parallel to format: one list index picks both, e.g. index 1 plays "/music.mp3" as
   * "audio/x-mp3", so both arrays must keep the same length and order.
   */
  public String[] demoNames = {"tune.mid", "music.mp3", "voice.amr", "sound.imy", "explo.wav"
                                };
  public String[] format = {"audio/x-mid", "audio/x-mp3", "audio/x-amr", "audio/x-imy", "audio/x-wav"};
  private List selectionList = new List("Sound Demo", List.IMPLICIT, demoNames, null);
  InputStream stream = null;
  static Command select = new Command("Select", Command.BACK, 1);
  static Command quit = new Command("Quit", Command.STOP, 2);
  static Command stop = new Command("Stop", Command.STOP, 2);
  /**
   * Static and shared by all commands; closePlayer tests this field rather than its argument.
   */
  static Player player = null;

  public jsr135demo() {
    instance = this;
  }

  protected void destroyApp(boolean unconditional) {
    selectionList = null;
    if (player != null) {
      player.close();
      player = null;
    }
    if (stream != null) {
      try {
        stream.close();
      }
      catch (Exception e) {
      }
    }
  }

  protected void pauseApp() {
    System.out.println("HA,ha,ha !!!!!!!!!!!!!!!!!!!!!!! pause midlet !!!!!!!!!!!!!!!!!!!");
  }

  protected void startApp() {
    Display.getDisplay(this).setCurrent(selectionList);
    selectionList.addCommand(select);
    selectionList.addCommand(stop);
    selectionList.addCommand(quit);
    selectionList.setCommandListener(this);
  }

  /**
   * Runs destroyApp before notifyDestroyed so the player and stream are released first.
   */
  public static void quit() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }

  public void commandAction(Command command,
                            Displayable displayable) {
    // Read before dispatch but used only on the play path below.
    int selectedIndex = selectionList.getSelectedIndex();
    Alert alert = new Alert("Playing.... ");

    if (command == quit) {
      quit();
      return;
    }

    if (command == stop) {
      if (player != null) {
        try {
          closePlayer(player);

        }
        catch (Exception mediaexception) {
          System.out.println("exception:" +
                             mediaexception.toString());
          alert.setString("Exception Error:" + mediaexception.toString());
          alert.setTimeout(Alert.FOREVER);
          Display.getDisplay(this).setCurrent(alert);
        }
        // Cleared even when closing threw, so a later command does not try to close the same
        // player again.
        player = null;
        System.gc();
      }
      return;
    }

    try {
      // Any previous playback is closed first, so at most one player is held at a time.
      if (player != null) {
        closePlayer(player);
        player = null;
        System.gc();
      }
      if (stream != null) {
        try {
          stream.close();
        }
        catch (Exception e) {
        }
      }
      System.out.println("Creating InputStream from " + demoNames[selectedIndex] + "...");
      stream = getClass().getResourceAsStream("/" + demoNames[selectedIndex]);
      // A missing resource yields a null stream, which throws NullPointerException here and ends
      // up in the alert.
      System.out.println("stream: " + stream.toString());
      System.out.println("Calling Manager.createPlayer(stream, " + format[selectedIndex] + ")...");
      player = Manager.createPlayer(stream,
          format[selectedIndex]);
      System.out.println("Manager.createPlayer(stream, " + format[selectedIndex] + ")... finished");
      if (player == null) {
        System.out.println("player == null!!!");
      }
      System.out.println("Calling player.realize()...");
      // Called in the order realize, prefetch, start; a failure at any step leaves player
      // assigned, so the next command closes it.
      player.realize();
      System.out.println("player.realize() finished");
      System.out.println("Calling player.prefetch()...");
      player.prefetch();
      System.out.println("player.prefetch() finished");
      System.out.println("Calling player.start()...");
      player.start();
      System.out.println("player.start() finished");
    }
    catch (Exception mediaexception) {
      System.out.println("exception:" + mediaexception.toString());
      alert.setString("Exception Error:" + mediaexception.toString());
      alert.setTimeout(Alert.FOREVER);
      Display.getDisplay(this).setCurrent(alert);
    }
  }

  private void closePlayer(Player player) throws MediaException {

    // Skips work when nothing is playing or the player is already closed, because getState would
    // be useless after close.
    if (jsr135demo.player == null || jsr135demo.player.getState() == Player.CLOSED) {
      return;
    }
    System.out.println("Calling player.stop()...");
    player.stop();
    System.out.println("player.stop() finished");
    System.out.println("Calling player.deallocate()...");
    player.deallocate();
    System.out.println("player.deallocate() finished");
    System.out.println("Calling player.close()...");
    player.close();
    System.out.println("player.close() finished");
  }
}
