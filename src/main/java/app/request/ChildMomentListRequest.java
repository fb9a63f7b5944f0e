/*
 * Fetches the moment list for a child id and parses it into a ResponseBean wrapping a
 * ResponseDataBean of GroupNewsBean, the same reply shape RewardMomentRequest reads. This class
 * itself adds no child id.
 */
package app.request;

import com.ixrorel.promise.beans.group.GroupNewsBean;

import app.net.BaseRequest;
import app.response.ResponseDataBean;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 根据孩子id获取动态列表
 */
public class ChildMomentListRequest extends BaseRequest<ResponseDataBean<GroupNewsBean>> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic levels are captured so entries become GroupNewsBean objects.
        Type paramType = new TypeToken<ResponseBean<ResponseDataBean<GroupNewsBean>>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ChildMomentListRequest(boolean header) {
        // The flag is forwarded to BaseRequest unchanged.
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/getListByChildId";
    }
}
