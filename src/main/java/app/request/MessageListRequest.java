/*
 * Queries /message/message/queryAllMessageInfos and parses the reply into a ResponseBean of
 * UnreadCountBean, without caching.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.event2.UnreadCountBean;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class MessageListRequest extends BaseRequest<UnreadCountBean> {

    /**
     * Passes false to BaseRequest, so this message query is never requested with caching.
     */
    public MessageListRequest() {
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/message/message/queryAllMessageInfos";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<UnreadCountBean>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
