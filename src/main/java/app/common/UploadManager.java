/*
 * Uploads content drafts one at a time. enqueue adds a draft to a bounded queue, and uploadNext
 * starts the head draft unless a task is already running, which it tracks through disposable. Each
 * task waits 500 ms on the shared single-thread executor; then prepareRequest uploads every local
 * image, video and audio file and zips their JSON descriptions with the draft's headers into a
 * request from the subclass's newRequest, which ExecuteTransformer executes. When a task ends or
 * is disposed, finishCurrentTask drops the head and starts the next draft, while TaskProgress
 * reports percentages to the RequestCallback listeners and failed drafts collect in failedTasks.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.ixrorel.basic.error.PointException;
import com.ixrorel.basic.media.ffmeng.CutVideo;
import com.ixrorel.promise.Application;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import androidx.annotation.Nullable;
import app.bean.ContentDraft;
import app.callback.PageChangeListener;
import app.dimen.ThreadPoolManager;
import app.event.ChildHolder;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.ProgressListener;
import app.image.ImageCompressor;
import app.logging.Logger;
import app.params.BaseRequest;
import app.params.OssUploadActuator;
import app.params.UploadConfigRequest;
import app.response.ResponseBean;
import upload.UploadResultBean;
import user.UserManager;

import org.greenrobot.eventbus.EventBus;

import files.NullableBox;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 内容上传管理
 */
public abstract class UploadManager<R, T extends BaseRequest<R>> {

    // 上传任务在单线程中执行
    public static ExecutorService executor = ThreadPoolManager.getInstance().createExecutor(1);

    /**
     * Non-null while a task runs. uploadNext treats it as the busy flag, and finishCurrentTask
     * clears it.
     */
    public Disposable disposable;

    /**
     * Copy-on-write, so notifications sent from the upload thread can iterate while listeners are
     * added or removed on other threads.
     */
    public List<RequestCallback<R>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Holds at most 10 drafts. The head is the draft being uploaded and stays in the queue until
     * finishCurrentTask removes it, so add in enqueue throws IllegalStateException when 10 drafts
     * are already queued.
     */
    public BlockingQueue<ContentDraft> queue = new LinkedBlockingQueue<>(10);

    /**
     * Drafts whose upload threw or was rejected by the server. They are not re-queued here, and
     * each draft is added at most once.
     */
    public List<ContentDraft> failedTasks = new ArrayList<>();

    public Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Skips a listener that is already registered (by equals), so each listener gets one
     * notification per event.
     */
    public void addListener(RequestCallback<R> listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(RequestCallback<R> listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Adds the draft and tries to start it at once. If a task is already running, uploadNext
     * returns and the draft waits until finishCurrentTask reaches it.
     */
    public void enqueue(ContentDraft contentDraft) {
        queue.add(contentDraft);
        uploadNext();
    }

    /**
     * Disposing the running chain fires doOnDispose, which runs finishCurrentTask, so the current
     * draft leaves the queue and the next one starts. When nothing is running, this does nothing.
     */
    public void cancel() {
        Disposable current = disposable;
        if (current != null) {
            current.dispose();
        }
    }

    /**
     * Supplies a new request for each task; buildRequest fills it with the draft's headers and the
     * uploaded media JSON.
     */
    public abstract T newRequest();

    public final void uploadNext() {
        // A non-null disposable means a chain is still active, so only one task ever runs at a
        // time.
        if (disposable != null) {
            return;
        }

        try {
            // element peeks without removing, and on an empty queue it throws
            // NoSuchElementException, which the catch below logs as all tasks finished.
            ContentDraft contentDraft = queue.element();
            if (contentDraft != null) {
                uploadTask(contentDraft);
            }
        } catch (Exception e) {
            disposable = null;
            if (e instanceof NoSuchElementException) {
                Logger.verbose("UPLOAD_MANAGER", "全部任务上传完成");
            } else {
                e.printStackTrace();
            }
        }
    }

    public final void uploadTask(ContentDraft contentDraft) {
        // 移除当前任务并继续下一个
        Action finishAction = () -> finishCurrentTask();

        // SuccessHandler receives the HTTP result through onNext, before termination. On error,
        // doOnTerminate advances the queue before ErrorHandler runs, and doOnDispose covers
        // cancel, so the queue moves on in every case.
        disposable = ((Observable<HttpResult<ResponseBean<R>>>) ExecuteTransformer.executeRequest(
                Observable.just(contentDraft)
                        .subscribeOn(Schedulers.from(executor))
                        .delay(500L, TimeUnit.MILLISECONDS)
                        .flatMap(draft -> prepareRequest(draft))
        )).doOnTerminate(finishAction)
                .doOnDispose(finishAction)
                .subscribe(
                new SuccessHandler(contentDraft),
                new ErrorHandler(contentDraft)
        );
    }

    public final Observable<T> prepareRequest(ContentDraft contentDraft) {
        // Creating the TaskProgress also announces the task to the listeners.
        TaskProgress taskProgress = new TaskProgress(contentDraft);
        // 上传图片
        Observable<NullableBox<String>> inImage = uploadImages(contentDraft, taskProgress);
        // 上传视频
        Observable<NullableBox<String>> inVideo = uploadVideos(contentDraft, taskProgress);
        // 上传语音
        Observable<NullableBox<String>> inAudio = uploadAudios(contentDraft, taskProgress);

        // zip waits for one value from each stream, and each media stream emits exactly one
        // NullableBox, so the request is built once after all uploads finish. An error in any
        // upload fails the whole task.
        return Observable.zip(
                Observable.just(contentDraft),
                inImage,
                inVideo,
                inAudio,
                (draft, images, videos, audios) -> buildRequest(contentDraft, draft, images, videos, audios)
        );
    }

    /**
     * 封装请求体
     *
     * @param contentDraft 信息
     * @param images       图片
     * @param videos       视频
     * @param audios       语音
     * @return 封装后的请求体
     */
    private T buildRequest(ContentDraft contentDraft, ContentDraft summary, NullableBox<String> images, NullableBox<String> videos, NullableBox<String> audios) throws Throwable {
        T request = newRequest();

        // summary is the same draft object as contentDraft, passed through zip. Its own headers
        // are copied first, and the media headers are added after them.
        for (Map.Entry<String, String> entry : summary.getHeaders().entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        putUploadedUrls(images, videos, audios, contentDraft.getSummary(), contentDraft.getExtras(), request);

        return request;
    }

    /**
     * Adds the imgs, videos and audios headers, each a JSON array of uploaded beans. A box holding
     * null means the draft had none of that kind, so that header is left out.
     */
    public void putUploadedUrls(NullableBox<String> images, NullableBox<String> videos, NullableBox<String> audios, String summary, Map<String, String> extras, T request) {
        // 图片是JSON字符串
        if (!images.isNull()) {
            request.addHeader("imgs", images.getValue());
        }
        // 视频是JSON字符串
        if (!videos.isNull()) {
            request.addHeader("videos", videos.getValue());
        }
        // 音频是JSON字符串
        if (!audios.isNull()) {
            request.addHeader("audios", audios.getValue());
        }
    }

    /**
     * A resultCode of 1 means success. Any other code becomes a PointException, which fails the
     * upload chain and reaches ErrorHandler.
     */
    public static String extractImageUrl(HttpResult<ResponseBean<UploadResultBean>> response) throws Throwable {
        if (response.getData().getResultCode() != 1) {
            throw new PointException("上传图片失败");
        }
        return response.getData().getData().getUrl();
    }

    /**
     * A null or empty path yields an empty string, and an http or https URL passes through
     * unchanged, so files that are already uploaded are not sent again. Any other path is uploaded
     * under fileTypeCode, and the returned URL is emitted.
     */
    public final Observable<String> uploadFile(String fileTypeCode, @Nullable String file, ProgressListener listener) {
        if (file == null || file.length() == 0) {
            return Observable.just("");
        }
        if (file.startsWith("http://") || file.startsWith("https://")) {
            return Observable.just(file);
        }
        UploadConfigRequest configRequest = new UploadConfigRequest(fileTypeCode, new File(file));
        return ((Observable<HttpResult<ResponseBean<UploadResultBean>>>) ExecuteTransformer
                .executeRequest(
                        Observable.just(configRequest)
                )).map(new OssUploadActuator(
                        listener
                )).map(
                        UploadManager::extractImageUrl
                );
    }

    /**
     * Clears the busy flag before removing the head, so the following uploadNext call can start
     * the next draft instead of returning early.
     */
    private void finishCurrentTask() throws Throwable {
        disposable = null; // 完成
        queue.remove();
        uploadNext();
    }

    /**
     * Maps one file's byte progress onto weight points of its TaskProgress by adding progress /
     * total × weight; for example, weight 20, total 1000 and progress 500 add 10 points. onTotal
     * must be called first, because while total is still 0 the division gives Infinity or NaN.
     */
    public class UploadProgressListener implements ProgressListener {

        public final int weight;
        public final TaskProgress taskProgress;
        public float total;

        public UploadProgressListener(int weight, TaskProgress taskProgress) {
            this.weight = weight;
            this.taskProgress = taskProgress;
        }

        @Override
        public void onTotal(long total) {
            this.total = (int) total;
        }

        @Override
        public void onProgress(long progress) {
            float result = progress / total * weight;
            taskProgress.advance(result);
        }
    }

    /**
     * Turns the video cutter's progress into weight points, counting only increases.
     * onPageSelected supplies the maximum, and each larger progress adds (progress − lastProgress)
     * / maxProgress × weight; with weight 70, maximum 200, last 50 and new 100, it adds 17.5.
     */
    public class CutProgressListener implements PageChangeListener {

        public final int weight;
        public final TaskProgress taskProgress;
        public float maxProgress;
        public float lastProgress;

        public CutProgressListener(int weight, TaskProgress taskProgress) {
            this.weight = weight;
            this.taskProgress = taskProgress;
        }

        @Override
        public void onPageScrolled(int progress) {
            if (progress <= lastProgress) {
                return;
            }

            float result = (progress - lastProgress) / maxProgress * weight;
            taskProgress.advance(result);
            lastProgress = progress;
        }

        @Override
        public void onPageSelected(int total) {
            this.maxProgress = total;
        }
    }

    /**
     * Reserves 100 points for each local media file that exists, matching the weights handed out:
     * 100 for an image or an audio file, and 70 + 10 + 20 for a video's cut, cover and upload.
     * Paths starting with http and missing files add nothing.
     */
    public class TaskProgress {

        public ContentDraft contentDraft;
        public float total, lastPercent, accumulated;

        public TaskProgress(ContentDraft contentDraft) {
            this.contentDraft = contentDraft;
            // 计算需要的资源总数
            if (contentDraft.getVideos() != null) {
                for (VideoBean videoBean : contentDraft.getVideos()) {
                    if (!videoBean.getVideo().startsWith("http") && new File(videoBean.getVideo()).exists()) {
                        total += 100f;
                    }
                }
            }
            if (contentDraft.getImages() != null) {
                for (ImageBean imageBean : contentDraft.getImages()) {
                    if (!imageBean.getImage().startsWith("http") && new File(imageBean.getImage()).exists()) {
                        total += 100f;
                    }
                }
            }
            if (contentDraft.getAudios() != null) {
                for (AudioBean audioBean : contentDraft.getAudios()) {
                    if (!audioBean.getAudio().startsWith("http") && new File(audioBean.getAudio()).exists()) {
                        total += 100f;
                    }
                }
            }
            // Listeners learn of the task here and receive the manager's current disposable.
            for (RequestCallback<R> listener : listeners) {
                listener.onSubscribe(disposable, contentDraft);
            }
        }

        /**
         * Reports accumulated / total as a percentage and skips the callbacks when the value has
         * not changed. With one video and one image (total 200), a finished cut adds 70 and
         * reports 35.
         */
        public void advance(float param) {
            accumulated += param;
            float current = accumulated / total * 100.0F;
            if (lastPercent == current) {
                return;
            }
            lastPercent = current;
            for (RequestCallback<R> callback : listeners) {
                callback.onProgress(contentDraft, lastPercent);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, named by the current time in milliseconds. A
     * write failure is only printed, and the File is returned anyway.
     */
    public final File saveBitmap(File parentFile, Bitmap bitmap) {
        File output = new File(parentFile, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 上传视频
     *
     * @param videoBean 视频对象
     */
    public final Observable<VideoBean> uploadVideo(ContentDraft contentDraft, VideoBean videoBean, TaskProgress taskProgress) throws Exception {
        // A path starting with http counts as already uploaded, so the bean is returned as it is.
        if (videoBean.getVideo().startsWith("http")) {
            return Observable.just(videoBean);
        }
        if (!new File(videoBean.getVideo()).exists()) {
            throw new PointException("视频文件不存在");
        }
        // Output goes to the app's external files directory, named by a random UUID.
        File file = new File(Application.appContext.getExternalFilesDir(null).getAbsolutePath(), "/");
        file = new File(file.getPath(), UUID.randomUUID() + ".mp4");
        File parentFile = file.getParentFile();
        // A plain file sitting at the cache directory's path is deleted so that mkdirs can create
        // the directory.
        if (parentFile.exists() && !parentFile.isDirectory()) {
            if (!parentFile.delete()) {
                throw new PointException("删除错误目录失败");
            }
        }
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            throw new PointException("创建缓存文件夹失败");
        }
        // The cutter polls isStop, so hiding the draft (getVisible returning false) stops the cut.
        CutVideo cutVideo = new CutVideo() {
            @Override
            public boolean isStop() {
                return !contentDraft.getVisible();
            }
        };
        // The cut is worth 70 of the video's 100 points.
        cutVideo.setProgressListener(new CutProgressListener(70, taskProgress));
        // Cuts the clip between getProgress() / 1000 and (getProgress() + getDuration()) / 1000.
        // Any result other than 1 fails the task and reports that code.
        int result = cutVideo.start(
                videoBean.getVideo(),
                file.getPath(),
                videoBean.getProgress() / 1000,
                (videoBean.getProgress() + videoBean.getDuration()) / 1000
        );
        if (result != 1) {
            throw new PointException(String.format(Locale.CHINA, "压缩视频失败(%d)", result));
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        // The cover is the sync frame closest to 1000 microseconds into the cut video, saved in
        // the same directory.
        File coverFile = saveBitmap(parentFile, retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
        retriever.release();

        // inJustDecodeBounds reads only the image header, filling outWidth and outHeight without
        // loading pixels; those values become the video's dimensions.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(coverFile.getPath(), options);
        videoBean.setHeight(options.outHeight);
        videoBean.setWidth(options.outWidth);

        // The cover and the video upload as separate streams, worth 10 and 20 points. zip sets
        // both URLs on the same bean once each stream has emitted.
        Observable<String> videoCover = uploadFile("10001", coverFile.getPath(), new UploadProgressListener(10, taskProgress));
        Observable<String> videoUrl = uploadFile("10003", file.getPath(), new UploadProgressListener(20, taskProgress));

        return Observable.zip(
                Observable.just(videoBean),
                videoCover,
                videoUrl,
                (bean, cover, video) -> {
                    bean.setVideoCover(cover);
                    bean.setVideo(video);
                    return bean;
                }
        );
    }

    /**
     * 上传图片
     *
     * @param imageBean 图片对象
     */
    public final Observable<ImageBean> uploadImage(ImageBean imageBean, TaskProgress taskProgress) throws Exception {
        // A path starting with http counts as already uploaded, so the bean is returned unchanged.
        if (imageBean.getImage().startsWith("http")) {
            return Observable.just(imageBean);
        }
        if (!new File(imageBean.getImage()).exists()) {
            throw new PointException("视频文件不存在");
        }
        // Compresses the image into a cache folder under external storage, bounded to 1280×1280 at
        // JPEG quality 90, before uploading it.
        ImageCompressor compressor = new ImageCompressor(
                new File(
                        Environment.getExternalStorageDirectory(),
                        "/Android/data/com.ixrorel.promise/cache/update/"
                ).getPath()
        );
        compressor.maxWidth = 1280.0F;
        compressor.maxHeight = 1280.0F;
        compressor.quality = 90;
        compressor.format = Bitmap.CompressFormat.JPEG;
        File file = compressor.compressTo(new File(imageBean.getImage()), System.currentTimeMillis() + ".jpg");

        // The size is read from the compressed file, so the stored dimensions match the image that
        // is actually uploaded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        imageBean.setHeight(options.outHeight);
        imageBean.setWidth(options.outWidth);

        // Uploads with code 10001 and weight 100, the image's full share of TaskProgress.
        UploadConfigRequest configRequest = new UploadConfigRequest("10001", file);

        return Observable.zip(
                Observable.just(imageBean),
                ((Observable<HttpResult<ResponseBean<UploadResultBean>>>) ExecuteTransformer
                        .executeRequest(
                                Observable.just(configRequest)
                        )).map(
                                new OssUploadActuator(
                                        new UploadProgressListener(100, taskProgress)
                                )
                        ).map(
                                UploadManager::extractImageUrlOrError
                        ),
                (bean, s) -> {
                    bean.setImage(s);
                    return bean;
                }
        );
    }

    /**
     * 上传语音
     */
    public final Observable<AudioBean> uploadAudio(AudioBean audioBean, TaskProgress taskProgress) throws Exception {
        if (audioBean.getAudio().startsWith("http")) {
            return Observable.just(audioBean);
        }
        if (!new File(audioBean.getAudio()).exists()) {
            throw new PointException("语音文件不存在");
        }
        // The audio file is uploaded as recorded, without compression, using code 10002 and the
        // full 100-point weight.
        UploadConfigRequest configRequest = new UploadConfigRequest("10002", new File(audioBean.getAudio()));
        return Observable.zip(
                Observable.just(audioBean),
                ((Observable<HttpResult<ResponseBean<UploadResultBean>>>) ExecuteTransformer.executeRequest(Observable.just(configRequest)))
                        .map(new OssUploadActuator(new UploadProgressListener(100, taskProgress))
                        ).map(UploadManager::extractAudioUrl),
                (bean, s) -> {
                    bean.setAudio(s);
                    return bean;
                }
        );
    }

    /**
     * Same success rule as extractImageUrl, but the error carries the server's message.
     */
    public static String extractAudioUrl(HttpResult<ResponseBean<UploadResultBean>> response) throws Throwable {
        if (response.getData().getResultCode() != 1) {
            throw new PointException("上传语音失败:" + response.getData().getMsg());
        }
        return response.getData().getData().getUrl();
    }

    /**
     * Used by uploadImage; unlike extractImageUrl, it adds the server's message to the error.
     */
    public static String extractImageUrlOrError(HttpResult<ResponseBean<UploadResultBean>> response) throws Throwable {
        if (response.getData().getResultCode() != 1) {
            throw new PointException("上传图片失败:" + response.getData().getMsg());
        }
        return response.getData().getData().getUrl();
    }

    /**
     * 上传图片
     */
    public final Observable<NullableBox<String>> uploadImages(ContentDraft contentDraft, TaskProgress taskProgress) {
        // With no images, emits a box holding null so zip still gets its value and no imgs header
        // is set. Otherwise every image is uploaded, toList waits for all of them, and the list
        // becomes one JSON string; a single failure fails the whole list.
        return contentDraft.getImages() == null || contentDraft.getImages().size() == 0
                ? Observable.just(new NullableBox<>(null))
                : Observable.fromIterable(contentDraft.getImages())
                .flatMap(
                        imageBean -> uploadImage(imageBean, taskProgress)
                )
                .toList()
                .toObservable()
                .map(this::collectImageUrls);
    }

    private NullableBox<String> collectImageUrls(List<ImageBean> imageBeans) throws Throwable {
        // Serialises the updated beans, which now carry URLs and sizes, through gson, so only
        // @Expose fields appear.
        String value = gson.toJson(imageBeans);
        return new NullableBox<>(value);
    }

    /**
     * 上传视频
     */
    public final Observable<NullableBox<String>> uploadVideos(ContentDraft contentDraft, TaskProgress taskProgress) {
        // Same pattern as uploadImages. The draft is passed on so that each cut can stop when the
        // draft is hidden.
        return contentDraft.getVideos() == null || contentDraft.getVideos().size() == 0
                ? Observable.just(new NullableBox<>(null))
                : Observable.fromIterable(contentDraft.getVideos())
                .flatMap(
                        videoBean -> uploadVideo(contentDraft, videoBean, taskProgress)
                )
                .toList()
                .toObservable()
                .map(this::collectVideoUrls);
    }

    private NullableBox<String> collectVideoUrls(List<VideoBean> videoBeans) throws Throwable {
        String value = gson.toJson(videoBeans);
        return new NullableBox<>(value);
    }

    /**
     * 上传语音
     */
    public final Observable<NullableBox<String>> uploadAudios(ContentDraft contentDraft, TaskProgress taskProgress) {
        // Same pattern as uploadImages; with no audio, the audios header is omitted.
        return contentDraft.getAudios() == null || contentDraft.getAudios().size() == 0
                ? Observable.just(new NullableBox<>(null))
                : Observable.fromIterable(contentDraft.getAudios())
                .flatMap(
                        audioBean -> uploadAudio(audioBean, taskProgress)
                )
                .toList()
                .toObservable()
                .map(this::collectAudioUrls);
    }

    private NullableBox<String> collectAudioUrls(List<AudioBean> audiosBeans) throws Throwable {
        String value = gson.toJson(audiosBeans);
        return new NullableBox<>(value);
    }

    /**
     * An HTTP success can still be a rejection from the server. A resultCode of 1 notifies
     * onSuccess, increments the current child's upload count and posts a ChildHolder event; any
     * other code is reported as a PointException with the server's message, and the draft is
     * recorded as failed.
     */
    public class SuccessHandler implements Consumer<HttpResult<ResponseBean<R>>> {

        public ContentDraft contentDraft;

        public SuccessHandler(ContentDraft contentDraft) {
            this.contentDraft = contentDraft;
        }

        @Override
        public void accept(HttpResult<ResponseBean<R>> httpResult) throws Throwable {
            ResponseBean<R> responseBean = httpResult.getData();
            if (responseBean.getResultCode() == 1) {
                for (RequestCallback<R> listener : new ArrayList<>(listeners)) {
                    listener.onSuccess(contentDraft, responseBean.getData());
                }
                // Skipped when there is no current child or the child has no statistics.
                if (UserManager.getInstance().getCurrentChild() != null && UserManager.getInstance().getCurrentChild().getStatistics() != null) {
                    UserManager.getInstance().getCurrentChild().getStatistics().setUploadCount(UserManager.getInstance().getCurrentChild().getStatistics().getUploadCount() + 1);
                    EventBus.getDefault().post(new ChildHolder(1, UserManager.getInstance().getCurrentChild()));
                }
            } else {
                for (RequestCallback<R> listener : new ArrayList<>(listeners)) {
                    listener.onError(contentDraft, new PointException(responseBean.getMsg()));
                }
                if (!failedTasks.contains(contentDraft)) {
                    failedTasks.add(contentDraft);
                }
            }
        }
    }

    /**
     * Handles preparation, upload and network errors. By the time it runs, doOnTerminate has
     * already removed the draft from the queue, so failedTasks is the only place the draft
     * remains.
     */
    public class ErrorHandler implements Consumer<Throwable> {
        public ContentDraft contentDraft;

        public ErrorHandler(ContentDraft contentDraft) {
            this.contentDraft = contentDraft;
        }

        @Override
        public void accept(Throwable throwable) {
            throwable.printStackTrace();
            for (RequestCallback<R> listener : new ArrayList<>(listeners)) {
                listener.onError(contentDraft, throwable);
            }
            if (!failedTasks.contains(contentDraft)) {
                failedTasks.add(contentDraft);
            }
        }
    }

    /**
     * LinkedBlockingQueue iterators are weakly consistent, so iterating while the upload thread
     * removes drafts does not throw. While a task runs, the first element is the draft being
     * uploaded.
     */
    public Iterator<ContentDraft> queueIterator() {
        return queue.iterator();
    }

    public Iterator<ContentDraft> failedIterator() {
        return failedTasks.iterator();
    }

    /**
     * Returns the live list, not a copy, so callers also see drafts added later.
     */
    public List<ContentDraft> getFailedTasks() {
        return failedTasks;
    }
}
