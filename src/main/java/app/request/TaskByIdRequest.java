/*
 * Loads one task card as a ResponseBean of TaskCardBean, using BaseRequest's no-argument
 * constructor since none is declared.
 */
package app.request;

import com.ixrorel.promise.beans.TaskCardBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class TaskByIdRequest extends BaseRequest<TaskCardBean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps TaskCardBean as the payload type.
        Type paramType = new TypeToken<ResponseBean<TaskCardBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    @Override
    public String getEndpoint() {
        return "/activity/task/getTaskById";
    }
}
