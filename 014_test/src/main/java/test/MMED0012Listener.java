/*
 * Reports the media time of each STARTED event and flags any value below 0 or above 17,000,000
 * microseconds. It sleeps five seconds first; other events are ignored.
 */
package test;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class MMED0012Listener implements PlayerListener {

    private static final int MEDIA_SUPREMUM = 17000000;

    public void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.STARTED)) {
            MMED0012.pause();
            System.out.println("Start time: " + eventData);
            if (((Long) eventData).longValue() < 0 || ((Long) eventData).longValue() > MEDIA_SUPREMUM) {
                System.out.println("FAILED: unrealistic start time");
            }
        }
    }
}
