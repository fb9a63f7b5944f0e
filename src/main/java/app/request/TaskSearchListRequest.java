/*
 * Calls /promise/task/search, where the server groups tasks by category, and flattens the reply
 * into one paged list of TaskBean. The body is first parsed as pages of TaskCategoryBean, then a
 * new ResponseBean is built: a failing result code is copied through with its message, while
 * success yields all tasks gathered in order with the paging fields copied over.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.bean.task.TaskCategoryBean;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.task.TaskBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TaskSearchListRequest extends BaseRequest<ResponseDataBean<TaskBean>> {

    @Override
    public String getEndpoint() {
        return "/promise/task/search";
    }

    public TaskSearchListRequest(boolean isCache) {
        super(isCache);
    }

    /**
     * Returns true for every status except 404, so a 404 is not reported as an error result.
     */
    @Override
    public boolean isErrorResult(int statusCode) {
        return statusCode != 404;
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Parsed with the category type, not TaskBean, because that is the shape the server
        // returns.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<TaskCategoryBean>>>() {
        }.getType();
        ResponseBean<ResponseDataBean<TaskCategoryBean>> res = gson.fromJson(reader, type);

        // A fresh response is built instead of keeping the parsed one, so it carries only what is
        // set below.
        this.response = new ResponseBean<>();

        // On any code other than 1 only code and message are copied; data stays unset.
        if (res.getResultCode() != 1) {
            this.response.setResultCode(res.getResultCode());
            this.response.setMsg(res.getMsg());
            return;
        }

        List<TaskBean> tasks = new ArrayList<>();
        // Categories with null tasks are skipped; e.g. categories with 3, null and 2 tasks give a
        // list of 5 in order.
        for (TaskCategoryBean item : res.getData().getList()) {
            if (item.getTasks() == null) {
                continue;
            }
            tasks.addAll(item.getTasks());
        }

        ResponseDataBean<TaskBean> dataBean = new ResponseDataBean<>();
        // Paging fields are copied unchanged, so count and total come from the server page, not
        // from the size of the flattened list.
        dataBean.hasMore = res.getData().isHasMore();
        dataBean.cursor = res.getData().getCursor();
        dataBean.total = res.getData().getTotal();
        dataBean.limit = res.getData().getLimit();
        dataBean.count = res.getData().getCount();
        dataBean.list = tasks;

        this.response.setResultCode(1);
        this.response.setData(dataBean);
    }
}
