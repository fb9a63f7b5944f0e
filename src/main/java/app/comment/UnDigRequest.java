/*
 * Mirrors the dig request for the unDig endpoint, with the same String response type and the same
 * businessId and contentId keys.
 */
package app.comment;

import android.content.Context;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;

public class UnDigRequest extends BaseRequest<String> {

    /**
     * Unlike DigRequest, there is no constructor taking only a boolean, so a caller without a
     * Context must give a content type.
     */
    public UnDigRequest(boolean cancelable, String contentType) {
        super(cancelable);
        addHeader("businessId", contentType);
    }

    public UnDigRequest(Context context, String contentType) {
        super(context);
        addHeader("businessId", contentType);
    }

    public UnDigRequest(Context context) {
        super(context);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        response = gson.fromJson(reader, new TypeToken<ResponseBean<String>>() {
        }.getType());
    }

    @Override
    public String getEndpoint() {
        return "/interaction/dig/unDig";
    }

    /**
     * Repeats businessId if a content-type constructor already set it, so addHeader receives that
     * key twice.
     */
    public void setUnDigParams(String businessId, String contentId) {
        addHeader("businessId", businessId);
        addHeader("contentId", contentId);
    }
}
