/*
 * Fetches the list of groups a child member belongs to. parseBody decodes the reply into a
 * ResponseBean that wraps a ResponseDataBean of HobbyBean entries, stored in the inherited
 * response field.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.hobby.HobbyBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取 子类成员小组列表
 */
public class GroupListByChildRequest extends BaseRequest<ResponseDataBean<HobbyBean>> {

    public GroupListByChildRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken keeps both generic layers, so each entry comes out as a
        // HobbyBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HobbyBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/member/getGroupListByChild";
    }


}
