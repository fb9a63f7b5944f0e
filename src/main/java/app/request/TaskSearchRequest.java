/*
 * Calls /promise/task/search and flattens the category-grouped reply into one paged list of
 * DefaultTaskBean. The body is parsed as pages of DefaultCategoryBean; a failing result code is
 * copied with its message, while on success each task is tagged with its category name, collected
 * in order, and wrapped with the server's paging fields. After the response is set, onTasksLoaded
 * receives the flattened list.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.bean.task.DefaultCategoryBean;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TaskSearchRequest extends BaseRequest<ResponseDataBean<DefaultTaskBean>> {

    public TaskSearchRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/task/search";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Parsed as categories because the server returns tasks grouped under DefaultCategoryBean
        // entries.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<DefaultCategoryBean>>>() {
        }.getType();
        ResponseBean<ResponseDataBean<DefaultCategoryBean>> res = gson.fromJson(reader, type);

        this.response = new ResponseBean<>();

        // A code other than 1 copies code and message and returns before any task is touched, so
        // onTasksLoaded is not called.
        if (res.getResultCode() != 1) {
            this.response.setResultCode(res.getResultCode());
            this.response.setMsg(res.getMsg());
            return;
        }

        List<DefaultTaskBean> tasks = new ArrayList<>();
        // Categories whose task list is null are skipped; order of categories and tasks is kept.
        for (DefaultCategoryBean item : res.getData().getList()) {
            if (item.getTasks() == null) {
                continue;
            }
            for (DefaultTaskBean defaultTaskBean : item.getTasks()) {
                // Stores the category name on each task, so the grouping is still known after
                // flattening.
                defaultTaskBean.setExtra(item.getName());
                tasks.add(defaultTaskBean);
            }
        }

        ResponseDataBean<DefaultTaskBean> dataBean = new ResponseDataBean<>();
        // Copied as sent, so count and total describe the server page, not the flattened list
        // size.
        dataBean.hasMore = res.getData().isHasMore();
        dataBean.cursor = res.getData().getCursor();
        dataBean.total = res.getData().getTotal();
        dataBean.limit = res.getData().getLimit();
        dataBean.count = res.getData().getCount();
        dataBean.list = tasks;

        this.response.setResultCode(1);
        this.response.setData(dataBean);

        // Called only after success, once response already holds the data, so an override sees the
        // finished list.
        this.onTasksLoaded(tasks);
    }

    @Override
    public boolean isErrorResult(int statusCode) {
        return statusCode != 404;
    }

    /**
     * Empty here; a subclass can override it to act on the flattened tasks during parsing.
     */
    public void onTasksLoaded(List<DefaultTaskBean> tasks) {

    }
}
