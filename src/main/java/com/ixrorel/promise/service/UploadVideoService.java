/*
 * Runs one static upload queue shared across the process; the item at index 0 is the one being
 * uploaded. startUpload sends the cover and the video file in parallel, builds an update request
 * from the two returned URLs and submits it. Success removes the head, starts the next item and
 * saves the queue to UserStore; a failure marks the head with status 2 and leaves it in place.
 * Each change is posted to uploadListData, and clearing disposables cancels the work in flight.
 */
package com.ixrorel.promise.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.ixrorel.promise.beans.UploadVideoBean;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.library.bean.EmptyBean;

import app.request.ExchangeRecordUpdateRequest;
import app.request.ReviewUpdateRequest;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.store.UserStore;

import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ProgressListener;
import app.http2.ResponseCallback;

import app.params.UploadConfigRequest;

import app.net.BaseRequest;

import app.response.ResponseBean;

import upload.UploadResultBean;

import app.json.GsonProvider;

import com.google.gson.reflect.TypeToken;

public class UploadVideoService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Key under which saveQueue stores the queue JSON in UserStore and loadQueue reads it.
     */
    public static final String UPLOAD_TAG = "UPLOAD_TAG";
    /**
     * loadQueue assigns a new list to this field, so a caller holding the old reference does not
     * see later changes.
     */
    public static List<UploadVideoBean> uploadQueue = new ArrayList<>();
    /**
     * Always posted with the same list object, so observers receive the live queue, not a copy.
     */
    public static MutableLiveData<List<UploadVideoBean>> uploadListData = new MutableLiveData<>();

    /**
     * Holds every subscription of the current upload: both file uploads, the submit and pending
     * progress posts, so one clear cancels them all.
     */
    public static CompositeDisposable disposables = new CompositeDisposable();

    // 加入上传队列，队列中只有当前任务时立即开始上传
    public static void enqueue(UploadVideoBean info) {
        // An equal item already in the queue is moved to the tail rather than added twice, except
        // the head while other items wait, since its upload is in progress.
        if (uploadQueue.size() > 1 && uploadQueue.get(0).equals(info)) {
            return;
        }
        // remove uses equals, so an equal bean that is already waiting leaves its old place. A
        // queue of A, B, C with B enqueued again becomes A, C, B.
        uploadQueue.remove(info);
        uploadQueue.add(info);
        // Only a queue that was empty before this call starts uploading here. With just A queued,
        // enqueueing A again leaves the size at 1 and restarts A's upload.
        if (uploadQueue.size() == 1) {
            startUpload(uploadQueue.get(0));
        }
        uploadListData.postValue(uploadQueue);
    }

    public static void removeFromQueue(UploadVideoBean upload) {
        // Removing the head cancels its running work first, so its callbacks cannot later act on
        // the new head. Removing a waiting item leaves the current upload running.
        boolean isHead = !uploadQueue.isEmpty() && uploadQueue.get(0).equals(upload);
        if (isHead) {
            disposables.clear();
        }
        uploadQueue.remove(upload);
        if (isHead && !uploadQueue.isEmpty()) {
            startUpload(uploadQueue.get(0));
        }
        uploadListData.postValue(uploadQueue);
        saveQueue();
    }

    /**
     * Reads the saved JSON, defaulting to an empty array. Unreadable data resets the stored value
     * to an empty array and gives an empty queue.
     */
    public static List<UploadVideoBean> loadQueue() {
        String queueString = UserStore.getInstance().getString(UPLOAD_TAG, "[]");
        try {
            uploadQueue = GsonProvider.createGson().fromJson(queueString, new TypeToken<List<UploadVideoBean>>() {
            }.getType());
        } catch (Exception e) {
            UserStore.getInstance().putString(UPLOAD_TAG, "[]");
            uploadQueue = new ArrayList<>();
            e.printStackTrace();
        }
        return uploadQueue;
    }

    /**
     * Starts the given item without changing the queue. submitRequest still reads the type from,
     * and sets the status of, whatever item is at the head.
     */
    public static void resumeUpload(UploadVideoBean upload) {
        startUpload(upload);
    }

    public static void saveQueue() {
        UserStore.getInstance().putString(UPLOAD_TAG, GsonProvider.createGson().toJson(uploadQueue));
    }

    public static MutableLiveData<List<UploadVideoBean>> getUploadObservable() {
        return uploadListData;
    }

    public static void startUpload(UploadVideoBean upload) {
        // 上传进度
        ProgressListener progressListener = new ProgressListener() {
            private long uploadedBytes = 0;
            private long totalBytes = 0;

            @Override
            public void onProgress(long progress) {
                uploadedBytes += progress;
                float progressValue = (float) uploadedBytes / (float) totalBytes * 100;
                upload.setProgress((int) progressValue);
                // Each progress step posts the whole queue from an io thread. The subscription is
                // kept in disposables, so removing the head also stops pending posts.
                disposables.add(Observable.just(upload)
                        .subscribeOn(Schedulers.io())
                        .subscribe(uploadBean -> uploadListData.postValue(uploadQueue), Throwable::printStackTrace));
            }

            @Override
            public void onTotal(long totalBytes) {
                this.totalBytes = totalBytes;
            }
        };
        // zip waits for both URLs and fails if either upload fails. Only the video upload reports
        // progress, so the percentage covers the video alone.
        disposables.add(Observable.zip(
                // cover
                uploadFile(upload.getCoverUrl(), 0, null),
                // video
                uploadFile(upload.getVideoPath(), 1, progressListener),
                (cover, video) -> buildRequest(upload, cover, video)
        ).doOnError(throwable -> {
            setUploadStatus(2);
        }).subscribeOn(Schedulers.io()).subscribe(UploadVideoService::submitRequest, throwable -> {
            setUploadStatus(2);
        }));
    }

    public static Observable<String> uploadFile(String filePath, int type, ProgressListener progressListener) {
        // An empty path skips the network and yields an empty URL. buildRequest then sends neither
        // cover nor video.
        if (TextUtils.isEmpty(filePath)) {
            return Observable.just("");
        }
        // Result code 1 is the only one passed on. Any other code ends in an error, so zip fails
        // and the head is marked with status 2.
        return HttpTool.requestWithListener(null, new UploadConfigRequest(type == 0 ? "10001" : "10003", new File(filePath))
                , progressListener)
                .subscribeOn(Schedulers.io())
                .filter(UploadVideoService::isResponseOk)
                .map(UploadVideoService::extractUrl)
                .switchIfEmpty(Observable.<String>error(new IllegalStateException("Upload result code is not 1")));
    }

    /**
     * Both helpers cast the response data to ResponseBean of UploadResultBean. extractUrl is
     * reached only for responses whose result code is 1.
     */
    public static boolean isResponseOk(HttpResult httpResult) throws Throwable {
        return ((ResponseBean<UploadResultBean>) httpResult.getData()).getResultCode() == 1;
    }

    public static String extractUrl(HttpResult httpResult) throws Throwable {
        return ((ResponseBean<UploadResultBean>) httpResult.getData()).getData().getUrl();
    }

    public static BaseRequest buildRequest(UploadVideoBean upload, String cover, String video) throws Throwable {
        // Type 0 builds a review update keyed by the task's flow id; any other type builds an
        // exchange record update keyed by exchangeId. In both, cover and video are added only as a
        // pair, so if either URL is empty, neither is sent.
        if (upload.getType() == 0) {
            ReviewUpdateRequest reviewUpdateRequest = new ReviewUpdateRequest(true);
            reviewUpdateRequest.addHeader("flowId", upload.getTask().getRecord().getFlowId());
            if (!TextUtils.isEmpty(video) && !TextUtils.isEmpty(cover)) {
                reviewUpdateRequest.addHeader("videoCover", cover);
                reviewUpdateRequest.addHeader("video", video);
            }
            reviewUpdateRequest.addHeader("content", upload.getTask().getRecord().getContent());
            return reviewUpdateRequest;
        } else {
            ExchangeRecordUpdateRequest exchangeRecordUpdateRequest = new ExchangeRecordUpdateRequest();
            exchangeRecordUpdateRequest.addHeader("exchangeId", upload.getExchangeId());
            if (!TextUtils.isEmpty(upload.getDescription())) {
                exchangeRecordUpdateRequest.addHeader("desc", upload.getDescription());
            }
            if (!TextUtils.isEmpty(cover) && !TextUtils.isEmpty(video)) {
                exchangeRecordUpdateRequest.addHeader("videoCover", cover);
                exchangeRecordUpdateRequest.addHeader("video", video);
            }
            return exchangeRecordUpdateRequest;
        }
    }

    public static void submitRequest(BaseRequest request) throws Throwable {
        // The branch is picked from the queue head's type, not from the request passed in. The
        // cast below therefore only works when the head is the item whose request was built.
        if (uploadQueue.get(0).getType() == 0) {
            // 任务提交
            ReviewUpdateRequest reviewUpdateRequest = (ReviewUpdateRequest) request;
            disposables.add(HttpTool.requestWithCallback(reviewUpdateRequest, new ResponseCallback<ReviewResultBean>() {
                @Override
                public void onStart(int httpId) {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(ReviewResultBean result) {
                    // The head is first marked finished with its review result and posted, then
                    // removed and posted again. Observers can see the success before the item
                    // leaves the list.
                    uploadQueue.get(0).setUploadStatus(-1);
                    uploadQueue.get(0).setReviewResult(result);
                    uploadListData.postValue(uploadQueue);
                    uploadQueue.remove(0);
                    uploadListData.postValue(uploadQueue);
                    // The next item starts only after the old head is removed, so it is at index 0
                    // for its own callbacks.
                    if (uploadQueue.size() != 0) {
                        startUpload(uploadQueue.get(0));
                    }
                    // Saving after each success keeps the finished item out of the stored list.
                    saveQueue();
                }


                @Override
                public void onFailure(int code, String msg) {
                    // A rejected submit keeps the item at the head with status 2, and the queue
                    // does not advance.
                    setUploadStatus(2);
                }
            }));
        } else {
            // 兑换任务提交
            ExchangeRecordUpdateRequest exchangeRecordUpdateRequest = (ExchangeRecordUpdateRequest) request;
            disposables.add(HttpTool.requestWithCallback(exchangeRecordUpdateRequest, new ResponseCallback<EmptyBean>() {
                @Override
                public void onStart(int httpId) {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(EmptyBean result) {
                    // setUploadStatus posts the queue with the head marked -1 before removing it,
                    // in the same order as the review branch.
                    setUploadStatus(-1);
                    uploadQueue.remove(0);
                    uploadListData.postValue(uploadQueue);

                    if (uploadQueue.size() != 0) {
                        startUpload(uploadQueue.get(0));
                    }
                    saveQueue();
                }


                @Override
                public void onFailure(int code, String msg) {
                    setUploadStatus(2);
                }
            }));
        }
    }

    public static void setUploadStatus(int status) {
        updateStatus(status);
    }

    public static void updateStatus(int status) {
        // Only the head is marked. With an empty queue the list is still posted so observers
        // refresh.
        if (uploadQueue.size() > 0) {
            uploadQueue.get(0).setUploadStatus(status);
        }
        uploadListData.postValue(uploadQueue);
    }

    public static List getUploadQueue() {
        return uploadQueue;
    }

    public static MutableLiveData getUploadListData() {
        return uploadListData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the service cancels the uploads in flight, but the static queue and its
        // LiveData stay in memory.
        disposables.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
