package com.ixrorel.promise.ui.video;

import androidx.lifecycle.s_2;

import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.BaseViewModel;

import java.util.ArrayList;

/**
 * Each getter returns the same holder instance as its public field, so a value set through the
 * field reaches anyone observing through the getter. videoList and moreVideoList are separate
 * holders, so a later batch can be posted without replacing the first list.
 */
public class NewVideoViewModel extends BaseViewModel {
    public s_2<UniversityFeedVideoBean> currentVideo = new s_2<>();
    public s_2<UniversityFeedVideoBean> nextVideo = new s_2<>();
    public s_2<ArrayList<UniversityFeedVideoBean>> videoList = new s_2<>();
    public s_2<Integer> page = new s_2<>();
    public s_2<String> errorMessage = new s_2<>();

    public s_2<ArrayList<UniversityFeedVideoBean>> moreVideoList = new s_2<>();

    public s_2<Integer> pageCount = new s_2<>();
    public s_2<Integer> totalCount = new s_2<>();
    public s_2<Boolean> refreshing = new s_2<>();
    public s_2<Boolean> loading = new s_2<>();

    public s_2<Integer> getTotalCount() {
        return totalCount;
    }

    public s_2<Boolean> getRefreshing() {
        return refreshing;
    }

    public s_2<ArrayList<UniversityFeedVideoBean>> getMoreVideoList() {
        return moreVideoList;
    }

    public s_2<UniversityFeedVideoBean> getCurrentVideo() {
        return currentVideo;
    }

    public s_2<Boolean> getLoading() {
        return loading;
    }

    public s_2<Integer> getPage() {
        return page;
    }

    public s_2<String> getErrorMessage() {
        return errorMessage;
    }

    public s_2<ArrayList<UniversityFeedVideoBean>> getVideoList() {
        return videoList;
    }

    public s_2<Integer> getPageCount() {
        return pageCount;
    }

    public s_2<UniversityFeedVideoBean> getNextVideo() {
        return nextVideo;
    }
}
