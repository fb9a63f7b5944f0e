/*
 * Requests all tasks of a child and parses the reply as a ResponseBean wrapping a ResponseDataBean
 * of DefaultTaskBean; the caller's boolean is handed straight to BaseRequest.
 */
package app.request;

import com.ixrorel.promise.beans.task.DefaultTaskBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class AllChildTasksRequest extends BaseRequest<ResponseDataBean<DefaultTaskBean>> {


    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic levels are spelled out so Gson builds DefaultTaskBean entries inside the
        // ResponseDataBean.
        Type paramType = new TypeToken<ResponseBean<ResponseDataBean<DefaultTaskBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public AllChildTasksRequest(boolean header) {
        // The flag is forwarded unchanged.
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/personTask/getChildAllTask";
    }
}
