package callback;

/**
 * Listener a renderer control keeps for its renderer's events.
 */
public interface DlnaCallback {
}
