/*
 * Fetches the group notice from /group/app/getGroupNotice and parses it into a ResponseBean
 * holding one GroupNoticeBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.bean.GroupNoticeBean;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GroupNoticeRequest extends BaseRequest<GroupNoticeBean> {

    @Override
    public String getEndpoint() {
        return "/group/app/getGroupNotice";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Parsed with the shared gson from GsonUtils, read directly from the Reader.
        Type type = new TypeToken<ResponseBean<GroupNoticeBean>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
