/*
 * Fetches a member's own task records. parseBody decodes the reply into a ResponseBean whose data
 * is a plain List of GroupNewsBean, with no paging wrapper.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.group.GroupNewsBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 成员获得自己的任务记录。
 */
public class RecordChildListRequest extends BaseRequest<List<GroupNewsBean>> {

    public RecordChildListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds GroupNewsBean
        // objects rather than generic maps.
        Type type = new TypeToken<ResponseBean<List<GroupNewsBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/groupTask/recordChildList";
    }


}
