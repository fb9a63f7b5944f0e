/*
 * Wraps one HttpClient download of an ad file and keeps its md5 and destination path so the
 * listener can check the finished file. The manager must set the listener before calling download,
 * because the shared callback forwards completion to it. That callback reports success only when
 * the task's status code is 8; any other code is reported as failure.
 */
package ad.download;

import download.DownloadCallback;
import download.DownloadTask;
import download.HttpClient;
import logger.AppLogger;

public class AdDownloadTask {
    public final String tag = "AD_ADDownload";
    public DownloadListener listener;
    public String md5;
    public String path;
    public int updateCount;
    public DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onDownloadFinish(DownloadTask task) {
            AppLogger.info(tag, "onDownloadFinish " + task.status.code);
            if (task.status.code == 8) {
                if (listener != null) {
                    listener.onDownloadFinished(AdDownloadTask.this, true);
                }

            } else {
                if (listener != null) {
                    listener.onDownloadFinished(AdDownloadTask.this, false);
                }

            }
        }

        @Override
        public void onDownloadUpdate(long progress, long total) {
            // Progress is logged only on every third update, and download resets the counter to
            // zero each time it starts a new file.
            updateCount++;
            if (updateCount % 3 == 0) {
                AppLogger.info(tag, "onDownloadUpdate " + progress + "/" + total);
            }
        }
    };

    public AdDownloadTask() {
        updateCount = 0;
    }

    public void download(String md5, String url, String path) {
        AppLogger.info(tag, "download md5: " + md5);
        // The md5 and path are stored before the task is enqueued, so they are already set when
        // the callback reads them back.
        this.md5 = md5;
        this.path = path;
        updateCount = 0;
        DownloadTask task = new DownloadTask(url, path);
        HttpClient.getInstance().enqueue(task, callback);
    }

    public String getMd5() {
        return md5;
    }


    public String getPath() {
        return path;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
