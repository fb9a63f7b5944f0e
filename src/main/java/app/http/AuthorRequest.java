/*
 * Parses the getUser response envelope with the shared Gson instance and keeps the result as the
 * inherited response, with no reshaping.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Fetches an author (userId header) as UniversityAuthorBean, from the same user endpoint as
 * {@link UserRequest}.
 */
public class AuthorRequest extends BaseRequest<UniversityAuthorBean> {

    public AuthorRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/promise/user/getUser";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson fills a
        // UniversityAuthorBean rather than a map.
        Type type = new TypeToken<ResponseBean<UniversityAuthorBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
