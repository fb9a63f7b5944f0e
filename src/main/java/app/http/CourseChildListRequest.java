/*
 * Fetches the children of a course and merges the server's two groups into one list of
 * HobbyChildBean. The body is first parsed into CourseChildListResult, and then a new ResponseBean
 * is built. A non-success reply passes its code and message through with no data. A success reply
 * becomes one flat list with the children not in the group first, each tagged with a member
 * status, and that status is the only way callers can tell the two groups apart.
 */
package app.http;

import app.dimen.CollectionUtils;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CourseChildListRequest extends BaseRequest<List<HobbyChildBean>> {

    public CourseChildListRequest() {
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/getCourseChildList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<CourseChildListResult>>() {
        }.getType();
        ResponseBean<CourseChildListResult> responseResult = GsonUtils.gson.fromJson(reader, type);
        // A new response is built instead of reusing the parsed one, because the parsed data type
        // differs from the List this request exposes.
        response = new ResponseBean<>();
        // On failure the data of the new response stays unset.
        if (responseResult.getResultCode() != 1) {
            response.setResultCode(responseResult.getResultCode());
            response.setMsg(responseResult.getMsg());
            return;
        }
        response.setResultCode(1);
        response.setData(new ArrayList<>());
        // Children not in the group get status 0 and children in the group get status 2. For
        // example, 2 children not in the group and 3 in it give a 5-element list whose first 2
        // entries have status 0.
        if (CollectionUtils.sizeOf(responseResult.getData().getNotInGroupList()) > 0) {
            for (HobbyChildBean childBean : responseResult.getData().getNotInGroupList()) {
                childBean.setMemberStatus(0);
                response.getData().add(childBean);
            }
        }
        if (CollectionUtils.sizeOf(responseResult.getData().getInGroupList()) > 0) {
            for (HobbyChildBean childBean : responseResult.getData().getInGroupList()) {
                childBean.setMemberStatus(2);
                response.getData().add(childBean);
            }
        }
    }

    /**
     * Shape of the success data: the "notInGroup" and "inGroup" arrays map to the two lists.
     */
    public static class CourseChildListResult {
        @SerializedName("notInGroup")
        public List<HobbyChildBean> notInGroupList;

        @SerializedName("inGroup")
        public List<HobbyChildBean> inGroupList;

        public List<HobbyChildBean> getInGroupList() {
            return inGroupList;
        }

        public List<HobbyChildBean> getNotInGroupList() {
            return notInGroupList;
        }

        public void setInGroupList(List<HobbyChildBean> inGroupList) {
            this.inGroupList = inGroupList;
        }

        public void setNotInGroupList(List<HobbyChildBean> notInGroupList) {
            this.notInGroupList = notInGroupList;
        }
    }
}
