/*
 * Fetches a group's invite list. parseBody decodes the reply into a ResponseBean that wraps a
 * ResponseDataBean of HobbyApplyBean entries, and the result is kept in the inherited response
 * field.
 */
package app.group.request;

import app.bean.HobbyApplyBean;
import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 兴趣班（小组）邀请列表
 */
public class GroupInviteListRequest extends BaseRequest<ResponseDataBean<HobbyApplyBean>> {


    public GroupInviteListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken carries the nested generic type so Gson can build each HobbyApplyBean
        // entry.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HobbyApplyBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/invite/getGroupInviteList";
    }


}
