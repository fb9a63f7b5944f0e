/*
 * Fetches one page of group members. parseBody decodes the reply into a ResponseBean that wraps a
 * ResponseDataBean of HobbyChildWrapperBean entries, stored in the inherited response field.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.hobby.HobbyChildWrapperBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 兴趣班（小组）成员列表获取
 */
public class GroupMembersPagerRequest extends BaseRequest<ResponseDataBean<HobbyChildWrapperBean>> {

    public GroupMembersPagerRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HobbyChildWrapperBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/member/getGroupMembersPager";
    }

}
