/*
 * Searches group activities through /group/app/searchGroupActivityList and parses the paged reply
 * into a ResponseBean whose data is a ResponseDataBean of ActiveBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.active.ActiveBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GroupActivitySearchRequest extends BaseRequest<ResponseDataBean<ActiveBean>> {

    public GroupActivitySearchRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/searchGroupActivityList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The nested TypeToken keeps the element type, so each list entry becomes an ActiveBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<ActiveBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
