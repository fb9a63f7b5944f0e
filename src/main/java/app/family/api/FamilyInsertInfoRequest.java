/*
 * Points BaseRequest at the getFamilyInsertInfo endpoint and decodes the reply as a ResponseBean
 * carrying a FamilyChildBean, stored in the inherited response field.
 */
package app.family.api;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import com.ixrorel.promise.beans.FamilyChildBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class FamilyInsertInfoRequest extends BaseRequest<FamilyChildBean> {
    public FamilyInsertInfoRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/getFamilyInsertInfo";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken payload must stay equal to the class's type parameter, FamilyChildBean.
        Type type = new TypeToken<ResponseBean<FamilyChildBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
