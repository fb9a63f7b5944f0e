/*
 * Deletes a group moment. parseBody decodes the reply with its data typed as plain Object, so
 * whatever data comes back is built by Gson as generic maps, lists or primitives.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 兴趣班（小组）主题删除
 */
public class DeleteGroupMomentRequest extends BaseRequest<Object> {

    public DeleteGroupMomentRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/moment/deleteGroupMoment";
    }


}
