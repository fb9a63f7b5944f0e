package api.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class MonthRecordRequest extends BaseRequest<ResponseDataBean<GroupNewsBean>> {
    public MonthRecordRequest(boolean isRunInBackground) {
        super(isRunInBackground);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // Same paged GroupNewsBean type as GroupNewsListRequest, only from the month record path;
        // the shared GsonUtils.gson decoder is used unchanged.
        Type responseType = new TypeToken<ResponseBean<ResponseDataBean<GroupNewsBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, responseType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/getMonthRecord";
    }
}
