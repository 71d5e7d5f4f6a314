/*
 * Shows a form listing the FlipInsensitive and Background application properties plus a counter
 * line, then a background thread raises the counter each second and rewrites that line. startApp
 * builds the form and starts the thread only while paused is false. Once pauseApp has run, a later
 * startApp skips all setup, and the thread started earlier keeps running. The exit command calls
 * destroyApp, whose destroyed flag ends the loop, and then notifyDestroyed.
 */
package test;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ABGD0000 extends MIDlet implements CommandListener
{
    private Display d;
    private Form frm;

    /**
     * Created with the MIDlet and started at most once, from the first startApp call.
     */
    private Loop loop = new Loop();
    private Thread loopThread = new Thread(loop);

    String MIDLET_NAME = "ABGD0000";
    String FlipInsensitive_str;
    String Background_str;
    private int counter = 0;

    Command exitCommand = new Command("Exit", Command.EXIT, 1);
    /**
     * Nothing resets this flag, so after the first pause every later startApp does nothing.
     */
    boolean paused = false;
    /**
     * Written from the command path and read by the Loop thread as its stop condition.
     */
    boolean destroyed = false;

    public void startApp() throws MIDletStateChangeException {
        System.out.println("***>startApp() is invoked");
        if (!paused) {
        d=Display.getDisplay(this);
        frm = new Form("Apps in background: ABGD0000");
        frm.addCommand(exitCommand);
        frm.setCommandListener(this);
        d.setCurrent(frm);
        showAppProperties();
            // Started only after showAppProperties, so the form already ends with the counter line
            // that the loop replaces.
            loopThread.start();
        }
    }
    public void showAppProperties() {
        System.out.println("****> ABGD0000: TESTING STARTED <****");

        FlipInsensitive_str = getAppProperty("FlipInsensitive");
        Background_str = getAppProperty("Background");
        try {
            if (FlipInsensitive_str == null) {

                frm.append("FlipInsensitive is null\n");
                System.out.println("***FlipInsensitive is null");

            } else {

                frm.append("FlipInsensitive = "+FlipInsensitive_str+"\n");
                System.out.println("***FlipInsensitive  = \""+FlipInsensitive_str+"\"");

            }

            if (Background_str == null) {

                frm.append("Background is null\n");
                System.out.println("***Background is null");

            } else {

                frm.append("Background = "+Background_str+"\n");
                System.out.println("***Background = \""+Background_str+"\"");

            }

        } catch (Exception e) {
            System.out.println("exception "+e.toString()+" occured");
        }
        // This must remain the form's last item, because Loop deletes whatever item is last on
        // each tick.
        frm.append("Counter = "+counter);
    }

    public void pauseApp() {
        System.out.println("\n***pauseApp() is invoked");
        paused = true;
    }

    public void destroyApp(boolean b)
    {
        System.out.println("\n***destroyApp() is invoked");
        destroyed = true;
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == exitCommand) {
            System.out.println("\n****> ABGD0000: TESTING FINISHED <****");
            destroyApp(false);
            notifyDestroyed();
        }
    }

    // Increments the counter once a second and replaces the last form line with it, until the
    // MIDlet is destroyed.
    private class Loop implements Runnable {

        public void run() {
            while (!destroyed) {
                counter++;
                try {
                    // On an empty form, size()-1 would be -1, so the delete is skipped.
                    if (frm.size()>0) {
                        frm.delete(frm.size()-1);
                        frm.append("Counter = "+counter);
                    }

                    System.out.println("Counter = "+counter);
                }
                catch (Exception e) {
                    System.out.println("Exception "+e.toString()+" occured");
                };
                try {
                    // sleep is static and always pauses the calling thread, which here is the loop
                    // thread itself.
                    loopThread.sleep(1000);
                }
                catch (Exception e) {
                    System.out.println("Exception "+e.toString()+" occurred during 'sleep'");
                }
            }

        }
    }
}
