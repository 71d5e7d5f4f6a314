import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.UDPDatagramConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ServerSocketTest extends MIDlet implements CommandListener { 
    private  int packetCount = 3;             /* Default number of packets */
    private  int packetSize = 100;            /* Default UDP packet size   */
    private  String content;                  /* Default packet content    */
    private  int listenPort = 2010;           /* Base port to listen on    */
    private  String serverIp;                 /* Server IP address         */
    private  Form form;                       /* Form for text input       */
    private  Display display;                 /* Display for menus         */
    private  TextField textField;             /* Text field for parameters */
    private  int editIndex;                   /* Index of text being edited*/
    private  String mainItems[];              /* Main menu items           */
    private  String roleItems[];              /* Server/client menu items  */
    private  String settingItems[];           /* Settings menu items       */
    private  List menus[] = new List[2];      /* Menus for navigation      */
    private  int selections[] = new int[2];   /* Saved menu selection      */
    private  int level;                       /* Current menu level        */
    private  Command selectCommand;           /* Select command button     */
    private  Command exitCommand;             /* Exit command button       */
    private  Command acceptCommand;           /* Accept command button     */
    private  Screen currentScreen;            /* Current screen displayed  */
    private  Worker worker;                   /* Worker thread             */

    /* -- Worker thread, handles things like IO ------------------------------ */
    private class Worker implements Runnable {
        private int action = 0;
        private int argument;

	/* -- Handle input requests -------------------------------------------- */
	public void run() {
	    while (true) {
		synchronized(this) {
		    while (action == 0) {
			try {
			    wait();
			} catch (InterruptedException e) {
			}
		    }

		    /* -- Process request -------------------------------- */
		    switch (action) {
			case 1: runUdpServer(); break;
			case 2: editServerIp(); break;
			case 3: runUdpClient(); break;
			// TCP roles fall through to case 5 and do nothing; action 6 reaches the default
			// branch.
			case 4: /* TCP server and client do nothing */
			case 5: break;
			case 7: editParameter(this.argument); break;
			default: System.out.println("Unknown action requested");
		    }
		    // Resetting to zero inside the same monitor makes the loop wait again instead of
		    // repeating the action.
		    action = 0;
		}
	    }
	}

	/* -- Set a request and indicate its needs doing! ---------------------- */
	public synchronized void request(int act, int arg) {
	    // Only the latest request is kept; a second call before the worker wakes replaces the
	    // first. Zero means idle, so request(0, ...) runs nothing.
	    action = act;
	    argument = arg;
	    // run() holds this monitor while an action executes, so a request made meanwhile blocks
	    // its caller until that action ends.
	    notify();
	}
    }

    /* ----------------------------------------------------------------------- */
    /* Constructor                                                             */
    /*    - Initialize the display and the initial active screen               */
    /*    - Load application parameters                                        */
    /* ----------------------------------------------------------------------- */
    public ServerSocketTest() {
	display = Display.getDisplay(this);   /* Initialize the screen       */

	// The worker runs the blocking network code so the command handler returns without waiting on
	// sockets.
	worker = new Worker();

	/* -- Build menu items ----------------------------------------------- */
	mainItems = new String[3];
        mainItems[0] = "UDP";
        mainItems[1] = "TCP";
        mainItems[2] = "Set Parameters";

	// The main menu is level 0 and a submenu is level 1; menus and selections hold exactly these
	// two levels.
	level = 0;    /* Menu level within current menu, always 0 for main    */

	/* -- Create the main menu ------------------------------------------- */
	menus[level] = new List("Select Protocol:", Choice.IMPLICIT, mainItems, null);

	/* -- Add the SELECT and EXIT command buttons for selecting a menu item - */
        menus[level].addCommand(selectCommand = new Command("SELECT", Command.OK, 1));
        // EXIT is shared by every menu and result form; its meaning depends on which screen raised
        // it.
        menus[level].addCommand(exitCommand   = new Command("EXIT",   Command.OK, 1));
        acceptCommand = new Command("ACCEPT", Command.OK, 1);

	/* -- Register this as receiving command button events --------------- */
        menus[level].setCommandListener(this);

	/* -- Make this the current screen ----------------------------------- */
	currentScreen = menus[level];

	/* -- Load application parameters ------------------------------------ */
	content = "Hello World!";
	serverIp = null;
	loadProperty("numPackets");
	loadProperty("udpPacketSize");
	loadProperty("content");
	// Parameters load before the worker thread starts, so its first action sees them.
	loadProperty("listenPort");

	(new Thread(worker)).start();
    }

    /* ----------------------------------------------------------------------- */
    /* startApp - called by AMS to run this app.                               */
    /*    - Make the current screen active and visible on the display          */
    /* ----------------------------------------------------------------------- */
    protected void startApp()
	throws MIDletStateChangeException {
        // On resume this shows whichever screen was last made current, not always the main menu.
        display.setCurrent(currentScreen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional)
	throws MIDletStateChangeException {
    }

    /* ----------------------------------------------------------------------- */
    /* commandAction - called by LCDUI when a command is pressed               */
    /*    - Perform commands based on their type; SELECT means act on selected */
    /*      menu item, EXIT means exit current menu or exit the whole app      */
    /*    - cmd is the command activated, and src is the screen in which the   */
    /*      command was activated.                                             */
    /* ----------------------------------------------------------------------- */
    public void commandAction(Command cmd, Displayable src) {
	String label = cmd.getLabel();   /* Get the command type */

	/* ------------------------------------------------------------------- */
	/* SELECT, EXIT, and other commands were pressed within the menu       */
	/* ------------------------------------------------------------------- */
	if (src == menus[level]) {

	    /* -- For SELECT, perform action on currently selected menu item -- */
	    if (label == "SELECT") {
		int sel = ((List) src).getSelectedIndex();  /* Get selected item */
		selections[level] = sel;     /* Save current menu selection      */

		switch (level) {
		    case 0:  /* Main menu, add role selection */
			// buildMenu also makes the new submenu the current screen.
			menus[++level] = buildMenu(mainItems[sel], sel);
			break;
		    case 1:  /* Role selection */
			// At level 1 the main menu choice saved in selections[0] decides what the role or
			// setting index means.
			switch (selections[0]) {
			    case 0: /* UDP */
				if (sel == 0) {
				    worker.request(1, sel);    /* UDP Server   */
				} else {
				    // The client does not start here; it starts only after ACCEPT in the server IP
				    // editor (editIndex 100).
				    worker.request(2, sel);    /* UDP Client   */
				}
				break;
			    case 1: /* TCP */
				if (sel == 0) {
				    worker.request(4, sel);    /* TCP Server   */
				} else {
				    worker.request(5, sel);    /* TCP Client   */
				}
				break;
			    case 2: /* Set Parameters */
				// Here sel is the setting index 0 to 3, which editParameter uses as editIndex.
				worker.request(7, sel);	       /* Edit parameter */
				break;
			}
		}
	    /* For EXIT, leave this menu level and go up or exit the application */
	    } else if (label == "EXIT") {
		// Going up reuses the saved menu, so its selection is kept.
		if (level > 0) {                  /* Go up one menu level      */
		    currentScreen = menus[--level];
		    display.setCurrent(currentScreen);
		} else {                          /* Exit the application      */
                    notifyDestroyed();
		}
            }
    	/* ------------------------------------------------------------------- */
	/* ACCEPT or EXIT were pressed in the parameter text input form        */
	/* ------------------------------------------------------------------- */
	} else {
	    /* -- For ACCEPT, copy the modified text value to the program -- */
	    if (label == "ACCEPT") {
		try {
		    switch (editIndex) {
		    case 0:
			packetCount = Integer.parseInt(textField.getString());
			break;
		    case 1:
			packetSize = Integer.parseInt(textField.getString());
			break;
		    case 2:
			content = textField.getString();
			break;
		    case 3:
			listenPort = Integer.parseInt(textField.getString());
			break;
		    // 100 marks the server IP editor and stays clear of the parameter indexes 0 to 3.
		    case 100:
			serverIp = textField.getString();
			// ACCEPT stores the address and then queues the client run on the worker thread.
			worker.request(3, 0);
			break;
		    }
		} catch (NumberFormatException e) {
		    /* An empty number field keeps the value it had */
		}
	    }
	    /* For both ACCEPT and EXIT, go back to the menu that was being edited */
	    currentScreen = menus[level];
	    display.setCurrent(currentScreen);
	}
    }

    /* ----------------------------------------------------------------------- */
    /* buildMenu - build a sub menu for a protocol or settings selection       */
    /*    - Set the currentScreen to the menu created to display it            */
    /* ----------------------------------------------------------------------- */
    private List buildMenu(String selection, int index) {
	List m  = null;          /* The menu being built */

	/* -- What kind of menu should be built? ----------------------------- */
	switch (index) {
	    case 0:
	    case 1:
		selection += "/Select Role";
		roleItems = new String[2];
		roleItems[0] = "Server";
		roleItems[1] = "Client";
		m = new List(selection, Choice.IMPLICIT, roleItems, null);
		break;
	    case 2:
		selection += "/Select";
		settingItems = new String[4];
		settingItems[0] = "Num Packets";
		settingItems[1] = "UDP Packet Size";
		settingItems[2] = "Content";
		settingItems[3] = "Listen Port";
		m = new List(selection, Choice.IMPLICIT, settingItems, null);
		break;
	}

	/* -- Register the commands to use to select and exit the menu ------- */
	if (m != null) {
	    m.addCommand(selectCommand);
	    m.addCommand(exitCommand);
	    m.setCommandListener(this);

	    /* -- Make this the current screen ------------------------------- */
	    currentScreen = m;
	    display.setCurrent(currentScreen);
	}

	return m;
    }

    /* ----------------------------------------------------------------------- */
    /* loadProperty - get and apply an application parameter                   */
    /* ----------------------------------------------------------------------- */
    private void loadProperty(String mProp) {
	// getAppProperty reads the application descriptor attribute; an absent attribute keeps the
	// default. A non-numeric value makes parseInt throw from the constructor.
	String mProperty = getAppProperty(mProp);
	if (mProperty != null) {
	    if (mProp.equals("numPackets")) {
		packetCount = Integer.parseInt(mProperty);
	    } else if (mProp.equals("udpPacketSize")) {
		packetSize = Integer.parseInt(mProperty);
	    } else if (mProp.equals("content")) {
		content = mProperty;
	    } else if (mProp.equals("listenPort")) {
		listenPort = Integer.parseInt(mProperty);
	    }
	}
    }

    /* ----------------------------------------------------------------------- */
    /* runUdpServer - run the UDP server code                                  */
    /* ----------------------------------------------------------------------- */
    private void runUdpServer() {
	Datagram p;                        /* UDP socket packet */
	String   myIp;                     /* Client IP address */
	byte     data[] = null;            /* Packet data       */
	UDPDatagramConnection udpSocket[] = new UDPDatagramConnection[4];
	StringBuffer log = new StringBuffer();

	serverIp = null;

	/* ------------------------------------------------------------------- */
	/* -- Open four sockets ------------------------------------------- */
	for (int i=0; i<4; i++) {
	    showStatus("UDP Server", 0, "Opening at port " + (listenPort + i), 0);
	    try {
		// Ports run from listenPort to listenPort+3, e.g. 2010 to 2013 with the default. A port
		// that fails to open stays null and is skipped below.
		udpSocket[i] = (UDPDatagramConnection) Connector.open("datagram://:" + (listenPort + i));
		/* --- Get server IP ------------------------------------------- */
		if (serverIp == null) {
		    // The server address shown is taken from the first socket that opens.
		    serverIp = udpSocket[i].getLocalAddress();
		}
	    } catch (IOException e) {
		System.out.println("Open server UDP " + i + " failed: " + e.getMessage());
		udpSocket[i] = null;
		log.append("Open " + i + " failed: " + e.getMessage() + "\n");
	    }
	}
	log.append("Server IP:" + serverIp +"\n");

	/* ------------------------------------------------------------------- */
	/* -- Echo packets from client ------------------------------------ */
	for(int c = 1; c <= packetCount; c++) {
	    // Sockets are served in port order and each receive blocks until a packet arrives. Each
	    // round handles one packet per open port, so the client must send to the ports in the same
	    // order.
	    for (int i=0; i<4; i++) {
		if (udpSocket[i] != null) {
		    showStatus("UDP Server", 0, "my IP: " + serverIp + "\r\n Listening at port " + (listenPort + i) + "...", 0);
		    try {
			/* --- Get next packet ----------------------------------------- */
			p = udpSocket[i].newDatagram(packetSize);
			udpSocket[i].receive(p);
			myIp = p.getAddress();
			data = p.getData();
			int len = p.getLength();
			// The 100 ms pause keeps the received text on screen before the next status replaces
			// it.
			showStatus("UDP Server", 0,c + " Rx " + len + " bytes from " + myIp + "\r\n" + new String(data,0,len), 100);
			log.append(c + "-From IP:" + myIp + "\n");
			log.append(new String(data,0,len) + "\n");

			/* --- Bounce packet back again -------------------------------- */
			p = udpSocket[i].newDatagram(data, len, myIp);
			udpSocket[i].send(p);
			showStatus("UDP Server", 0, c + " Tx " + len + " bytes to " + myIp, 0);
			log.append("To IP:" + myIp + "\n");
			log.append(new String(data,0,len) + "\n");
		    } catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			log.append(i + " - Exception: " + e.getMessage() + "\n");
		    }
		}
	    }
	}

	/* -- Close sockets ----------------------------------------------- */
	for (int i=0; i<4; i++) {
	    if (udpSocket[i] != null) {
		try {
		    udpSocket[i].close();
		} catch (IOException e) {
		    System.out.println("Failed to close error: " + e.getMessage());
		}
	    }
	}

	/* -- Make a screen for the server log -- */
	form = new Form("UDP Server Results:");
	StringItem s = new StringItem("- Scroll Down -", log.toString());
	form.append(s);
        form.addCommand(exitCommand);
	form.setCommandListener(this);
	currentScreen = form;
	display.setCurrent(currentScreen);
    }

    /* ----------------------------------------------------------------------- */
    /* editServerIp - edit the server IP address                               */
    /* ----------------------------------------------------------------------- */
    private void editServerIp() {
	form = new Form("Press < or > to edit");
	// 15 characters fit a dotted IPv4 address such as 255.255.255.255.
	textField = new TextField("Server IP: ", serverIp, 15, TextField.ANY);
	form.append(textField);
	editIndex = 100;
        form.addCommand(acceptCommand);
        form.addCommand(exitCommand);
	form.setCommandListener(this);
	currentScreen = form;
	display.setCurrent(currentScreen);
    }

    /* ----------------------------------------------------------------------- */
    /* runUdpClient - run the UDP client code                                  */
    /* ----------------------------------------------------------------------- */
    private void runUdpClient() {
	Datagram p;                        /* UDP socket packet */
	String   myIp = null;              /* Client IP address */
	byte     data[] = content.getBytes();
	UDPDatagramConnection udpSocket[] = new UDPDatagramConnection[4];
	boolean error = false;
	StringBuffer log = new StringBuffer();

	/* -- Check with the server IP address set ------------------------ */
	if (serverIp == null) {
	    System.out.println("Null Server IP; Aborting");
	    return;
	}

	/* -- Open four sockets ------------------------------------------- */
	for (int i=0; i<4; i++) {
	    try {
		showStatus("UDP Client", 0, "Connecting to " + serverIp + ":" + (listenPort + i), 0);
		// Each socket is bound to one server port, listenPort+i, so the datagrams below need no
		// address.
		udpSocket[i] = (UDPDatagramConnection) Connector.open("datagram://" + serverIp + ":" + (listenPort + i));
		/* --- Get client IP ------------------------------------------- */
		if (myIp == null) {
		    myIp = udpSocket[i].getLocalAddress();
		}
	    } catch (Exception e) {
		System.out.println("UDP open " + i + " failed: " + e.getMessage());
		error = true;
		log.append("Open " + i + " failed: " + e.getMessage() + "\n");
	    }
	}
	log.append("Client IP:" + myIp + "\n");

	/* ------------------------------------------------------------------- */
	/* -- Send packets and receive bounces ---------------------------- */
	for(int c = 1; c <= packetCount; c++) {
	    // Sends and echo waits follow the same port order the server polls in; each receive blocks
	    // until the echo arrives.
	    for (int i=0; i<4; i++) {
		if (udpSocket[i] != null) {
		    try {
			/* --- Send another packet ------------------------------------- */
			p = udpSocket[i].newDatagram(data, data.length);
			udpSocket[i].send(p);
			showStatus("UDP Client", 0, c + " Tx " + data.length + " bytes to " + serverIp + ":" + (listenPort + i), 0);
			log.append(c + "-To IP:" + serverIp + ":" + (listenPort + i) + "\n");
			log.append(content + "\n");

			/* --- Wait for echo packet ------------------------------------ */
			p = udpSocket[i].newDatagram(packetSize);
			udpSocket[i].receive(p);
			myIp = p.getAddress();
			byte echo[] = p.getData();
			int len = p.getLength();
			showStatus("UDP Client", 0, c + " Rx " + len + " bytes from " + myIp + "\r\n" + new String(echo,0,len), 0);
			log.append("From IP:" + myIp + "\n");
			log.append(new String(echo,0,len) + "\n");
		    } catch (IOException e) {
			System.out.println("IO error: " + e.getMessage());
			log.append(i + " - IO Error: " + e.getMessage() + "\n");
		    }
		}
	    }
	}

	/* -- Close sockets ----------------------------------------------- */
	for (int i=0; i<4; i++) {
	    if (udpSocket[i] != null) {
		try {
		    udpSocket[i].close();
		} catch (IOException e) {
		    System.out.println("Failed to close IO error: " + e.getMessage());
		}
	    }
	}

	/* -- Make a screen for the client log -- */
	form = new Form("UDP Client Results:");
	StringItem s = new StringItem("- Scroll Down -", log.toString());
	form.append(s);
        form.addCommand(exitCommand);
	form.setCommandListener(this);
	currentScreen = form;
	display.setCurrent(currentScreen);
    }

    /* ----------------------------------------------------------------------- */
    /* editParameter - Edit an application parameter                           */
    /* ----------------------------------------------------------------------- */
    private void editParameter(int param) {
	form = new Form("Press < or > to edit");
	switch (param) {
	case 0:
	    // Numeric fields allow at most 5 digits, i.e. values up to 99999.
	    textField = new TextField("Num Packets: ", Integer.toString(packetCount), 5, TextField.NUMERIC );
	    form.append(textField);
	    break;
	case 1:
	    textField = new TextField("UDP Packet Size: ", Integer.toString(packetSize), 5, TextField.NUMERIC );
	    form.append(textField);
	    break;
	case 2:
	    // The content field length is capped at packetSize so typed content fits the echo buffer
	    // when each character is one byte; content longer than that is shown cut to fit.
	    textField = new TextField("Content: ", content.length() > packetSize ? content.substring(0, packetSize) : content, packetSize, TextField.ANY);
	    form.append(textField);
	    break;
	case 3:
	    textField = new TextField("Listen Port: ", Integer.toString(listenPort), 5, TextField.NUMERIC );
	    form.append(textField);
	    break;
	}
	// An index outside 0 to 3 adds no field and leaves textField from an earlier edit.
	editIndex = param;
        form.addCommand(acceptCommand);
        form.addCommand(exitCommand);
	form.setCommandListener(this);
	currentScreen = form;
	display.setCurrent(currentScreen);
    }

    /* ----------------------------------------------------------------------- */
    /* showStatus - show a status message, then optionally pause               */
    /* ----------------------------------------------------------------------- */
    public void showStatus(String who, int iteration, String message, long msTime) {
	System.out.println("log: " + message);

	// Each call shows a fresh form without commands, so status screens cannot raise command
	// events.
	Form newForm = new Form(who + " Status");

	// Every caller here passes iteration 0, so the untitled item is used.
	StringItem s = (iteration > 0)                                                                       ?
		    new StringItem("Iteration " + iteration + ":\n", message)          :  // One per iteration ?
		    new StringItem(null,message);                                          //    or else for all

	newForm.append(s);

	currentScreen = newForm;
	display.setCurrent(currentScreen);

	if (msTime > 0) {
	    try { Thread.sleep(msTime); } catch (Exception e) {}
	}
    }
}
