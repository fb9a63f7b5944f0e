/*
 * Calls the group task sync-check endpoint and flattens a reply whose data maps "notHasTask" and
 * "hasTask" to task lists into one list.
 */
package app.group.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.task.TaskSyncBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * 检查任务同步情况，把返回的 notHasTask 与 hasTask 两组任务合并为一个列表
 */
public class CheckSyncTaskMergedRequest extends BaseRequest<List<TaskSyncBean>> {


    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Map<String, List<TaskSyncBean>>>>() {
        }.getType();
        ResponseBean<Map<String, List<TaskSyncBean>>> responseBean = GsonUtils.gson.fromJson(reader, type);
        // 重新组合Map分组结构
        response = new ResponseBean<>();
        // A result code other than 1 copies only the code and message, so the merged response
        // carries no data.
        if (responseBean.getResultCode() != 1){
            response.setResultCode(responseBean.getResultCode());
            response.setMsg(responseBean.getMsg());
            return;
        }
        // notHasTask entries come first, then hasTask entries flagged with setLocalOnly(true);
        // lists of two and three give five entries whose last three are flagged, and a missing or
        // empty list adds nothing.
        response.setData(new ArrayList<>());
        List<TaskSyncBean> notHasList = responseBean.getData().get("notHasTask");
        if (notHasList != null && notHasList.size() > 0){
            response.getData().addAll(notHasList);
        }

        // hasTask 中的任务加上标记后再加入列表
        List<TaskSyncBean> hasList = responseBean.getData().get("hasTask");
        if (hasList != null && hasList.size() > 0){
            for (TaskSyncBean bean : hasList) {
                bean.setLocalOnly(true);
                response.getData().add(bean);
            }
        }
        // The merged response is built from scratch, so it must set code 1 itself.
        response.setResultCode(1);

    }

    public CheckSyncTaskMergedRequest(boolean isUserToken) {
        super(isUserToken);
    }

    @Override
    public String getEndpoint() {
        return "/group/groupTask/checkSyncTask";
    }


}
