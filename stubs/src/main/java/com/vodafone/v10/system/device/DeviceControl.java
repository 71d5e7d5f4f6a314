package com.vodafone.v10.system.device;

/**
 * Stand-in for Vodafone's device control API. There is no device here: device 5, the backlight,
 * is a switch whose every change is printed on standard output, and blink() switches it from a
 * thread of its own.
 */
public class DeviceControl {
    private static final int BACKLIGHT = 5;
    private static final int MAXIMUM_TIME = 1000;
    private static DeviceControl defaultDeviceControl;

    private boolean backlightOn;
    private Thread blinker;

    public static synchronized DeviceControl getDefaultDeviceControl() {
        if (defaultDeviceControl == null) {
            defaultDeviceControl = new DeviceControl();
        }
        return defaultDeviceControl;
    }

    public synchronized void setDeviceActive(int device, boolean active) {
        checkDevice(device);
        switchBacklight(active);
    }

    /** True while the backlight is on, or while a blink runs. */
    public synchronized boolean isDeviceActive(int device) {
        checkDevice(device);
        return backlightOn || blinker != null;
    }

    /** Switches the backlight on for onTime ms and off for offTime ms, count times. */
    public synchronized void blink(final int onTime, final int offTime, final int count) {
        if (onTime < 0 || onTime > MAXIMUM_TIME || offTime < 0 || offTime > MAXIMUM_TIME || count < 0) {
            throw new IllegalArgumentException("blink(" + onTime + ", " + offTime + ", " + count + ")");
        }
        if (blinker != null) {
            throw new IllegalStateException("the backlight is blinking");
        }
        if (count == 0) {
            return;
        }
        blinker = new Thread() {
            public void run() {
                try {
                    // No light for a zero on-time; a zero off-time leaves it on into the next period.
                    for (int i = 0; i < count; i++) {
                        if (onTime > 0) {
                            changeBacklight(true);
                            Thread.sleep(onTime);
                        }
                        if (offTime > 0) {
                            changeBacklight(false);
                            Thread.sleep(offTime);
                        }
                    }
                } catch (InterruptedException e) {
                }
                changeBacklight(false);
                synchronized (DeviceControl.this) {
                    blinker = null;
                }
            }
        };
        blinker.start();
    }

    /** Switches the backlight only where that changes it: a blink prints what really happens. */
    private synchronized void changeBacklight(boolean on) {
        if (backlightOn != on) {
            switchBacklight(on);
        }
    }

    private synchronized void switchBacklight(boolean on) {
        backlightOn = on;
        System.out.println("Backlight " + (on ? "ON" : "OFF"));
    }

    private static void checkDevice(int device) {
        if (device != BACKLIGHT) {
            throw new IllegalArgumentException("no device " + device + " here");
        }
    }
}
