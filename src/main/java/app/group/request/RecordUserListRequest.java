/*
 * Fetches the user's own task records. parseBody decodes the reply into a ResponseBean whose data
 * is a plain List of ChildDetailBean, stored in the inherited response field.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 用户获取自己的任务记录。
 */
public class RecordUserListRequest extends BaseRequest<List<ChildDetailBean>> {

    public RecordUserListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps the element type through erasure, so each entry is built as a
        // ChildDetailBean.
        Type type = new TypeToken<ResponseBean<List<ChildDetailBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/groupTask/recordUserList";
    }


}
