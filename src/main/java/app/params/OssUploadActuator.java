/*
 * RxJava mapping step that takes the upload-config result and, when its code is 1, uploads the
 * file through OssClient using the form fields that result returned. Any upload failure is written
 * back into the same ResponseBean as code -1000 with a message, so later stages read one result
 * object whether the config call or the upload failed. The ProgressListener is handed straight to
 * the client for upload progress.
 */
package app.params;

import com.ixrorel.basic.error.PointException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.functions.Function;

import okhttp3.Response;

import app.http2.HttpResult;
import app.http2.PagedItem;
import app.http2.ProgressListener;
import app.logging.Logger;
import app.response.ResponseBean;

import x5.OssClient;
import upload.UploadResultBean;

public class OssUploadActuator implements
        Function<HttpResult<ResponseBean<UploadResultBean>>, HttpResult<ResponseBean<UploadResultBean>>> {

    public static final String TAG = "InternalUploadActuator";

    public OssClient client;

    public ProgressListener callback;

    public OssUploadActuator(ProgressListener callback) {
        this.client = new OssClient();
        this.callback = callback;
    }

    public OssUploadActuator(OssClient client, ProgressListener callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public HttpResult<ResponseBean<UploadResultBean>> apply(HttpResult<ResponseBean<UploadResultBean>> response) throws Throwable {
        // Results whose code is not 1 pass through unchanged; response.getData() must be non-null
        // at this point.
        if (response.getData().getResultCode() != 1) {
            return response;
        }
        UploadResultBean uploadResultBean = response.getData().getData();
        // Upload form fields in this order, taken from the config payload; success_action_status
        // is fixed at "200".
        List<PagedItem> headers = new ArrayList<>();
        headers.add(new PagedItem("OSSAccessKeyId", uploadResultBean.getAccessKeyId()));
        headers.add(new PagedItem("policy", uploadResultBean.getPolicy()));
        headers.add(new PagedItem("signature", uploadResultBean.getSignature()));
        headers.add(new PagedItem("key", uploadResultBean.getKey()));
        headers.add(new PagedItem("callback", uploadResultBean.getCallback()));
        headers.add(new PagedItem("success_action_status", "200"));
        Response request = null;
        try {
            request = client.upload(
                    uploadResultBean.getUploadUrl(),
                    headers,
                    uploadResultBean.getHost(),
                    callback
            );
            // A status outside 2xx becomes -1000 with the status in the message, e.g. a 403 reply
            // gives "错误HTTP:403".
            if (!request.isSuccessful()) {
                response.getData().setResultCode(-1000);
                response.getData().setMsg("错误HTTP:" + request.code());
            }
        } catch (Exception e) {
            response.getData().setResultCode(-1000);
            // PointException messages are shown as they are; any other exception gets a generic
            // network-error message and its stack trace is logged.
            if (e instanceof PointException) {
                response.getData().setMsg(e.getMessage());
                Logger.warn(TAG, e.getMessage());
            } else {
                response.getData().setMsg("网络错误");
                Logger.warnThrowable(TAG, e);
            }
        } finally {
            // Closes the OkHttp Response to free its body and connection on both success and
            // failure; errors while closing are only printed.
            if (request != null) {
                try {
                    request.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return response;
    }
}
