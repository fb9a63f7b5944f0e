/*
 * Callbacks for an upload's total size, progress and completion result.
 */
package app.http3;

public interface UploadListener {
    // 上传文件的总长度
    void onTotalLength(long length);
    // 上传时的进度
    void onProgress(long current);
    // 完成上传
    void onFinished(boolean state) throws Exception;
}
