/*
 * Creates a group member. getEndpoint gives the server path, and parseBody decodes the JSON reply
 * into a ResponseBean holding one HobbyBean, kept in the inherited response field.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.hobby.HobbyBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 兴趣班（小组）成员创建
 * {@link HobbyBean}
 */
public class CreateMemberRequest extends BaseRequest<HobbyBean> {

    /**
     * The encrypt flag is only handed on to the superclass constructor.
     */
    public CreateMemberRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<HobbyBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/member/createMember";
    }


}
