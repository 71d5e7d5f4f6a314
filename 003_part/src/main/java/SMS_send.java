import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SMS_send extends MIDlet implements CommandListener {
	
	public Display display;
	public static Form messageForm, mainForm;
	public static Command exitCommand, backCommand, sendCommand;
	public static TextField address_tf, port_tf, message_text_tf;
	/**
	 * Sole label of the binary checkbox; send_thread reads its selection at index 0.
	 */
	String binary_str[] = {"Send BINARY message"};
	public static ChoiceGroup binary_cg;
	/**
	 * Fixed nine-byte payload sent instead of the typed text when the checkbox is ticked.
	 */
	byte binary_data[] = {(byte)1, (byte)2, (byte)3, (byte)4, (byte)5, (byte)6, (byte)7, (byte)8, (byte)9};
	String address;
	String text;
	
    TextMessage txt_message = null;
    BinaryMessage bin_message = null;
    
    public SMS_send() {
        address_tf = new TextField("Address:", "", 32, TextField.PHONENUMBER);
        port_tf = new TextField("Port:", "", 32, TextField.PHONENUMBER);
        message_text_tf = new TextField("Message text:", "", 160, TextField.ANY);
        binary_cg = new ChoiceGroup(null, Choice.MULTIPLE, binary_str, null);
        
        display = Display.getDisplay(this);
        
        messageForm = new Form("SMS_send");
        mainForm = new Form("SMS_send");
        
        exitCommand = new Command("Exit", Command.EXIT, 0);
        backCommand = new Command("Back", Command.BACK, 0);
        sendCommand = new Command("Send", Command.ITEM, 1);

        
        mainForm.append(address_tf);
        mainForm.append(port_tf);
        mainForm.append(message_text_tf);
        mainForm.append(binary_cg);
        mainForm.addCommand(exitCommand);
        mainForm.addCommand(sendCommand);
        mainForm.setCommandListener(this);
        
        messageForm.addCommand(backCommand);
        messageForm.setCommandListener(this); 
    }
	
	public void pauseApp() {
    }
	
	protected void startApp() {
        display.setCurrent(mainForm);
    }
	
	public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
	
	/**
	 * The status form holds at most one item, so the old status is deleted before the new one is
	 * appended and repeated sends do not stack messages.
	 */
	public void showMessage(String message) {
        if (messageForm.size() != 0)
        	messageForm.delete(0);                
        messageForm.append(message);            
        display.setCurrent(messageForm);
    }
	
	public void commandAction(Command command, Displayable displayable) {
        if ((command == backCommand) && (displayable == messageForm))
            display.setCurrent(mainForm);
        
        if ((command == exitCommand) && (displayable == mainForm)) {
        	destroyApp(false);
        }
        
        if ((command == sendCommand) && (displayable == mainForm)) {
        	address = "sms://" + address_tf.getString();
        	if (port_tf.size() != 0)
        		 address = address + ":" + port_tf.getString();
        	text = message_text_tf.getString();
        	
        	// Sending runs on its own thread so a blocking open or send does not hold up the UI
        	// event callback.
        	new send_thread(this).start();
        }
    }
	
	public static class send_thread extends Thread {
		
		private final SMS_send owner;
		
		public send_thread(SMS_send s) {
			owner = s;
		}
		
		public void run() {
			// Each send has its own connection, so a second Send cannot take the first one's.
			MessageConnection conn = null;
			try {
				conn = (MessageConnection) Connector.open(owner.address);
				
				// An unticked box sends the typed text; a ticked box sends binary_data and ignores
				// the text field.
				if (!SMS_send.binary_cg.isSelected(0)) {
					owner.txt_message = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
					owner.txt_message.setPayloadText(owner.text);
					conn.send(owner.txt_message);
				}
				else {
					owner.bin_message = (BinaryMessage)conn.newMessage(MessageConnection.BINARY_MESSAGE);
					owner.bin_message.setPayloadData(owner.binary_data);
					conn.send(owner.bin_message);
				}
				
				
				// The connection is closed before success is reported.
				conn.close();
				
				owner.showMessage("Message sent");
			} catch(Throwable t) {
				// Any failure, including a bad URL or a cast error, is shown on the status form.
				owner.showMessage("Unexpected " + t.toString() + ": " + t.getMessage());
				// Closing here is best effort, and errors from close are swallowed so the reported
				// failure stays on screen.
				try {
					if (conn != null)
						conn.close();
				} catch(Throwable ignored) {
				}
			}
		}
	}
}
