package stubserver;

/**
 * Read-only views of the stand-in's state for tests outside this package.
 */
public final class ServerState {

    private ServerState() {
    }

    /** Whether the user's position has reached the server. */
    public static boolean hasLocation(long uid) {
        synchronized (Store.INSTANCE) {
            return Store.INSTANCE.locations.containsKey(uid);
        }
    }
}
