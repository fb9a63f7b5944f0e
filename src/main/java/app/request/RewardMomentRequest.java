/*
 * Fetches moments linked to a reward as a ResponseBean wrapping a ResponseDataBean of
 * GroupNewsBean, the same shape ChildMomentListRequest reads from another endpoint.
 */
package app.request;

import com.ixrorel.promise.beans.group.GroupNewsBean;

import app.net.BaseRequest;
import app.response.ResponseDataBean;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * @describe:奖励对应的动态列表
 */
public class RewardMomentRequest extends BaseRequest<ResponseDataBean<GroupNewsBean>> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic levels are captured so entries become GroupNewsBean objects.
        Type paramType = new TypeToken<ResponseBean<ResponseDataBean<GroupNewsBean>>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public RewardMomentRequest(boolean header) {
        // The flag is forwarded to BaseRequest unchanged.
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/group/moment/getRewardMoment";
    }
}
