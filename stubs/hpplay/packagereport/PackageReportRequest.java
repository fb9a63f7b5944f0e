// Stand-in for the casting SDK's usage report (packagereport.PackageReportRequest): one report, its request and callback.
package packagereport;

import http.HttpCallback;
import http.HttpRequest;

public class PackageReportRequest {
    public HttpRequest request;
    public HttpCallback callback;
    /** Version of the report format. */
    public String label;
}
