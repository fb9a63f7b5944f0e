/*
 * Plays landscape videos full screen in a vertically paged ViewPager2 and returns the outcome to
 * the caller as an activity result. Opened with a single video, it shows that video and appends
 * recommended ones. Opened with a collection, it jumps to the given index and starts playback
 * after a short delay. The adapter's listener routes its callbacks to volume and brightness steps
 * (which share one overlay and one 25 ms throttle), sharing, liking, auto-advance and closing. A
 * ScreenOrientationManager listener either re-applies the landscape orientation or finishes, and
 * finish() sends back the position, the current video and whether the player is still playing.
 */
package com.ixrorel.promise.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.HorizontalVideoFeedAdapter;
import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import app.comment.DigRequest;
import app.comment.UnDigRequest;
import app.display.ScreenOrientationDetector;
import app.display.ScreenOrientationManager;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.json.GsonProvider;
import app.params.BaseRequest;
import app.request.RecommendContentRequest;
import app.response.ResponseDataBean;
import app.share.TypedShareDialog;
import app.store.AppStore;
import androidx.core.app.ActivityOptionsCompat;
import user.UserManager;

import com.airbnb.lottie.LottieAnimationView;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.view.FullHorizontalVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 横版视频播放页面
 */
public class HorizontalVideoPlayActivity extends BaseActivity {

    /**
     * AppStore boolean read by isFullscreen(); it defaults to true when never stored.
     */
    public static final String AUTO_PLAY_KEY = "HOR_AUTO_PLAY";

    public ConstraintLayout rootLayout;

    public ViewPager2 viewPager;
    public HorizontalVideoFeedAdapter adapter;
    /**
     * Null when opened without a collection; this selects the branch in initData and the
     * first-selection gate in onPageSelected.
     */
    public List<UniversityFeedVideoBean> collectionData;
    public int collectionPosition;
    public UniversityFeedVideoBean currentVideo;

    /**
     * The caller's index for this video, -1 when absent; it is never read here except to be echoed
     * back in finish().
     */
    public int position;
    /**
     * 额外的数据，用于显示音量和亮度的布局
     */
    public LinearLayout extraLayout;
    /**
     * 显示进度的进度条
     */
    public ProgressBar progressBar;
    /**
     * 当前亮度
     */
    public float currentOtherValue = 0.5f;
    /**
     * 上次调整亮度音量的时间（毫秒）
     */
    public long lastAdjustTime;
    /**
     * 动画widget，亮度和音量标记
     */
    public LottieAnimationView markAnimationWidget;
    /**
     * 音量管理
     */
    public AudioManager audioManager;
    /**
     * 当前音量
     */
    public int currentVolume;
    /**
     * 最大音量
     */
    public int maxVolume;
    /**
     * OnePlayer
     */
    public OnePlayer player;

    /**
     * Toggled by onClose(). It is passed to startPlayback, and while it is true the orientation
     * listener stays unregistered.
     */
    public boolean paused = false;
    /**
     * Becomes true once the first playback has started, either in onPageSelected or in
     * syncCurrentVideo.
     */
    public boolean started;
    /**
     * Set by finish() so that onStop() does not pause the player during the exit.
     */
    public boolean finishing;
    /**
     * Kept in a field so that addListener and removeListener always receive the same instance.
     */
    public ScreenOrientationDetector.OrientationListener playerListener;

    /**
     * Opens the player for a result with a shared-element transition from shareView. The
     * collection extras are added only when the list is non-null, so shouldInitData reads null and
     * uses single-video mode otherwise.
     */
    public static void start(Activity activity, UniversityFeedVideoBean videoBean, View shareView, int position, ArrayList<UniversityFeedVideoBean> collectionData, int collectionPosition, int requestCode) {
        Intent intent = new Intent(activity, HorizontalVideoPlayActivity.class);
        intent.putExtra("video", videoBean);
        intent.putExtra("position", position);
        if (collectionData != null) {
            intent.putParcelableArrayListExtra("collectionData", collectionData);
            intent.putExtra("collectionPosition", collectionPosition);
        }
        activity.startActivityForResult(
                intent,
                requestCode,
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity, shareView, "share"
                ).toBundle()
        );
    }

    /**
     * Fragment variant without collection support. Nothing starts when the fragment has no host
     * activity, and a null shareView starts the activity without a transition.
     */
    public static void startFromFragment(Fragment fragment, UniversityFeedVideoBean videoBean, View shareView, int position, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), HorizontalVideoPlayActivity.class);
        intent.putExtra("video", videoBean);
        intent.putExtra("position", position);
        if (fragment.getActivity() != null) {
            if (shareView != null) {
                fragment.startActivityForResult(
                        intent, requestCode,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                fragment.getActivity(), shareView, "share"
                        ).toBundle()
                );
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.acitivity_horizontal_video_play;
    }

    @Override
    public void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        viewPager = findViewById(R.id.view_pager);
        extraLayout = findViewById(R.id.ll_value);
        markAnimationWidget = findViewById(R.id.center_anim);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public boolean shouldInitData() {
        // Missing extras fall back to position -1 and collectionPosition 0; the screen proceeds
        // only when a video extra was supplied.
        if (getIntent() != null) {
            currentVideo = getIntent().getParcelableExtra("video");
            position = getIntent().getIntExtra("position", -1);
            collectionData = getIntent().getParcelableArrayListExtra("collectionData");
            collectionPosition = getIntent().getIntExtra("collectionPosition", 0);
        }
        return currentVideo != null;
    }

    @Override
    public void initData() {
        adapter = new HorizontalVideoFeedAdapter();
        viewPager.setAdapter(adapter);
        // Pages are stacked vertically, so swiping up or down moves between videos while each
        // video fills the landscape screen.
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // When the audio service is unavailable, currentVolume and maxVolume stay 0 and
        // adjustVolume skips setting the stream.
        if (audioManager != null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //获取当前值
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  //获取最大值
        }
        player = OnePlayer.getInstance(activity);
        // Single-video mode puts the passed video at index 0 before recommendations are appended
        // behind it; collection mode shows the whole list instead.
        if (collectionData == null) {
            adapter.addItem(currentVideo);
            adapter.notifyDataSetChanged();
            loadRelatedVideos();
        } else {
            adapter.addAllItems(collectionData);
            adapter.notifyDataSetChanged();
            // Jumps without animation, then waits 500 ms so the page view for collectionPosition
            // has been created before syncCurrentVideo looks it up by tag.
            viewPager.setCurrentItem(collectionPosition, false);
            viewPager.postDelayed(this::syncCurrentVideo, 500);
        }
        // Applies the orientation the manager currently reports, so the layout is landscape from
        // the start rather than only after the first rotation event.
        applyOrientation(ScreenOrientationManager.getInstance().getOrientation());
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        playerListener = this::onPlayerEvent;
        ScreenOrientationManager.getInstance().addListener(playerListener);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // In collection mode, page selections fired before playback has started are
                // ignored unless they target collectionPosition, so setting up the pager cannot
                // start a different video.
                if (collectionData != null) {
                    if (!started && position != collectionPosition) {
                        return;
                    }
                }
                started = true;

                // The page view is found by its position tag and started only if it is a
                // FullHorizontalVideoView; currentVideo follows the selected page either way.
                if (viewPager.findViewWithTag(position) != null && viewPager.findViewWithTag(position) instanceof FullHorizontalVideoView) {
                    ((FullHorizontalVideoView) viewPager.findViewWithTag(position)).startPlayback(paused, true);
                }
                currentVideo = adapter.getItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Any scrolling hides the volume and brightness overlay at once.
                extraLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        adapter.bind(new HorizontalVideoFeedAdapter.VideoFeedListener() {
                         @Override
                         public void onPageChanged(int position) {
                             // The int from this callback is used only by its sign, as one volume
                             // step up or down.
                             adjustVolume(position);
                         }

                         @Override
                         public void onCollect(UniversityFeedVideoBean feeBean) {
                             showDetailDialog(feeBean);
                         }

                         @Override
                         public void onCommentClick(int position) {
                             // Likewise used only by its sign, as one brightness step.
                             adjustBrightness(position);
                         }

                         @Override
                         public void onRetry() {
                             // The overlay's alpha animates from 1 to 0 and the layout is set to
                             // GONE only once the animation ends, so the next adjustment fades it
                             // in again.
                             final Animator animator = ViewAnimators.alphaWithDuration(extraLayout, 80, 1, 0);
                             animator.addListener(new PassthroughAnimatorListener() {
                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     super.onAnimationEnd(animation);
                                     extraLayout.setVisibility(View.GONE);
                                 }
                             });
                             animator.start();
                         }

                         @Override
                         public void onItemAction(int position, UniversityFeedVideoBean bean) {
                             toggleLike(position, bean);
                         }

                         @Override
                         public boolean isFullscreen() {
                             // Auto-advance is allowed only while the stored setting is on and the
                             // current page is not the last; with 5 items, page 4 gives false.
                             return AppStore.getInstance().getBoolean(AUTO_PLAY_KEY, true) && viewPager.getCurrentItem() < adapter.getItemCount() - 1;
                         }

                         @Override
                         public void onPause() {
                             // A fake drag of minus the full pager height moves the vertical pager
                             // on to the next page; the drag is ended only when fakeDragBy reports
                             // it was applied.
                             viewPager.beginFakeDrag();
                             if (viewPager.fakeDragBy(-viewPager.getHeight())) {
                                 viewPager.endFakeDrag();
                             }
                         }

                         @Override
                         public void onPlay() {
                             finish();
                         }

                         @Override
                         public void onClose() {
                             // Pausing unregisters the orientation listener so rotation cannot
                             // finish or reorient the screen; resuming registers the same instance
                             // again.
                             if (paused) {
                                 // 返回播放
                                 ScreenOrientationManager.getInstance().addListener(playerListener);
                                 paused = false;
                             } else {
                                 ScreenOrientationManager.getInstance().removeListener(playerListener);
                                 paused = true;
                             }
                         }
                     }, player
        );
    }

    @Override
    public void finish() {
        // Cleanup has to happen before super.finish(): the listener is removed, finishing stops
        // onStop from pausing, and portrait is requested for the screen returned to.
        ScreenOrientationManager.getInstance().removeListener(playerListener);
        finishing = true;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("bean", currentVideo);
        // The caller receives its own position, the video on screen at exit and whether the player
        // is still playing.
        intent.putExtra("isPlaying", player.isPlaying());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onDestroy() {
        ScreenOrientationManager.getInstance().removeListener(playerListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Resumes the shared player paused in onStop when the user comes back to this screen.
        player.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving through finish() keeps playback running, so the caller receives isPlaying as it
        // was.
        if (!finishing) {
            player.pause();
        }
    }

    /**
     * 开始播放当前视频
     */
    private void syncCurrentVideo() {
        // If the collection page view does not exist yet, started stays false and later selections
        // other than collectionPosition are still ignored, but currentVideo is set either way.
        if (viewPager.findViewWithTag(collectionPosition) != null && viewPager.findViewWithTag(collectionPosition) instanceof FullHorizontalVideoView) {
            ((FullHorizontalVideoView) viewPager.findViewWithTag(collectionPosition)).startPlayback(paused, false);
            started = true;
        }
        currentVideo = adapter.getItem(collectionPosition);
    }

    /**
     * 处理屏幕旋转事件
     *
     * @param orientationType 改变之后的方向
     */
    private void onPlayerEvent(int orientationType) {
        // An orientation value of 0 closes the player; any other value is passed on to
        // applyOrientation.
        if (orientationType == 0) {
            finish();
        } else {
            applyOrientation(orientationType);
        }
    }

    public final void loadRelatedVideos() {
        BaseRequest similarVideoRequest = new RecommendContentRequest(true);
        // The current video's content id and a fixed fromType header ask for related content.
        similarVideoRequest.addHeader("contentId", currentVideo.getContentId());
        similarVideoRequest.addHeader("fromType", "3");
        disposables.add(HttpTool.requestWithCallback(similarVideoRequest, new ResponseCallback<ResponseDataBean<UniversityFeedVideoBean>>() {
            @Override
            public void onStart(int requestTimes) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ResponseDataBean<UniversityFeedVideoBean> bean) {
                adapter.addAllItems(bean.getList());
                // Assumes the starting video is the only item at index 0. With 1 item and 9
                // returned, the count is 10 and positions 1 to 9 are reported as inserted.
                // Failures are ignored, leaving just the single video.
                adapter.notifyItemRangeInserted(1, adapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        }));
    }

    public final void showDetailDialog(UniversityFeedVideoBean videoBean) {
        // Opens a bottom-styled share dialog with the video's share info.
        new TypedShareDialog(activity, R.style.DialogBottom, videoBean.getShareInfo(), "11").show();
    }

    /**
     * 调整屏幕亮度
     *
     * @param value 调整的值
     */
    public final void adjustBrightness(float value) {
        // 显示额外的布局
        if (extraLayout.getVisibility() == View.GONE) {
            extraLayout.setVisibility(View.VISIBLE);
            ViewAnimators.alphaWithDuration(extraLayout, 80, 0, 1).start();
        }
        // 间隔25毫秒才调整一次
        if (System.currentTimeMillis() - lastAdjustTime < 25) {
            return;
        }
        // The window attributes are read before the step and written back at the end with the new
        // screenBrightness.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The tag records which animation file is loaded; the volume path uses another file, so
        // switching between them reloads the animation only when needed.
        if (markAnimationWidget.getTag() == null || !markAnimationWidget.getTag().equals("anim/video_brightness.json")) {
            markAnimationWidget.setAnimation("anim/video_brightness.json");
            markAnimationWidget.setTag("anim/video_brightness.json");
        }
        // Each step moves brightness by 0.04 in the direction of the value's sign; 0 only
        // refreshes the display. From the initial 0.5 one positive step gives 0.54.
        if (value > 0) {
            currentOtherValue += .04f;
        } else if (value < 0) {
            currentOtherValue -= .04f;
        }
        // Clamped to 0 to 1, the range screenBrightness accepts; 0.98 plus 0.04 becomes 1.
        if (currentOtherValue > 1) {
            currentOtherValue = 1f;
        } else if (currentOtherValue < 0) {
            currentOtherValue = 0;
        }
        markAnimationWidget.setProgress(currentOtherValue);
        // The progress bar works on a 0 to 1000 scale, so 0.54 shows as 540 and the same fraction
        // drives the animation frame.
        progressBar.setProgress((int) (currentOtherValue * 1000));
        lastAdjustTime = System.currentTimeMillis();
        lp.screenBrightness = currentOtherValue;
        getWindow().setAttributes(lp);
    }

    /**
     * 调节音量
     *
     * @param value 调整的值
     */
    public final void adjustVolume(float value) {
        // 显示额外的布局
        if (extraLayout.getVisibility() == View.GONE) {
            extraLayout.setVisibility(View.VISIBLE);
            ViewAnimators.alphaWithDuration(extraLayout, 80, 0, 1).start();
        }
        // 间隔25毫秒才调整一次
        if (System.currentTimeMillis() - lastAdjustTime < 25) {
            return;
        }
        // Shares the tag check with adjustBrightness so the voice animation is loaded only when
        // the other file is showing.
        if (markAnimationWidget.getTag() == null || !markAnimationWidget.getTag().equals("anim/video_voice.json")) {
            markAnimationWidget.setAnimation("anim/video_voice.json");
            markAnimationWidget.setTag("anim/video_voice.json");
        }
        // One stream unit per step, clamped to the range 0 to maxVolume.
        if (value > 0) {
            currentVolume += 1;
        } else if (value < 0) {
            currentVolume -= 1;
        }
        if (currentVolume > maxVolume) {
            currentVolume = maxVolume;
        } else if (currentVolume < 0) {
            currentVolume = 0;
        }
        // Volume is shown as a fraction of the maximum on the 1000 scale; with max 15 and volume
        // 8, (int)(8/15*1000) = 533, and the animation is set to 0.533.
        progressBar.setProgress((int) ((float) currentVolume / (float) maxVolume * 1000));
        markAnimationWidget.setProgress(progressBar.getProgress() / 1000f);
        lastAdjustTime = System.currentTimeMillis();
        if (audioManager != null) {
            // Flags 0 changes the music stream volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
    }

    /**
     * 切换喜欢状态
     *
     * @param videoBean 视频对象
     */
    public final void toggleLike(final int position, final UniversityFeedVideoBean videoBean) {

        BaseRequest baseRequest;
        // The current flag picks the request: unlike when the video is already liked, like
        // otherwise.
        if (videoBean.isHasFavorite()) {
            baseRequest = new UnDigRequest(isVisible(), "70007");
        } else {
            baseRequest = new DigRequest(isVisible(), "70007");
        }
        baseRequest.addHeader("toUserId", videoBean.getAuthor().getDisplayId());
        baseRequest.addHeader("contentId", videoBean.getContentId());
        HashMap<String, Object> extra = new HashMap<>();
        // ext holds the current child's id only when a child is selected; otherwise the empty map
        // serializes to "{}".
        if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
            extra.put("childId", UserManager.getInstance().getChildManager().getCurrentChild().getChildId());
        }
        baseRequest.addHeader("ext", GsonProvider.createGson().toJson(extra));
        disposables.add(
                HttpTool.requestWithCallback(
                        baseRequest,
                        new ResponseCallback<String>() {

                            @Override
                            public void onStart(int requestTimes) {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onSuccess(String bean) {
                                // The new state is the inverse of the bean's current flag. It is
                                // written to the adapter item at the same position, and the value
                                // is passed as the change payload for a partial rebind; failures
                                // leave the flag unchanged.
                                boolean favorite = !videoBean.isHasFavorite();
                                adapter.getItem(position).setHasFavorite(favorite);
                                adapter.notifyItemChanged(position, favorite);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {

                            }
                        }
                )
        );
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void applyOrientation(int orientationType) {
        // 270 and 0 map to landscape; every other value maps to reverse landscape. The fullscreen
        // flag hides the status bar.
        setRequestedOrientation(orientationType == 270 || orientationType == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The view_pager constraints are cleared and rebuilt so that it is pinned to all four
        // parent edges with no margins, filling the root in either landscape direction.
        ConstraintSet cs = new ConstraintSet();
        cs.clone(rootLayout);
        cs.clear(R.id.view_pager);
        cs.connect(R.id.view_pager, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        cs.connect(R.id.view_pager, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        cs.connect(R.id.view_pager, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        cs.connect(R.id.view_pager, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        cs.applyTo(rootLayout);
    }
}
