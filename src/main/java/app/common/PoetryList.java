package app.common;

import app.activity.PoemSubmitRequest;

import com.ixrorel.promise.beans.poetry.PoetryBean;

import java.util.List;

/**
 * One shared, eagerly created list of poems. Each page request is built with the flag true.
 */
public class PoetryList extends PagedListManager<PoetryBean, PoemSubmitRequest> {

    public static PoetryList instance = new PoetryList();

    public static PoetryList getInstance() {
        return instance;
    }

    @Override
    public List<PoetryBean> getItems() {
        return items;
    }

    @Override
    public PoemSubmitRequest createRequest() {
        return new PoemSubmitRequest(true);
    }
}
