/*
 * Requests the activity reward list from /group/activity/rewardList and parses the JSON body into
 * a ResponseBean whose data is a ResponseDataBean page of RankBean entries.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.RankBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ActivityRewardListRequest extends BaseRequest<ResponseDataBean<RankBean>> {

    @Override
    public String getEndpoint() {
        return "/group/activity/rewardList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the nested generic type at runtime, so gson can
        // build RankBean items instead of plain maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<RankBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
