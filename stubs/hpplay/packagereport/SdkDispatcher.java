// Stand-in for the casting SDK's report sender (packagereport.SdkDispatcher): posts each report; one with no address is dropped.
package packagereport;

import android.content.Context;
import android.text.TextUtils;

import http.HttpClient;

public class SdkDispatcher {
    /** Nothing to set up: reports go out one by one through HttpClient. */
    public static void init(Context appContext, String name) {
    }

    /** Sends the report in the background; a report whose address is empty is not sent. */
    public static void send(PackageReportRequest report) {
        if (report == null || report.request == null || TextUtils.isEmpty(report.request.params.url)) {
            return;
        }
        HttpClient.getInstance().enqueue(report.request, report.callback);
    }
}
