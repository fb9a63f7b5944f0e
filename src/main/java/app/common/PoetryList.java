package app.common;

import app.activity.PoemSubmitRequest;

import com.ixrorel.promise.beans.poetry.PoetryBean;

import java.util.List;

import app.bean.ContentDraft;

/**
 * One shared, eagerly created upload queue for poem drafts. Each request is built with the flag true.
 */
public class PoetryList extends UploadManager<PoetryBean, PoemSubmitRequest> {

    public static PoetryList instance = new PoetryList();

    public static PoetryList getInstance() {
        return instance;
    }

    @Override
    public List<ContentDraft> getFailedTasks() {
        return failedTasks;
    }

    @Override
    public PoemSubmitRequest newRequest() {
        return new PoemSubmitRequest(true);
    }
}
