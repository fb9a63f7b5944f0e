/*
 * Receives a total length, then progress values; DownloadTask sends per-chunk byte counts.
 */
package app.http2;

public interface ProgressListener {
    void onTotal(long total);

    void onProgress(long current);
}
