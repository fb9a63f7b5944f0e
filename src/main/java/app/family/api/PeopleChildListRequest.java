/*
 * Points BaseRequest at the getPeopleChildList endpoint and decodes its reply as a ResponseBean
 * holding a list of FamilyChildBean, kept in response.
 */
package app.family.api;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import com.ixrorel.promise.beans.FamilyChildBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * @description: 查询家长下面孩子列表
 **/
public class PeopleChildListRequest extends BaseRequest<List<FamilyChildBean>> {
    public PeopleChildListRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/getPeopleChildList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps the list's element type so Gson creates FamilyChildBean objects,
        // matching the class's type parameter.
        Type type = new TypeToken<ResponseBean<List<FamilyChildBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
