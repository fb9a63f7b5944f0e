/*
 * Fetches flower counts and live-stream data for a group member, decoded into one LiveBean inside
 * ResponseBean.
 */
package app.api;

import app.analysis.bean.LiveBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取鲜花数和直播数据
 */
public class FlowersAndLiveDataRequest extends BaseRequest<LiveBean> {

    public FlowersAndLiveDataRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<LiveBean>>() {
        }.getType();
        // The whole envelope is kept, so callers check the result code before trusting getData.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/member/getFlowersAndLiveData";
    }
}
