/*
 * Points BaseRequest at the subApply endpoint and decodes its reply as a ResponseBean with an
 * untyped payload, stored in response.
 */
package app.family.api;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class SubApplyRequest extends BaseRequest<Object> {

    public SubApplyRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/subApply";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // An untyped payload leaves returned data as Gson's generic maps, lists or primitives.
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
