/*
 * Fetches tasks to sync in one batch and flattens the server's map of task lists into a single
 * list. parseBody first decodes the reply as a ResponseBean that holds a map. It then builds a
 * fresh ResponseBean whose data is one list, so callers get the List<TaskSyncBean> the class
 * declares instead of the raw map.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import com.ixrorel.promise.beans.task.TaskSyncBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 批量同步任务
 */
public class CheckSyncTaskOnceRequest extends BaseRequest<List<TaskSyncBean>> {

    public CheckSyncTaskOnceRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Map<String, List<TaskSyncBean>>>>() {
        }.getType();
        ResponseBean<Map<String, List<TaskSyncBean>>> temp =
                GsonUtils.gson.fromJson(reader, type);

        response = new ResponseBean<>();
        // Any result code other than 1 is passed on with its message, and no data list is set.
        if (temp.getResultCode() != 1) {
            response.setResultCode(temp.getResultCode());
            response.setMsg(temp.getMsg());
            return;
        }

        // Entries under "notHasTask" come first and are unchanged; entries under "hasTask" follow,
        // each flagged local-only. For example, 2 and 3 entries give a list of 5 whose last 3 are
        // flagged.
        response.setData(new ArrayList<>());
        List<TaskSyncBean> tasks = temp.getData().get("notHasTask");
        if (tasks != null && tasks.size() > 0) {
            response.getData().addAll(tasks);
        }
        tasks = temp.getData().get("hasTask");
        if (tasks != null && tasks.size() > 0) {
            for (TaskSyncBean taskSyncBean : tasks) {
                taskSyncBean.setLocalOnly(true);
                response.getData().add(taskSyncBean);
            }
        }

        // The success code is set only after both lists have been merged.
        response.setResultCode(1);
    }

    @Override
    public String getEndpoint() {
        return "/group/groupTask/checkSyncTaskOnce";
    }


}
