/*
 * Requests a child's tasks for a given time and returns either the finished or the unfinished
 * list, chosen by ownTasks. The constructor sends childId and time as headers; parseBody decodes a
 * TaskListBean, copies its result code into a new ResponseBean and, on success, keeps one list.
 */
package app.request;

import android.content.Context;

import com.ixrorel.promise.beans.task.TaskBean;

import app.bean.task.TaskListBean;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyTaskListRequest extends BaseRequest<List<TaskBean>> {

    /**
     * Public and mutable; parseBody reads it when the body arrives, so changing it earlier changes
     * which list is returned.
     */
    public boolean ownTasks;

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type paramType = new TypeToken<ResponseBean<TaskListBean>>() {
        }.getType();
        ResponseBean<TaskListBean> taskListResponseBean = GsonUtils.gson.fromJson(reader, paramType);
        response = new ResponseBean<>();
        response.setResultCode(taskListResponseBean.getResultCode());
        // On failure only the code and message are set, and the data stays unset.
        if (taskListResponseBean.getResultCode() != 1) {
            response.setMsg(taskListResponseBean.getMsg());
            return;
        }
        List<TaskBean> dataList = new ArrayList<>();
        // True returns finished tasks, each marked selected; false returns unfinished tasks
        // unchanged. A null list gives an empty data list, not null.
        if (ownTasks) {
            if (taskListResponseBean.getData().getFinishList() != null) {
                for (TaskBean taskBean : taskListResponseBean.getData().getFinishList()) {
                    taskBean.setSelected(true);
                    dataList.add(taskBean);
                }
            }
        } else {
            if (taskListResponseBean.getData().getUnFinishList() != null) {
                dataList.addAll(taskListResponseBean.getData().getUnFinishList());
            }
        }
        response.setData(dataList);
    }

    public MyTaskListRequest(Context context, String childId, long time, boolean ownTasks) {
        // Uses BaseRequest's Context constructor instead of the boolean flag the sibling requests
        // pass.
        super(context);
        this.ownTasks = ownTasks;
        addHeader("childId", childId);
        // time goes out as its decimal string, so 42 becomes "42".
        addHeader("time", String.valueOf(time));
    }

    @Override
    public String getEndpoint() {
        return "/promise/personTask/getMyTask";
    }
}
