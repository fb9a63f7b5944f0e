/*
 * Callback receiving a position and a total, both as long values.
 */
package app.preview;

public interface ProgressListener {

	void onProgress(long position, long total);

}
