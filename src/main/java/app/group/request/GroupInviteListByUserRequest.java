/*
 * Fetches the invites tied to the current user. parseBody decodes the JSON into a ResponseBean
 * that wraps a ResponseDataBean of HobbyApplyBean entries, stored in the inherited response field.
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
 * 用户邀请兴趣班（小组）列表
 */
public class GroupInviteListByUserRequest extends BaseRequest<ResponseDataBean<HobbyApplyBean>> {


    public GroupInviteListByUserRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Without the anonymous TypeToken subclass the generic arguments would be erased, and the
        // inner entries would not be built as HobbyApplyBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HobbyApplyBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/invite/getGroupInviteListByUser";
    }


}
