/*
 * Sends the group moment top call. parseBody decodes the reply with its data typed as plain
 * Object, and the result is kept in the inherited response field.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 兴趣班（小组）主题置顶，取消置顶
 */
public class MomentTopRequest extends BaseRequest<Object> {


    /**
     * The no-argument constructor always passes true for the encrypt flag.
     */
    public MomentTopRequest() {
        super(true);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }


    @Override
    public String getEndpoint() {
        return "/group/moment/groupMomentTop";
    }


}
