/*
 * Fetches group activity backgrounds from the group activity getGroupActivityBg endpoint and
 * parses them as a ResponseBean around a list of ImageElement.
 */
package app.request;

import app.net.BaseRequest;
import app.page.image.ImageElement;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Relies on BaseRequest's no-argument constructor, since none is declared here.
 */
public class GroupActivityBgRequest extends BaseRequest<List<ImageElement>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<List<ImageElement>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/activity/getGroupActivityBg";
    }
}
