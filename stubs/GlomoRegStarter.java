import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside registration SDK that the MIDlet calls first at start-up. The SDK is
 * not available, so start-up simply goes on: nothing is registered and nothing is sent.
 */
public final class GlomoRegStarter {
    public static void start(MIDlet midlet) {
    }
}
