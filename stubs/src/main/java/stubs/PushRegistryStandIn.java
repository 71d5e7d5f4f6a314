/*
 * Every call loads the registrations from the shared properties file and writes changes straight
 * back, so emulators sharing the store see each other's entries.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.io.PushRegistryDelegate;

/**
 * Stand-in for the phone's push registry, which the host lacks: sms:// registrations kept in this
 * machine's message store (registrations.properties), so that they outlast the emulator. Launching
 * the MIDlet when a message arrives is the phone's task: here the user starts it.
 */
public class PushRegistryStandIn implements PushRegistryDelegate, Implementation {
    private static final String SEPARATOR = ",";

    public synchronized void registerConnection(String connection, String midlet, String filter)
            throws ClassNotFoundException, IOException {
        if (connection == null || !connection.matches("sms://:[0-9]+") || midlet == null || filter == null) {
            throw new IllegalArgumentException("not an sms:// receiving connection with a port: " + connection);
        }
        Class.forName(midlet, false, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        Properties registrations = load();
        if (registrations.containsKey(connection)) {
            throw new IOException(connection + " is registered already");
        }
        registrations.setProperty(connection, midlet + SEPARATOR + filter);
        save(registrations);
    }

    public synchronized boolean unregisterConnection(String connection) {
        Properties registrations = load();
        if (connection == null || registrations.remove(connection) == null) {
            return false;
        }
        save(registrations);
        return true;
    }

    public synchronized String[] listConnections(boolean available) {
        List<String> connections = new ArrayList<String>();
        for (String connection : load().stringPropertyNames()) {
            if (!available || MessageStore.hasMessage(connection.substring("sms://:".length()))) {
                connections.add(connection);
            }
        }
        return connections.toArray(new String[0]);
    }

    public String getMIDlet(String connection) {
        return part(connection, 0);
    }

    public String getFilter(String connection) {
        return part(connection, 1);
    }

    public long registerAlarm(String midlet, long time) throws ConnectionNotFoundException {
        // Every call throws, as MIDP permits on a device that cannot launch by alarm, so no alarm
        // is ever set.
        throw new ConnectionNotFoundException("alarms are not kept here");
    }

    private String part(String connection, int index) {
        String registration = connection == null ? null : load().getProperty(connection);
        return registration == null ? null : registration.split(SEPARATOR, 2)[index];
    }

    private static File file() {
        return new File(MessageStore.folder(), "registrations.properties");
    }

    private static Properties load() {
        Properties registrations = new Properties();
        if (file().exists()) {
            try {
                InputStream in = new FileInputStream(file());
                try {
                    registrations.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file(), e);
            }
        }
        return registrations;
    }

    private static void save(Properties registrations) {
        try {
            OutputStream out = new FileOutputStream(file());
            try {
                registrations.store(out, "push registrations");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file(), e);
        }
    }
}
