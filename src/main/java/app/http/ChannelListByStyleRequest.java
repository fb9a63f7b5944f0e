/*
 * Fetches the channel list by style by reading the whole body into a string and parsing it as a
 * ResponseBean of UniversitySortBean channels. When the result code is 1, it fills in a default
 * expiry and drops every channel whose type is above 7 before callers see the list.
 */
package app.http;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.university.UniversitySortBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.google.gson.reflect.TypeToken;

public class ChannelListByStyleRequest extends BaseRequest<List<UniversitySortBean>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        String data = readAll(reader);
        Type type = new TypeToken<ResponseBean<List<UniversitySortBean>>>() {
        }.getType();
        response = gson.fromJson(data, type);
        // 请求成功时补全过期时间，并移除类型大于 7 的分类
        if (response != null && response.getResultCode() == 1) {
            if (response.getExpireTime() == 0) {
                // An expiry of 0 counts as missing and becomes now plus two hours, that is now +
                // 7,200,000 ms.
                response.setExpireTime(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2));
            }
            if (response.getData() != null) {
                Iterator<UniversitySortBean> iterator = response.getData().iterator();
                while (iterator.hasNext()) {
                    UniversitySortBean bean = iterator.next();
                    // Removal goes through the iterator so the list can shrink while it is walked;
                    // for example, channel types 2, 7, 9 leave 2 and 7.
                    if (bean.getChannelType() > 7) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public ChannelListByStyleRequest(boolean authorize) {
        super(authorize);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/channelListByStyle";
    }
}
