/*
 * Builds the updateDig request; the business id is fixed at construction and the reply is decoded
 * as a ResponseBean of String.
 */
package app.comment;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UpdateDigRequest extends BaseRequest<String> {

    /**
     * No super constructor is named, so the no-argument BaseRequest constructor runs before the
     * header is added.
     */
    public UpdateDigRequest(String contentType) {
        addHeader("businessId", contentType);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        response = gson.fromJson(reader, new TypeToken<ResponseBean<String>>() {
        }.getType());
    }

    @Override
    public String getEndpoint() {
        return "/interaction/dig/updateDig";
    }

    /**
     * SOURCE retention keeps this annotation out of compiled classes. Its two constants are plain
     * String values that can be compared with codes returned as text.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCodes {
        String ERROR_70008 = "70008";

        String ERROR_70012 = "70012";
    }
}
