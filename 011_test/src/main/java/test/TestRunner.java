/*
 * A MIDlet that runs test classes listed in the resource /list.txt and shows progress on a form.
 * startApp builds the form and starts a single worker thread whose run method opens the list and
 * reads it one byte at a time. Each non-empty line is loaded as a fully qualified class name,
 * instantiated, cast to BaseClass and handed this runner through startTesting, which runs
 * synchronously before the next line is read. Reading stops at end of file, when the current line
 * equals "EndList", or at the first exception.
 */
package test;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TestRunner extends MIDlet implements Runnable, CommandListener
{
    private static final String TEST_LIST = "/list.txt";

    private static final String FINAL_STRING = "EndList";

    /**
     * Public so that test classes can append their own verdict to it.
     */
    public Form frm;

    private TextField tfld;

    public static Display dsp;

    // exit command
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);

    // thread to start testing
    public Thread startThread = new Thread(this);

    private InputStream inputStream = null;

    private int code = 0;

    private char symbol = ' ';

    private String str = "";

    private Class testToRun = null;

    private BaseClass tstClass = null;

    /**
     * Cleared once the accumulated line equals FINAL_STRING, which ends the read loop.
     */
    private boolean shallRead = true;

    /**
     * Set by pauseApp so that a later startApp returns early. Without that, startApp would call
     * start on the already started thread, which throws IllegalThreadStateException.
     */
    private boolean paused = false;

    private String SUITES = "test1";


    public void pauseApp()
    {
        // we don't shall re-run the same tests again
        paused = true;
    }

    public void destroyApp(boolean unconditional)
    {

    }

    public void startApp() throws MIDletStateChangeException
    {

        if (paused == true)
        {
            return;
        }
        dsp = Display.getDisplay(this);

        frm = new Form("TestRunner");
        frm.addCommand(exitCommand);
        frm.setCommandListener(this);
        dsp.setCurrent(frm);

        // startThread was created once at field initialisation, so this is its only start.
        startThread.start();
    }

    public void run()
    {
        System.out.println("TestRunner: TESTING STARTED");
        this.setText("TESTING STARTED\n");
        this.getStream();
        try
        {
            while (shallRead)
            {
                // If getStream left inputStream null, this read throws NullPointerException, which
                // goes to the catch below.
                code = inputStream.read();
                // end of the list file reached without the final string
                if (code == -1)
                {
                    // A last line with no trailing newline is never executed, because its text is
                    // still in str when the loop exits.
                    break;
                }
                // Dropping '\r' lets CRLF lists work: "test.MMED0001\r\n" yields "test.MMED0001".
                if ((code != (byte)'\n') && (code != (byte)'\r'))
                {
                    str = str + (char) code;
                }
                if (code == (byte)'\n')
                {
                    if (!str.equals(""))
                    {
                        System.out.println("TestRunner: class name is '" + str + "'. " +
                                           "Executing...");
                        this.addText(str);
                        // Loading needs a fully qualified name and a public no-argument
                        // constructor, and the cast fails for classes that do not implement
                        // BaseClass. Any such exception skips the rest of the list.
                        testToRun = Class.forName(str);
                        tstClass = (BaseClass) testToRun.newInstance();
                        tstClass.startTesting(this);
                    }
                    str = "";
                }
                // This check runs after every byte, so once the seven characters of "EndList" have
                // been read, reading stops before the newline. A line such as "EndListX" also ends
                // the run.
                if (str.equals(FINAL_STRING))
                {
                    shallRead = false;
                }
            }
            inputStream.close();
        }
        catch (Exception e)
        {
            System.out.println("Failed: TestRunner: exception occured " + e.toString());
            this.addText("FAILED: exception " + e.toString());
            // The list may still be open when a listed class fails.
            try
            {
                // A close that fails here, including on a null stream, is ignored so that the
                // finishing messages still appear.
                inputStream.close();
            }
            catch (Exception ignored)
            {
            }
        }
        System.out.println("TestRunner: TESTING FINISHED");
        this.addText("TESTING FINISHED. PRESS EXIT");
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == exitCommand)
        {
            // notifyDestroyed ends the MIDlet without calling destroyApp, even while a test is
            // still running.
            this.notifyDestroyed();
        }
    }

    /**
     * Called once at the start of run, on a form that holds no items yet. Like addText, it then
     * blocks the calling worker thread for one second.
     */
    private void setText(String message)
    {
        int itemCount = this.frm.size();
        for (int i = 0; i < itemCount; i++)
        {
            this.frm.delete(i);
        }
        this.frm.append(message);
        try
        {
            Thread.currentThread().sleep(1000);
        }
        catch (Exception e)
        {
            this.frm.append("Exception during sleep() " + e.toString());
        }
    }

    private void addText(String message)
    {
        this.frm.append(message);
        try
        {
            // Each message therefore delays list processing by one second.
            Thread.currentThread().sleep(1000);
        }
        catch (Exception e)
        {
            this.frm.append("Exception during sleep() " + e.toString());
        }
    }

    private void getStream()
    {
        System.out.println("getStream() invoked...");
        try
        {
            // The leading slash resolves the list from the resource root, not from this class's
            // package.
            inputStream = this.getClass().getResourceAsStream(TEST_LIST);
            if (inputStream == null)
            {
                System.out.println("FAILED: TestRunner: no input file list.txt found");
                this.addText("No input file");
            }
        }
        catch (Exception e)
        {
            System.out.println("FAILED: TestRunner: exception during " +
                               "getResourceAsStream(): " + e.toString());
            this.addText("FAILED: exception " + e.toString());
        }
    }

}
