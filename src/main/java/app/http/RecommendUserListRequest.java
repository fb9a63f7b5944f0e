/*
 * Fetches recommended authors and parses the reply's data directly as an ArrayList of
 * UniversityAuthorBean inside a ResponseBean, using the shared GsonUtils Gson and no later
 * processing.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class RecommendUserListRequest extends BaseRequest<ArrayList<UniversityAuthorBean>> {

    public RecommendUserListRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/recommendUserList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Declaring ArrayList rather than List makes Gson build that concrete class for the data.
        Type type = new TypeToken<ResponseBean<ArrayList<UniversityAuthorBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }


}
