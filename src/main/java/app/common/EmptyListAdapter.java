/*
 * Binds UploadManager to EmptyBean items and ExchangeRecordUpdateRequest through one eagerly
 * created shared instance; newRequest builds a fresh request on every call, and getFailedTasks
 * returns the inherited failedTasks list itself.
 */
package app.common;

import com.ixrorel.promise.library.bean.EmptyBean;

import app.request.ExchangeRecordUpdateRequest;

import java.util.List;

public class EmptyListAdapter extends UploadManager<EmptyBean, ExchangeRecordUpdateRequest> {

    public static EmptyListAdapter instance = new EmptyListAdapter();

    public static EmptyListAdapter getInstance() {
        return instance;
    }

    @Override
    public List getFailedTasks() {
        return failedTasks;
    }

    @Override
    public ExchangeRecordUpdateRequest newRequest() {
        return new ExchangeRecordUpdateRequest();
    }
}
