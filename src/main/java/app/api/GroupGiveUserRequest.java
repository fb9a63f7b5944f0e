/*
 * Fetches the course given to the user and accepts it only when its type is 5, otherwise rewriting
 * the reply as a 404.
 */
package app.api;

import com.ixrorel.promise.beans.university.UniversityFeedBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取赠送的课程
 */
public class GroupGiveUserRequest extends BaseRequest<UniversityFeedBean> {
    public GroupGiveUserRequest() {
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<UniversityFeedBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
        if (response.getResultCode() == 1 && response.getData() != null) {
            // For example, data of type 3 gets result code 404 and message 无可支持内容, yet keeps its
            // data.
            if (response.getData().getType() != 5) {
                response.setResultCode(404);
                response.setMsg("无可支持内容");
            }
            // This runs after the type check, so a rewritten 404 reply still gets the default
            // 60,000 ms expiry, one minute from now, when the server sent 0.
            if (response.getData() != null && response.getExpireTime() == 0) {
                response.setExpireTime(System.currentTimeMillis() + 60000);
            }
        }
    }

    @Override
    public String getEndpoint() {
        return "/cms/course/getGroupGiveUserByUserId";
    }
}
