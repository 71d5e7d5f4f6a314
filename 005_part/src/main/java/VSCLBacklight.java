/*
 * A MIDlet that steps through a fixed list of backlight checks on the device control API, one per
 * NEXT press, and shows the test number and result on a two-item form. commandAction moves
 * test_index, run_test dispatches on it to setDeviceActive, blink or isDeviceActive for device 5,
 * and setTestStatus overwrites the form's two items. Tests that expect an exception report PASSED
 * only when the expected exception type is caught. The other tests just tell the tester what to
 * watch for.
 */
import com.vodafone.v10.system.device.DeviceControl;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class VSCLBacklight extends MIDlet implements CommandListener
{
	 private Display display;
       private Command next = new Command("NEXT", Command.SCREEN, 1);
       private Command repeat = new Command("REPEAT", Command.SCREEN, 1);	
	private Command exit = new Command("EXIT", Command.SCREEN, 99);	
	/**
	 * setTestStatus replaces items 0 and 1 of this form, so the constructor must append both
	 * before any test runs.
	 */
	private Form testForm = new Form("VSCL Backlight Control");

	/**
	 * Index of the test the next NEXT press runs; after a run it is one past the test on screen.
	 */
	int test_index=0;
	
	public VSCLBacklight()
	{
		display=Display.getDisplay(this);
		// These placeholders create the two slots that setTestStatus later replaces with set(0)
		// and set(1).
		testForm.append(new StringItem(null, "<Press NEXT to run test>\n"));
		testForm.append(new StringItem(null, "<No tests were run>\n"));
		
		testForm.addCommand(next);
		testForm.addCommand(exit);	
		testForm.addCommand(repeat);
		testForm.setCommandListener(this);
	}
       
	public void commandAction(Command c, Displayable s)
	{
		if(c == next)
		{
			// run_test returns false only when the index has no case. After "ALL TESTS DONE" at
			// index 18 the index becomes 19, so the next press resets it to 0 and runs the first
			// test.
			if (!run_test())
			{
				// No more tests to run, wrap around to first test
				test_index=0;
				run_test();
			}
			else
			{
				// Setup for next run
				test_index++;
			}
		}
		else if (c == repeat)
		{
			// The index is one past the last test run, so stepping back, running and stepping
			// forward reruns that test. Before any test (index 0) REPEAT does nothing.
			if (test_index>0)
			{
				test_index--;
				run_test();
				test_index++;
			}
		}
		else if (c == exit)
		{
			destroyApp(true);
		}		
	}
	
	boolean run_test()
	{
		boolean ran=false;
					
		try {
			// Fetched on every run. An exception thrown here, or one no case catches itself, goes
			// to the outer catch.
			DeviceControl	dc = DeviceControl.getDefaultDeviceControl();
		
			// Cases 0 to 18 each set ran to true; any other index falls to default and leaves it
			// false.
			switch(test_index)
			{
				case 0:
					dc.setDeviceActive(5, true);
					setTestStatus("Backlight should be ON regardless on On/Off setting");
					ran = true;
					break;
				case 1:
					dc.setDeviceActive(5, false);
					setTestStatus("Backlight should be ON if On/Off setting is On\nand OFF otherwise");
					ran = true;
					break;

				case 2:
					dc.blink (500, 500, 5);
					setTestStatus("Backlight should blink 5 times.");		
					ran = true;
					break;
				
				// Blinking again while a blink is still running is expected to throw IllegalStateException
				case 3:
					// The one-second sleep lets the first blink get underway before the second
					// call. An InterruptedException from sleep is caught by the outer handler.
					dc.blink (500, 500, 5);
					Thread.sleep (1000);
					try 
					{
							dc.blink (500, 500, 5);
							setTestStatus("FALED:No valid exception occured");
					} 
					catch (java.lang.IllegalStateException e) 
					{
							setTestStatus("PASSED: " + e.toString());
					} 
					catch (Exception e) 
					{
							setTestStatus("FAILED: " + e.toString());
					}		
					ran = true;
					break;

				// --- Invalid Param1. ---
				case 4:
					try 
					{
							// Cases 4 to 9 probe the first argument: MIN_VALUE, -1, 1001 and
							// MAX_VALUE must throw IllegalArgumentException, while 0 and 1000 must
							// be accepted. Cases 10 to 14 and 15 to 17 do the same for the second
							// and third arguments.
							dc.blink (java.lang.Integer.MIN_VALUE , 300, 5);
							setTestStatus("FALED:No valid exception occured");
					} 
					catch (java.lang.IllegalArgumentException e) 
					{
							setTestStatus("PASSED: " + e.toString());
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				// param1 = -1
				case 5:
					try 
					{
							dc.blink (-1, 500, 3);
							setTestStatus("FALED:No valid exception occured");
					} 
					catch (java.lang.IllegalArgumentException e) 
					{
							setTestStatus("PASSED: " + e.toString());
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				// param1 = 0
				case 6:
					try 
					{
							dc.blink (0, 200, 10);
							setTestStatus("Backlight should remain off for 2 sec.");
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				// param1 = maximum value
				case 7:
					try 
					{
							dc.blink (1000, 500, 5);
							setTestStatus("Backlight should blink 5 times.");
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				// param1 = maximum + 1
				case 8:
					try 
					{
							dc.blink (1001, 500, 3);
							setTestStatus("FALED:No valid exception occured");
					} 
					catch (java.lang.IllegalArgumentException e) 
					{
							setTestStatus("PASSED: " + e.toString());
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				case 9:
					try 
					{
							dc.blink (java.lang.Integer.MAX_VALUE, 500, 3);
							setTestStatus("FALED:No valid exception occured");
					} 
					catch (java.lang.IllegalArgumentException e) 
					{
							setTestStatus("PASSED: " + e.toString());
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				case 10:
					try 
					{
							dc.blink (500, java.lang.Integer.MIN_VALUE, 3);
							setTestStatus("FALED:No valid exception occured");
					} 
					catch (java.lang.IllegalArgumentException e) 
					{
							setTestStatus("PASSED: " + e.toString());
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				// param2 = -1
				case 11:
					try 
					{
							dc.blink (500, -1, 3);
							setTestStatus("FALED:No valid exception occured");
					} 
					catch (java.lang.IllegalArgumentException e) 
					{
							setTestStatus("PASSED: " + e.toString());
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				// param2 = 0
				case 12:
					try 
					{
							dc.blink (200, 0, 5);
							setTestStatus("Backlight should be lit for 6 sec.");
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				// param2 = maximum value
				case 13:
					try 
					{
							// The loop spins until isDeviceActive(5) turns false, so the command
							// callback does not return and the status text does not change until
							// then.
							dc.blink (200, 1000, 5);
							while (dc.isDeviceActive(5)) {} ;
							setTestStatus("Backlight should blink 5 times");
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				case 14:
					try 
					{
							// Same calls and wait as the previous case.
							dc.blink (200, 1000, 5);
							while (dc.isDeviceActive(5)) {} ;
							setTestStatus("Backlight should blink 5 times");
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;
		 
				case 15:
					try 
					{
							dc.blink (500, 500, java.lang.Integer.MIN_VALUE);
							setTestStatus("FALED:No valid exception occured");
					} 
					catch (java.lang.IllegalArgumentException e) 
					{
							setTestStatus("PASSED: " + e.toString());
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				// param3 = -1
				case 16:
					try 
					{
							dc.blink (500, 500, -1);
							setTestStatus("FALED:No valid exception occured");
					} 
					catch (java.lang.IllegalArgumentException e) 
					{
							setTestStatus("PASSED: " + e.toString());
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				// param3 = 0
				case 17:
					try 
					{
							dc.blink (500, 500, 0);
							// A zero third argument must be accepted without an exception.
							setTestStatus("Backlight should not blink");
					} 
					catch (Exception e) 
					{
							setTestStatus("FALED: " + e.toString());
					}
					ran = true;
					break;

				case 18:
					// Last case that returns true; the following NEXT press takes the wrap-around
					// path.
					setTestStatus("ALL TESTS DONE!\nPRESS NEXT TO START AGAIN");
					ran = true;
					break;				
								
				default:
					// Return false since we have reached the end of the test list
					break;
			}
		}
		catch (Exception e)
		{
			// Reached by exceptions the cases do not catch, such as those from setDeviceActive or
			// the first blink calls. ran is still set to true, so the index advances past the
			// failed test.
			showAlert(e.toString(), "Exception operating backlight!");
			setTestStatus("FAILED");
			ran = true;
		}
		return(ran);
	}
	
	void setTestStatus(String s)
	{
           	// The label is 1-based and is set before commandAction increments the index. For
           	// example, index 3 shows "Test No.4".
           	testForm.set(0, new StringItem(null, "Test No."+(test_index+1)+"\n"));
		testForm.set(1, new StringItem(null, s + "\n"));
	}

	void showAlert(String s, String title)
	{
		Alert myAlert = new Alert(title);
		myAlert.setString(s);
		// With FOREVER the alert stays until the user dismisses it. Passing the current screen to
		// setCurrent brings the form back afterwards.
		myAlert.setTimeout(Alert.FOREVER);
		// The message also goes to standard output.
		System.out.println(s);
		// Show the Alert, then return to the current screen
		display.setCurrent(myAlert, display.getCurrent());
	}

	protected void startApp()
	{
		// Called on first start and on every resume, so the form is shown again each time.
		display.setCurrent(testForm);
	}
	
	protected void pauseApp()
	{
	}
	
	protected void destroyApp(boolean unconditional)
	{
                // The MIDlet holds no resources to release, so it only tells the platform it has
                // finished.
                notifyDestroyed();
	}	
}
