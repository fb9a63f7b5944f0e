/*
 * Downloads a URL with GET into a target file held in a ResponseBean that is also the task's
 * result. In saveResponse it prepares the parent directory and uses the Content-MD5 header to skip
 * a matching existing file or to verify the new one. It streams the body while reporting to an
 * optional ProgressListener, and sets result code 1 only on success. Failures are thrown; onError
 * then stores PointException messages in the bean and logs the others.
 */
package app.http2;

import android.text.TextUtils;
import android.util.Base64;

import app.logging.Logger;
import app.response.ResponseBean;

import com.ixrorel.basic.error.PointException;
import com.ixrorel.basic.utils.MD5;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

public class DownloadTask implements RequestTask<ResponseBean<File>> {

    public ResponseBean<File> cache = new ResponseBean<>();
    /**
     * Optional; it must be set before the request runs, as downloadFile does.
     */
    public ProgressListener listener;
    public String url;

    public DownloadTask(String url, File file) {
        this.url = url;
        cache.setData(file);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBefore() {

    }

    @Override
    public int getMethod() {

        return RequestMethod.GET;
    }

    @Override
    public void saveResponse(Response response) throws Exception {
        // Each failed check throws PointException, whose message onError copies into the bean.
        if (response == null) {
            throw new PointException("Http Response 是空!");
        }
        if (!response.isSuccessful()) {
            throw new PointException(
                    String.format(
                            Locale.CHINA,
                            "Http Response code(%d)!",
                            response.code()
                    )
            );
        }
        if (response.body() == null) {
            throw new PointException("Http Response body 是空!");
        }
        // A parent path that exists as a plain file is deleted, then the directory is created; if
        // either step fails, the download stops.
        File parent = cache.getData().getParentFile();
        if (parent.exists() && !parent.isDirectory() && !parent.delete()) {
            throw new PointException(
                    String.format(
                            Locale.CHINA,
                            "文件父目录(%s)是文件,并删除失败!",
                            parent.getPath()
                    )
            );
        }
        if (!parent.exists() && !parent.mkdirs()) {
            throw new PointException(
                    String.format(
                            Locale.CHINA,
                            "创建父目录(%s)失败!",
                            parent.getPath()
                    )
            );
        }
        // The header holds the digest in base64, so it becomes a lowercase hex string for
        // comparison with MD5.file; a missing or empty header gives null and turns off both the
        // skip and the final check.
        String md5 = base64ToHex(
                response.header(
                        "content-md5",
                        null
                )
        );
        // A matching existing file counts as success without reading the body or calling the
        // listener; a mismatching one is deleted before writing.
        if (cache.getData().exists() && md5 != null && md5.length() > 0) { // 文件已经存在
            if (md5.equals(MD5.file(cache.getData().getPath()))) { // 文件md5一致,不需要重新下载
                cache.setResultCode(1);
                Logger.verbose(
                        getClass().getName(),
                        String.format(
                                Locale.CHINA,
                                "(%s)已经存在了",
                                cache.getData().getPath()
                        )
                );
                return;
            }
            // 删除已经存在的文件
            if (!cache.getData().delete()) {
                throw new PointException(
                        String.format(
                                Locale.CHINA,
                                "删除已经存在文件(%s)失败!",
                                cache.getData().getPath()
                        )
                );
            }
        }

        // 下载文件
        OutputStream os = null;
        try {
            InputStream is = response.body().byteStream();
            os = new FileOutputStream(cache.getData());
            // Copies 4 KB at a time, flushing each chunk before reporting it.
            byte[] buffer = new byte[1024 * 4];
            if (listener != null) {
                // OkHttp reports -1 when the length is unknown, and that value is passed on.
                listener.onTotal(response.body().contentLength());
            }
            int readLength;
            while ((readLength = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLength);
                os.flush();
                if (listener != null) {
                    // Passes this chunk's size, not a running total, so listeners must sum the
                    // values.
                    listener.onProgress(readLength);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy removes the partial file, then rethrows to RequestExecutor, which
            // passes the error to onError.
            cache.getData().delete();
            throw e;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A mismatch throws but leaves the written file on disk, and the result code is not set to
        // 1.
        if (md5 != null
                && md5.length() > 0
                && !md5.equals(MD5.file(cache.getData().getPath()))) {
            throw new PointException(
                    String.format(
                            Locale.CHINA,
                            "下载文件(%s)的md5值和header(%s)头不匹配!",
                            cache.getData().getPath(),
                            md5
                    )
            );
        }
        cache.setResultCode(1);
    }

    /**
     * Writes each decoded byte as two lowercase hex digits, zero-padded: bytes 0x0A and 0xFF give
     * "0aff". Null or empty input returns null.
     */
    public final String base64ToHex(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        StringBuilder builder = new StringBuilder();
        StringBuilder temp;
        for (int value : bytes) {
            // A byte such as 0xFF widens to -1; masking makes it 255, so toHexString gives "ff"
            // rather than "ffffffff".
            value &= 0xFF;
            temp = new StringBuilder(Integer.toHexString(value));
            while (temp.length() < 2) {
                temp.insert(0, "0");
            }
            builder.append(temp);
        }
        return builder.toString();
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public ResponseBean<File> getResult() {
        return cache;
    }

    @Override
    public void onError(List<PagedItem> headers,
                        List<PagedItem> params,
                        Throwable throwable) {

        // Only PointException messages reach the bean; other errors are logged with the URL and
        // current time and leave the message unchanged.
        if (throwable instanceof PointException) {
            cache.setMsg(throwable.getMessage());
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("请求错误\n=======================\n")
                    .append("URL：")
                    .append(getUrl())
                    .append("\n")
                    .append("-----------------------\n")
                    .append(String.format(Locale.CHINA, "request time:%d\n", System.currentTimeMillis()));
            Logger.warn(getClass().getName(), builder.toString());
        }
    }

    @Override
    public void onAfter(List<PagedItem> headers,
                        List<PagedItem> params) {

    }

    @Override
    public String getUrl() {
        return url;
    }

    @Nullable
    @Override
    public List<PagedItem> getHeaders() {
        // No headers or params: these nulls go straight to the HTTP client's GET call.
        return null;
    }

    @Nullable
    @Override
    public List<PagedItem> getParams() {
        return null;
    }
}
