/*
 * Request to unfollow a user; the reply is read into a ResponseBean whose data is a Boolean.
 */
package app.account;

import app.net.BaseRequest;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 取消关注
 */
public class UnfollowRequest extends BaseRequest<Boolean> {
    public UnfollowRequest(boolean needUserToken) {
        super(needUserToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();
        // Same Gson instance and reply shape as the follow request.
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/relation/unFollow";
    }
}
