/*
 * Loads the user's children from the network, moves the current child to the front, stores the
 * list in UserManager and publishes a ChildChoice through newsState. loadChildren builds the
 * request and hands it to subscribeChildren, which maps the network response and, if asked, emits
 * a cached result first; results reach the callback on the main thread. handleEvent reacts to
 * ChildHolder events by type: it switches or refreshes the published child, falls back to
 * UserManager's current child, publishes a code with no child, or reloads the list. newsState
 * therefore carries either a ChildChoice built from a child or one built from a code and message.
 */
package com.ixrorel.promise.fragments.index;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.bean.ChildChoice;
import app.dimen.CollectionUtils;
import app.dimen.ThreadPoolManager;
import app.event.ChildHolder;
import app.family.api.ChildAllByUserIdRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.logging.Logger;
import app.params.BaseRequest;
import app.params.ResponseConsumer;
import app.rx.ItemCounter;
import app.cache.CacheReader;
import app.cache.CacheOrNetworkMapper;
import user.UserManager;

import com.ixrorel.promise.library.BaseViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class IndexViewModel extends BaseViewModel {
    public final MutableLiveData<ChildChoice> newsState = new MutableLiveData<>();

    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    /**
     * The updateCache argument is not read here: subscribeChildren always gets false, so only the
     * network is queried.
     */
    public void loadChildren(Context context, boolean updateCache) {
        BaseRequest<List<ChildDetailBean>> request = new ChildAllByUserIdRequest(true);
        request.addHeader("type", "1,2,3,4");

        // 不读取缓存，只走网络请求
        disposables.add(subscribeChildren(context, false, request, new DialogCallback<List<ChildDetailBean>>() {
            @Override
            public void onFailure(int code, String msg) {
                // When isSuccess() returns true, any failure is published as code -10000 with its
                // message. Otherwise only a 404 clears the stored children and publishes the 404,
                // and other codes publish nothing.
                if (isSuccess()) {
                    newsState.setValue(new ChildChoice(-10000, msg));
                } else if (!isSuccess() && code == 404) {
                    UserManager.getInstance().setChildren(null);
                    newsState.setValue(new ChildChoice(code, msg));
                }
            }

            @Override
            public void onSuccess(List<ChildDetailBean> responseData) {
                // A list of size 0 goes through the 404 path, so the stored children are cleared
                // just as for a real 404.
                if (CollectionUtils.sizeOf(responseData) == 0) {
                    onFailure(404, "服务器返回孩子个数为0");
                    return;
                }
                moveCurrentToFront(responseData);
                // moveCurrentToFront has already stored the list, so this reads back what
                // UserManager holds and publishes its first entry, which is the current child when
                // it was found.
                if (UserManager.getInstance().getChildren().size() == 0) {
                    onFailure(404, "服务器返回孩子个数为0");
                } else {
                    setCurrentChild(UserManager.getInstance().getChildren().get(0));
                }
            }
        }));
    }

    /**
     * If the current child is in the list, it is removed and reinserted at index 0: with current
     * C, [A, B, C] becomes [C, A, B]. The list is changed in place and stored in UserManager even
     * when there is no current child. Matching uses indexOf, so it depends on ChildDetailBean's
     * equals.
     */
    public final void moveCurrentToFront(List<ChildDetailBean> children) {
        ChildDetailBean currentChild = UserManager.getInstance().getCurrentChild();
        if (currentChild != null) {
            int index = children.indexOf(currentChild);
            if (CollectionUtils.isValidIndex(index, children)) {
                children.add(0, children.remove(index));
            }
        }
        UserManager.getInstance().setChildren(children);
    }

    /**
     * Without updateCache only the network stream is subscribed. With it, the cache read runs on
     * the medium pool, and concatArray subscribes to the network only after the cache stream
     * completes, so the callback can get the cached value first and the network value second.
     * Errors in either stream are logged and never reach the callback.
     */
    public final <T> Disposable subscribeChildren(Context context, boolean updateCache, BaseRequest<T> request, ResponseCallback<T> callback) {
        Observable netObservable =
                HttpTool.requestDefault(request)
                        .map(new CacheOrNetworkMapper<>(context, true));
        if (!updateCache) {
            return netObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseConsumer<>(callback), throwable -> logLoadError((Throwable) throwable));
        }

        Observable cacheObservable = Observable.just(request)
                .observeOn(Schedulers.from(ThreadPoolManager.getInstance().getMediumPool()))
                .map(new CacheReader<>(context));
        return Observable.concatArray(cacheObservable, netObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseConsumer<>(callback), throwable -> logLoadError((Throwable) throwable));
    }

    private static void logLoadError(Throwable throwable) {
        Logger.warnThrowable("IndexViewModel", throwable);
    }

    /**
     * Types 0 to 4 are handled below; any other type does nothing.
     */
    public void handleEvent(Context context, ChildHolder event) {
        switch (event.getType()) {
            case 0:
                setCurrentChild(event.getChild());
                break;
            case 1:
                // Type 1 replaces the shown child only if nothing is shown yet or the event's
                // child has the same id as the shown one.
                if (newsState.getValue() != null && newsState.getValue().getChild() != null) {
                    if (newsState.getValue().getChild() != null &&
                            newsState.getValue().getChild().getChildId().equals(event.getChild().getChildId())) {
                        setCurrentChild(event.getChild());
                    }
                } else {
                    setCurrentChild(event.getChild());
                }
                break;
            case 2:
                // Type 2: when the shown child is the event's child, or ItemCounter counts exactly
                // one, UserManager's current child is published, or code 10000 with no child if it
                // has none. A count of 0 publishes code 10000; any other count leaves newsState as
                // it is.
                if (newsState.getValue() != null && newsState.getValue().getChild() != null &&
                        newsState.getValue().getChild().getChildId().equals(event.getChild().getChildId())) {
                    ChildDetailBean newChild = UserManager.getInstance().getCurrentChild();
                    if (newChild != null) {
                        setCurrentChild(newChild);
                    } else {
                        newsState.setValue(new ChildChoice(10000, null));
                    }
                } else if (ItemCounter.count() == 1) {
                    ChildDetailBean newChild = UserManager.getInstance().getCurrentChild();
                    if (newChild != null) {
                        setCurrentChild(newChild);
                    } else {
                        newsState.setValue(new ChildChoice(10000, null));
                    }
                } else if (ItemCounter.count() == 0) {
                    newsState.setValue(new ChildChoice(10000, null));
                }
                break;
            case 3:
                if (newsState.getValue() == null) {
                    setCurrentChild(event.getChild());
                } else {
                    // Setting the same ChildChoice again makes LiveData notify its observers once
                    // more, although the value has not changed.
                    newsState.setValue(newsState.getValue());
                }
                UserManager.getInstance().updateChild(event.getChild());
                break;
            case 4:
                reloadChildren(context);
                break;

        }
    }

    /**
     * Each call wraps the child in a new ChildChoice and notifies observers, even when it is the
     * child already shown.
     */
    public void setCurrentChild(@NonNull ChildDetailBean childDetail) {
        newsState.setValue(new ChildChoice(childDetail));
    }

    /**
     * Reloads go to the network only, because loadChildren never reads the cache.
     */
    public void reloadChildren(Context context) {
        loadChildren(context, false);
    }

    public MutableLiveData<ChildChoice> getNewsState() {
        return newsState;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }
}
