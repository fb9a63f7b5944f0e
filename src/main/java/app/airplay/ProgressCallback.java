/*
 * Callback for progress reports that pair an item index with a long progress value.
 */
package app.airplay;

public interface ProgressCallback {
    public void onProgress(int index, long progress);
}
