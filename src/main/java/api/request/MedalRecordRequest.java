/*
 * Requests medal records and decodes them into a ResponseBean of a paged ResponseDataBean of
 * ChildRecord, stored in the inherited response field.
 */
package api.request;

import app.bean.ChildRecord;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class MedalRecordRequest extends BaseRequest<ResponseDataBean<ChildRecord>> {
    public MedalRecordRequest(boolean isRunInBackground) {
        super(isRunInBackground);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type responseType = new TypeToken<ResponseBean<ResponseDataBean<ChildRecord>>>() {
        }.getType();
        // The shared GsonUtils.gson instance is used, so the adapters configured on it apply;
        // unlike MonthTaskRecordDayRequest, no per-request builder is made.
        response = GsonUtils.gson.fromJson(body, responseType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/pendant/getMedalRecord";
    }
}
