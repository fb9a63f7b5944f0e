package bn;

import android.content.Context;

/**
 * Common business configuration settings.
 */
public class CommonConfig {
    /**
     * Gets the maximum number of retries for HTTP requests.
     * @return The retry count.
     */
    public static int getHttpRetryCount() {
        Context context = com.tencent.open.utils.Global.getContext();
        com.tencent.open.utils.OpenConfig storage = com.tencent.open.utils.OpenConfig.getInstance(context, null);

        int retryCount = storage.getInt("Common_HttpRetryCount");
        // A stored 0 counts as unset, so retries fall back to 2 and 0 can't be configured.
        if (retryCount == 0) {
            retryCount = 2;
        }
        return retryCount;
    }

    /**
     * Gets the report frequency for a specific business category.
     * @param category Identifier passed to the config store.
     * @return The report frequency.
     */
    public static int getReportFrequency(String category) {
        Context context = com.tencent.open.utils.Global.getContext();

        // Without a context the store is never opened and the default 100 is used.
        if (context == null) {
            return 100;
        }

        com.tencent.open.utils.OpenConfig storage = com.tencent.open.utils.OpenConfig.getInstance(context, category);
        int defaultFrequency = 100;
        int business = storage.getInt("Common_BusinessReportFrequency");

        // As with retries, a stored 0 means the default of 100.
        if (business == 0) {
            business = defaultFrequency;
        }
        return business;
    }
}
