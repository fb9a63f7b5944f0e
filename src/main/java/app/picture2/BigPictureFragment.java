/*
 * Shows a list of images full screen in a swipeable pager, with one indicator dot per image, a
 * "current/total" counter and a header bar, and reports back to the opening page what changed.
 * onCreate reads the arguments packed by newInstance; bindEvents then needs the adapter from
 * loadData and the views from prepareView, and onLoadResult prefetches middle-size covers into
 * Fresco's disk cache. In editable mode the current image can be deleted, which edits the shared
 * images list, rebuilds the pages and sets changed. In view mode the current image can be
 * downloaded to external storage with a progress dialog. The changed flag decides how the page
 * closes and what getResultIntent returns.
 */
package app.picture2;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.http2.DownloadTask;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ProgressListener;
import app.http2.SchedulerTransformer;
import app.response.ResponseBean;
import app.share.CircleProgressDialog;
import toast.ToastUtil;

import androidx.core.app.SharedElementCallback;

import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.DragClosePictureFrameLayout;
import com.ixrorel.promise.view.MultiTouchViewPager;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zhihu.matisse.R;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.relex.photodraweeview.PhotoDraweeView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

public class BigPictureFragment extends BaseResultFragment {
    /**
     * Packs the arguments that onCreate reads back; position goes under the literal "position",
     * which is the same string as KEY_POSITION, and the list passed in is the one the pager shows
     * and deletions edit.
     */
    public static BigPictureFragment newInstance(boolean editable, ArrayList<ImageBean> list, int position) {
        BigPictureFragment fragment = new BigPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_EDITABLE, editable);
        bundle.putParcelableArrayList(KEY_IMAGES, list);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static final String KEY_EDITABLE = "editable";
    public static final String KEY_IMAGES = "images";
    public static final String KEY_POSITION = "position";

    /**
     * True shows the delete button and the header and hides the download button; false hides the
     * header, and a tap on a photo then closes the page.
     */
    public boolean editable;
    /**
     * Backing data for the adapter, the indicator dots and the counter; deleteCurrentImage removes
     * entries from it, and getResultIntent returns it once changed is set.
     */
    public ArrayList<ImageBean> images;

    /**
     * Start page from the arguments, 0 by default; it is only used while building the pager and
     * the dots, and later positions come from viewPager.getCurrentItem().
     */
    public int position;

    public DragClosePictureFrameLayout pictureFrame;
    public LinearLayout pointLayout;
    public View headerView;
    public TextView titleView;
    public MultiTouchViewPager viewPager;
    public ImageButton downButton;
    public PictureAdapter adapter;

    /**
     * Set only by a delete; it makes a drag-dismiss use closeWithResult and makes getResultIntent
     * add the edited list.
     */
    public boolean changed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments images stays null, so the counter shows a total of 0 and onLoadResult
        // prefetches nothing.
        if (getArguments() != null) {
            images = getArguments().getParcelableArrayList(KEY_IMAGES);
            position = getArguments().getInt("position", 0);
            editable = getArguments().getBoolean(KEY_EDITABLE, false);
        }
    }

    /**
     * The adapter made here must exist before bindEvents attaches it to the pager.
     */
    @Override
    public void loadData() {
        adapter = new PictureAdapter();
    }

    @Override
    public int getLayoutId() {
        return com.ixrorel.promise.R.layout.fragment_big_picture;
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        pictureFrame = rootView.findViewById(R.id.root);
        pointLayout = rootView.findViewById(com.ixrorel.promise.R.id.layout_point);
        headerView = rootView.findViewById(com.ixrorel.promise.R.id.navigation_header_container);
        titleView = rootView.findViewById(com.ixrorel.promise.R.id.tv_title);
        viewPager = rootView.findViewById(com.ixrorel.promise.R.id.view_pager);
        downButton = rootView.findViewById(com.ixrorel.promise.R.id.ivb_down);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        if (editable) {
            rootView.findViewById(com.ixrorel.promise.R.id.btn_delete).setVisibility(View.VISIBLE);
            downButton.setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.INVISIBLE);
        }
        viewPager.setAdapter(adapter);
        // Page 0 is already the pager's first page, so only a later start page needs
        // setCurrentItem; false jumps there without a scroll animation.
        if (position > 0) {
            viewPager.setCurrentItem(position, false);
        }
        // Dots are added in list order, so dot i belongs to page i; the dot for the start page
        // begins selected.
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setPadding(5, 0, 5, 0);
                imageView.setImageResource(com.ixrorel.promise.R.drawable.icon_page_indicator);
                if (position == i) {
                    imageView.setSelected(true);
                }
                pointLayout.addView(imageView);
            }
        }
    }

    /**
     * Refreshes the counter, then, only when the start position lies inside the list, walks every
     * image on a background scheduler and prefetches it; errors are only printed.
     */
    @Override
    public void onLoadResult(boolean isCache) {
        updateCounter();
        if (images == null || position <= -1 || position >= images.size()) {
            return;
        }
        disposables.add(((Observable<ImageBean>) SchedulerTransformer.subscribeOnBackground(
                Observable.fromIterable(images)
                )).subscribe(this::preloadImage,
                Throwable::printStackTrace)
        );
    }

    /**
     * Clears the activity's enter shared-element callback set in bindData, since that callback
     * holds this fragment's viewPager.
     */
    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            androidx.core.app.ActivityCompat.setEnterSharedElementCallback(getActivity(), null);
        }
        super.onDestroyView();
    }

    @Override
    public void bindData(@NonNull View rootView) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at the argument position so the first page change deselects the dot that
            // bindEvents selected.
            public int lastPosition = position;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Moving from page 1 to page 2 deselects dot 1, selects dot 2 and records 2; the null
            // checks skip positions that have no dot.
            @Override
            public void onPageSelected(int position) {
                updateCounter();
                View lastIndicator = pointLayout.getChildAt(lastPosition);
                if (lastIndicator != null) {
                    lastIndicator.setSelected(false);
                }
                View currentIndicator = pointLayout.getChildAt(position);
                if (currentIndicator != null) {
                    currentIndicator.setSelected(true);
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pictureFrame.setOnEventListener(new DragClosePictureFrameLayout.DragClosePictureFrameLayoutListener() {
            @Override
            public void onDismiss() {
                // After a delete the page leaves with a plain finish instead of the shared-element
                // return transition used by close().
                if (changed) {
                    closeWithResult();
                } else {
                    close();
                }
            }

            @Override
            public void onDragStart() {
                // Only editable mode fades the header during a drag, because in view mode it is
                // already invisible.
                if (editable) {
                    hideHeader();
                }
            }

            @Override
            public void onCancel() {
                if (editable) {
                    showHeader();
                }
            }
        });
        rootView.findViewById(com.ixrorel.promise.R.id.btn_delete).setOnClickListener(v -> showDeleteDialog(v));
        if (getActivity() != null) {
            androidx.core.app.ActivityCompat.setEnterSharedElementCallback(
                    getActivity(),
                    new SharedElementCallback() {
                        // Whatever names the transition asks for, the single mapped element is the
                        // whole pager under the name "images".
                        @Override
                        public void onMapSharedElements(List<String> sharedElementNames, Map<String, View> sharedElements) {
                            sharedElements.clear();
                            sharedElements.put("images", viewPager);
                        }
                    }
            );
        }

        downButton.setOnClickListener(v -> saveCurrentImage());
    }

    /**
     * The current page index is always returned; is_changed and the edited list are added only
     * after a delete, so without them a caller gets just the position.
     */
    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("position", viewPager.getCurrentItem());
        if (changed) {
            intent.putExtra("is_changed", true);
            intent.putExtra("images", images);
        }
        return intent;
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    /**
     * Builds a confirm dialog; only the red delete button runs onDeleteConfirmed, which dismisses
     * the dialog before deleting.
     */
    private void showDeleteDialog(View view) {
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(context);
        builder.msgText = new StyledText("确定要删除这张照片吗？", false, 18.0F, Color.BLACK);
        builder.cancelText = new StyledText("取消");
        StyledText okText = new StyledText("删除", false, 0F, Color.RED);
        DialogInterface.OnClickListener okListener = (dialog, which) -> onDeleteConfirmed(dialog, which);
        builder.okText = okText;
        builder.okListener = okListener;
        builder.create().show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteCurrentImage();
    }

    /**
     * Deletes the page now shown, after checking that the list exists and that the current index
     * is inside it, and shows a toast otherwise.
     */
    public final void deleteCurrentImage() {
        if (images == null) {
            ToastUtil.show(getContext(), "系统错误了");
            return;
        }
        int currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0 || currentIndex >= images.size()) {
            ToastUtil.show(getContext(), "系统故障");
            return;
        }
        // With three images and page 2 showing, item 2 and dot 2 are removed; since
        // getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page, the
        // pager keeps its current item inside the new count (here index 1), and dot 1 is then
        // selected.
        images.remove(currentIndex);
        pointLayout.removeViewAt(currentIndex);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(viewPager.getCurrentItem());
        View currentIndicator = pointLayout.getChildAt(viewPager.getCurrentItem());
        if (currentIndicator != null) {
            currentIndicator.setSelected(true);
        }
        changed = true;
        // An emptied list closes the page at once with the result; otherwise the counter is
        // refreshed on the main thread 500 ms later instead of straight away.
        if (images.size() == 0) {
            closeWithResult();
        } else {
            disposables.add(
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(this::onTimerTick, Throwable::printStackTrace)
            );
        }
    }

    private void onTimerTick(Long aLong) throws Throwable {
        updateCounter();
    }

    /**
     * Shows the 1-based page over the list size, for example current item 0 of five images gives
     * "1/5"; a null list shows a total of 0.
     */
    public final void updateCounter() {
        titleView.setText(
                String.format(
                        Locale.CHINA,
                        "%d/%d",
                        viewPager.getCurrentItem() + 1,
                        images != null ? images.size() : 0
                )
        );
    }

    /**
     * The header is made visible when the fade-in starts, so the alpha change can be seen;
     * hideHeader sets it INVISIBLE only when its fade-out ends.
     */
    public final void showHeader() {
        ObjectAnimator objectAnimator = ViewAnimators.alphaWithDuration(headerView, 300, 0f, 1f);
        objectAnimator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                headerView.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }

    public final void hideHeader() {
        ObjectAnimator objectAnimator = ViewAnimators.alphaWithDuration(headerView, 300, 1f, 0f);
        objectAnimator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                headerView.setVisibility(View.INVISIBLE);
            }
        });
        objectAnimator.start();
    }

    /**
     * Only middle covers with http URLs are prefetched; a missing cover, a local path or a
     * detached fragment with a null context skips the image, and the application context is passed
     * to the pipeline.
     */
    private void preloadImage(ImageBean bean) throws Throwable {
        if (bean.getCover() == null || bean.getCover().getMiddle() == null)
            return;
        String url = bean.getCover().getMiddle();
        if (!url.startsWith("http"))
            return;
        Context context = getContext();
        if (context == null) {
            return;
        }
        Fresco.getImagePipeline().prefetchToDiskCache(
                ImageRequest.fromUri(url),
                context.getApplicationContext()
        );
    }

    /**
     * Created on the main thread once the download reports its total, updated as progress arrives,
     * and dismissed in onImageDownloaded.
     */
    public CircleProgressDialog progressDialog;

    /**
     * On Android 11 and later without all-files access, the settings screen for that access opens
     * and this call returns without saving; on Android 6 to 10 the storage permissions are
     * requested and it also returns; below Android 6 nothing is checked.
     */
    public final void saveCurrentImage() {
        // 判断权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, 0);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 0);
                return;
            }
        }

        // Reads the image at the pager's current index; a null entry or an empty image URL ends
        // the save silently, otherwise the download runs on the io scheduler.
        ImageBean bean = images.get(viewPager.getCurrentItem());
        if (bean == null || TextUtils.isEmpty(bean.getImage())) {
            return;
        }
        disposables.add(
                Observable.just(bean)
                        .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .subscribe(this::downloadImage)
        );
    }


    /**
     * 下载图片
     */
    public final void downloadImage(ImageBean imageBean) {
        // The file name is the part of the URL after its last '/', for example ".../photos/p1.jpg"
        // gives "p1.jpg"; with no '/' lastIndexOf returns -1 and the whole URL is kept. The file
        // goes into a fixed folder under the external storage root.
        String url = imageBean.getImage();
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        File dir = new File(Environment.getExternalStorageDirectory(), "小约定");
        File saveFile = new File(dir, fileName);

        DownloadTask downloadTask = new DownloadTask(url, saveFile);

        // Progress callbacks can arrive off the main thread, so each one posts its value to the
        // main thread before touching the dialog; the final HttpResult is likewise handled on the
        // main thread.
        disposables.add(
                HttpTool.downloadFile(
                        io.reactivex.rxjava3.schedulers.Schedulers.trampoline(),
                        downloadTask,
                        new ProgressListener() {
                            // total comes from onTotal, and done sums every value passed to
                            // updateProgress.
                            public long total;
                            public long done;

                            @Override
                            public void onTotal(long total) {
                                this.total = total;
                                disposables.add(
                                        Observable.just(this.total)
                                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribe(this::showProgressDialog)
                                );
                            }

                            @Override
                            public void onProgress(long current) {
                                disposables.add(
                                        Observable.just(current)
                                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribe(this::updateProgress)
                                );
                            }

                            private void showProgressDialog(Long total) throws Throwable {
                                progressDialog = new CircleProgressDialog(context);
                                progressDialog.show();
                            }

                            private void updateProgress(Long current) throws Throwable {
                                if (progressDialog == null) {
                                    return;
                                }
                                // With total 200 and values 50 and 30, done becomes 80 and the
                                // dialog shows 40; values that arrive before the dialog exists are
                                // dropped.
                                done += current;
                                float progress = ((float) done / total) * 100f;
                                progressDialog.setProgress((int) progress);
                            }
                        }
                ).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(result -> onImageDownloaded(saveFile, result), Throwable::printStackTrace)
        );
    }

    /**
     * A result code of 1 counts as success, and a media-scanner broadcast with a file URI for the
     * saved file asks the system to index it; the dialog is dismissed in either outcome.
     */
    private void onImageDownloaded(File file, HttpResult result) throws Throwable {
        if (((ResponseBean) result.getData()).getResultCode() == 1) {
            ToastUtil.show(getContext(), "保存到相册");
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
        } else {
            ToastUtil.show(getContext(), "下载失败");
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a fresh PhotoDraweeView for each page and removes it when the page is destroyed; the
     * page count is read from images on every call.
     */
    public class PictureAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        @NonNull
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoDraweeView photoDraweeView = new PhotoDraweeView(container.getContext());
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            // With a cover, its big URL is loaded: an http URL gets a low-res placeholder from the
            // small cover if that is in the main disk cache, else from the middle cover, which
            // preloadImage prefetched, and a non-http URL is read as a local file path. Without a
            // cover the image field is used the same way.
            ImageBean image = images.get(position);
            if (image.getCover() != null) {
                String url = image.getCover().getBig();
                if (url.startsWith("http")) {
                    // Use an already cached smaller image as placeholder while the full one loads
                    if (image.getCover().getSmall() != null
                            && com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(
                            new com.facebook.cache.common.SimpleCacheKey(
                                    image.getCover().getSmall(),
                                    false
                            ))) {
                        controllerBuilder.setLowResImageRequest(ImageRequest.fromUri(com.facebook.common.util.UriUtil.parseUriOrNull(image.getCover().getSmall())));
                    } else if (image.getCover().getMiddle() != null
                            && com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(
                            new com.facebook.cache.common.SimpleCacheKey(
                                    image.getCover().getMiddle(),
                                    false
                            ))) {
                        controllerBuilder.setLowResImageRequest(ImageRequest.fromUri(com.facebook.common.util.UriUtil.parseUriOrNull(image.getCover().getMiddle())));
                    }
                    controllerBuilder.setUri(Uri.parse(url));
                } else {
                    controllerBuilder.setUri(Uri.fromFile(new File(url)));
                }
            } else {
                if (image.getImage().startsWith("http")) {
                    controllerBuilder.setUri(Uri.parse(image.getImage()));
                } else {
                    controllerBuilder.setUri(Uri.fromFile(new File(image.getImage())));
                }
            }
            controllerBuilder.setOldController(photoDraweeView.getController());
            // Once the final image is decoded, its width and height go to the PhotoDraweeView so
            // it can size and zoom the picture; missing image info leaves the view unchanged.
            controllerBuilder.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                    if (imageInfo == null)
                        return;
                    photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });
            photoDraweeView.setController(controllerBuilder.build());
            // A fade duration of zero makes the image appear at once, with no fade-in.
            photoDraweeView.getHierarchy().setFadeDuration(0);
            photoDraweeView.setOnViewTapListener((view, x, y) -> onPhotoTap(view, x, y));
            // A failed addView is only printed, and the view is still returned as the page object.
            try {
                container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoDraweeView;
        }

        /**
         * In view mode a tap closes the page; in editable mode it toggles the header according to
         * its current visibility.
         */
        private void onPhotoTap(View view, float x, float y) {
            if (!editable) {
                close();
                return;
            }
            if (headerView.getVisibility() == View.VISIBLE) {
                hideHeader();
            } else {
                showHeader();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Reads images directly, so the adapter relies on the list being non-null once it is
         * attached to the pager.
         */
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Returning this for every page makes notifyDataSetChanged in deleteCurrentImage destroy
         * and re-create all pages, so page i again shows images.get(i).
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE: pages are rebuilt after an image is deleted
            return -2;
        }

    }
}
