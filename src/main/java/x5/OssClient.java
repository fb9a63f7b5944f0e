package x5;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.http2.PagedItem;
import app.http2.ProgressListener;
import app.http3.HttpClient;
import app.http3.ProgressRequestBody;

import com.ixrorel.basic.error.PointException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts one file to OSS as a form upload: the policy fields first, then the file part.
 */
public class OssClient extends HttpClient {

    /**
     * @param filePath local file to upload
     * @param fields   policy fields, sent as form parts in order
     * @param host     OSS endpoint the form is posted to
     * @param listener told the file length, then each written chunk; may be null
     */
    public Response upload(String filePath, List<PagedItem> fields, String host, final ProgressListener listener) throws IOException {
        if (filePath == null || !new File(filePath).exists()) {
            throw new PointException("上传文件不存在");
        }
        File file = new File(filePath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (PagedItem item : fields) {
            if (item.getKey() != null && item.getValue() != null) {
                builder.addFormDataPart(item.getKey(), item.getValue());
            }
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        if (listener != null) {
            listener.onTotal(file.length());
            fileBody = new ProgressRequestBody(fileBody, listener::onProgress);
        }
        builder.addFormDataPart("file", file.getName(), fileBody);
        Request request = new Request.Builder().url(host).post(builder.build()).build();
        return execute(request);
    }
}
