package app.callback;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

/**
 * Receivers found by a browse, as a whole list each time: {@code resultCode} 1 is a new list, -1 the
 * browse is not allowed, 2 the browse stopped.
 */
public interface BrowseCallback {
    void onUpdate(int resultCode, List<LelinkServiceInfo> services);
}
