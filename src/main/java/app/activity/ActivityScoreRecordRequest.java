/*
 * Declares the request for a page of score records: the body is parsed into a ResponseBean
 * wrapping a PageResult of TaskMessage, and two constructors hand either a hasResult flag or a
 * Context to BaseRequest.
 */
package app.activity;

import android.content.Context;
import app.activity2.PageResult;
import app.activity2.TaskMessage;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取分数记录列表
 */
public class ActivityScoreRecordRequest extends BaseRequest<PageResult<TaskMessage>> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic levels, PageResult and its TaskMessage items, must survive erasure, which
        // the TypeToken subclass captures in one Type.
        Type type = new TypeToken<ResponseBean<PageResult<TaskMessage>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public ActivityScoreRecordRequest(boolean hasResult) {
        super(hasResult);
    }

    public ActivityScoreRecordRequest(Context context) {
        super(context);
    }

    @Override
    public String getEndpoint() {
        return "/activity/activity/getActivityScoreRecord";
    }

}
