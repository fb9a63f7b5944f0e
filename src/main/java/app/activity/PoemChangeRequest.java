/*
 * Declares the poem change request, which parses a ResponseBean of PoetryBean from the body with a
 * Gson from GsonProvider and targets the poem change path.
 */
package app.activity;

import com.ixrorel.promise.beans.poetry.PoetryBean;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class PoemChangeRequest extends BaseRequest<PoetryBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<PoetryBean>>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/activity/poem/change";
    }
}
