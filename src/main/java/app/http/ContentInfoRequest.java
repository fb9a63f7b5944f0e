/*
 * Returns the content-info reply with its data kept as a JsonObject tree inside a ResponseBean, so
 * callers read fields by name instead of through fixed bean fields.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Uses the same endpoint as ContentDetailRequest, but parses the data into JsonObject instead of
 * ContentNormalDetailBean.
 */
public class ContentInfoRequest extends BaseRequest<JsonObject> {

    public ContentInfoRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/contentInfo";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Gson fills the data field with the JSON object as it was read, without mapping it to any
        // bean class.
        Type type = new TypeToken<ResponseBean<JsonObject>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
