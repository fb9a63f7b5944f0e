/*
 * Callback a download task uses to report completion and success.
 */
package ad.download;

public interface DownloadListener {
    void onDownloadFinished(AdDownloadTask task, boolean success);
}
