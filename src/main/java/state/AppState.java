package state;

/**
 * Whether the app is in front: 1 foreground (also right after start), 2 background. Written by the
 * Application on its status events.
 */
public class AppState {
    public static int status = 1;
}
