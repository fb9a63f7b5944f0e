package com.ixrorel.promise.library;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * A ViewModel whose requests (kept in {@link #disposables}) end when it is cleared.
 */
public abstract class BaseViewModel extends ViewModel implements LifecycleObserver {
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCleared() {
        disposables.dispose();
        super.onCleared();
    }
}
