/*
 * Request to follow a user; the reply is read into a ResponseBean whose data is a Boolean.
 */
package app.account;

import app.net.BaseRequest;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 关注用户
 */
public class FollowRequest extends BaseRequest<Boolean> {
    public FollowRequest(boolean needUserToken) {
        super(needUserToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();
        // Uses the shared GsonUtils.gson, as the unfollow request does, so both replies are
        // decoded with the same settings.
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/relation/follow";
    }
}
