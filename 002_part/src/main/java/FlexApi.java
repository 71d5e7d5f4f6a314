/*
 * A MIDlet that shows one read-only URL field, filling it at startup from a system property or a
 * fixed message when the property is missing. The Select command passes the field's text to
 * platformRequest, and Cancel ends the MIDlet.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class FlexApi extends MIDlet implements CommandListener {

	private Display disp = null;
	private TextField tf = null;
	private Form fm = null;

	private Command cmSelect;
	private Command cmCancel;
	
	private String temp = "http://www.vendor.example";
	private String retVal = null;
	
	public FlexApi(){
	
		disp = Display.getDisplay(this);
		
		tf = new TextField("Flex API", 
						   "http://www.homepage.example",
						   258,
						   TextField.URL);
		// setConstraints replaces the whole constraint value, so the URL mode set above gives way
		// to the uneditable flag alone.
		tf.setConstraints(TextField.UNEDITABLE);	
		
		cmSelect = new Command("Select", Command.OK, 1);
		cmCancel = new Command("Cancel", Command.EXIT, 2);
		
		fm = new Form("Flex API Testing Suite");
		fm.addCommand(cmSelect);
		fm.addCommand(cmCancel);
		fm.append(tf);

		fm.setCommandListener(this);
	}


	public void startApp(){
		
		retVal = System.getProperty("com.garnera.carrier.URL");
/*
 *  getProperty returns null if the property is not defined;
 *  the catch below handles that case
 */
		try {
			// An empty property skips the update and leaves the field text given in the
			// constructor.
			if (retVal.length() > 0){
				tf.setString(retVal);
				tf.setConstraints(TextField.UNEDITABLE);				
			}
		} catch (Exception e){
			// This text is also the marker that commandAction checks for.
			tf.setString("No URL exists in the INET Database");
			tf.setConstraints(TextField.UNEDITABLE);
		}

		disp.setCurrent(fm);
	}

	public void pauseApp(){}
	public void destroyApp(boolean unconditional){}

	public void commandAction(Command command, Displayable displayable){
		
		String text = tf.getString();
		if (command == cmSelect){
			
			// When no URL was found, Select is removed from the form, so it cannot be chosen
			// again.
			if (text.equals("No URL exists in the INET Database")){
				displayable.removeCommand(cmSelect);					
			} else {	
				try {
					// This opens the field's text: the property, or the default text shown
					// when the property is empty.
					platformRequest(text);

				} catch (ConnectionNotFoundException c){
					tf.setString("ConnectionNotFoundException");
					tf.setConstraints(TextField.UNEDITABLE);
				} catch (Exception e) {
					// Any other failure puts the exception's text into the field.
					tf.setString(e.toString());
					tf.setConstraints(TextField.UNEDITABLE);		
				}
			}
			
		} else if (command == cmCancel){
			destroyApp(false);
			// destroyApp is empty here, so notifyDestroyed is what actually ends the MIDlet.
			notifyDestroyed();			
		}
	}
}
