/*
 * A ViewModel with seven LiveData holders, each returned by its getter as the mutable object
 * itself. Any page that holds this model can both post values and observe them. Every holder
 * starts with no value, so observers get nothing until someone first sets it.
 */
package com.ixrorel.promise.fragments.poetry;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixrorel.promise.beans.poetry.PoetryBean;

import app.activity2.ActivityConfigInfo;
import app.activity2.ActivityDetailBean;
import app.activity2.CountedName;

/**
 * What the poetry contest screen shares with its pages: the contest detail, its configuration,
 * the poem shown, the selected page, the collected flag, reload requests and share requests.
 */
public class PoetryViewModel extends ViewModel {
    /**
     * Holds an ActivityDetailBean, whatever the field is called.
     */
    private final MutableLiveData<ActivityDetailBean> share = new MutableLiveData<>();
    /**
     * Holds an ActivityConfigInfo. The field name does not describe its type.
     */
    private final MutableLiveData<ActivityConfigInfo> comments = new MutableLiveData<>();
    private final MutableLiveData<PoetryBean> poetry = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Integer> position = new MutableLiveData<>();
    private final MutableLiveData<Boolean> collected = new MutableLiveData<>();
    /**
     * Holds a CountedName.
     */
    private final MutableLiveData<CountedName> state = new MutableLiveData<>();

    /**
     * Returns the MutableLiveData itself, not a read-only LiveData, so callers may also set it.
     */
    public MutableLiveData<ActivityDetailBean> getShare() {
        return share;
    }

    public MutableLiveData<ActivityConfigInfo> getComments() {
        return comments;
    }

    public MutableLiveData<PoetryBean> getPoetry() {
        return poetry;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<Integer> getPosition() {
        return position;
    }

    public MutableLiveData<Boolean> getCollected() {
        return collected;
    }

    public MutableLiveData<CountedName> getState() {
        return state;
    }
}
