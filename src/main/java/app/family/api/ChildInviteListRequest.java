/*
 * Points BaseRequest at the getChildInviteList endpoint and decodes its reply as a ResponseBean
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
 * @description: 获取邀请列表
 **/
public class ChildInviteListRequest extends BaseRequest<ResponseDataBean<FamilyMemberBean>> {
    public ChildInviteListRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/getChildInviteList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Same shape as ChildFamilyListRequest; the full nested type is needed so Gson builds
        // FamilyMemberBean items inside the ResponseDataBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<FamilyMemberBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
