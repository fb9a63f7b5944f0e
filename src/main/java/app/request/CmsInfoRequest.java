/*
 * Loads CMS info as a ResponseBean of UserStatBean, then holds the calling thread for half a
 * second before parseBody returns.
 */
package app.request;

import app.bean.UserStatBean;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class CmsInfoRequest extends BaseRequest<UserStatBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type paramType = new TypeToken<ResponseBean<UserStatBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, paramType);
        // The 500 ms sleep runs after response is set; an interrupt here throws
        // InterruptedException out of parseBody.
        Thread.sleep(500);
    }

    public CmsInfoRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/getCmsInfo";
    }
}
