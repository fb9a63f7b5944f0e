/*
 * Fetches one group's details. getEndpoint gives the server path, and parseBody decodes the reply
 * into a ResponseBean that holds a single HobbyBean, stored in the inherited response field.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.hobby.HobbyBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 兴趣班（小组）获取详情
 * {@link HobbyBean}
 */
public class GroupRequest extends BaseRequest<HobbyBean> {

    public GroupRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps the generic argument, so data comes out as a HobbyBean.
        Type type = new TypeToken<ResponseBean<HobbyBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/getGroup";
    }


}
