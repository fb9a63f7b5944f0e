/*
 * Fetches a single comment and parses the reply with the shared GsonUtils Gson into a ResponseBean
 * holding one CommentBean, with no later processing.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.CommentBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class CommentRequest extends BaseRequest<CommentBean> {

    public CommentRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/getComment";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous subclass captures the full generic type so fromJson fills the data with a
        // CommentBean.
        Type type = new TypeToken<ResponseBean<CommentBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
