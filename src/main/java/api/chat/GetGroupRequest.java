/*
 * Requests one group from the group app endpoint getGroup and parses the reply with the shared
 * GsonUtils.gson into a ResponseBean of ClassBean. This is the course type, not the MessageGroup
 * that the message group requests read.
 */
package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.course.ClassBean;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;

/**
 * 获取群组
 */
public class GetGroupRequest extends BaseRequest<ClassBean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<ClassBean>>() {
        }.getType());
    }

    public GetGroupRequest(boolean tokenProvider) {
        super(tokenProvider);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/getGroup";
    }
}
