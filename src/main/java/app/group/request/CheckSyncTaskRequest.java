/*
 * Fetches tasks to sync and reduces the server's map of task lists to one list. parseBody decodes
 * a ResponseBean that holds the map, then builds a new ResponseBean whose data is a plain list,
 * matching the List<TaskSyncBean> type the class declares.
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
public class CheckSyncTaskRequest extends BaseRequest<List<TaskSyncBean>> {

    public CheckSyncTaskRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Map<String, List<TaskSyncBean>>>>() {
        }.getType();
        ResponseBean<Map<String, List<TaskSyncBean>>> temp =
                GsonUtils.gson.fromJson(reader, type);

        response = new ResponseBean<>();
        // A result code other than 1 is copied along with its message, and data stays unset.
        if (temp.getResultCode() != 1) {
            response.setResultCode(temp.getResultCode());
            response.setMsg(temp.getMsg());
            return;
        }

        response.setData(new ArrayList<>());
        // Only the "notHasTask" list is kept and any other key is dropped, so a missing or empty
        // list leaves data as an empty list with result code 1.
        List<TaskSyncBean> tasks = temp.getData().get("notHasTask");
        if (tasks != null && tasks.size() > 0) {
            response.getData().addAll(tasks);
        }

        response.setResultCode(1);
    }

    @Override
    public String getEndpoint() {
        return "/group/groupTask/checkSyncTask";
    }


}
