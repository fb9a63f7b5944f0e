/*
 * Reports a share of a given type to the same endpoint as ShareReportRequest, sending the type as
 * a "type" header and decoding a ResponseBean of Object. Unlike ShareReportRequest, it does not
 * pause after parsing.
 */
package app.request;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;

public class TypedShareReportRequest extends BaseRequest<Object> {

    /**
     * 分享上报类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {
        String TYPE_NEG_ONE = "-1";
        String TYPE_ONE = "1";
        String TYPE_NINE = "9";
        String TYPE_TEN = "10";
        String TYPE_ELEVEN = "11";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // With Object as the data type, Gson returns maps, lists, strings, doubles or booleans as
        // the JSON holds them.
        Type paramType = new TypeToken<ResponseBean<Object>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    /**
     * ShareType has SOURCE retention and is not kept at run time, so any string is accepted and
     * sent as the header.
     */
    public TypedShareReportRequest(@ShareType String shareType) {
        // The flag is fixed to false for every share type.
        super(false);
        addHeader("type", shareType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/award/shareReport";
    }
}
