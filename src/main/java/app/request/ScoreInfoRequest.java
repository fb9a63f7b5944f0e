/*
 * Fetches score details from /group/activity/getScoreInfo and parses the paged reply into a
 * ResponseBean of ResponseDataBean<ScoreDetailBean>.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.ScoreDetailBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ScoreInfoRequest extends BaseRequest<ResponseDataBean<ScoreDetailBean>> {

    @Override
    public String getEndpoint() {
        return "/group/activity/getScoreInfo";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The captured nested type lets gson fill the page with ScoreDetailBean items.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<ScoreDetailBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
