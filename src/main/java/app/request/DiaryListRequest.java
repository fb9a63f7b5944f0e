/*
 * Fetches the diary feed from the diary getList endpoint and parses it into a ResponseBean holding
 * a list of FeedItemBean. Instead of the shared GsonUtils.gson, it builds a Gson from
 * GsonProvider.createBuilder() with FeedItemListAdapter registered.
 */
package app.request;

import app.bean.FeedItemBean;
import app.feed.json.FeedItemListAdapter;
import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class DiaryListRequest extends BaseRequest<List<FeedItemBean>> {

    public DiaryListRequest(boolean encrypt) {
        super(encrypt);
    }

    /**
     * The builder is configured and turned into a Gson inside this call, so the adapter is never
     * registered on GsonUtils.gson. Gson matches the adapter on the exact type List<FeedItemBean>,
     * so a field declared as another list type would bypass it.
     */
    @Override
    public void parseBody(Reader reader) {

        Type type = new TypeToken<ResponseBean<List<FeedItemBean>>>() {
        }.getType();
        // the item list is read through its own adapter
        response = GsonProvider.createBuilder()
                .registerTypeAdapter(new TypeToken<List<FeedItemBean>>() {
                }.getType(), new FeedItemListAdapter())
                .create().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/diary/getList";
    }
}
