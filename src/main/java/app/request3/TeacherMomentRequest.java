/*
 * Request for a teacher's moments that parses the reply as a result wrapper around a paged data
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
 * 获取老师朋友圈
 */
public class TeacherMomentRequest extends BaseRequest<ResponseDataBean<GroupNewsBean>> {

    public TeacherMomentRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/promise/user/getTeacherMoment";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The doubly nested TypeToken is needed so both ResponseDataBean and its GroupNewsBean
        // entries get their real types instead of untyped maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<GroupNewsBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }
}
