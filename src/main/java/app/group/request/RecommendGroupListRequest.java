/*
 * Fetches the recommended group list. parseBody decodes the JSON reply into a ResponseBean that
 * wraps a ResponseDataBean of HobbyBean entries, stored in the inherited response field.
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
 * 推荐兴趣班（小组）列表获取
 */
public class RecommendGroupListRequest extends BaseRequest<ResponseDataBean<HobbyBean>> {

    public RecommendGroupListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken carries both generic layers, so each entry is built as a HobbyBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HobbyBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/recommendGroupList";
    }


}
