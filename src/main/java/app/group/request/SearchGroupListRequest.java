/*
 * Fetches group search results. parseBody decodes the reply into a ResponseBean that wraps a
 * ResponseDataBean of HobbyBean entries, stored in the inherited response field.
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
 * 兴趣班（小组）搜索列表
 */
public class SearchGroupListRequest extends BaseRequest<ResponseDataBean<HobbyBean>> {


    public SearchGroupListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic layers are kept by the anonymous TypeToken, so each result is built as a
        // HobbyBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HobbyBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/searchGroupList";
    }


}
