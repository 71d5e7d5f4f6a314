package com.garnera.j2me.midlets.application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MCanvas extends Canvas implements CommandListener, Runnable {

   // Canvas is our base class.
   // Canvas is an abstract definition of what a drawable surface is, but by default it has no functionality.

   // ---------- Global Variables --------------------------------------

  private MIDlet midlet = null;
  private String midletName;
  private final Command exitCommand = new Command("EXIT", Command.EXIT, 2);

  // ---------- Constructor -------------------------------------------

  public MCanvas(MIDlet midlet, String midletName)
  {
    this.midletName = midletName;
    this.midlet = midlet;
  }

  // ---------- Private methods ---------------------------------------

  private void cleanAll(Graphics g)
  {
    // White; only a fixed 140x160 area from the origin is filled.
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, 140, 160);
  }

  public void run()
  {
    try
    {
      Thread.sleep(1000);
    }
    catch (Exception e)
    {
      System.out.println("Erro - Problem in the sleep command of thread");
    }
    // Reached even if the sleep fails, so the MIDlet still ends.
    midlet.notifyDestroyed();
  }

  // ---------- Public methods ----------------------------------------

  public void init() {
    addCommand(this.exitCommand);
  }

  public void update()
  {
  }

  @Override
  public void paint(Graphics g) {
    this.cleanAll(g);
    g.setColor(0, 0, 0);
    // The cast requires the constructor's MIDlet to be a SingleMID.
    g.drawString(((SingleMID) this.midlet).MIDletName, 0, 0, Graphics.LEFT | Graphics.TOP);
    // Each paint starts another thread, so the MIDlet ends about one second after the first paint.
    new Thread(this).start();
  }

  public void keyPressed(int keyCode) {
  }

  public void keyRepeated(int keyCode) {
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command == this.exitCommand)
      this.midlet.notifyDestroyed();
  }
}
