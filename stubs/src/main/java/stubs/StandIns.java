package stubs;

import java.util.Map;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

/** Puts the stand-ins into the host at its start: ./run and the tests pass it as --impl. */
public class StandIns implements ImplementationInitialization {
    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, new PushRegistryStandIn());
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}
