import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class PushTest_1 extends MIDlet implements CommandListener {
    public Display display;
    
    public static Form regForm;
    public static Form unregForm;
    public static Form mainForm;
    public static Form messageForm;
    
    public static Command exitCommand;
    public static Command backCommand;
    public static Command unregCommand;
    public static Command regCommand;
    
    public static TextField regConnection;
    public static TextField regFilter;
    
    public static ChoiceGroup registeredConnsCG;
    public static String[] registeredConns;
    
    public static Command mc;
    public static Displayable ms;
    
    // Creates and initializes interface elements.
    public PushTest_1() {
        // Defaults to port 1000. PHONENUMBER restricts entry to dialable characters, and the limit
        // is 32 characters.
        regConnection   = new TextField("Connection port:","1000",32,TextField.PHONENUMBER);
        regFilter       = new TextField("Filter:","*",32,TextField.ANY);
        
        display         = Display.getDisplay(this);
        
        regForm         = new Form("Register");
        unregForm       = new Form("Unregister");
        mainForm        = new Form("PushTest_1");
        messageForm     = new Form("PushTest_1");
        
        exitCommand     = new Command("Exit",Command.EXIT,0);
        backCommand     = new Command("Back",Command.BACK,0);
        unregCommand    = new Command("Unreg",Command.ITEM,1);
        regCommand      = new Command("Reg",Command.ITEM,1);
        
        mainForm.append("Press \"Reg\" softkey to register a new connection.\n" +
        		"Press \"Unreg\" softkey to unregister a connection.");
        
        mainForm.addCommand(exitCommand);
        mainForm.addCommand(unregCommand);
        mainForm.addCommand(regCommand);
        mainForm.setCommandListener(this);
        
        regForm.append(regConnection);
        regForm.append(regFilter);
        regForm.addCommand(regCommand);
        regForm.addCommand(backCommand);
        regForm.setCommandListener(this);
        
        unregForm.addCommand(backCommand);
        unregForm.addCommand(unregCommand);
        unregForm.setCommandListener(this);
        
        messageForm.addCommand(backCommand);
        messageForm.setCommandListener(this);
    }
    
    // Called when MIDlet is started.
    protected void startApp() {
        display.setCurrent(mainForm);
    }
    
    public void pauseApp() {}
    
    // Called when MIDlet is terminated.
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
    
    // Shows information message on MessageForm.
    public void showMessage(String toShow) {
        // messageForm keeps a single item, so the previous message is replaced rather than
        // stacked.
        if (messageForm.size()!=0) {
            messageForm.delete(0);
        }
        
        messageForm.append(toShow);
        display.setCurrent(messageForm);
    }
    
    // Receives a notification event when a command from any of the available commands is invoked.
    public void commandAction(Command c, Displayable s) {
        // If Unreg softkey is pressed on mainForm - get push-registered connections and display them.
        if (c==unregCommand && s==mainForm) {
            // The worker thread reads mc and ms to decide what to do, so both must be set before
            // it is started.
            mc=c;
            ms=s;
            (new runThread(this)).start();
        }
        
        // If Reg softkey is pressed on mainForm - display regForm.
        if (c==regCommand && s==mainForm) {
            display.setCurrent(regForm);
        }
        
        // If Reg softkey is pressed on regForm - register a new connection.
        if (c==regCommand && s==regForm) {
            mc=c;
            ms=s;
            (new runThread(this)).start();
        }
        
        // If Unreg softkey is pressed on unregForm - unregister the selected connection.
        if (c==unregCommand && s==unregForm) {
            mc=c;
            ms=s;
            (new runThread(this)).start();
        }
        
        // If Back softkey is pressed on unregForm - display mainForm.
        if (c==backCommand && s==unregForm) {
            display.setCurrent(mainForm);
        }
        
        // If Back softkey is pressed on regForm - display mainForm.
        if (c==backCommand && s==regForm) {
            display.setCurrent(mainForm);
        }
        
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
     * Push registry calls can block, for example on a permission prompt, so they run here instead
     * of inside commandAction.
     */
    public static class runThread extends Thread {
        private final PushTest_1 midlet;
        
        public runThread (PushTest_1 midlet) {
            this.midlet=midlet;
        }
        
        public void run() {
            // If Unreg softkey is pressed on mainForm - get push-registered connections and display them.
            if (mc==unregCommand && ms==mainForm) {
                try{
                    // Passing false lists every connection registered by this suite, not only
                    // those with input waiting.
                    registeredConns = PushRegistry.listConnections(false);
                    // unregForm holds at most one item: either the connection list or the empty
                    // notice. Deleting index 0 clears the result of the previous visit.
                    if (unregForm.size()>0) {
                        unregForm.delete(0);
                    }
                    // MULTIPLE allows several connections to be selected and unregistered in one
                    // action. The null image array means entries are text only.
                    registeredConnsCG=new ChoiceGroup("Connections",Choice.MULTIPLE,registeredConns,null);
                    if (registeredConnsCG.size()>0) {
                        unregForm.append(registeredConnsCG);
                    } else {
                        unregForm.append("No registered connections found.");
                    }
                    midlet.display.setCurrent(unregForm);
                } catch(Exception e){midlet.showMessage("Unexpected "+e.toString()+": "+e.getMessage());}
            }
            // If Reg softkey is pressed on regForm - register a new connection.
            if (mc==regCommand && ms==regForm) {
                try {
                    // The registered connection is the SMS port from the form. "Receive" is the
                    // MIDlet class launched when a matching message arrives, and the filter limits
                    // which senders may trigger it.
                    PushRegistry.registerConnection("sms://:"+regConnection.getString(),"Receive",regFilter.getString());
                    midlet.showMessage("Connection successfully registered");
                } catch (Exception e){
                    midlet.showMessage("Unexpected "+e.toString()+": "+e.getMessage());
                }
            }
            
            // If Unreg softkey is pressed on unregForm - unregister the selected connection.
            if (mc==unregCommand && ms==unregForm) {
                try {
                    // registeredConnsCG is only built by the Unreg action on mainForm, which is
                    // the only path that shows unregForm.
                    if (registeredConnsCG.size()>0) {
                        for (int i=0;i<registeredConnsCG.size();i++) {
                            if (registeredConnsCG.isSelected(i)){
                                // The connection name is read here, while index i still points at
                                // this entry; the next line removes it.
                                PushRegistry.unregisterConnection(registeredConnsCG.getString(i));
                                registeredConnsCG.delete(i);
                                // The next item has moved into this index.
                                i--;
                                // Once the last entry is gone, the group at index 0 is replaced by
                                // the same notice shown for an empty list.
                                if (registeredConnsCG.size()==0) {
                                    unregForm.delete(0);
                                    unregForm.append("No registered connections found.");
                                }
                            }
                        }
                    }
                } catch (Exception e){
                    midlet.showMessage("Unexpected "+e.toString()+": "+e.getMessage());
                }
            }
        }
    }
}
