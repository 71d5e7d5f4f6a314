/*
 * Reads the messages waiting on push-registered connections and lists them on a form. When
 * started, a background thread asks PushRegistry for connections with input pending, opens each as
 * a message connection, takes one message from it, and appends a line to mainForm for each text or
 * binary message. Binary payloads are checked by summing their bytes. The current connection and
 * message live in instance fields that the thread and its error handler share. Any exception is
 * shown on messageForm, whose Back command returns to mainForm.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Receive extends MIDlet implements CommandListener {
    public Display display;
    
    public static Form mainForm;
    public static Form messageForm;
    
    public static Command exitCommand;
    public static Command backCommand;
    
    /**
     * Filled by the receive thread with the connections that have input pending.
     */
    String[] connections;
    /**
     * Holds the connection currently open, so the catch block can still close it after a failure.
     */
    MessageConnection conn;
    Message msg;
    TextMessage tmsg;
    BinaryMessage bmsg;
    byte[] bin_data;
    /**
     * Running byte total for the current binary payload. It is reset before each payload, so
     * totals never carry over between messages.
     */
    int sum=0;
    
    // Creates and initializes interface elements.
    public Receive() {
        display         = Display.getDisplay(this);
        mainForm        = new Form("SMS receiver");
        messageForm     = new Form("SMS receiver");
        
        exitCommand     = new Command("Exit",Command.EXIT,0);
        backCommand     = new Command("Back",Command.BACK,0);
        
        mainForm.addCommand(exitCommand);
        mainForm.setCommandListener(this);
        
        messageForm.addCommand(backCommand);
        messageForm.setCommandListener(this);
    }
    
    // Called when MIDlet is started.
    protected void startApp() {
        (new receiveThread(this)).start();
    }
    
    public void pauseApp() {}
    
    // Called when MIDlet is terminated.
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
    
    // Shows information message on MessageForm.
    public void showMessage(String toShow) {
        // Removing the old item keeps messageForm at one item, so each message replaces the last
        // one shown.
        if (messageForm.size()!=0) {
            messageForm.delete(0);
        }
        
        messageForm.append(toShow);
        display.setCurrent(messageForm);
    }
    
    // Receives a notification event when a command from any of the available commands is invoked.
    public void commandAction(Command c, Displayable s) {
        
        // If Back softkey is pressed on messageForm - display mainForm.
        if (c==backCommand && s==messageForm) {
            display.setCurrent(mainForm);
        }
        
        // If Exit softkey is pressed on mainForm - terminate.
        if (c==exitCommand && s==mainForm) {
            destroyApp(false);
        }
    }
    
    /**
     * Runs the receiving off the system thread that calls startApp, because receive blocks until a
     * message arrives.
     */
    public static class receiveThread extends Thread {
        private final Receive midlet;
        
        public receiveThread (Receive midlet) {
            this.midlet=midlet;
        }
        
        public void run() {
            midlet.display.setCurrent(mainForm);
            
            try {
                // Passing true limits the list to connections with input available. An empty list
                // leads to the "No messages available" line.
                midlet.connections=PushRegistry.listConnections(true);
                
                if (midlet.connections.length>0) {
                    for(int i=0;i<midlet.connections.length;i++){
                        midlet.conn = (MessageConnection)Connector.open(midlet.connections[i]);
                        // One message is taken per listed connection. Any further messages waiting
                        // on the same connection stay unread.
                        midlet.msg=midlet.conn.receive();
                        if(midlet.msg instanceof TextMessage) {
                            midlet.tmsg = (TextMessage)midlet.msg;
                            mainForm.append("SMS text message received from address "+midlet.tmsg.getAddress()+".\nMessage text: "+midlet.tmsg.getPayloadText()+"\n**********\n");
                        }
                        // A message that is neither text nor binary adds no line, but its
                        // connection is still closed below.
                        if(midlet.msg instanceof BinaryMessage) {
                            midlet.bmsg=(BinaryMessage)midlet.msg;
                            midlet.bin_data=midlet.bmsg.getPayloadData();
                            if(midlet.bin_data!=null) {
                                // The payload is valid when its bytes add up to 45.
                                midlet.sum=0;
                                for (int j=0;j<midlet.bin_data.length;j++) {
                                    // Java bytes are signed, so values above 127 count as
                                    // negative. For example, bytes 20 and 25 give 45 and report
                                    // correct data, while a single byte 0xFF adds -1.
                                    midlet.sum+=midlet.bin_data[j];
                                }
                                if (midlet.sum!=45) {
                                    mainForm.append("SMS binary message received from address "+midlet.bmsg.getAddress()+" with invalid data"+"\n**********\n");
                                } else {
                                    mainForm.append("SMS binary message received from address "+midlet.bmsg.getAddress()+" with correct data"+"\n**********\n");
                                }
                            } else {
                                mainForm.append("SMS binary message received from address "+midlet.bmsg.getAddress()+" with null data"+"\n**********\n");
                            }
                        }
                        // Closed here on the normal path. When an exception is thrown, the catch
                        // block closes the connection instead.
                        midlet.conn.close();
                    }
                } else {
                    mainForm.append("No messages available");
                }
            } catch (Exception e) {
                // An exception ends the loop, so any connections after the failing one are left
                // unread.
                midlet.showMessage("Unexpected "+e.toString()+": "+e.getMessage());
                try {
                    // conn stays null if no connection was opened. Errors from close are ignored,
                    // so the message already shown stays on screen.
                    if (midlet.conn != null)
                        midlet.conn.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
