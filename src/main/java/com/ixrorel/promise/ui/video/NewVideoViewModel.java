/*
 * Holds the observable state of a paged video feed screen: the video shown now and the one after
 * it, the first and further pages of feed items, the page number, page and item totals, refresh
 * and load flags, and an error message. Each field is a public MutableLiveData created empty, so
 * its value reads as null until something is set. Each getter returns that same instance, so
 * writes through the field or the getter reach the same observers.
 */
package com.ixrorel.promise.ui.video;

import androidx.lifecycle.MutableLiveData;

import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.BaseViewModel;

import java.util.ArrayList;

public class NewVideoViewModel extends BaseViewModel {
    public MutableLiveData<UniversityFeedVideoBean> currentVideo = new MutableLiveData<>();
    public MutableLiveData<UniversityFeedVideoBean> nextVideo = new MutableLiveData<>();
    /**
     * Observers are notified only when a new list is set or posted, not when the held ArrayList is
     * changed in place.
     */
    public MutableLiveData<ArrayList<UniversityFeedVideoBean>> videoList = new MutableLiveData<>();
    public MutableLiveData<Integer> page = new MutableLiveData<>();
    public MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public MutableLiveData<ArrayList<UniversityFeedVideoBean>> moreVideoList = new MutableLiveData<>();

    public MutableLiveData<Integer> pageCount = new MutableLiveData<>();
    public MutableLiveData<Integer> totalCount = new MutableLiveData<>();
    public MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public MutableLiveData<Integer> getTotalCount() {
        return totalCount;
    }

    public MutableLiveData<Boolean> getRefreshing() {
        return refreshing;
    }

    public MutableLiveData<ArrayList<UniversityFeedVideoBean>> getMoreVideoList() {
        return moreVideoList;
    }

    public MutableLiveData<UniversityFeedVideoBean> getCurrentVideo() {
        return currentVideo;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<Integer> getPage() {
        return page;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<ArrayList<UniversityFeedVideoBean>> getVideoList() {
        return videoList;
    }

    public MutableLiveData<Integer> getPageCount() {
        return pageCount;
    }

    public MutableLiveData<UniversityFeedVideoBean> getNextVideo() {
        return nextVideo;
    }
}
