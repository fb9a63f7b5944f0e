/*
 * Fetches the group ranking list. parseBody decodes the reply into a ResponseBean that wraps a
 * ResponseDataBean of HobbyRankingChildBean entries. One constructor takes the encrypt flag and
 * the other takes a Context, each forwarded unchanged to the matching superclass constructor.
 */
package app.group.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.hobby.HobbyRankingChildBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 小组排行列表
 */
public class GroupRankListRequest extends BaseRequest<ResponseDataBean<HobbyRankingChildBean>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps both generic layers, so the entries come out as
        // HobbyRankingChildBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HobbyRankingChildBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public GroupRankListRequest(boolean encrypt) {
        super(encrypt);
    }
    public GroupRankListRequest(Context context) {
        super(context);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/getGroupRankList";
    }


}
