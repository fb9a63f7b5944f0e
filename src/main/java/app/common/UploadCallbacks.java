/*
 * Groups static hooks for the four upload events (subscribe, progress, success and error), each
 * taking a RequestCallback and the ContentDraft concerned.
 */
package app.common;

import app.bean.ContentDraft;

import io.reactivex.rxjava3.disposables.Disposable;

public final class UploadCallbacks<R> {

    public static void onSubscribe(RequestCallback requestCallback, Disposable disposable, ContentDraft contentDraft) {
    }

    public static void onProgress(RequestCallback requestCallback, ContentDraft contentDraft, float progress) {
    }

    public static void onSuccess(RequestCallback requestCallback, ContentDraft contentDraft, Object data) {
    }

    public static void onError(RequestCallback requestCallback, ContentDraft contentDraft, Throwable throwable) {
    }

}
