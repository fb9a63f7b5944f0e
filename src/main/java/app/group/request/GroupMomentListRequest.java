/*
 * Fetches a group's moment list. parseBody decodes the reply into a ResponseBean that wraps a
 * ResponseDataBean of GroupNewsBean entries, stored in the inherited response field.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.group.GroupNewsBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取 小组主题列
 */
public class GroupMomentListRequest extends BaseRequest<ResponseDataBean<GroupNewsBean>> {

    public GroupMomentListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the nested generic type, so each entry is built
        // as a GroupNewsBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<GroupNewsBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/moment/getGroupMomentList";
    }


}
