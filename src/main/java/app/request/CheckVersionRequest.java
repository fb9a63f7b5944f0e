/*
 * Asks /app/version/checkVersion for version information and parses it into a ResponseBean of
 * CheckVersionBean, never using the cache and with its own rule for which HTTP statuses count as
 * errors.
 */
package app.request;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.CheckVersionBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class CheckVersionRequest extends BaseRequest<CheckVersionBean> {

    /**
     * Always passes false, so the cache flag cannot be turned on for this request.
     */
    public CheckVersionRequest() {
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/app/version/checkVersion";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<CheckVersionBean>>() {
        }.getType();
        this.response = GsonProvider.createGson().fromJson(reader, type);
    }

    /**
     * Returns true for every status except 404, so only a 404 is not reported as an error result.
     */
    @Override
    public boolean isErrorResult(int statusCode) {
        return statusCode != 404;
    }
}
