/*
 * Builds a feedback call to the interaction feedback endpoint, carrying its arguments as request
 * headers. The constructor sets every header up front. parseBody then reads the reply's payload as
 * a String through a Gson from GsonProvider.
 */
package app.request;

import app.bean.ShareContent;
import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;

public class FeedbackRequest extends BaseRequest<Object> {

    /**
     * The four feedback type constants take consecutive values from 90000 to 90003.
     */
    public static final int feedbackTypeOne = 90000;

    public static final int feedbackTypeTwo = 90001;

    public static final int feedbackTypeThree = 90002;

    public static final int feedbackTypeFour = 90003;

    public FeedbackRequest(int businessId, String toUserId, String contentId,
                           String title, String body, String imageUrl) {
        super(true);
        // The int businessId is turned into text for the header; for example 90001 becomes
        // "90001".
        addHeader("businessId", String.valueOf(businessId));
        addHeader("toUserId", toUserId);
        addHeader("contentId", contentId);
        // The content header holds JSON serialized from a ShareContent built from title, body and
        // imageUrl.
        addHeader("content", GsonProvider.createGson().toJson(new ShareContent(title, body, imageUrl)));
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The payload is read as a String even though the class is typed BaseRequest<Object>.
        Type type = new TypeToken<ResponseBean<String>>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/feedback/feedback";
    }


    /**
     * SOURCE retention means the compiler drops this annotation, so reflection can never see it at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {
    }
}
