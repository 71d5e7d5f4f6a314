/*
 * Shows a DisplayableA on start and keeps the latest constructed instance in a static field, so
 * quitApp can end it from outside.
 */
package test;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MidletA extends MIDlet {
  /**
   * Set by the constructor and cleared by quitApp, so quitApp requires a constructed instance.
   */
  private static MidletA instance;
  private DisplayableA displayable = new DisplayableA();
  public MidletA() {
    instance = this;
  }
  public void startApp() {
    Display.getDisplay(this).setCurrent(displayable);
  }
  public void pauseApp() {
  }
  public void destroyApp(boolean unconditional) {
  }
  public static void quitApp() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
}
