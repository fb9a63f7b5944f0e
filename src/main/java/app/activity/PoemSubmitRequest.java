/*
 * Declares the poem submit request; its reply is parsed as a ResponseBean of PoetryBean via the
 * static GsonUtils instance, the same result type as PoemChangeRequest.
 */
package app.activity;

import com.ixrorel.promise.beans.poetry.PoetryBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class PoemSubmitRequest extends BaseRequest<PoetryBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<PoetryBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    /**
     * The sole constructor forwards hasResult to BaseRequest, so this class has no no-argument
     * form.
     */
    public PoemSubmitRequest(boolean hasResult) {
        super(hasResult);
    }

    @Override
    public String getEndpoint() {
        return "/activity/poem/submit";
    }

}
