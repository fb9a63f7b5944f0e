package app.common;

import app.bean.ContentDraft;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Callback for a draft request. Every event carries the draft it concerns.
 */
public interface RequestCallback<R> {
    void onSubscribe(Disposable disposable, ContentDraft draft);

    void onError(ContentDraft draft, Throwable throwable);

    void onSuccess(ContentDraft result, R response);

    void onProgress(ContentDraft draft, float progress);
}
