/*
 * Runs network timing tests on a MIDP device: a two-level menu picks a protocol (name lookup,
 * HTTP, HTTPS, plain socket or TLS socket) and then one host, several hosts at once, or a stress
 * run. The test then shows connect, send and receive times and byte counts on a results form.
 * commandAction runs on the UI thread and turns a menu choice into an action code, an index and a
 * URL prefix, which it hands to the Processor; the Processor's own thread waits for such a
 * request, runs the matching test method and goes back to idle. Every test shares per-slot arrays
 * of connections, streams, counters and timers, along with one receive buffer and the current
 * screen, and it fills slot i from url[i]. JAD properties read in the constructor set the host
 * names, the DNS servers and the counts that size the second menu and the stress run.
 */
package protocoltest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SecureConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet is the command listener for every list and results form it creates, so commandAction
 * tells a menu from a results screen by comparing the source with the list on top of menuStack.
 */
public class ProtocolTest3  extends MIDlet implements CommandListener {
         
     // Predefined URLs 
    private static String[] url = {"www.bankone.com",    
                                    "www.novusnet.com",
                                    "www.cert.org",
                                    "www.redhat.com",
                                    "www.etrade.com",
                                    "web.da-us.citibank.com",
                                    "onlineid.bankofamerica.com",
                                    "rhn.redhat.com",
                                    "www.nbc.ca",
                                    "online.lloydstsb.co.uk",
                                    "ibank.internationalbanking.barclays.com",
                                    "olb.westpac.com.au",
                                    "www.tvr.com",
                                    "my.if.com",
                                    "ibank.cahoot.com"
                                  }; 
          
    /**
     * DNS servers passed to Resolver: singleDatagramTest uses only dnsIp[0], and multiDatagramTest
     * passes the whole array. The constructor may swap in a longer array, and JAD keys dnsIp1 to
     * dnsIpN overwrite entries; because the field is static, those changes apply to the class, not
     * to one instance.
     */
    private static String[] dnsIp = {"203.0.113.1","203.0.113.2",
                                     "203.0.113.3", "203.0.113.4"};
                                                                       
     /**
      * Fifteen, the size of url, which sizes every per-slot array below. JAD keys url1 to url15
      * may replace entries but never change the count. maxConnections and maxSessions are capped
      * at this value, so the slot indexes used by the multi tests stay in range.
      */
     private static final int  URL_NUMBERS = url.length; // total predefined textual addresses
     /**
      * The HTTP and plain socket menus offer only the first four hosts one at a time, while their
      * multi-host tests still take url[0] up to url[count-1], where count may reach
      * maxConnections.
      */
     private static final int  HTTP_URL_NUMBERS = 4;  // first n as http or socket addresses
     /**
      * Only the protocol list (level 0) and one host list (level 1) ever exist; commandAction
      * pushes at most once, so menuIndex is always 0 or 1.
      */
     private static final int  MENU_LEVELS = 2;
     /**
      * Size of the one receive buffer shared by all tests. The HTTP tests also use it as the
      * length to read when the server declares no content length, that is when getLength returns
      * -1.
      */
     private static final int  BUFFER_SIZE = 60000; 
     /**
      * With 5, handleRespCode follows five 302 answers in a row and throws on the sixth, which the
      * calling test then reports as a failure.
      */
     private static final int  MAX_REDIRECTS = 5;  // 302 responses followed for one URL
    
    // Define action codes for communication between command listener and processor         
    private static final int  SINGLE_DATAGRAM = 1;
    /**
     * The codes start at 1 because Processor treats an action of 0 as idle; a code not handled in
     * its switch only prints a message.
     */
    private static final int  MULTI_DATAGRAM = 2;
    private static final int  SINGLE_URL = 3;   
    private static final int  MULTI_URLS = 4;
    private static final int  SINGLE_SOCKET = 5;
    private static final int  MULTI_SOCKETS = 6;  
    private static final int  STRESS = 7;
    // Default JAD properties
    private int maxConnections = 4;
    /**
     * Number of multi-host entries in the datagram, HTTP and plain socket menus, named for counts
     * 2 up to maxConnections; with the default maxConnections of 4 it is 3, giving entries for 2,
     * 3 and 4 hosts.
     */
    private int maxSocketCombinations;
    /**
     * Parallel connection count for the HTTPS and TLS socket tests. The default of 1 leaves those
     * menus with no multi entries and makes their stress runs open one connection per iteration.
     */
    private int maxSessions = 1;
    /**
     * HTTPS and TLS counterpart of maxSocketCombinations, equal to maxSessions-1, so 0 by default.
     */
    private int maxSessionCombinations;
    /**
     * Multiplier for the size of the stress run; only a positive JAD value replaces it.
     */
    private int stressFactor = 25;
    /**
     * Total attempts in one stress run, maxConnections*maxSessions*stressFactor, which is 4*1*25 =
     * 100 by default. stressTest divides it by the per-iteration count, so an HTTP run makes 100/4
     * = 25 passes of four hosts and an HTTPS run makes 100/1 = 100 passes of one.
     */
    private int maxStressTestIterations;
    // Status Screen
    private Form myOutput;
    private StringItem statusItem;
    private Display myDisplay = Display.getDisplay(this);
       // Connection handles 
    private HttpConnection[] httpConnections;  
    private SocketConnection[] socketConnections; 
    private SecureConnection[] secureConnections;
       // IO Streams to read/write connections
    private InputStream[] inputStreams; 
    private OutputStream[] outputStreams; 
    /**
     * Bytes received per slot; each test resets the count for the slots it uses before reading.
     */
    private long[] byteCounts;             // used for accounting
    /**
     * Bytes the HTTP tests mean to read per slot: the declared content length, or BUFFER_SIZE when
     * the server declares none.
     */
    private long[] readLengths;            // used to request only as many bytes as HTTP server has
        // Menu instances
    private String[] testList;             // Current test menu list
    private String[] testProtocol;         // Menu list of test protocols
    private List[] menuStack;              // Stack of Lists
    /**
     * The index chosen at each level. At level 1, commandAction reads menuSelection[0] to learn
     * which protocol's list the selection came from.
     */
    private int[] menuSelection;           // List of selected indicies when menu made selection
    private int menuIndex;                 // The current top of menuStack
        // Timers
    private long[] dLoadTime, sendTime, connTime;
        // Buffer for incoming data
    private byte[] buffer;
        // Current screen and commands
    private Screen screen;
    /**
     * Shared by every list and results form. commandAction tells the two commands apart by label
     * and tells the screens apart by the displayable that fired them.
     */
    private Command selectCommand = new Command("SELECT", Command.SCREEN, 1);
    /**
     * On a host list EXIT goes back one level, on the protocol list it ends the MIDlet, and on a
     * results form it returns to the current list.
     */
    private Command exitCommand = new Command("EXIT", Command.SCREEN, 1);
        // Reuse a single thread to perform rather lengthy processing tasks.   
    private Processor processor;

    /**
     * Allocates the per-slot arrays (sized by URL_NUMBERS) and the menu stack (sized by
     * MENU_LEVELS), builds the protocol list, and reads the JAD settings. Each derived count is
     * computed right after the read it depends on. The processor thread is started last, once
     * every setting has been read.
     */
    public ProtocolTest3() {
         // Initialize arrays. 
        httpConnections = new HttpConnection[URL_NUMBERS];  

        socketConnections = new SocketConnection[URL_NUMBERS]; 
        secureConnections = new SecureConnection[URL_NUMBERS]; 
        inputStreams = new InputStream[URL_NUMBERS];  
        outputStreams = new OutputStream[URL_NUMBERS]; 
        byteCounts = new long[URL_NUMBERS];
        readLengths = new long[URL_NUMBERS];
        menuStack = new List[MENU_LEVELS];
        menuSelection = new int[MENU_LEVELS];
        dLoadTime = new long[URL_NUMBERS];
        sendTime = new long[URL_NUMBERS];
        connTime = new long[URL_NUMBERS];
        // Every read in every test writes into the start of this one array, or at an offset in
        // singleSocketTest. Only byte counts are kept, never the content.
        buffer = new byte[BUFFER_SIZE];  
                
        // Create the processor that runs the tests in its own thread.
        processor = new Processor();
        // The order matters: commandAction and displayURLSelection treat an index into this array
        // as the protocol, from 0 for Datagram to 4 for Secure Socket.
        testProtocol = new String[5];
        testProtocol[0] = "Datagram";
        testProtocol[1] = "HTTP";
        testProtocol[2] = "HTTPS";
        testProtocol[3] = "Socket";
        testProtocol[4] = "Secure Socket"; 
                                  
        menuIndex = 0;
        menuStack[menuIndex] = new List("Select Protocol:", Choice.IMPLICIT, testProtocol, null);
        menuStack[menuIndex].addCommand(selectCommand);
        menuStack[menuIndex].addCommand(exitCommand);
        menuStack[menuIndex].setCommandListener(this);
        // screen starts as the protocol list, so startApp shows it first.
        screen = menuStack[menuIndex];
            // Retrieve URLs defined in the JAD file
        for (int i = 0; i < URL_NUMBERS; i++)
            getJadProperty("url",i+1);  
            // Retrieve "maxConnections",  "maxSessions" and "stressFactor"
        getJadProperty("maxConnections", 0);
        // Must follow the maxConnections read. For example, maxConnections 4 with 15 URLs gives 3,
        // and a JAD value of 20, capped to 15, gives 14.
        maxSocketCombinations = (URL_NUMBERS > maxConnections) ?
                                 maxConnections-1 : URL_NUMBERS-1;
        getJadProperty("maxSessions", 0);
        maxSessionCombinations = (URL_NUMBERS > maxSessions) ?
                                maxSessions-1 : URL_NUMBERS-1;
        getJadProperty("stressFactor", 0);
        maxStressTestIterations = maxConnections * maxSessions * stressFactor;
        // Only dnsIp1 to dnsIpN are read, where N is maxConnections, so this loop must come after
        // maxConnections is read. Past the four defaults, each connection takes the servers again
        // in turn unless its own dnsIpN is set.
        if (dnsIp.length < maxConnections) {
            String[] servers = new String[maxConnections];
            for (int i = 0; i < maxConnections; i++)
                servers[i] = dnsIp[i % dnsIp.length];
            dnsIp = servers;
        }
        for (int i= 0; i < maxConnections; i++)
           getJadProperty("dnsIp", i+1); 
         
        // Enable the processor thread
        (new Thread(processor)).start();
    }	
	
    /**
     * Shows whatever screen was last set by the menu code, a test or log, so resuming after a
     * pause returns to that screen.
     */
    protected void startApp() throws MIDletStateChangeException {         
         myDisplay.setCurrent(screen);
    }
    
    protected void pauseApp() { 
    }
    
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
    
    /**
     * Runs on the UI thread and does no network work itself: a level-1 SELECT only calls
     * processor.requestAction. That call waits for the Processor's lock, which run holds for a
     * whole test, so a request made during a test waits until that test ends.
     */
    public void commandAction(Command c, Displayable d) {
            //  if the "SELECT" button event is on the stacked-menu screen
        if (d == menuStack[menuIndex]) {  
            String item = c.getLabel();
            if (item == "SELECT") {  
                /* Get the MenuList for the current level and action the
                 * selected item when the item is selected.
                 */
                List nextMenu = (List)d;
                int nextMenuSelectIndex = nextMenu.getSelectedIndex();
                // Recorded before the dispatch. At level 0 this is the protocol index that level 1
                // reads back later.
                menuSelection[menuIndex] = nextMenuSelectIndex;
                switch(menuIndex) 
                {
                    // Pushes the host list for the chosen protocol. displayURLSelection also makes
                    // that list current, so no setCurrent is needed here.
                    case 0: //Display menu screen for the selected protocol  
                            //displayURLSelection will takes care of which protocol to display 
                            //the test protocol: Datagram, HTTP(S), Socket, Secure Socket
                        menuStack[++menuIndex] = displayURLSelection(testProtocol[nextMenuSelectIndex],
                                                                                   nextMenuSelectIndex);
                        break;          
                    case 1: 
                            //Consolidate the common tests for each test protocols
                        switch (menuSelection[0])
                        {
                            // The menu lists URL_NUMBERS hosts, then maxSocketCombinations multi
                            // entries, then Stress. With the defaults (15 hosts and 3 multi
                            // entries), index 7 looks up url[7] alone, index 15 resolves 15-15+2 =
                            // 2 names, index 17 resolves 4, and index 18 starts the stress run.
                            case 0://Datagram
                                //number of test URLs is greater than nextMenuSelectIndex, perform single datagram test
                                if (nextMenuSelectIndex < URL_NUMBERS) {
                                    processor.requestAction(SINGLE_DATAGRAM,nextMenuSelectIndex,"datagram://");
                                }
                                else
                                    //number of menu fall out of maxSocketCombinations, perform multiple datagram test
                                if (nextMenuSelectIndex <  URL_NUMBERS + maxSocketCombinations)  {
                                    processor.requestAction(MULTI_DATAGRAM,
                                                                   nextMenuSelectIndex-URL_NUMBERS+2,
                                                                   "datagram://");
                                }
                                else
                                    //the last menu item, perform stress test
                                if (nextMenuSelectIndex == URL_NUMBERS + maxSocketCombinations) {                                    
                                    processor.requestAction(STRESS, 0, "datagram://");
                                }
                                break;
                            // Same layout but with only HTTP_URL_NUMBERS hosts. With the defaults,
                            // indexes 0 to 3 fetch one host, indexes 4 to 6 fetch 2 to 4 hosts at
                            // once (index-4+2), and index 7 runs the stress test.
                            case 1://HTTP
                                //number of test URLs is greater than nextMenuSelectIndex
                                if (nextMenuSelectIndex < HTTP_URL_NUMBERS) {
                                    processor.requestAction(SINGLE_URL,nextMenuSelectIndex,"http://");
                                }
                                else
                                    //number of menu fall out of maxSocketCombinations, 
                                if (nextMenuSelectIndex <  HTTP_URL_NUMBERS + maxSocketCombinations)  {
                                    processor.requestAction(MULTI_URLS,
                                                                    nextMenuSelectIndex-HTTP_URL_NUMBERS + 2, // 2 URLs,3 URLs ...
                                                                    "http://"); 
                                }
                                else
                                //the last menu item, do stress test
                                if (nextMenuSelectIndex == HTTP_URL_NUMBERS + maxSocketCombinations) {                                    
                                    processor.requestAction(STRESS, 0, "http://");
                                }
                                break;
                            // Uses all hosts and the session count. With maxSessions at its
                            // default of 1 there are no multi entries, so index 15 is the stress
                            // run.
                            case 2://HTTPS
                                //number of test URLs is greater than nextMenuSelectIndex
                                if (nextMenuSelectIndex < URL_NUMBERS) {
                                    processor.requestAction(SINGLE_URL,nextMenuSelectIndex,"https://");
                                }
                                else
                                    //number of menu fall out of maxSessionCombinations, 
                                if (nextMenuSelectIndex < URL_NUMBERS + maxSessionCombinations)  {
                                    processor.requestAction(MULTI_URLS,
                                                             nextMenuSelectIndex - URL_NUMBERS+2, // 2 URLs,3 URLs ...
                                                                "https://");
                                }
                                else
                                    //the last menu item, do stress test
                                if (nextMenuSelectIndex == URL_NUMBERS + maxSessionCombinations) {
                                    processor.requestAction(STRESS, 0, "https://");
                                }
                                break;
                            // Same index ranges as HTTP, with the multi entries naming socket
                            // counts instead of URL counts.
                            case 3://Socket
                                //number of test URLs is greater than nextMenuSelectIndex
                                if (nextMenuSelectIndex < HTTP_URL_NUMBERS) {
                                    processor.requestAction(SINGLE_SOCKET,nextMenuSelectIndex,"socket://");
                                }
                                else
                                    //number of menu fall out of maxSocketCombinations, 
                                if (nextMenuSelectIndex <  HTTP_URL_NUMBERS + maxSocketCombinations)  {
                                    processor.requestAction(MULTI_SOCKETS,
                                                                     nextMenuSelectIndex-HTTP_URL_NUMBERS+2,// 2 sockets,3 sockets ...
                                                                     "socket://"); 
                                }
                                else
                                    //the last menu item, do stress test
                                if (nextMenuSelectIndex == HTTP_URL_NUMBERS + maxSocketCombinations) {                                    
                                    processor.requestAction(STRESS, 0, "socket://");
                                }
                                break;
                            // Same ranges as HTTPS: all hosts, then maxSessionCombinations multi
                            // entries, then Stress.
                            case 4://Secure Socket
                                //number of test URLs is greater than nextMenuSelectIndex
                                if (nextMenuSelectIndex < URL_NUMBERS) {
                                    processor.requestAction(SINGLE_SOCKET,nextMenuSelectIndex,"ssl://");
                                }
                                else
                                    //number of menu fall out of maxSessionCombinations, 
                                if (nextMenuSelectIndex < URL_NUMBERS + maxSessionCombinations)  {
                                    processor.requestAction(MULTI_SOCKETS,
                                                            nextMenuSelectIndex - URL_NUMBERS+2, // 2 sockets,3 sockets ...
                                                                "ssl://");
                                }
                                else
                                    //the last menu item, do stress test
                                if (nextMenuSelectIndex == URL_NUMBERS + maxSessionCombinations) {
                                    processor.requestAction(STRESS, 0, "ssl://");
                                }
                                break;
                        }
                        break;
                }
            }
            else if (item == "EXIT") {
                // On a host list, EXIT pops back to the protocol list. The popped list stays in
                // menuStack[1] until the next protocol choice overwrites it.
                if (menuIndex > 0) {
                    screen = menuStack[--menuIndex];
                    myDisplay.setCurrent(screen);
                
                }
                else {
                    // notifyDestroyed tells the platform the MIDlet has already finished, so
                    // destroyApp is not called for this exit.
                    notifyDestroyed();
                }
            }
        }
            // Any other command comes from a status or results screen.
        else {
            // Results forms carry exitCommand with this listener, so pressing EXIT on one lands
            // here and shows the list the test was started from again, leaving menuIndex
            // unchanged.
            screen = menuStack[menuIndex];
            myDisplay.setCurrent(screen);
        }
    }
 
        // Display the menu for the URL
    private List displayURLSelection(String protocol, int protocolIndex) {
        // Builds testList so its positions match the ranges commandAction checks: single hosts
        // first, then entries named for counts 2 up to combinations+1, then Stress Test last. It
        // also makes the new list current and updates screen.
        switch (protocolIndex)
        {
            case 0: //Datagram, SINGLE_DATAGRAM, MULTI_DATAGRAM, STRESS
                //construct menu
                //those pre-configured URLs + 2 URLs + 3 URLs+........+ stress test 
                testList = new String[URL_NUMBERS + maxSocketCombinations+1]  ;
                for (int i = 0; i < URL_NUMBERS; i++)
                    testList[i] = url[i];
                // Entry i names i+2 hosts, matching the index-count+2 conversion in commandAction;
                // for example, entry 0 reads "2 URLs".
                for (int i = 0; i < maxSocketCombinations; i++)
                    testList[URL_NUMBERS+i] = Integer.toString(i+2) + " URLs";
                testList[URL_NUMBERS + maxSocketCombinations] = "Stress Test";  
                break;
            case 1: ///HTTP, SINGLE_URL, MULTI_URLS,   STRESS   
                //construct menu           
                //HTTP_URL_NUMBERS + 2 URLs + 3 URLs+........+ stress test 
                testList = new String[HTTP_URL_NUMBERS + maxSocketCombinations+1]  ;
                for (int i = 0; i < HTTP_URL_NUMBERS; i++)
                    testList[i] = url[i];
                for (int i = 0; i < maxSocketCombinations; i++)
                    testList[HTTP_URL_NUMBERS+i] =Integer.toString(i+2) + " URLs";
                testList[HTTP_URL_NUMBERS + maxSocketCombinations] = "Stress Test";           
                break;
            case 2: //HTTPS, SINGLE_URL, MULTI_URLS,   STRESS  
                //construct menu            
                //URL_NUMBERS + 2 URLs + 3 URLs+........+ stress test 
                testList = new String[URL_NUMBERS + maxSessionCombinations+1]  ;
                for (int i = 0; i < URL_NUMBERS; i++)
                    testList[i] = url[i];
                for (int i = 0; i < maxSessionCombinations; i++)
                    testList[URL_NUMBERS+i] =Integer.toString(i+2) + " URLs";
                testList[URL_NUMBERS + maxSessionCombinations] = "Stress Test";                
               break;
            case 3: //Socket, SINGLE_SOCKET, MULTI_SOCKETS, STRESS
                //construct menu
                //those URLs configured in the first half of the test case + 2 sockets + 3 sockets+........+ stress test 
                testList = new String[HTTP_URL_NUMBERS + maxSocketCombinations+1]  ;
                for (int i = 0; i < HTTP_URL_NUMBERS; i++)
                    testList[i] = url[i];
                for (int i = 0; i < maxSocketCombinations; i++)
                    testList[HTTP_URL_NUMBERS+i] = Integer.toString(i+2) + " sockets";
                testList[HTTP_URL_NUMBERS + maxSocketCombinations] = "Stress Test";
               break;
            case 4: //Secure socket
                //construct menu  
                //URL_NUMBERS + 2 sockets + 3 sockets+........+ stress test 
                testList = new String[URL_NUMBERS + maxSessionCombinations+1]  ;
                for (int i = 0; i < URL_NUMBERS; i++)
                    testList[i] = url[i];
                for (int i = 0; i < maxSessionCombinations; i++)
                    testList[URL_NUMBERS+i] = Integer.toString(i+2) + " secure sockets";
                testList[URL_NUMBERS + maxSessionCombinations] = "Stress Test";
                break;
        }    
                
           // Display URLs
        List l1 = new List(protocol + "/Select URL",Choice.IMPLICIT, testList, null);
        l1.addCommand(selectCommand);
        l1.addCommand(exitCommand);
        l1.setCommandListener(this);
        // The caller pushes the returned list onto menuStack, and commandAction only acts on the
        // list at the top.
        screen = l1;
        myDisplay.setCurrent(screen);
        return l1;        
    }
       
        // Open two or more URL connections
    private int multiURLTest(int urlCount, String protocol, int loopCount) {
        // Runs urlCount HTTP(S) fetches side by side on slots 0 to urlCount-1. All connections are
        // opened first, then their streams and redirects, then each pass reads once from every
        // open slot until all slots are finished, so the downloads overlap. It returns the number
        // of slots that had no error, which stressTest adds up.
        StringBuffer strBuff = new StringBuffer();
        String[] message = new String[urlCount];
        int connsCompleted = 0;
        int lastBytesRead = 0;
        // passCount drops by one for each slot that records a failure message. connsCompleted
        // counts failed and finished slots alike, and the download loop runs until it reaches
        // urlCount.
        int passCount = urlCount;
        this.processor.log(protocol , loopCount, "Connecting " + urlCount + " URLs...", 0);      
         
        // Open all connections at once
        for (int i = 0; i < urlCount; i++) {
            message[i] = null;
            byteCounts[i] = 0;
            connTime[i] = System.currentTimeMillis();
            try {
                // The third argument asks for timeout exceptions, which the read loop below
                // catches and records as a failed slot.
                httpConnections[i] = (HttpConnection)Connector.open(protocol + url[i] + "/",
                                                  Connector.READ_WRITE, true);
            }
            catch(Exception e) {
                // A slot that fails to open counts as completed at once, so the download loop,
                // which waits for every slot, still ends. Its stream is nulled so the later loops
                // skip it.
                httpConnections[i] = null;
                inputStreams[i] = null;
                connsCompleted++;
                message[i] = "\nOpen Failed: " + e.getMessage() + "\n";
                System.out.println("\nOpen failed: " + e.getMessage() + " from URL: " + url[i]);
                passCount--;
            }
        }
         
        // Open an input stream for each good connection
        for (int i = 0; i < urlCount; i++) {
            // Only slots whose open succeeded get here. connTime keeps running through the stream
            // opening and any redirects, so Con Time includes both.
            if (httpConnections[i] != null) {
                try {
                    inputStreams[i] = httpConnections[i].openInputStream();
                    
                        // Follow redirects
                    handleRespCode(i);
                    
                    connTime[i] = System.currentTimeMillis() - connTime[i];   
                    this.processor.log(protocol , loopCount, url[i] + "\nConnected", 0);
                     // Find the length of this response
                    readLengths[i] = httpConnections[i].getLength();   // -1 on failure
                    // getLength gives -1 when the length is unknown. BUFFER_SIZE then serves as
                    // the read limit, so such a slot stops at 60000 bytes or at end of stream,
                    // whichever comes first.
                    if (readLengths[i] == -1) {
                        readLengths[i] = BUFFER_SIZE;
                    }
                }
                catch(Exception e) {
                    try {
                        // The stream is still null if openInputStream itself threw; the exception
                        // from this close is then ignored as well.
                        inputStreams[i].close();
                    }
                    catch(Exception ee) {
                        // Ignore
                    }
                    inputStreams[i] = null;
                    connsCompleted++;
                    message[i] = "\nIn Stream Open Failed: " + e.getMessage() + "\n";
                    System.out.println("\nInput stream open failed: " + e.getMessage() + " from URL: " + url[i]);
                    passCount--;
                }
            }
        }
         
        // Turn on timer
        for (int i = 0; i < urlCount; i++) {
            // Only slots still open get a start time. Failed slots keep whatever dLoadTime held,
            // but their results show the error message instead.
            if (inputStreams[i] != null)
                dLoadTime[i] = System.currentTimeMillis();
        }
            
         // Download data from the connections
        this.processor.log(protocol , loopCount, "Downloading " + urlCount + " URLs...",0);
        // A slow server holds up the other slots' next reads until its own read returns. For
        // example, a slot declared at 1200 bytes that reads 1000 and then 200 reaches equality on
        // its second pass and closes there.
        while (connsCompleted < urlCount) {
            for (int i = 0; i < urlCount; i++) {
                if (inputStreams[i] != null) {
                    try {
                        // Reads are capped at the bytes still expected, so a slot that has reached
                        // its length reads nothing more, and at the buffer's size. Every slot reads
                        // into the start of the shared buffer; only the byte counts are kept.
                        int toRead = (int)(readLengths[i] - byteCounts[i]);
                        if (toRead > 0) {
                            lastBytesRead = inputStreams[i].read(buffer, 0, Math.min(toRead, BUFFER_SIZE));  // read stream data
                            if (lastBytesRead > 0)
                                byteCounts[i] += lastBytesRead;
                        }
                        // A slot finishes when it holds its full length, when a read returns 0, or
                        // when end of stream (-1) arrives. When toRead is 0 no read happens, but
                        // equality already holds, so the slot closes.
                        if (readLengths[i] == byteCounts[i] ||
                            lastBytesRead == 0 || lastBytesRead == -1) {
                                // Stop the timer and close the url
                            dLoadTime[i] = System.currentTimeMillis() - dLoadTime[i];
                            inputStreams[i].close();
                            this.processor.log(protocol , loopCount, url[i] + "\nDownloaded",0);                             
                            inputStreams[i] = null;
                            connsCompleted++;
                        }
                    }
                    catch(Exception e) {  // This may be a timeout
                        try {
                            inputStreams[i].close();
                            inputStreams[i] = null;
                        }
                        catch(Exception ee) {
                            // Ignore
                        }
                        finally {
                            connsCompleted++;
                            message[i] = "\nRead error: " + e.getMessage() + "\n";
                            System.out.println("\nRead error: " + e.getMessage() + " from URL: " + url[i]);
                            passCount--;
                        }
                    }
                }
            }
        }
         
        // Close the URL connections 
        for (int i = 0; i < urlCount; i++) {
            // All connections stay open until every slot has finished reading; then each one is
            // closed and nulled for the next test.
            if (httpConnections[i] != null) {
                try {
                    httpConnections[i].close();
                }
                catch(Exception e) {
                    // Ignore
                }
                httpConnections[i] = null;
            }
        }
         
        // Display data results
        for (int i = 0; i < urlCount; i++) {
            strBuff.append(url[i])  ;
            if (message[i] == null) {
                strBuff.append("\nCon Time: " + connTime[i] + " ms");   
                strBuff.append("\nBytes Rx: " + byteCounts[i]);    
                strBuff.append("\nRx Time: " + dLoadTime[i] + " ms\n\n");
            }
            else
                strBuff.append(message[i]);
        }
        System.out.println(protocol + " Results:");
        System.out.println(strBuff.toString());  
        // The results form replaces the status screen log last showed, and its EXIT returns to the
        // current menu through commandAction.
        myOutput = new  Form(protocol + " Results:");
        statusItem = new StringItem("- Scroll Down -", strBuff.toString()); 
        myOutput.append(statusItem);  
        myOutput.addCommand(exitCommand);
        myOutput.setCommandListener(this);
        screen = myOutput;
        myDisplay.setCurrent(screen);        
        return passCount;
    }  
    
       // Open a single URL connections
    private int singleURLTest(int n, String protocol, int loopCount) {
        
        // Fetches protocol + url[n] + "/" in three steps: connect and follow redirects, read the
        // body in sequence, then show a results form. It returns 1 on success and 0 if opening or
        // reading failed; the Processor does not use the value.
        StringBuffer strBuff = new StringBuffer();
        int returnCode = 1;
         
         // Display URL address
        this.processor.log(protocol , loopCount, "Connecting \n" + url[n] + "...",0);
        connTime[n] = System.currentTimeMillis();
        try {
            httpConnections[n] = (HttpConnection)Connector.open(protocol + url[n] + "/",
                                                Connector.READ_WRITE, true);      
            strBuff.append(url[n]);   
            
        }
        catch(Exception e) {

            httpConnections[n] = null;
            strBuff.append("\nOpen Failed: " + e.getMessage());
            System.out.println("Open Failed: " + e.getMessage());
            returnCode = 0;
        }
         
         // Open input stream and download data
        if (httpConnections[n] != null) {
            try {
                inputStreams[n] = httpConnections[n].openInputStream();
                
                // Follow redirects
                   handleRespCode(n);
                   
                // Con Time covers opening the connection and the stream plus any redirects
                // handleRespCode follows.
                connTime[n] = System.currentTimeMillis() - connTime[n];    
                // log sleeps 100 ms here. The connect time is taken before this call and the
                // download timer starts after it, so the pause falls in neither measurement.
                this.processor.log(protocol , loopCount, url[n] + "\nConnected",100);
                strBuff.append("\nCon Time: " + connTime[n] + " ms");               
                this.processor.log(protocol , loopCount, "Downloading \n" + url[n] + "...",0);
                byteCounts[n] = 0;
                dLoadTime[n] = System.currentTimeMillis();  // start timer before read
                    // Find the length of this response
                int lastLength = 0;
                readLengths[n] = httpConnections[n].getLength();  // -1 on failure
                System.out.println("readLengths = " + readLengths[n]);
                if (readLengths[n] == -1) {
                    readLengths[n] = BUFFER_SIZE;
                }
                // toread counts down what is left, so the total never exceeds readLengths[n]. Each
                // read fills the buffer from its start, at most BUFFER_SIZE bytes. Once toread
                // reaches 0, read(buffer, 0, 0) returns 0 and the loop ends. For example, a declared
                // length of 1200 read as 1000 and then 200 stops on the third call. A server closing
                // early ends it with -1.
                int toread = (int)readLengths[n];
                do {
                    lastLength = inputStreams[n].read(buffer, 0,
                                                           Math.min(toread, BUFFER_SIZE)); 
                    if (lastLength > 0) {
                        toread -= lastLength;
                        byteCounts[n] += lastLength;
                    }
                    
                } while (lastLength > 0);                  
                System.out.println("byte read = " + byteCounts[n]);
                dLoadTime[n] = System.currentTimeMillis() - dLoadTime[n];
                this.processor.log(protocol , loopCount, "Downloaded \n" + url[n],500);
                strBuff.append("\nBytes Rx: " + byteCounts[n]);    
                strBuff.append("\nRx Time: " + dLoadTime[n] + " ms");               
            }
            catch(Exception e) {
                strBuff.append("\nDownloading Failed: " + e.getMessage());
                System.out.println("Downloading Failed: " + e.getMessage());
                returnCode = 0;
            }
            finally {
                // Runs after success and failure alike. If the stream never opened, the close
                // throws and is ignored.
                try {
                    inputStreams[n].close();
                    inputStreams[n] = null;
                }
                catch(Exception ee) {
                    // Ignore
                }
            }
        }
        // The connection is closed even when the stream failed, so the slot is empty for the next
        // test.
        if (httpConnections[n] != null) {
            try {
                httpConnections[n].close();
            }
            catch (Exception ee) {
                // Ignore
            }
            httpConnections[n] = null;
        }
         
        // Display data results
        System.out.println(protocol + " Results:");
        System.out.println(strBuff.toString());
         // Display results form
        myOutput = new  Form(protocol + " Results:");
        statusItem = new StringItem("- Scroll Down -", strBuff.toString()); 
        myOutput.append(statusItem);         
        myOutput.addCommand(exitCommand);
        myOutput.setCommandListener(this);
        screen = myOutput;  
        myDisplay.setCurrent(screen);
        return returnCode;
    }  
        
        // Open two or more socket connections   
    private int multiSocketTest(int socketCount, String protocol, int loopCount) {
        // Runs socketCount raw HTTP exchanges over sockets on slots 0 to socketCount-1. It turns
        // each host into host:port, opens the connection and both streams, sends a GET on every
        // open slot, then reads round-robin until each server closes or fails. It returns the
        // number of slots with no error message.
        StringBuffer strBuff = new StringBuffer();
        String[] message = new String[socketCount];
        String addr;
        int connsCompleted = 0;
        int lastBytesRead = 0;
        int passCount = socketCount;
        this.processor.log(protocol , loopCount,"Connecting to " + socketCount + " servers...",0);
         
        // Open the socket connections
        for (int i = 0; i < socketCount; i++) {
            message[i] = null;
            byteCounts[i] = 0;
            inputStreams[i] = null;
            outputStreams[i] = null;
            addr = null;
            try {
                 // Returns address with port
                addr = getServer(url[i], protocol);
            }
            catch (IOException e) {
                // A bad port fails the slot before any connection is tried. continue skips the
                // timer, but that slot's results show only the message.
                connsCompleted++;
                message[i] = "\nInvalid port: " + e.getMessage() + "\n";
                System.out.println("invalid port: " + e.getMessage());
                passCount--;
                continue;
            }
            connTime[i] = System.currentTimeMillis();
            try {
                if (protocol.equals("ssl://")) {
                    secureConnections[i] = (SecureConnection)Connector.open(protocol + addr,Connector.READ_WRITE, true);
                    inputStreams[i] = secureConnections[i].openInputStream();
                    outputStreams[i] = secureConnections[i].openOutputStream();
                }
                else {
                    socketConnections[i] = (SocketConnection)Connector.open(protocol + addr,Connector.READ_WRITE, true);
                    inputStreams[i] = socketConnections[i].openInputStream();
                    outputStreams[i] = socketConnections[i].openOutputStream();
                }
                connTime[i] = System.currentTimeMillis() - connTime[i];
                this.processor.log(protocol ,loopCount, url[i] + "\nConnected",0);
            }
            catch(Exception e) {
                // closeAllStreams releases whatever was opened before the failure, for example the
                // connection and input stream when the output stream could not be opened.
                closeAllStreams(i);
                connsCompleted++;
                message[i] = "\nOpen Failed: " + e.getMessage() + "\n";
                System.out.println("\nOpen failed: " + e.getMessage() + " from server: " + url[i]);
                passCount--;
            }
        }
         
        // Send data to the URLs
        this.processor.log(protocol , loopCount,"Sending to " + socketCount + " servers...",0);
        for (int i = 0; i < socketCount; i++) {
            if (outputStreams[i] != null) {
                // addr is reused to hold the request text. The request already ends each header
                // line with CRLF, and the extra CRLF written next ends the header block.
                addr = createHttpRequest(url[i]);
                sendTime[i] = System.currentTimeMillis();
                try {
                    outputStreams[i].write(addr.getBytes());
                    outputStreams[i].write("\r\n".getBytes());
                    sendTime[i] = System.currentTimeMillis() - sendTime[i];
                }
                catch(Exception e) {
                    closeAllStreams(i);
                    connsCompleted++;
                    message[i] = "\nTx Failed: " + e.getMessage() + "\n";
                    System.out.println("\nTx failed: " + e.getMessage() + " to server: " + url[i]);
                    passCount--;
                }
            }
        }
         
        // Turn on timer
        for (int i = 0; i < socketCount; i++) {
            if (inputStreams[i] != null)
                dLoadTime[i] = System.currentTimeMillis();
        }
         
        // Read data from the connections
        this.processor.log(protocol , loopCount,"Receiving from " + socketCount + " servers...",0);
        // Reads have no length cap: since the request asks for Connection close, a slot ends when
        // the server closes the stream (-1) or a read returns 0. Each read takes at most 1500
        // bytes into the start of the buffer.
        while (connsCompleted < socketCount) {
            for (int i = 0; i < socketCount; i++) {
                if (inputStreams[i] != null) {
                    try {
                            // Read network to timeout
                        int totalRead = 1500;
                        lastBytesRead = inputStreams[i].read(buffer, 0, totalRead);  // read stream data
                        if (lastBytesRead > 0)
                            byteCounts[i] += lastBytesRead;
                        // Ends the slot on end of stream or a zero-byte read, then closes both of
                        // its streams and its connection.
                        if (lastBytesRead <= 0) {
                                // Stop the timer and close the url
                            dLoadTime[i] = System.currentTimeMillis() - dLoadTime[i];
                            closeAllStreams(i);
                            this.processor.log(protocol , loopCount,"Rx completed on \n" + url[i],0);
                            connsCompleted++;
                        }
                    }
                    catch(Exception e) {  // This may be a timeout
                        closeAllStreams(i);
                        connsCompleted++;
                        message[i] = "\nRx failed: " + e.getMessage() + "\n";
                        System.out.println("Rx Failed: " + e.getMessage() + " from " + url[i]);
                        passCount--;        
                    }
                }
            }
        }
         
        // Display data results
        addr = null;
        for (int i = 0; i < socketCount; i++) {
            strBuff.append(url[i]);
            if (message[i] == null) {
                // The request is built again only to count its bytes: its length plus 2 for the
                // trailing CRLF, which equals the bytes written when every character encodes to
                // one byte.
                addr = createHttpRequest(url[i]);
                strBuff.append("\nCon Time: " + connTime[i] + " ms"); 
                strBuff.append("\nBytes Tx: " + (addr.length() + 2));    
                strBuff.append("\nTx Time: " + sendTime[i] + " ms");               
                strBuff.append("\nBytes Rx: " + byteCounts[i]);    
                strBuff.append("\nRx Time: " + dLoadTime[i] + " ms\n\n");
            }
            else
                strBuff.append(message[i]);
        } 
        System.out.println(protocol + " Results:");
        System.out.println(strBuff.toString());     
        myOutput = new  Form(protocol + " Results:");
        statusItem = new StringItem("- Scroll Down -", strBuff.toString()); 
        myOutput.append(statusItem);
        myOutput.addCommand(exitCommand);
        myOutput.setCommandListener(this);
        screen = myOutput;
        myDisplay.setCurrent(screen);       
        return passCount;
    }
    
      // Open a single socket connection  
    private int singleSocketTest(int n, String protocol, int loopCount) {
        // Single-host version of multiSocketTest: it resolves the port, connects, sends one GET,
        // reads until the server closes, and shows a results form. It returns 1 on success and 0
        // on any failure.
        StringBuffer strBuff = new StringBuffer();
        String addr = null;
        int returnCode = 1;
        // Cleared first so the send and receive step runs only when this call opened both streams.
        inputStreams[n] = null;
        outputStreams[n] = null;
         
        // URL for user message
        strBuff.append(url[n]);

        try {
            // On a bad port addr stays null, so connecting and sending are skipped and only the
            // error is shown.
            addr = getServer(url[n], protocol);
        }
        catch (IOException e) {
            strBuff.append("\nInvalid port: " + e.getMessage());
            System.out.println("invalid port: " + e.getMessage());
            returnCode = 0;
        }
         
        // Open socket connection
        connTime[n] = System.currentTimeMillis();
        if (addr != null) {
            try {
                if (protocol.equals("ssl://")) {
                    this.processor.log(protocol ,loopCount, "Connecting to \n" + addr + "...",0);            
                    secureConnections[n] = (SecureConnection)Connector.open(protocol + addr,
                                                                        Connector.READ_WRITE, true); 
                    inputStreams[n] = secureConnections[n].openInputStream();
                    outputStreams[n] = secureConnections[n].openOutputStream();
                }
                else {
                    this.processor.log(protocol ,loopCount, "Connecting to\n" + addr + "...",0);            
                    socketConnections[n] = (SocketConnection)Connector.open(protocol + addr,
                                                                        Connector.READ_WRITE, true);     
                    inputStreams[n] = socketConnections[n].openInputStream();
                    outputStreams[n] = socketConnections[n].openOutputStream();
                }
                connTime[n] = System.currentTimeMillis() - connTime[n];
                this.processor.log(protocol , loopCount, url[n] + "\nConnected",100);
                strBuff.append("\nCon Time: " + connTime[n] + " ms");               
            }
            catch(Exception e) {
                closeAllStreams(n);
                strBuff.append("\nOpen Failed: " + e.getMessage());
                System.out.println("Open Failed: " + e.getMessage());
                returnCode = 0;
            }
        }
         
        // Tx and Rx data
        if (outputStreams[n] != null && inputStreams[n] != null) {
            try {
                addr = createHttpRequest(url[n]);
                this.processor.log(protocol , loopCount, "Sending to\n" + url[n] + "...",0);
                sendTime[n] = System.currentTimeMillis();
                outputStreams[n].write(addr.getBytes());
                outputStreams[n].write("\r\n".getBytes());
                sendTime[n] = System.currentTimeMillis() - sendTime[n];
                strBuff.append("\nBytes Tx: " + (addr.length() + 2));    
                strBuff.append("\nTx Time: " + sendTime[n] + " ms");      
                this.processor.log(protocol , loopCount,"Receiving from\n" + url[n] + "...",0);
                byteCounts[n] = 0;
                dLoadTime[n] = System.currentTimeMillis();  // start timer before read

                int toread = 0;
                int lastLength;
                int offset = 0;                   
                // Reads append at offset, so the buffer holds the reply in order. At most
                // BUFFER_SIZE bytes are taken: once toread reaches 0 the read asks for zero bytes,
                // gets 0, and the loop stops. For example, reads of 40000 and then 20000 bytes
                // fill the buffer, and the third call ends the loop.
                toread = BUFFER_SIZE;
                    // Read network to timeout (keep reading)
                do {
                    lastLength = inputStreams[n].read(buffer, offset,
                                                      toread); 
                    if (lastLength > 0) {
                        offset += lastLength;
                        toread -= lastLength;     
                        byteCounts[n] += lastLength;
                    }
                    
                } while (lastLength > 0);                        
                
                dLoadTime[n] = System.currentTimeMillis() - dLoadTime[n];
                this.processor.log(protocol , loopCount,"Rx Completed \n" + url[n],500);
                strBuff.append("\nBytes Rx: " + byteCounts[n]);    
                strBuff.append("\nRx Time: " + dLoadTime[n] + " ms");               
            }
            catch(Exception e) {
                strBuff.append("\nRx Failed: " + e.getMessage());
                System.out.println("Receive failed: " + e.getMessage());
                returnCode = 0;
            }

            finally {
                // Closes both streams and the connection after success and failure alike.
                closeAllStreams(n);
            }
        }  
         
        // Display data results   
        System.out.println(protocol + " Results:");
        System.out.println(strBuff.toString());
        myOutput = new  Form(protocol + " Results:");
        statusItem = new StringItem("- Scroll Down -", strBuff.toString()); 
        myOutput.append(statusItem);
        myOutput.addCommand(exitCommand);
        myOutput.setCommandListener(this);
        screen = myOutput;     
        myDisplay.setCurrent(screen);      
        return returnCode;
    }
     
    // Parse address for amount of port information
    String getServer(String url, String protocol) throws IOException{        
        int portIndex = url.indexOf(':');
        if (portIndex < 0) {
            portIndex = url.indexOf('/');
        }
         
        // Check for end of default URL
        if (portIndex < 0) {
            portIndex = url.length();
        }
         
        // Save the URL up to (but not including) the colon(:)
        String ipAddr = url.substring(0, portIndex);
        String port = url.substring(portIndex);
         
        // Check for an actual port specification
        if (port.startsWith(":")) {
                // Remove leading colon
            port = port.substring(1);
             
            portIndex = port.indexOf('/');
            if (portIndex < 0) {
                portIndex = port.length();
            }
                // Find the port value without preceeding '/'
            port = port.substring(0, portIndex);
             
                // Check for a number over 0
            try {
                // parseInt throws on non-digits, and a parsed 0 or negative value is thrown here
                // too, so both cases end in the one catch and become an IOException. For example,
                // ":0" and ":x" both fail, and the socket tests report that as Invalid port.
                if (Integer.parseInt(port) <= 0) {
                    throw new NumberFormatException("port <= 0");
                }
            }
            catch (NumberFormatException nfe) {
                throw new IOException("invalid digit");
            }
        }
        else {
            port = protocol.equals("ssl://") ? "443" : "80";
        }

        return ipAddr + ":" + port;
    }

    // Parse URL and format GET command
    String createHttpRequest(String url) {
        // Search for the port colon
        int portIndex = url.indexOf(':');
        // Builds a GET for the path part of a url entry, with the host (never the port) in the
        // Host header and Connection close. Each line ends in CRLF, but the closing blank line is
        // left to the callers. "host:8080/a/b" gives path /a/b, "host/a" gives /a, and "host"
        // gives /.
        if (portIndex < 0) {
            portIndex = url.indexOf('/');
        }
        if (portIndex < 0) {
            portIndex = url.length();
        }
        String ipAddr = url.substring(0, portIndex);
        String port = url.substring(portIndex);
        
        // Trim off port if specified
        int slashIndex = 0;
        // With a port, the path starts at the first '/' after it, and "host:8080" alone gives an
        // empty path and so "/". Without a port, port already starts with '/' or is empty, so
        // slashIndex 0 keeps it whole.
        if (port.startsWith(":")) {
            port = port.substring(1);
            slashIndex = port.indexOf('/');
            if (slashIndex < 0) {
                slashIndex = port.length();
            }
        }
        
        // Client must default to '/' (root) if none specified
        String resource = port.substring(slashIndex);
        if (resource.length() == 0) {
            resource = "/";
        }
         
        // Format the request
        String params = "GET " + resource + " HTTP/1.1\r\n" + 
                        "Host:" + ipAddr + "\r\n" + "Connection:" + "close" + "\r\n";
        System.out.println(params);
        return params;
    }
    
    // Close connections and streams
    void closeAllStreams(int i) {
        // Closes the four handles of slot i in turn, ignoring close errors, and nulls each one, so
        // the slot holds no handles afterwards whether or not they were open.
        try {
            if (inputStreams[i] != null)
                inputStreams[i].close();
        }
        catch(Exception e) {
            // Ignore
        }
        inputStreams[i] = null;

        try {
            if (outputStreams[i] != null)
                outputStreams[i].close();
        }
        catch(Exception e) {
            // Ignore
        }
        outputStreams[i] = null;

        try {
            if (socketConnections[i] != null)
                socketConnections[i].close();
        }
        catch(Exception e) {
            // Ignore
        }
        socketConnections[i] = null;

        try {
            if (secureConnections[i] != null)
                secureConnections[i].close();
        }
        catch(Exception e) {
            // Ignore
        }
        secureConnections[i] = null;     

    }
/**
 * Follows 302 responses until another code arrives, at most MAX_REDIRECTS of them: one more
 * throws an IOException. It expects httpConnections[i] and inputStreams[i] to be open. On return
 * they hold the connection and stream of the final response, which the caller then reads and times.
 */
private void handleRespCode(int i) throws Exception {

            int resp = httpConnections[i].getResponseCode(); 
            // Follow redirections while the server answers 302, at most MAX_REDIRECTS of them
            int redirects = 0;

            while (resp==302) //Found, used to be moved temporarily
            {
             if (++redirects > MAX_REDIRECTS)
                 throw new IOException("Too many redirects");
             System.out.println("Resp code: " + resp);
            System.out.println("Resp msg: " + httpConnections[i].getResponseMessage());

                   String redirectedUrl = null;

            // Header values are scanned by index from 0. A value whose text before the first ':'
            // is exactly http or https is taken as the redirect target, so it must be an absolute
            // URL; header names are not checked. If no value qualifies, redirectedUrl stays null
            // and the charAt after the scan throws, ending the test as a failure.
            int j = 0;
                do {
                    try                    
                    {
                        String header1 = httpConnections[i].getHeaderField(j);

                        int k = header1.indexOf(':');
                        if (k > 0) {
                            String resName = header1.substring(0, k);
                            if (resName.equals("http") || resName.equals("https")) {
                                redirectedUrl = header1;
                                /**
                                 * close the inputstream, needed
                                 * ,otherwise,we
                                 * cannot open redirected
                                 * connection from same socket
                                 */
                                inputStreams[i].close();
                                //close the original connection
                                httpConnections[i].close();
                                break;
                            }
                        }
                        j++;
                        if (header1 == null) {
                            break;
                        }
                    } catch (Exception ignored) {
                        break;
                    }                    
                } while (true);
                
                //add a / to the end of url
                 char lastChar=redirectedUrl.charAt(redirectedUrl.length()-1);
                 if (lastChar !='/')
                     redirectedUrl=redirectedUrl+'/';
                 
                    
        System.out.println("Connect to: " + redirectedUrl);                    
            // The redirect target is opened with the default mode and no timeout flag, and it
            // replaces both handles in slot i. The new response code decides whether the loop runs
            // again.
            httpConnections[i] = (HttpConnection)Connector.open(redirectedUrl);
            inputStreams[i] = httpConnections[i].openInputStream();
            resp = httpConnections[i].getResponseCode();  
        }
          System.out.println("Resp code: " + resp);
          String msg = httpConnections[i].getResponseMessage();
          System.out.println("Resp msg: " + msg);       
            System.out.println("Data length: " + httpConnections[i].getLength());
}

private int singleDatagramTest(int n, String protocol, int loopCount) {
                 
        StringBuffer strBuff = new StringBuffer();
        // Counts successful lookups of url[n], or of every url when n equals URL_NUMBERS. Each
        // success appends host, address and time; each failure adds only an error line.
        int returnCode = 0;
        int startRange=n;
        int endRange=n+1;
        // Resolve all URLs
        if ((n==URL_NUMBERS))
        {
            startRange=0;
            endRange=URL_NUMBERS; 
        }
         for ( int i=startRange; i < endRange; i++){          
        try {      
        this.processor.log("DNS" , loopCount, "Resolving IP of \n" + url[i] + "...",0);
        connTime[i] = System.currentTimeMillis();       
        // Only the first DNS server is used here, however many dnsIp entries the JAD sets.
        String ip = Resolver.getByName(url[i],dnsIp[0]);
                    
        connTime[i] = System.currentTimeMillis() - connTime[i];    
        strBuff.append(url[i] + "\nIP: " + ip + "\n" + "Time: " + connTime[i] + " ms\n"); 
        returnCode++;
        }
        catch (Exception e)
        {
            strBuff.append("\nFail to Get IP" + e.getMessage());
            System.out.println(url[i] + ":Fail to Get IP" + e.getMessage());            
        }
         }
            System.out.println("\nResults:");
            System.out.println(strBuff.toString());     
            myOutput = new  Form("Results:");
            statusItem = new StringItem("- Scroll Down -", strBuff.toString()); 
            myOutput.append(statusItem);
            myOutput.addCommand(exitCommand);
            myOutput.setCommandListener(this);
            screen = myOutput;
            myDisplay.setCurrent(screen);      
        return returnCode;
  }
           
private int multiDatagramTest(int n, String protocol, int loopCount) {
        long totalTime;
        StringBuffer strBuff = new StringBuffer();
        
        // Looks up the first n hosts in one Resolver.multipleGetByName call with the full dnsIp
        // list, so only a total time is shown. An entry equal to the marker string checked below
        // counts as failed and every other entry as a pass; the pass count feeds stressTest.
        int returnCode = 0;
        this.processor.log("DNS" , loopCount, "Resolving " + n + " IPs...",0);
        totalTime = System.currentTimeMillis();
        String[] ip = Resolver.multipleGetByName(url,dnsIp,n);
        totalTime = System.currentTimeMillis() - totalTime;
         
        // Display data results  
        for (int i = 0; i < n; i++) {
            strBuff.append(url[i] + "\nIP: " + ip[i] + "\n\n"); 
        }       
        strBuff.append("Time: " + totalTime + " ms\n"); 
        for (int i = 0; i < n; i++) {
            
            if (!ip[i].equals("xxx.xxx.xxx.xxx"))   
                returnCode++;
        }
            System.out.println("\nResults:");
            System.out.println(strBuff.toString());     
            myOutput = new  Form("Results:");
            statusItem = new StringItem("- Scroll Down -", strBuff.toString()); 
            myOutput.append(statusItem);
            myOutput.addCommand(exitCommand);
            myOutput.setCommandListener(this);
            screen = myOutput;
            myDisplay.setCurrent(screen);                 
        return returnCode;
  }


        // Gets JAD properties
    private void getJadProperty(String propertyName, int propertyNumber) {
         // Get the text URLs
        if (propertyName.equals("url")) {
            // url keys are numbered from 1, so url1 replaces url[0]; a missing key keeps the
            // built-in entry.
            String temp = getAppProperty("url" + propertyNumber);
            if (temp != null) {
                url[propertyNumber - 1] = temp;
            }
        }
        else if (propertyName.equals("dnsIp")) {
            String temp = getAppProperty("dnsIp" + propertyNumber); 
                    // If retrieved, update the DNS server value
            if (temp != null) {
                // dnsIp works the same way. The constructor has already made it at least
                // maxConnections entries long, so dnsIp1 to dnsIpN always land inside the array.
                dnsIp[propertyNumber - 1] = temp;
            }
        }
        else {
             // Get the value in the JAD file
            int temp = 0;
            // For numeric settings, a missing, non-numeric, zero or negative value leaves the
            // default in place. propertyNumber plays no part here.
            String prop = this.getAppProperty(propertyName);
                if (prop != null) {
                    try {
                        temp = Integer.parseInt(prop);
                    }
                    catch (NumberFormatException nfe) {
                         // If exception takes place, the property is not changed.
                        temp = 0;
                    }
                }
                 // Update the value; a connection or session count goes no higher than the
                 // number of URLs, since connection i always takes url[i].
                if (temp > 0) {
                    if (propertyName.equals("maxConnections")) {
                        maxConnections = Math.min(temp, URL_NUMBERS);
                         
                    }
                    else if (propertyName.equals("maxSessions")) {
                        // For example, a JAD maxSessions of 3 adds 2-host and 3-host entries to
                        // the HTTPS menu and gives a stress total of 4*3*25 = 300, which is 100
                        // iterations of three hosts.
                        maxSessions = Math.min(temp, URL_NUMBERS);
                        
                    }
                    else if (propertyName.equals("stressFactor")) {
                        stressFactor = temp;
                        
                    }
                }
         
        }
    }


      // Perform stress test
    private void stressTest(String protocol) {
        // Repeats the multi-host test for the protocol, total/count times with count connections
        // each, and sums the passes. The total is maxConnections*maxSessions*stressFactor, so
        // dividing by either count is exact, and iterations times count always equals Total Tests;
        // the defaults give 25 HTTP iterations of 4.
        int passCount = 0;
        int dataCount = 0;
        StringBuffer strBuff = new StringBuffer();
         
        System.out.println(protocol + " Stress Test");  
        // Each iteration passes its number as loopCount, so the status screens from log read
        // "Iteration i".
        if (protocol.equals("datagram://")) {
            for (int i = 1; i <= maxStressTestIterations/maxConnections; i++) {
                passCount += multiDatagramTest(maxConnections,protocol,i);
            }
        }
        else if (protocol.equals("http://")) {
            for (int i = 1; i <= maxStressTestIterations/maxConnections; i++) {
                passCount += multiURLTest(maxConnections,protocol,i);
            }
        }
        else if (protocol.equals("https://")) {
            for (int i = 1; i <= maxStressTestIterations/maxSessions; i++) {
                passCount += multiURLTest(maxSessions,protocol,i);
            }
        }
        else if (protocol.equals("socket://")) {
            for (int i = 1; i <= maxStressTestIterations/maxConnections; i++) {
                passCount +=  multiSocketTest(maxConnections,protocol,i);
            }
        }
        else if (protocol.equals("ssl://")) {
            for (int i = 1; i <= maxStressTestIterations/maxSessions; i++) {
                passCount += multiSocketTest(maxSessions,protocol,i);
            }
        }

        // Display data results
         
        strBuff.append("Tests passed: " + passCount + "\n");    
        // Every attempt that did not pass is counted as failed: total minus passes.
        strBuff.append("Tests Failed: " + (maxStressTestIterations - passCount) + "\n");    
        strBuff.append("Total Tests: " + maxStressTestIterations + "\n");    
            System.out.println("\nResults:");
            System.out.println(strBuff.toString());     
            myOutput = new  Form("Results:");
            myOutput.addCommand(exitCommand);
            myOutput.setCommandListener(this);
            screen = myOutput;
            myDisplay.setCurrent(screen); 
            statusItem = new StringItem("- Scroll Down -", strBuff.toString()); 
            myOutput.append(statusItem);                   
    }
    
     
        // Processes all network-oriented actions
    class Processor implements Runnable {
        /**
         * Request fields written by requestAction and read by run, both under the Processor's
         * lock. An action of 0 means idle, and protocol is the URL prefix the test uses.
         */
        private String protocol = null;
        private int action = 0;           // Continuation command
        private int index;                // Submenu selection
        
    /**
     * Waits on this object until requestAction sets a non-zero action, runs that test, then resets
     * to idle. The lock is held through the whole test, so a requestAction call made meanwhile
     * blocks until the reset; the next loop then finds the action already set and runs it without
     * waiting.
     */
    public void run() {
            // Process all non-user interface actions
        while (true) {
            synchronized(this) {
                // The condition is checked again after each wake-up, so a spurious wake-up or an
                // interrupt just leads to another wait.
                while (action == 0) {     // 0 is idle action
                    try {
                        wait();           // Wait for a new action request
                    }
                    catch (InterruptedException ie) {
                    }
                }
 
                switch (action) { 
                    case SINGLE_DATAGRAM:
                    {
                        singleDatagramTest(index, protocol, 0);   
                        break;
                    }
                    case MULTI_DATAGRAM:
                    {
                         multiDatagramTest(index, protocol, 0);   
                        break;
                    }                    
                    case SINGLE_URL:
                    {
                        singleURLTest(index, protocol, 0);   
                        break;
                    }
                    case MULTI_URLS:
                    {
                        multiURLTest(index, protocol, 0);   
                        break;
                    }
                    case SINGLE_SOCKET:
                    {
                        singleSocketTest(index, protocol, 0);   
                        break;
                    }
                    case MULTI_SOCKETS:
                    {
                        multiSocketTest(index, protocol, 0);    
                        break;
                    }       
                    case STRESS:
                    {
                        stressTest(protocol);  
                        break;
                    }                    
                    default:
                    {
                        System.out.println("Unknown action requested");
                    }
                }
                // Reset after every action, including an unknown one, so the next loop waits for a
                // new request.
                action = 0;       // Set action to idle
            }
        }
    }
         
         // Request the processor perform a specified action
    public synchronized void requestAction(int action, int index, String protocol) {
        // Synchronized on the same Processor that run locks, so the three fields are set together.
        // notify wakes the processor thread if it is waiting.
        this.action = action;
        this.index = index;
        this.protocol =  protocol;
        this.notify(); // Wake up the processor thread
    }
         
         // Used by the network-oriented actions to display status        
    public void log(String prot,int iteration,String msg,long delay) {
        // Called from the processor thread by each test. It replaces the display with a one-item
        // status form titled with prot, then sleeps for delay ms, which holds up the test by that
        // long.
        System.out.println("log:" + msg);
        Form form = new Form(prot + " Status");
        StringItem statusItem;
 
        // Display current message in a form
        if (iteration > 0)  {                        
            // Tests started from a menu pass 0 and get no label; stress runs pass 1 and up.
            statusItem = new StringItem("Iteration " + iteration + ":\n",msg ); 
        }
        else {
            statusItem = new StringItem(null,msg ); 
        }
 

        form.append(statusItem);
        // This sets the outer class's screen, so a later startApp would show this status form.
        screen = form;
        myDisplay.setCurrent(screen);
 
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            }
            catch(Exception e) {
                // ignore
            }
        }
    }
    } // end of Processor
}
