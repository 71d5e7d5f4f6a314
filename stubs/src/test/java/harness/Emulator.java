package harness;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet through MicroEmulator in this JVM and drives it as a user would,
 * through its screens and its own commands. Everything printed is kept for console().
 */
public final class Emulator {
    private static final long TIMEOUT = 20000;
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    static {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
    }

    private Emulator() {
    }

    /** Starts the MIDlet class through the host, with the host options given (a JAD, say). */
    public static MIDlet start(String midletClass, String... options) {
        List<String> arguments = new ArrayList<String>(
                Arrays.asList("--appclassloader", "system", "--impl", "stubs.StandIns"));
        arguments.addAll(Arrays.asList(options));
        arguments.add(midletClass);
        Headless.main(arguments.toArray(new String[0]));
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals(midletClass)) {
            throw new AssertionError("the host did not start " + midletClass + ": " + midlet);
        }
        long end = System.currentTimeMillis() + TIMEOUT;
        while (screen(midlet) == null && System.currentTimeMillis() < end) {
            sleep(50);
        }
        return midlet;
    }

    /** Starts a MIDlet with the attributes of a JAD file. */
    public static MIDlet startWithJad(String midletClass, String jad) {
        return start(midletClass, "--propertiesjad", jad);
    }

    public static Displayable screen(MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    public static boolean destroyed(MIDlet midlet) {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** Presses the command of that label on the MIDlet's current screen. */
    public static void press(MIDlet midlet, String label) {
        press(screen(midlet), label);
    }

    public static void press(Displayable screen, String label) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            for (Object command : (Vector<?>) commands.invoke(screen)) {
                if (((Command) command).getLabel().equals(label)) {
                    ((CommandListener) listener.invoke(screen)).commandAction((Command) command, screen);
                    settle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no command " + label + " on " + text(screen));
    }

    /** Waits until the host's event thread has shown the screens set so far. */
    private static void settle() {
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            try {
                done.wait(TIMEOUT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until the MIDlet shows a screen with the fragment, and returns that screen. */
    public static Displayable waitForScreen(MIDlet midlet, String fragment) {
        waitForText(midlet, fragment);
        return screen(midlet);
    }

    /** Selects an entry of the List on screen and presses the command. */
    public static void select(MIDlet midlet, int index, String label) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) screen(midlet);
        list.setSelectedIndex(index, true);
        press(list, label);
    }

    /** The text a user reads on the screen: title, items, entries. */
    public static String text(Displayable screen) {
        StringBuilder text = new StringBuilder(String.valueOf(screen == null ? null : screen.getTitle()));
        if (screen instanceof Form) {
            Form form = (Form) screen;
            for (int i = 0; i < form.size(); i++) {
                text.append('\n').append(text(form.get(i)));
            }
        } else if (screen instanceof Alert) {
            text.append('\n').append(((Alert) screen).getString());
        } else if (screen instanceof javax.microedition.lcdui.List) {
            javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) screen;
            for (int i = 0; i < list.size(); i++) {
                text.append('\n').append(list.getString(i));
            }
        }
        return text.toString();
    }

    static String text(Item item) {
        String label = item.getLabel() == null ? "" : item.getLabel();
        if (item instanceof StringItem) {
            return label + ((StringItem) item).getText();
        } else if (item instanceof TextField) {
            return label + ((TextField) item).getString();
        } else if (item instanceof ChoiceGroup) {
            StringBuilder text = new StringBuilder(label);
            ChoiceGroup group = (ChoiceGroup) item;
            for (int i = 0; i < group.size(); i++) {
                text.append('\n').append(group.getString(i));
            }
            return text.toString();
        }
        return label;
    }

    /** Waits until the MIDlet's current screen shows the fragment, and returns its text. */
    public static String waitForText(MIDlet midlet, String fragment) {
        return waitForText(midlet, fragment, TIMEOUT);
    }

    public static String waitForText(MIDlet midlet, String fragment, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        String text = text(screen(midlet));
        while (!text.contains(fragment)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("\"" + fragment + "\" not shown; the screen reads:\n" + text);
            }
            sleep(50);
            text = text(screen(midlet));
        }
        return text;
    }

    /** Waits until the console shows the fragment, and returns all that was printed. */
    public static String waitForConsole(String fragment, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (!console().contains(fragment)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("\"" + fragment + "\" not printed");
            }
            sleep(50);
        }
        return console();
    }

    /** Starts (or stops) the loopback network of stubs/network; the tests run as root. */
    public static void network(String command) throws Exception {
        Process script = new ProcessBuilder("bash", "../stubs/network/network", command).inheritIO().start();
        if (script.waitFor() != 0) {
            throw new AssertionError("stubs/network/network " + command + " failed");
        }
    }

    public static String console() {
        synchronized (console) {
            return console.toString();
        }
    }

    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
