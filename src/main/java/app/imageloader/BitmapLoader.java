/*
 * Wraps the Fresco image pipeline for two jobs: warming its disk cache, at once or after a delay,
 * and decoding an image into a Bitmap delivered through BitmapCallback. loadBitmap builds a
 * request with optional resizing, subscribes on the caller's thread, and calls either onBitmap or
 * onFailure. The string variants check the text and parse it into a Uri before passing it on. The
 * callback is held only through a SoftReference, so if it has been cleared no result is delivered.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.ResizeOptions;
import io.reactivex.rxjava3.core.Observable;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.ref.SoftReference;
import java.util.concurrent.TimeUnit;

/**
 * bitmap loader
 */
public class BitmapLoader {

    // 预加载
    public void prefetch(Uri uri) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(false)
                .build();
        Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
    }

    /**
     * Emits the uri after delay milliseconds on RxJava's default computation scheduler and then
     * prefetches it. Disposing the returned Disposable before then cancels the prefetch, and
     * errors are only printed.
     */
    public Disposable prefetchDelayed(Uri uri, long delay) {
        return Observable.just(uri)
                .delay(delay, TimeUnit.MILLISECONDS)
                .subscribe(this::prefetch, Throwable::printStackTrace);
    }

    /**
     * A null callback makes this a no-op. A null uri fails at once, on the calling thread.
     */
    public void loadBitmap(
            final Uri uri,
            final ResizeSpec resizeOptions,
            final BitmapCallback callback
    ) {
        if (callback == null) {
            return;
        }

        if (uri == null) {
            callback.onFailure();
            return;
        }

        // The callback is held softly so a pending load does not keep it reachable.
        final SoftReference<BitmapCallback> callbackRef = new SoftReference<>(callback);

        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(false);
        // The resize options are set only when a ResizeSpec is given.
        if (resizeOptions != null)
            imageRequestBuilder.setResizeOptions(new ResizeOptions(resizeOptions.getWidth(), resizeOptions.getHeight()));
        ImageRequest imageRequest = imageRequestBuilder.build();

        // Subscriber methods run on CallerThreadExecutor, so the callback is invoked there too.
        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null)
                .subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        dataSource.close();

                        BitmapCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // An intermediate result is reported as failure and its data source is
                        // closed, which ends this load.
                        if (!dataSource.isFinished()) {
                            dataSource.close();

                            BitmapCallback callback = callbackRef.get();
                            if (callback != null) {
                                callback.onFailure();
                            }

                            return;
                        }

                        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                        if (imageReference == null) {
                            dataSource.close();

                            BitmapCallback callback = callbackRef.get();
                            if (callback != null) {
                                callback.onFailure();
                            }

                            return;
                        }

                        // If the decoded image is not a CloseableBitmap, or its bitmap is null or
                        // recycled, neither onSuccess nor onFailure fires.
                        Bitmap bitmap = null;
                        try {
                            if (imageReference.get() instanceof CloseableBitmap) {
                                bitmap = ((CloseableBitmap) imageReference.get()).getUnderlyingBitmap();
                            }
                            if (bitmap != null && !bitmap.isRecycled()) {
                                BitmapCallback callback = callbackRef.get();
                                if (callback != null) {
                                    // The callback gets the bitmap returned by
                                    // Bitmap.createBitmap, not the pipeline reference, which is
                                    // released in finally.
                                    callback.onBitmap(new SoftReference<>(Bitmap.createBitmap(bitmap)));
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            // The image reference and the data source are released on every path
                            // so the pipeline can free the decoded image.
                            CloseableReference.closeSafely(imageReference);
                            dataSource.close();
                        }
                    }
                }, CallerThreadExecutor.getInstance());
    }

    /**
     * Null or empty text fails at once; otherwise the parsed Uri goes to loadBitmap.
     */
    public void loadBitmapFromString(
            final String url,
            final ResizeSpec resizeOptions,
            final BitmapCallback callback
    ) {

        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            callback.onFailure();
            return;
        }
        loadBitmap(Uri.parse(url), resizeOptions, callback);
    }

    // 预加载
    public void prefetchFromString(String url) {
        // Only null is rejected here; any other text is parsed and prefetched.
        if (url == null) {
            return;
        }
        prefetch(Uri.parse(url));
    }
}
