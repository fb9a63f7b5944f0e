/*
 * Fetches daily integral records from the personTask getDailyIntegral endpoint, parsing the reply
 * as a ResponseBean around a list of IntegralRecord.
 */
package app.request;

import app.bean.IntegralRecord;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class DailyIntegralRequest extends BaseRequest<List<IntegralRecord>> {

    public DailyIntegralRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Without the TypeToken, Gson would see only the raw ResponseBean and could not build
        // IntegralRecord elements for the list.
        Type type = new TypeToken<ResponseBean<List<IntegralRecord>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }


    @Override
    public String getEndpoint() {
        return "/promise/personTask/getDailyIntegral";
    }

}
