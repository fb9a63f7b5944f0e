/*
 * Fetches a course group list and trims it to the items this client handles. After parsing, a
 * success reply with data has every null item removed in place, along with every item whose type
 * is neither 1 nor 2. If no items remain, the reply becomes code 404 with a message. Otherwise it
 * gets a default expiry one minute ahead when none was set.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Iterator;

import app.dimen.CollectionUtils;

public class CourseGroupListRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>> {

    public CourseGroupListRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/cms/course/getCourseGroupList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
        if (response.getResultCode() == 1 &&
                response.getData() != null) {
            // 只保留 businessId 为 1 或 2 的条目
            Iterator<UniversityFeedBean> iterator = response.getData().getList() != null
                    ? response.getData().getList().iterator() : null;
            UniversityFeedBean universityFeedBean;
            while (iterator != null && iterator.hasNext()) {
                universityFeedBean = iterator.next();
                if (universityFeedBean == null ||
                        (universityFeedBean.getType() != 2 &&
                                universityFeedBean.getType() != 1)) {
                    // Items are removed through the iterator rather than the list, which keeps the
                    // iteration valid while elements are dropped.
                    iterator.remove();
                    continue;
                }
            }
            if (CollectionUtils.sizeOf(response.getData().getList()) > 0) {
                // An expire time of 0 counts as unset and becomes the current time plus 60 * 1000
                // = 60000 ms, which is one minute.
                if (response.getExpireTime() == 0) {
                    response.setExpireTime(System.currentTimeMillis() + 60 * 1000);
                }
            } else {
                response.setResultCode(404);
                response.setMsg("无可支持内容");
            }
        }
    }
}
