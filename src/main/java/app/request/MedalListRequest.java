/*
 * Fetches the medal list from /promise/pendant/getMedalList and parses it into a ResponseBean
 * holding one MedalSummaryBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.bean.MedalSummaryBean;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class MedalListRequest extends BaseRequest<MedalSummaryBean> {

    public MedalListRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/pendant/getMedalList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<MedalSummaryBean>>() {
        }.getType();
        // The data is a single summary bean, not a list, so the type token names MedalSummaryBean
        // directly.
        this.response = gson.fromJson(reader, type);
    }
}
