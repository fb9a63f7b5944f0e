/*
 * Fetches recommended moments and keeps only the entries whose code is 1, 7 or 8. parseBody
 * decodes the reply, filters the list in place, and then either stamps a default expiry time or
 * turns an emptied list into a 404 result with a message, so callers never receive a successful
 * but empty list.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;

import app.bean.OptionItem;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Iterator;

import app.dimen.CollectionUtils;

/**
 * 获取 小组推荐主题列
 */
public class MomentRecommendListRequest extends BaseRequest<ResponseDataBean<OptionItem>> {

    public MomentRecommendListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<OptionItem>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
        // Filtering runs only when the result code is 1 and data is present; other replies pass
        // through untouched.
        if (response.getResultCode() == 1 && response.getData() != null) {
            // Removal goes through the iterator so the list can shrink while it is being walked.
            // For example, codes 1, 2, 7, null and 3 leave two entries.
            Iterator<OptionItem> iterator = response.getData().getList().iterator();
            while (iterator.hasNext()) {
                OptionItem item = iterator.next();
                if (item == null
                        || (item.getCode() != 1 && item.getCode() != 7 && item.getCode() != 8)) {
                    iterator.remove();
                }
            }
            if (CollectionUtils.sizeOf(response.getData().getList()) > 0) {
                // A server-given expiry time is kept; only a zero value is replaced with now plus
                // 60,000 ms, which is one minute.
                if (response.getExpireTime() == 0) {
                    response.setExpireTime(System.currentTimeMillis() + 1000 * 60);
                }
            } else {
                // When nothing survives the filter, the success code is replaced with 404 so
                // callers treat the reply as a failure.
                response.setResultCode(404);
                response.setMsg("无可支持内容");
            }
        }
    }

    @Override
    public String getEndpoint() {
        return "/group/moment/getMomentRecommendListOrderByGrade";
    }


}
