/*
 * Reuses the child task list request and changes only the endpoint, so parsing and result type
 * come from ChildTaskListRequest.
 */
package app.request3;

import app.request.ChildTaskListRequest;

/**
 * 获取团队任务列表的接口
 */
public class GroupTaskRequest extends ChildTaskListRequest {
    public GroupTaskRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/group/groupTask/getGroupAllTask";
    }
}
