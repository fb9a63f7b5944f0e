/*
 * Fetches the group ranking from /group/activity/getGroupRankList and parses the paged reply into
 * a ResponseBean of ResponseDataBean<RankBean>.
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

public class GroupRankListRequest extends BaseRequest<ResponseDataBean<RankBean>> {

    @Override
    public String getEndpoint() {
        return "/group/activity/getGroupRankList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The full nested type is captured so gson builds RankBean entries inside the page.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<RankBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
