/*
 * Sends the group-invite application call. getEndpoint supplies the server path, and parseBody
 * reads the JSON reply straight into a ResponseBean that wraps one HobbyBean. The result is kept
 * in the inherited response field.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.hobby.HobbyBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 兴趣班（小组）邀请创建
 * {@link HobbyBean}
 */
public class ApplyGroupInviteRequest extends BaseRequest<HobbyBean> {

    public ApplyGroupInviteRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the generic arguments, so Gson builds a HobbyBean
        // rather than a generic map.
        Type type = new TypeToken<ResponseBean<HobbyBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/invite/applyGroupInvite";
    }


}
