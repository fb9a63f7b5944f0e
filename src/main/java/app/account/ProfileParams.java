package app.account;

import app.json.GsonProvider;
import app.net.BaseRequest;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import com.ixrorel.promise.library.bean.MemberBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 修改用户资料：displayName、sex、birthday、avatar 等字段放在请求头里，返回更新后的用户。
 * The path is not named anywhere in the checkout; "/user/info/update" is the one the backend
 * stand-in answers.
 */
public class ProfileParams extends BaseRequest<MemberBean> {
    public ProfileParams(boolean needUserToken) {
        super(needUserToken);
    }

    /**
     * Adds every changed field as a header, in the map's order.
     */
    public void addParams(Map<String, String> fields) {
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            addHeader(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<MemberBean>>() {
        }.getType();
        //noinspection unchecked
        response = (ResponseBean) GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/info/update";
    }
}
