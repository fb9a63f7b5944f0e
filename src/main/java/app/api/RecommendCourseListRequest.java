/*
 * Fetches recommended courses, keeps only entries of type 3, and either sets a one-minute default
 * expiry or turns an emptied list into a 404.
 */
package app.api;

import com.ixrorel.promise.beans.university.UniversityFeedBean;
import app.dimen.CollectionUtils;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

/**
 * 获取推荐课程列表
 */
public class RecommendCourseListRequest extends BaseRequest<List<UniversityFeedBean>> {

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<List<UniversityFeedBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);

        if (response.getResultCode() == 1 && response.getData() != null) {
            // 去除不是课程的实体
            Iterator<UniversityFeedBean> iterator = response.getData().iterator();
            while (iterator.hasNext()) {
                UniversityFeedBean itemBean = iterator.next();
                // For item types 3, 5, 3 the list becomes 3, 3.
                if (itemBean.getType() != 3) {
                    iterator.remove();
                }
            }

            if (CollectionUtils.sizeOf(response.getData()) > 0) {
                if (response.getExpireTime() == 0) {
                    response.setExpireTime(System.currentTimeMillis() + 60000);
                }
            } else {
                // A reply whose every item was filtered out ends with code 404 and message 无可支持内容.
                response.setResultCode(404);
                response.setMsg("无可支持内容");
            }
        }
    }

    @Override
    public String getEndpoint() {
        return "/cms/course/getRecommendCourseList";
    }
}
