/*
 * Exercises platformRequest: a menu picks a request kind, and a form shows the matching URL in an
 * editable text field. OK sends that text to the platform and writes the outcome back into the
 * same field. The menu handler leaves message and isToCallTwice set for processRequest to read.
 * startApp must build menuList and form before any command arrives.
 */
package com.garnera.j2me.midlets.application;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class SingleMID extends MIDlet implements CommandListener {
    private List menuList;

    private Form form;

    private Form formMain;

    /**
     * Only item of form, so form.get(0) in both handlers is this field; it takes at most 100
     * characters under the URL constraint.
     */
    private final TextField textField = new TextField("", "", 100, TextField.URL);

    private String message = "";

    private boolean isPhoneCall;

    private boolean isToCallTwice;

    private String initial_URL;

    private String initial_phone;

    /**
     * Static, so a later startApp call, for example after a pause, finds it set and keeps the
     * existing screens instead of rebuilding them.
     */
    private static boolean started = false;

    private static final Command okCommand = new Command("OK", Command.OK, 1);

    private static final Command selectCommand = new Command("SELECT", Command.OK, 1);

    private static final Command backCommand = new Command("BACK", Command.BACK, 2);

    private static final Command exitCommand = new Command("EXIT", Command.EXIT, 2);

    /**
     * Constructor definition. Reads the initial parameters for URL and phone
     * number.
     */
    public SingleMID() {
        // When the application descriptor lacks an attribute, getAppProperty returns null and a
        // built-in default is used instead.
        initial_URL = getAppProperty("INIT_URL");
        if (initial_URL == null){
        	initial_URL = "http://www.sample.example";
        }

        initial_phone = getAppProperty("INIT_PHONE");
        if (initial_phone == null){
        	initial_phone = "55550100";
        }        
    }
    
    /**
     * Resets both flags first, so an earlier "Calls twice" choice cannot carry over. Index 0 keeps
     * the browser URL, index 2 uses the "other:" scheme, and indices 1 and 3 build "tel:" plus the
     * phone value.
     */
    private void processMainMenuEntry(List menu) {
        isPhoneCall = false;
        isToCallTwice = false;
        message = initial_URL;

        switch (menu.getSelectedIndex()) {
        case 1:
            isPhoneCall = true;
            message = "tel:" + initial_phone;
            break;

        case 2:
            message = "other:" + initial_phone;
            break;
            
        case 3:
            message = "tel:" + initial_phone;
            isToCallTwice = true;
            break;
            
        }

        ((TextField)form.get(0)).setString(message);
        Display.getDisplay(this).setCurrent(form);
    }

    private void processRequest(Form f) {
        // Reads the field rather than message, so any edits the user made are what gets sent.
        message = ((TextField)f.get(0)).getString();

        System.out.println(message);

        try {
            platformRequest(message);            
            // The second request runs only if the first threw nothing, and its
            // ConnectionNotFoundException is caught here so the outer handler never reports it.
            if (isToCallTwice) {
            	try {
            		platformRequest(message);
            		isToCallTwice = false;
            		textField.setString("The request was not ignored");
            	} catch (ConnectionNotFoundException e) {
            		textField.setString("Request ignored");
            	}
            }
        } catch (ConnectionNotFoundException e) {
            textField.setString("ConnectionNotFoundException");
        } catch (Exception e) {
            textField.setString(e.toString());
        }
    }

    public void startApp() {
    	if(!started) {
            
            started = true;    		

            String[] menuItens = {
                    "URL Browser", "Phone call", "Others", "Calls twice"
            };
            menuList = new List("Platform Request Tester", List.IMPLICIT,
                    menuItens, null);

            menuList.addCommand(selectCommand);
            menuList.addCommand(exitCommand);

            menuList.setCommandListener(this);

            form = new Form("");

            form.addCommand(backCommand);
            form.addCommand(okCommand);
            form.setCommandListener(this);

            form.append(textField);

            Display.getDisplay(this).setCurrent(menuList);
    	}
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // EXIT reaches this through destroyApp(false), and notifyDestroyed ends the MIDlet without
        // waiting for the platform.
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        // Any list command other than EXIT, including an implicit selection of an entry, opens the
        // form for the selected index.
        if (d instanceof List) {
            if (c == exitCommand) {
                destroyApp(false);
            } else {
                processMainMenuEntry((List)d);
            }
        } else {
            // Any other form command, which here is OK, sends the request.
            if (c == backCommand) {
                Display.getDisplay(this).setCurrent(menuList);
            } else {
                processRequest((Form)d);
            }
        }
    }

}
