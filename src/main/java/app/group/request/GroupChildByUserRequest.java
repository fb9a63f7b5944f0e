/*
 * Fetches the user's group child list. getEndpoint names the server path, and parseBody decodes
 * the reply into a ResponseBean whose data is a plain List of HobbyChildBean, with no paging
 * wrapper.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.hobby.HobbyChildBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 获得用户的兴趣班（小组）小孩列表
 */
public class GroupChildByUserRequest extends BaseRequest<List<HobbyChildBean>> {

    public GroupChildByUserRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps the ResponseBean's generic argument, so the reply is decoded against
        // that type.
        Type type = new TypeToken<ResponseBean<List<HobbyChildBean>>>() {
        }.getType();
        // The anonymous TypeToken captures the nested generic type, so each element is built as a
        // HobbyChildBean and not as a generic map.
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/member/getGroupChildByUser";
    }


}
