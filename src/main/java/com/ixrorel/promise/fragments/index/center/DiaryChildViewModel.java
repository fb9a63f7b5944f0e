/*
 * Holds the observable state of a child's diary screen: the child's detail, a TitledEntry of diary
 * content, and flags for loading and for an empty result. Each field is a public MutableLiveData
 * created with no value, and each getter returns that same instance.
 */
package com.ixrorel.promise.fragments.index.center;

import androidx.lifecycle.MutableLiveData;

import app.bean.TitledEntry;

import com.ixrorel.promise.library.BaseViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;

public class DiaryChildViewModel extends BaseViewModel {
    // 孩子信息
    public MutableLiveData<ChildDetailBean> childDetail = new MutableLiveData<>();
    public MutableLiveData<TitledEntry> diaryList = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<Boolean> empty = new MutableLiveData<>();


    public MutableLiveData<ChildDetailBean> getChildDetail() {
        return childDetail;
    }

    public MutableLiveData<TitledEntry> getDiaryList() {
        return diaryList;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<Boolean> getEmpty() {
        return empty;
    }
}
