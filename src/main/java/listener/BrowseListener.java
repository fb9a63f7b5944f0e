package listener;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

/**
 * Receivers reported by one browse protocol.
 */
public interface BrowseListener {

    /** A receiver was found. */
    void onBrowse(BrowserInfo info);

    /** A known receiver answered again. */
    void onUpdate(BrowserInfo info);

    /** A known receiver is gone. */
    void onRemove(BrowserInfo info);
}
