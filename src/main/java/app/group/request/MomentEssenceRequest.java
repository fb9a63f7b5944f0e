/*
 * Sends the group moment essence call. parseBody decodes the reply with its data typed as plain
 * Object, so only generic values are built from it.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 兴趣班（小组）主题精华，取消精华
 */
public class MomentEssenceRequest extends BaseRequest<Object> {

    /**
     * The no-argument constructor always passes true for the encrypt flag, so callers cannot
     * choose it.
     */
    public MomentEssenceRequest() {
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
        return "/group/moment/groupMomentEssence";
    }


}
