/*
 * Fetches achievement data from the messageTask gets endpoint and parses it into a ResponseBean
 * wrapping a ResponseDataBean of AchievementBean. Parsing also clears the shared
 * AchievementLoader.shouldShow flag.
 */
package app.request;

import com.ixrorel.promise.beans.AchievementBean;
import app.common.AchievementLoader;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class AchievementListRequest extends BaseRequest<ResponseDataBean<AchievementBean>> {

    public AchievementListRequest() {
        super(false);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {

        // The flag is cleared before parsing, so it stays false even when fromJson throws on a
        // malformed body.
        AchievementLoader.shouldShow = false;

        Type type = new TypeToken<ResponseBean<ResponseDataBean<AchievementBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/messageTask/gets";
    }

    /**
     * Returns true for every code except 404: for example 500 gives true and 404 gives false.
     */
    @Override
    public boolean isErrorResult(int code) {
        return code != 404;
    }
}
