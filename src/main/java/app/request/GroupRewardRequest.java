/*
 * Fetches group rewards from the group activity getGroupReward endpoint and parses the reply as a
 * ResponseBean holding an AwardedListBean.
 */
package app.request;

import com.ixrorel.promise.beans.AwardedListBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * No constructor is declared, so construction goes through BaseRequest's no-argument constructor.
 */
public class GroupRewardRequest extends BaseRequest<AwardedListBean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<AwardedListBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/activity/getGroupReward";
    }

}
