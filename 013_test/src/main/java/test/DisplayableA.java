/*
 * A MIDP form that serves as its own command listener, so choosing its single Exit command calls
 * MidletA.quitApp to end the application.
 */
package test;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class DisplayableA extends Form implements CommandListener {
  public DisplayableA() {
    super("Midlet A is running");
    try {
      jbInit();
    }
    catch (Exception e) {
      // A failure during setup is only printed, leaving the form without its Exit command.
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    this.setCommandListener(this);
    this.addCommand(new Command("Exit", Command.EXIT, 1));
  }
  public void commandAction(Command c, Displayable d) {
    // Commands of any other type are ignored.
    if (c.getCommandType()==Command.EXIT) {
      MidletA.quitApp();
    }
  }
}
