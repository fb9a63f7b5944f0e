/*
 * Fetches unread data by business id from getNoReadByBusinessId into a ResponseBean holding a List
 * of AllApplyBean. It declares no constructor, so BaseRequest's no-argument constructor is used.
 */
package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.AllApplyBean;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;
import java.util.List;

/**
 * 获取业务未读数
 */
public class GetNoReadByBusinessIdRequest extends BaseRequest<List<AllApplyBean>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<List<AllApplyBean>>>() {
        }.getType());
    }

    @Override
    public String getEndpoint() {
        return "/message/v2/message/getNoReadByBusinessId";
    }
}
