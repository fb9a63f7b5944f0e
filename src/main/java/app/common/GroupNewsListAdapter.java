/*
 * Binds UploadManager to GroupNewsBean items and CreateMomentRequest through one eagerly created
 * shared instance; newRequest builds a fresh CreateMomentRequest(false) on every call, and
 * getFailedTasks returns the inherited list itself.
 */
package app.common;

import com.ixrorel.promise.beans.group.GroupNewsBean;

import app.request3.CreateMomentRequest;

import java.util.List;

public class GroupNewsListAdapter extends UploadManager<GroupNewsBean, CreateMomentRequest> {

    public static GroupNewsListAdapter instance = new GroupNewsListAdapter();

    public static GroupNewsListAdapter getInstance() {
        return instance;
    }

    @Override
    public List getFailedTasks() {
        return failedTasks;
    }

    @Override
    public CreateMomentRequest newRequest() {
        return new CreateMomentRequest(false);
    }
}
