/*
 * Groups the lists of a home recommendation response parsed by Gson: two UniversityFeedBean lists
 * and one list each of SearchTaskBean, HobbyBean, ActiveBean, ChildDetailBean and
 * UniversityAuthorBean. The Java field names differ from the JSON keys, so the SerializedName
 * values, not the field names, must match the response. Each list is null when its key is absent,
 * and each getter returns the same list object the field holds.
 */
package app.bean;

import app.task.SearchTaskBean;

import com.ixrorel.promise.beans.active.ActiveBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * 首页推荐内容数据
 */
public class HomeResponseBean {

    /**
     * feedList and videoFeedList both hold UniversityFeedBean. Only the JSON key,
     * cmsContentResponses or cmsContentVideoResponses, decides which list an entry goes into.
     */
    @SerializedName("cmsContentResponses")
    public List<UniversityFeedBean> feedList;

    @SerializedName("cmsContentVideoResponses")
    public List<UniversityFeedBean> videoFeedList;

    /**
     * The singular-looking key taskListResponseList still maps to a list.
     */
    @SerializedName("taskListResponseList")
    public List<SearchTaskBean> taskList;

    @SerializedName("groupResponseList")
    public List<HobbyBean> hobbyGroups;

    @SerializedName("groupActivityResponses")
    public List<ActiveBean> activityList;

    @SerializedName("childResponses")
    public List<ChildDetailBean> childList;

    @SerializedName("userResponses")
    public List<UniversityAuthorBean> userList;

    public List<ActiveBean> getActivityList() {
        return activityList;
    }

    public List<UniversityFeedBean> getFeedList() {
        return feedList;
    }

    public List<ChildDetailBean> getChildList() {
        return childList;
    }

    public List<HobbyBean> getHobbyGroups() {
        return hobbyGroups;
    }

    public List<SearchTaskBean> getTaskList() {
        return taskList;
    }

    public List<UniversityAuthorBean> getUserList() {
        return userList;
    }

    public List<UniversityFeedBean> getVideoFeedList() {
        return videoFeedList;
    }

    public void setActivityList(List<ActiveBean> activityList) {
        this.activityList = activityList;
    }

    public void setFeedList(List<UniversityFeedBean> feedList) {
        this.feedList = feedList;
    }

    public void setChildList(List<ChildDetailBean> childList) {
        this.childList = childList;
    }

    public void setHobbyGroups(List<HobbyBean> hobbyGroups) {
        this.hobbyGroups = hobbyGroups;
    }

    public void setTaskList(List<SearchTaskBean> taskList) {
        this.taskList = taskList;
    }

    public void setUserList(List<UniversityAuthorBean> userList) {
        this.userList = userList;
    }

    public void setVideoFeedList(List<UniversityFeedBean> videoFeedList) {
        this.videoFeedList = videoFeedList;
    }
}
