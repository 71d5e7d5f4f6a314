package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Stand-in for the SMS network: this machine's message store, a folder named by the system
 * property sms.store (default: j2me-sms under the temporary folder). A message sent to a port is
 * a file in messages/<port> until a connection on that port receives it; push registrations are
 * kept beside them. Emulators on this machine that share the folder exchange messages.
 */
public final class MessageStore {
    /** The number of this phone, the sender's address of what it sends. */
    public static String phoneNumber() {
        return System.getProperty("sms.number", "+15550100");
    }

    public static File folder() {
        File folder = new File(System.getProperty("sms.store",
                new File(System.getProperty("java.io.tmpdir"), "j2me-sms").getPath()));
        folder.mkdirs();
        return folder;
    }

    private static File portFolder(String port) {
        File folder = new File(new File(folder(), "messages"), port == null ? "inbox" : port);
        folder.mkdirs();
        return folder;
    }

    public static boolean hasMessage(String port) {
        return oldest(port) != null;
    }

    /** Keeps a message for the port: its type, its sender and its payload (null for none). */
    public static synchronized void put(String port, String type, String sender, byte[] payload)
            throws IOException {
        File folder = portFolder(port);
        File part = new File(folder, System.currentTimeMillis() + "-" + System.nanoTime() + ".part");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(part));
        try {
            out.writeUTF(type);
            out.writeUTF(sender);
            out.writeInt(payload == null ? -1 : payload.length);
            if (payload != null) {
                out.write(payload);
            }
        } finally {
            out.close();
        }
        String name = part.getName();
        if (!part.renameTo(new File(folder, name.substring(0, name.length() - 5) + ".msg"))) {
            throw new IOException("cannot keep the message in " + folder);
        }
    }

    /** Waits for the oldest message on the port and takes it: {type, sender, payload}. */
    public static Object[] take(String port) throws IOException {
        while (true) {
            synchronized (MessageStore.class) {
                File message = oldest(port);
                if (message != null) {
                    DataInputStream in = new DataInputStream(new FileInputStream(message));
                    try {
                        String type = in.readUTF();
                        String sender = in.readUTF();
                        int length = in.readInt();
                        byte[] payload = null;
                        if (length >= 0) {
                            payload = new byte[length];
                            in.readFully(payload);
                        }
                        return new Object[] {type, sender, payload};
                    } finally {
                        in.close();
                        message.delete();
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new InterruptedIOException("receive interrupted");
            }
        }
    }

    private static File oldest(String port) {
        File[] messages = portFolder(port).listFiles();
        File oldest = null;
        for (int i = 0; messages != null && i < messages.length; i++) {
            if (messages[i].getName().endsWith(".msg")
                    && (oldest == null || messages[i].getName().compareTo(oldest.getName()) < 0)) {
                oldest = messages[i];
            }
        }
        return oldest;
    }

    private MessageStore() {
    }
}
