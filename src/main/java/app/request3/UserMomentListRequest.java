/*
 * Request for one user's moments that parses the reply as a result wrapper around a paged data
 * object of GroupNewsBean entries.
 */
package app.request3;

import com.ixrorel.promise.beans.group.GroupNewsBean;

import java.io.Reader;
import java.lang.reflect.Type;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

/**
 * 获取用户朋友圈列表
 */
public class UserMomentListRequest extends BaseRequest<ResponseDataBean<GroupNewsBean>> {
    public UserMomentListRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/getListByUserId";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The nested TypeToken keeps both ResponseDataBean and GroupNewsBean typed at runtime, so
        // the list entries become beans rather than maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<GroupNewsBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }
}
