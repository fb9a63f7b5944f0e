/*
 * Fetches the groups that a child member follows. parseBody decodes the reply into a ResponseBean
 * that wraps a ResponseDataBean of HobbyBean entries. There are two constructors: one takes the
 * encrypt flag and the other takes a Context, and each passes its argument unchanged to the
 * matching superclass constructor.
 */
package app.group.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.hobby.HobbyBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取 子类成员关注小组列表
 */
public class GroupFollowListByChildRequest extends BaseRequest<ResponseDataBean<HobbyBean>> {

    public GroupFollowListByChildRequest(boolean encrypt) {
        super(encrypt);
    }

    public GroupFollowListByChildRequest(Context context) {
        super(context);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic layers must stay in the token, or the inner entries would not be built as
        // HobbyBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HobbyBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/member/getGroupFollowListByChild";
    }


}
