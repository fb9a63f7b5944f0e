/*
 * Calls /promise/category/addChildCategory and parses the reply into a ResponseBean carrying a
 * single Boolean result.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class AddChildCategoryRequest extends BaseRequest<Boolean> {

    /**
     * Hands isCache straight to BaseRequest; this class adds no cache logic of its own.
     */
    public AddChildCategoryRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/category/addChildCategory";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The Boolean data type must match the generic argument of BaseRequest so the parsed
        // response fits the response field.
        Type type = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
