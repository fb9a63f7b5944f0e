/*
 * Fetches a random selection of recommended groups. Its only constructor takes a Context and
 * passes it to the superclass. parseBody decodes the reply into a ResponseBean that wraps a
 * ResponseDataBean of HobbyBean entries.
 */
package app.group.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.hobby.HobbyBean;

import java.io.Reader;
import java.lang.reflect.Type;

public class GroupRecommendByRandRequest extends BaseRequest<ResponseDataBean<HobbyBean>> {


    public GroupRecommendByRandRequest(Context context) {
        super(context);
    }
    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken captures the nested generic type, so Gson builds HobbyBean
        // entries.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HobbyBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/getGroupRecommendByRand";
    }


}
