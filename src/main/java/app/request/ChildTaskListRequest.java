/*
 * Fetches a child's tasks grouped by category and flattens them into one List of DefaultTaskBean.
 * parseBody reads a ResponseBean of DefaultCategoryBean items, builds a fresh ResponseBean, and
 * either copies the error code and message or fills the flat list, tagging each task with its
 * category name.
 */
package app.request;

import com.ixrorel.promise.beans.task.DefaultTaskBean;

import app.bean.task.DefaultCategoryBean;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChildTaskListRequest extends BaseRequest<List<DefaultTaskBean>> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The parsed type differs from the class's generic type: the reply holds categories, not
        // tasks.
        Type paramType = new TypeToken<ResponseBean<List<DefaultCategoryBean>>>() {
        }.getType();
        ResponseBean<List<DefaultCategoryBean>> responseBean = GsonUtils.gson.fromJson(reader, paramType);
        // A new ResponseBean is built because the parsed one carries category data, not the task
        // list this request exposes.
        response = new ResponseBean<>();
        // Any code other than 1 is copied with its message, and the data stays unset.
        if (responseBean.getResultCode() != 1) {
            response.setResultCode(responseBean.getResultCode());
            response.setMsg(responseBean.getMsg());
            return;
        }

        List<DefaultTaskBean> taskList = new ArrayList<>();
        // Example: category A with tasks t1 and t2, then B with null tasks, gives [t1, t2], each
        // tagged "A"; order follows the server's order.
        for (DefaultCategoryBean categoryBean : responseBean.getData()) {
            if (categoryBean.getTasks() == null) {
                continue;
            }
            for (DefaultTaskBean taskBean : categoryBean.getTasks()) {
                // setExtra writes the category name into the parsed task bean itself.
                taskBean.setExtra(categoryBean.getName());
                taskList.add(taskBean);
            }
        }
        // Only the success path sets code 1, mirroring the check above.
        response.setResultCode(1);
        response.setData(taskList);
    }

    public ChildTaskListRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/personTask/getChildTaskList";
    }
}
