/*
 * Points BaseRequest at the getChildFamilyListByLimit endpoint and decodes its reply as a
 * ResponseBean carrying a FamilyInfo, kept in the inherited response field.
 */
package app.family.api;

import app.bean.FamilyInfo;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

/**
 * @description: 获取孩子的家人列表分页
 **/
public class ChildFamilyListByLimitRequest extends BaseRequest<FamilyInfo> {
    public ChildFamilyListByLimitRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/getChildFamilyListByLimit";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<FamilyInfo>>() {
        }.getType();
        // Parsing straight from the Reader avoids buffering the whole body as a string; unlike
        // ChildAllByUserIdRequest, nothing is logged.
        response = GsonUtils.gson.fromJson(reader, type);
    }

}
