/*
 * Reports a share to the award endpoint, reads a ResponseBean typed with Void, then blocks the
 * calling thread for two seconds before parseBody returns.
 */
package app.request;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ShareReportRequest extends BaseRequest<Void> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        Type paramType = new TypeToken<ResponseBean<Void>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
        // response is already set during the 2000 ms pause; an interrupt throws
        // InterruptedException, which the throws clause lets out.
        Thread.sleep(2000);
    }

    public ShareReportRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/award/shareReport";
    }
}
