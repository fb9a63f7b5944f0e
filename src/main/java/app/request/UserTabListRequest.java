/*
 * Fetches the user's tabs from /promise/user/getTab and parses the reply into a ResponseBean
 * holding a list of Integer values.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class UserTabListRequest extends BaseRequest<List<Integer>> {

    public UserTabListRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/user/getTab";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // List<Integer> is captured so gson yields Integer elements rather than its default number
        // type.
        Type type = new TypeToken<ResponseBean<List<Integer>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
