/*
 * Runs a group search against /group/app/searchList and parses the reply into a ResponseBean of
 * HomeResponseBean. After parsing, a reply marked successful is checked for content: if its data
 * is missing, or all six of its lists are empty, the result code is rewritten to 404, so callers
 * see an empty search as a not-found result.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.bean.HomeResponseBean;
import app.dimen.CollectionUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GroupSearchListRequest extends BaseRequest<HomeResponseBean> {

    public GroupSearchListRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/searchList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The body is read into a string first and then parsed from that string instead of from
        // the Reader.
        String jsonStr = readAll(reader);
        Type type = new TypeToken<ResponseBean<HomeResponseBean>>() {
        }.getType();
        this.response = gson.fromJson(jsonStr, type);
        //  数据判空
        if (this.response != null && this.response.getResultCode() == 1) {
            HomeResponseBean data = this.response.getData();
            // Missing data on a success code becomes 404 and the list checks are skipped.
            if (data == null) {
                this.response.setResultCode(404);
                return;
            }
            // All six sizes must be 0 to force 404; e.g. an empty feed list but two children
            // leaves the code at 1.
            if (
                    CollectionUtils.sizeOf(data.getFeedList()) == 0 &&
                            CollectionUtils.sizeOf(data.getChildList()) == 0 &&
                            CollectionUtils.sizeOf(data.getHobbyGroups()) == 0 &&
                            CollectionUtils.sizeOf(data.getTaskList()) == 0 &&
                            CollectionUtils.sizeOf(data.getUserList()) == 0 &&
                            CollectionUtils.sizeOf(data.getActivityList()) == 0
            ) {
                this.response.setResultCode(404);
            }
        }
    }
}
