/*
 * Runs upload tasks one at a time from a bounded queue. Each task's local images are compressed
 * and uploaded, and each local video is cut, given a cover frame and uploaded together with that
 * cover. The resulting URLs are serialized into params of a request that the subclass builds.
 * enqueue adds a task, and uploadNext starts the head only while no disposable is held; the
 * completion action clears disposable, removes the head and starts the next task. TaskProgress
 * gives each local file a weight of 100 and reports percentages to the shared listeners, while the
 * two handlers report each outcome and record failed tasks.
 */
package com.ixrorel.promise.manager;

import a.b.h0;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.ixrorel.basic.bean.ApiResponse;
import com.ixrorel.basic.error.PointException;
import com.ixrorel.basic.http.LongProgressListener;
import com.ixrorel.basic.http.ResponseMapper;
import com.ixrorel.basic.http.request.BaseRequest;
import com.ixrorel.basic.http.request.FileRequest;
import com.ixrorel.basic.http.request.ProgressMapper;
import com.ixrorel.basic.http.result.UploadResult;
import com.ixrorel.basic.log.LogUtil;
import com.ixrorel.basic.media.ffmeng.CutVideo;
import com.ixrorel.basic.progress.listener.IntProgressListener;
import com.ixrorel.basic.thread.ThreadSchedulers;
import com.ixrorel.basic.utils.ValueHolder;
import com.ixrorel.image.compress.ImageCompressor;
import com.ixrorel.promise.beans.task.AppraisalImageBean;
import com.ixrorel.promise.beans.task.AppraisalVideoBean;
import com.ixrorel.promise.listener.UploadListener;
import com.ixrorel.promise.upload.UploadTask;

import e.a.e0;
import e.a.z;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class UploadManager<R, T extends BaseRequest<R>> {

    /**
     * Kept free of duplicates by addListener; every notification loop below walks a copy, so a
     * listener can add or remove itself during a callback without breaking the iteration.
     */
    public List<UploadListener<T, R>> listeners = new ArrayList<>();

    /**
     * Serves as the busy flag: it is non-null while a task is in flight, and the completion action
     * in startUpload resets it to null.
     */
    public e.a.s0.b_2 disposable;

    // 执行任务的线程
    public static ExecutorService executor = ThreadSchedulers.getInstance().createExecutor(1);
    // 需要执行的任务
    public BlockingQueue<UploadTask> uploadQueue = new LinkedBlockingQueue<>(3);
    // 执行失败的任务
    public List<UploadTask> failedTasks = new ArrayList<>();

    /**
     * Used by uploadImages and uploadVideos to turn the lists of uploaded beans into the strings
     * sent as imgs and videos.
     */
    public d.g.b.e_2 gson = new d.g.b.f_2().e().a();

    /**
     * 拿到任务执行的迭代器
     */
    public Iterator<UploadTask> queueIterator() {
        // The running task is still included, because it leaves the queue only after its upload
        // completes.
        return uploadQueue.iterator();
    }

    public void enqueue(UploadTask task) {
        // The running task stays at the head until it completes, so it counts toward the capacity
        // of 3; add throws IllegalStateException once 3 tasks are waiting.
        uploadQueue.add(task);
        // Starts the new task at once only when nothing is in flight; otherwise it waits for the
        // completion action of the current upload.
        this.uploadNext();
    }

    public void addListener(UploadListener<T, R> listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(UploadListener<T, R> listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void uploadNext() {
        // An upload is already running, and its completion action will call this method again.
        if (disposable != null) {
            return;
        }
        try {
            // Peeks without removing; an empty queue throws NoSuchElementException, which the
            // catch below logs as every task finished.
            UploadTask task = uploadQueue.element();
            if (task != null)
                startUpload(task);
        } catch (Exception e) {
            // Clearing disposable here lets a later enqueue start the queue again after an
            // unexpected exception.
            disposable = null;
            if (e instanceof NoSuchElementException) {
                LogUtil.e("UPLOAD_MANAGER", "全部任务上传完成");
            } else
                e.printStackTrace();
        }
    }

    public void cancel() {
        // Does nothing when no upload is in flight.
        if (disposable != null)
            disposable.c();
    }

    private void startUpload(UploadTask task) {
        // Runs after a task finishes: clearing disposable before uploadNext is what lets the next
        // task start, and remove() assumes this task is still the queue head.
        e.a.v0.a_2 onComplete = () -> {
            disposable = null;
            uploadQueue.remove();
            uploadNext();
        };
        // The task goes through buildUpload and ResponseMapper, then to UploadSuccessHandler or
        // UploadErrorHandler; onComplete is handed to the chain through both c and d.
        disposable = z.n(task)
                .a(e.a.c1.b_2.a(UploadManager.executor))
                .c(500L, TimeUnit.MILLISECONDS)
                .c(onComplete)
                .d(onComplete)
                .p(this::buildUpload)
                .v(new ResponseMapper<>())
                .b(new UploadSuccessHandler(task), new UploadErrorHandler(task));
    }

    /**
     * 任务进度追踪者
     */
    public class TaskProgress {
        /**
         * totalWork is the sum of file weights, progress is the weight completed so far, and
         * percent is the last value sent to listeners.
         */
        public float totalWork, progress, percent;
        public UploadTask task;

        public TaskProgress(UploadTask task) {
            this.task = task;
            // 计算总任务
            if (task.getVideos() != null) {
                for (AppraisalVideoBean videoBean : task.getVideos()) {
                    // Remote or missing files add no weight; a local video is worth 100, split
                    // into cutting 70, cover upload 10 and video upload 20.
                    if (!videoBean.getPath().startsWith("http") && new File(videoBean.getPath()).exists()) {
                        // 只有文件存在并且是本地路径才登记任务权重
                        totalWork += 100f;
                    }
                }
            }
            if (task.getImages() != null) {
                for (AppraisalImageBean imageBean : task.getImages()) {
                    // A local image is worth 100, all of which goes to its single upload listener.
                    if (!imageBean.getPath().startsWith("http") && new File(imageBean.getPath()).exists()) {
                        // 只有文件存在并且是本地路径才登记任务权重
                        totalWork += 100f;
                    }
                }
            }
            for (UploadListener<T, R> listener : new ArrayList<>(listeners)) {
                // Listeners receive whatever disposable holds at the moment the tracker is built.
                listener.onStart(disposable, task);
            }
        }

        public void addProgress(float count) {
            progress += count;
            // With two local images and one local video, totalWork is 300; adding 17.5 from a
            // fresh tracker gives 17.5 / 300 * 100 ≈ 5.83 percent.
            float percent = progress / totalWork * 100;
            // Listeners are not notified when the percentage has not changed.
            if (this.percent == percent)
                return;
            this.percent = percent;
            // 通知全部监听者
            for (UploadListener<T, R> listener : new ArrayList<>(listeners)) {
                listener.onProgress(task, this.percent);
            }
        }

    }

    /**
     * 裁剪视频并上传视频及其封面
     *
     * @param videoBean 音视频文件
     */
    private e0<AppraisalVideoBean> uploadVideo(UploadTask task, AppraisalVideoBean videoBean, TaskProgress trackers) throws Exception {
        // A remote video is returned unchanged; TaskProgress gave it no weight, so none is
        // reported.
        if (videoBean.getPath().startsWith("http"))
            return z.n(videoBean);
        File videoFile = new File(videoBean.getPath());
        if (!videoFile.exists()) {
            throw new PointException("视频文件不存在");
        }

        File cacheDirectory = new File(new File(Environment.getExternalStorageDirectory(), "/Android/data/com.ixrorel.promise/cache/cropVideo/").getPath());
        // The name is in whole seconds since the epoch.
        File outputFile = new File(cacheDirectory, System.currentTimeMillis() / 1000 + ".mp4");
        // A plain file sitting at the cache path is deleted, so mkdirs below can create the
        // directory.
        if (cacheDirectory.exists() && !cacheDirectory.isDirectory()) {
            // 清理错误的目录
            if (!cacheDirectory.delete()) {
                throw new PointException("删除错误目录失败");
            }
        }
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            throw new PointException("创建缓存文件夹失败");
        }
        CutVideo cutVideo = new CutVideo() {
            @Override
            public boolean isStop() {
                // Cutting stops once the task is no longer running.
                return !task.isRunning();
            }
        };
        // Cutting reports 70 of this video's 100 weight.
        VideoProgressListener videoProgressListener = new VideoProgressListener(70, trackers);
        cutVideo.setProgressListener(videoProgressListener);
        // Cuts from the start time to start time plus duration; any result other than 1 is treated
        // as failure below.
        int cutResult = cutVideo.start(videoBean.getPath(), outputFile.getPath(), videoBean.getStartTime(), videoBean.getStartTime() + videoBean.getDuration());
        if (cutResult != 1) {
            throw new PointException("裁剪视频失败");
        }

        // 截取它的第一帧并保存，作为他的封面上传服务器
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(outputFile.getPath());
        // Takes the sync frame closest to 1000 microseconds into the cut file and uses it as the
        // cover.
        Bitmap bitmap = metadataRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        File file = saveBitmap(cacheDirectory, bitmap);
        metadataRetriever.release();
        // A null bitmap makes saveBitmap's write fail and leaves an empty file, so the length
        // check rejects that case as well.
        if (bitmap == null || !file.exists() || file.length() == 0) {
            throw new PointException("保存视频封面失败");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so the cover's pixels are not loaded just to read its size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        videoBean.setHeight(options.outHeight);
        videoBean.setWidth(options.outWidth);
        // 上传两个文件，第一个是封面，第二个是视频本身
        z<String> coverUpload = uploadFile("10001", file.getPath(), new FileProgressListener(10, trackers));
        z<String> videoUpload = uploadFile("10003", outputFile.getPath(), new FileProgressListener(20, trackers));
        // Results are combined in the order bean, cover URL, video URL, which matches the
        // parameter order of setVideoUrls.
        return z.b(
                z.n(videoBean),
                coverUpload,
                videoUpload,
                UploadManager::setVideoUrls);
    }

    public static AppraisalVideoBean setVideoUrls(AppraisalVideoBean videoBean, String coverUrl, String videoUrl) throws Exception {
        videoBean.setCoverUrl(coverUrl);
        videoBean.setVideoUrl(videoUrl);
        return videoBean;
    }

    public class VideoProgressListener implements IntProgressListener {

        public final int weight;
        public final TaskProgress tracker;
        public float total, lastValue;

        @Override
        public void onTotal(int total) {
            this.total = total;
        }

        @Override
        public void onProgress(int currentValue) {
            // Repeated or backward values add nothing, so only forward movement counts.
            if (currentValue <= lastValue)
                return;
            // With total 200, lastValue 0 and currentValue 50, this adds (50 / 200) * 70 = 17.5 to
            // the tracker.
            float progress = ((currentValue - lastValue) / total) * weight;
            tracker.addProgress(progress);
            lastValue = currentValue;
        }

        public VideoProgressListener(int weight, TaskProgress progress) {
            this.weight = weight;
            this.tracker = progress;
        }
    }

    public class FileProgressListener implements LongProgressListener {

        public final int weight;
        public final TaskProgress tracker;
        public float total;

        @Override
        public void onTotal(long total) {
            // The length is cast to int before it is stored as a float.
            this.total = (int) total;
        }

        @Override
        public void onProgress(long currentValue) {
            // Each call adds the current value as a share of the whole: with total 1000,
            // currentValue 500 and weight 20, it adds 10.
            float progress = (currentValue / total) * weight;
            tracker.addProgress(progress);
        }

        public FileProgressListener(int weight, TaskProgress trackers) {
            this.weight = weight;
            this.tracker = trackers;
        }
    }

    private z<String> uploadFile(String type, @h0 String path, LongProgressListener progressListener) {
        // A null or empty path yields an empty string and no request.
        if (path == null || path.length() == 0) {
            return z.n("");
        }
        // Paths that are already URLs are passed through unchanged.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return z.n(path);
        }
        return z.n(new FileRequest(type, new File(path)))
                .v(new ResponseMapper<>())
                .v(new ProgressMapper<>(progressListener))
                .v(fileUploadResultApiResponse -> {
                    // Only code 1 counts as success; any other code becomes a PointException.
                    if (fileUploadResultApiResponse.getResponse().getCode() == 1) {
                        return ((UploadResult) fileUploadResultApiResponse.getResponse().getData()).getUrl();
                    }
                    throw new PointException("上传图片失败");
                });
    }

    private File saveBitmap(File cacheDirectory, Bitmap bitmap) {
        // The name is in milliseconds.
        File file = new File(cacheDirectory, System.currentTimeMillis() + ".jpg");
        // 获取文件输出流对象
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // 通过压缩图片保存输出流
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream again if an exception skipped the close above.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        return file;
    }

    private z<ValueHolder<String>> uploadVideos(UploadTask task, TaskProgress trackers) {
        if (task.getVideos() == null || task.getVideos().size() == 0) {
            // With no videos, buildUpload gets a holder wrapping null and adds no videos param.
            return z.n(new ValueHolder<>(null));
        }
        // Each video goes through uploadVideo, and the list of beans with URLs is converted by
        // gson.a into the string held in the ValueHolder.
        return z.f(task.getVideos())
                .p(videoBean -> uploadVideo(task, videoBean, trackers))
                .M()
                .s()
                .v(list -> new ValueHolder<>(
                        gson.a(list)));
    }
    /////////////////////////////图片处理////////////////////////////////////////

    private e0<AppraisalImageBean> uploadImage(AppraisalImageBean imageBean, TaskProgress trackers) throws Exception {
        // A remote image is returned as is, matching TaskProgress giving it no weight.
        if (imageBean.getPath().startsWith("http"))
            return z.n(imageBean);

        if (!new File(imageBean.getPath()).exists()) {
            throw new PointException("视频文件不存在");
        }

        // 对文件进行压缩
        ImageCompressor imageCompressor = new ImageCompressor(new File(Environment.getExternalStorageDirectory(), "/Android/data/com.ixrorel.promise/cache/update/").getPath())
                .setMaxWidth(1280F)
                .setMaxHeight(1280F)
                .setQuality(90)
                .setCompressFormat(Bitmap.CompressFormat.JPEG);
        // Compressed to at most 1280 by 1280 as a quality 90 JPEG before upload.
        File compressImage = imageCompressor.compressToFile(new File(imageBean.getPath()));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stored width and height are those of the compressed file.
        BitmapFactory.decodeFile(compressImage.getPath(), options);
        imageBean.setHeight(options.outHeight);
        imageBean.setWidth(options.outWidth);
        FileRequest request = new FileRequest("10001", compressImage);
        // Pairs the bean with its uploaded URL via setImageUrl; a failure code throws, with the
        // server message attached.
        return z.b(z.n(imageBean), z.n(request)
                        .v(new ResponseMapper<>())
                        .v(new ProgressMapper<>(new FileProgressListener(100, trackers)))
                        .v(response -> {
                            if (response.getResponse().getCode() == 1) {
                                return ((UploadResult) response.getResponse().getData()).getUrl();
                            }
                            throw new PointException("上传图片失败:" + response.getResponse().getMessage());
                        })
                , UploadManager::setImageUrl);
    }

    public static AppraisalImageBean setImageUrl(AppraisalImageBean imageBean, String url) throws Exception {
        imageBean.setUrl(url);
        return imageBean;
    }

    /**
     * 将任务上传到服务器
     *
     * @param task 任务
     * @return 网络请求
     */
    private e0<T> buildUpload(UploadTask task) {
        // One tracker per task; building it also notifies listeners through onStart.
        TaskProgress trackers = new TaskProgress(task);
        z<UploadTask> uploadTask = z.n(task);
        return z.b(
                uploadTask,
                uploadImages(task, trackers),
                uploadVideos(task, trackers),
                (taskObj, uploadImageResult, uploadVideoResult) -> {
                    // A fresh request is built for each task by the subclass.
                    T request = newRequest();
                    // 任务类中的参数
                    for (Map.Entry<String, String> entry : taskObj.getParams().entrySet()) {
                        request.addParam(entry.getKey(), entry.getValue());
                    }
                    // 图片文件
                    if (!uploadImageResult.isEmpty()) {
                        // Added only when at least one image was processed.
                        request.addParam("imgs", uploadImageResult.getValue());
                    }
                    // 视频文件
                    if (!uploadVideoResult.isEmpty()) {
                        request.addParam("videos", uploadVideoResult.getValue());
                    }
                    return request;
                });
    }

    /**
     * 批量上传图片
     */
    private z<ValueHolder<String>> uploadImages(UploadTask task, TaskProgress trackers) {
        // With no images, buildUpload gets a holder wrapping null and adds no imgs param.
        if (task.getImages() == null || task.getImages().size() == 0) {
            return z.n(new ValueHolder<>(null));
        }
        // Same path as uploadVideos: each bean goes through uploadImage, and the list is converted
        // with gson.a.
        return z.f(task.getImages())
                .p(imageBean -> uploadImage(imageBean, trackers))
                .M()
                .s()
                .v(list -> new ValueHolder<>(
                        gson.a(list)));
    }

    public class UploadSuccessHandler implements e.a.v0.g_2<T> {

        public UploadTask task;

        public UploadSuccessHandler(UploadTask task) {
            this.task = task;
        }

        @Override
        public void b(T response) {
            // 通知子任务完成
            ApiResponse<R> apiResponse = response.getResponse();
            // The request completed, but a code other than 1 is still reported as a failure
            // carrying the server message.
            if (apiResponse.getCode() == 1) {
                for (UploadListener<T, R> listener : new ArrayList<>(listeners)) {
                    listener.onSuccess(task, response, apiResponse.getData());
                }
            } else {
                for (UploadListener<T, R> listener : new ArrayList<>(listeners)) {
                    listener.onFailure(task, new PointException(apiResponse.getMessage()));
                }
                // Each task is recorded once, however often it fails.
                if (!failedTasks.contains(this.task)) {
                    failedTasks.add(this.task);
                }
            }
        }
    }

    public class UploadErrorHandler implements e.a.v0.g_2<Throwable> {

        public UploadTask task;

        public UploadErrorHandler(UploadTask task) {
            this.task = task;
        }

        @Override
        public void b(Throwable throwable) {
            // Transport errors and exceptions thrown while preparing files both arrive here.
            for (UploadListener<T, R> listener : new ArrayList<>(listeners)) {
                listener.onFailure(task, throwable);
            }
            // Each task is recorded once, so a retried failure does not add a duplicate.
            if (!failedTasks.contains(this.task)) {
                failedTasks.add(this.task);
            }
        }
    }

    /**
     * Supplies the empty request that buildUpload fills with the task params and media strings.
     */
    public abstract T newRequest();

    /**
     * 检查失败队列
     */
    public Iterator<UploadTask> failedTasksIterator() {
        // Entries leave failedTasks only when a caller removes them, through this iterator or the
        // public list.
        return failedTasks.iterator();
    }
}
