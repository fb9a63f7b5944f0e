/*
 * Fetches a page of default tasks and marks the entries the caller has already picked. The
 * selected list is supplied at construction and read in parseBody after decoding, where it sets
 * each returned task's selected flag.
 */
package api.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class TaskListRequest extends BaseRequest<ResponseDataBean<DefaultTaskBean>> {
    /**
     * 已经选的任务
     */
    public List<DefaultTaskBean> selectedTasks;

    /**
     * selectedTasks is kept by reference, so changes made to that list before parsing runs are
     * seen during marking.
     */
    public TaskListRequest(boolean isRunInBackground, List<DefaultTaskBean> selectedTasks) {
        super(isRunInBackground);
        this.selectedTasks = selectedTasks;
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type responseType = new TypeToken<ResponseBean<ResponseDataBean<DefaultTaskBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, responseType);
        // Marking runs only when the result code is 1 and the selection is non-empty; otherwise
        // the selected flags stay as Gson parsed them.
        if (response.getResultCode() == 1 && selectedTasks != null && selectedTasks.size() > 0) {
            List<DefaultTaskBean> all = response.getData().getList();
            // 获取已选中的任务，在拉取列表之后进行标记
            for (int i = 0; i < all.size(); i++) {
                DefaultTaskBean defaultTaskBean = all.get(i);
                // Every returned task is set to true or false, so stale flags are overwritten.
                // contains relies on DefaultTaskBean's equals: a returned task equal to any
                // selected entry becomes selected.
                defaultTaskBean.setSelected(selectedTasks.contains(defaultTaskBean));
            }
        }
    }

    @Override
    public String getEndpoint() {
        return "/promise/task/list";
    }
}
