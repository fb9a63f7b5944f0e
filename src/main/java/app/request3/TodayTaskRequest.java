/*
 * Fetches today's tasks and merges the two task lists in the reply into one list of HobbyTaskBean,
 * marking the hobby tasks as selected.
 */
package app.request3;

import android.content.Context;

import com.ixrorel.promise.beans.hobby.HobbyTaskBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.bean.task.TodayTaskData;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

public class TodayTaskRequest extends BaseRequest<List<HobbyTaskBean>> {
    public TodayTaskRequest(Context context) {
        super(context);
    }

    public TodayTaskRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/group/groupTask/getTodayTask";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // Parses into ResponseBean<TodayTaskData>, then builds a new wrapper of the declared list
        // type instead of keeping the parsed one.
        Type type = new TypeToken<ResponseBean<TodayTaskData>>() {
        }.getType();
        ResponseBean<TodayTaskData> todayTaskData = GsonUtils.gson.fromJson(body, type);
        response = new ResponseBean<>();
        response.setResultCode(todayTaskData.getResultCode());
        // Only result code 1 goes on; any other code copies the message and leaves data unset. On
        // success the message is not copied.
        if (todayTaskData.getResultCode() != 1) {
            response.setMsg(todayTaskData.getMsg());
            return;
        }
        // Group tasks go first and hobby tasks after them: tasks [A, B] and hobbyTasks [C] give
        // [A, B, C] with only C marked selected, and a null list adds nothing. getData() is read
        // without a null check, so a success body must carry data.
        List<HobbyTaskBean> hobbyTaskList = new ArrayList<>();
        // 将群任务放到前面
        if (todayTaskData.getData().getTasks() != null) {
            hobbyTaskList.addAll(todayTaskData.getData().getTasks());
        }
        if (todayTaskData.getData().getHobbyTasks() != null) {
            // 标记为已选
            for (HobbyTaskBean hobbyTaskBean : todayTaskData.getData().getHobbyTasks()) {
                hobbyTaskBean.setSelected(true);
                hobbyTaskList.add(hobbyTaskBean);
            }
        }
        response.setData(hobbyTaskList);
    }
}
