/*
 * Builds the dig request for a content item and decodes a ResponseBean of String. The business id
 * can come from the constructors that take contentType or from setDigParams. Only setDigParams
 * supplies the content id.
 */
package app.comment;

import android.content.Context;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;

public class DigRequest extends BaseRequest<String> {

    public DigRequest(boolean cancelable) {
        super(cancelable);
    }

    /**
     * The contentType argument is stored under the businessId key. Calling setDigParams afterward
     * passes businessId to addHeader a second time, so the outcome for that key depends on
     * addHeader.
     */
    public DigRequest(boolean cancelable, String contentType) {
        super(cancelable);
        addHeader("businessId", contentType);
    }

    public DigRequest(Context context, String contentType) {
        super(context);
        addHeader("businessId", contentType);
    }

    /**
     * This constructor sets no headers at all, so both ids must then come from setDigParams.
     */
    public DigRequest(Context context) {
        super(context);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        response = gson.fromJson(reader, new TypeToken<ResponseBean<String>>() {
        }.getType());
    }

    @Override
    public String getEndpoint() {
        return "/interaction/dig/dig";
    }

    public void setDigParams(String businessId, String contentId) {
        addHeader("businessId", businessId);
        addHeader("contentId", contentId);
    }
}
