/*
 * Points BaseRequest at the getChildAuthByType endpoint and decodes the JSON reply as a
 * ResponseBean carrying one FamilyRelationInfo into the inherited response field.
 */
package app.family.api;

import app.bean.FamilyRelationInfo;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class ChildAuthByTypeRequest extends BaseRequest<FamilyRelationInfo> {
    public ChildAuthByTypeRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/getChildAuthByType";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken payload must stay in step with the class's type parameter, or response
        // holds a different type than the class declares.
        Type type = new TypeToken<ResponseBean<FamilyRelationInfo>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
