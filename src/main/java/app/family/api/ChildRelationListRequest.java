/*
 * Points BaseRequest at the getChildRelationList endpoint and decodes its reply as a ResponseBean
 * holding a list of RelationInfo, kept in the inherited response field.
 */
package app.family.api;

import app.bean.RelationInfo;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * @description: 获取有关系的cid列表
 **/
public class ChildRelationListRequest extends BaseRequest<List<RelationInfo>> {
    public ChildRelationListRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/getChildRelationList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Without the TypeToken subclass the list's element type would be lost to erasure and Gson
        // would fill it with maps.
        Type type = new TypeToken<ResponseBean<List<RelationInfo>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
