/*
 * Points BaseRequest at the getChildFamilyList endpoint and decodes its reply as a ResponseBean
 * wrapping a ResponseDataBean of FamilyMemberBean, stored in response.
 */
package app.family.api;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.FamilyMemberBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

/**
 * @description: 获取孩子的家人列表
 **/
public class ChildFamilyListRequest extends BaseRequest<ResponseDataBean<FamilyMemberBean>> {
    public ChildFamilyListRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/getChildFamilyList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The nested type is spelled out in full so Gson knows to build FamilyMemberBean objects
        // inside ResponseDataBean; it must match the class's type parameter.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<FamilyMemberBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

}
