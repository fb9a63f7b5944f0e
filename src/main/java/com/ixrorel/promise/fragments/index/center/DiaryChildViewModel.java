package com.ixrorel.promise.fragments.index.center;

import androidx.lifecycle.s_2;

import app.bean.TitledEntry;

import com.ixrorel.promise.library.BaseViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;

/**
 * Observable state for the diary child page. The getters return the same fields, so both access
 * paths share one instance.
 */
public class DiaryChildViewModel extends BaseViewModel {
    // 孩子信息
    public s_2<ChildDetailBean> childDetail = new s_2<>();
    public s_2<TitledEntry> diaryList = new s_2<>();
    public s_2<Boolean> loading = new s_2<>();
    public s_2<Boolean> empty = new s_2<>();


    public s_2<ChildDetailBean> getChildDetail() {
        return childDetail;
    }

    public s_2<TitledEntry> getDiaryList() {
        return diaryList;
    }

    public s_2<Boolean> getLoading() {
        return loading;
    }

    public s_2<Boolean> getEmpty() {
        return empty;
    }
}
