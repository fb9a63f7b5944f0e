/*
 * Fetches a user's moments from /promise/moment/getUserMomentList and parses the paged reply into
 * a ResponseBean whose data is a ResponseDataBean of GroupNewsBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class UserMomentListRequest extends BaseRequest<ResponseDataBean<GroupNewsBean>> {

    public UserMomentListRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/getUserMomentList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The nested TypeToken keeps the element type so each moment is built as a GroupNewsBean
        // with the paging fields alongside.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<GroupNewsBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
