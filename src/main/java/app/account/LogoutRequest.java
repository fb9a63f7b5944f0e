/*
 * Logout request that wipes the locally held user state and then reads the reply as a raw
 * ResponseBean.
 */
package app.account;

import app.json.GsonProvider;
import app.net.BaseRequest;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;
import app.store.UserStore;
import user.UserManager;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 注销
 */
public class LogoutRequest extends BaseRequest<ResponseBean> {
    public LogoutRequest(boolean needUserToken) {
        super(needUserToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both singletons are cleared before parsing, so the local logout happens whenever
        // parseBody runs, even if the body then fails to parse.
        UserManager.getInstance().clear();

        UserStore.getInstance().clear();

        Type type = new TypeToken<ResponseBean>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/login/logout";
    }
}
