/*
 * Plays videos in a vertical ViewPager2 whose pages are MixVideoView players. All pages share the
 * OnePlayer instance and a NewVideoViewModel scoped to the activity. An observer on the current
 * video reduces the adapter to that single video and loads it. The getRefreshing value, set by the
 * player's full-screen callback, switches between that single-page mode and a swipeable
 * full-screen list built from the view model's video lists. Listener callbacks from the adapter's
 * players handle replay and auto-play decisions, brightness and volume gestures with a shared
 * value panel, screen lock, and a like toggle sent to the server. The current page's player is
 * always found by looking up the view tagged with the pager's current index.
 */
package com.ixrorel.promise.ui.video;

import android.animation.Animator;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.view.MixVideoView;

import androidx.annotation.NonNull;

import app.adapter.VideoFeedAdapter;

import app.comment.DigRequest;
import app.comment.UnDigRequest;

import java.util.ArrayList;
import java.util.HashMap;

import user.UserManager;

import app.anim.ViewAnimators;
import app.anim.PassthroughAnimatorListener;

import app.json.GsonProvider;

import app.params.BaseRequest;

import app.store.AppStore;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

public class NewVideoTopFragment extends BaseFragment {
    public ViewPager2 viewPager;
    public VideoFeedAdapter adapter;
    public NewVideoViewModel viewModel;

    public LottieAnimationView centerAnim;
    public ProgressBar progressBar;
    /**
     * Both values are in AudioManager stream steps for STREAM_MUSIC. After the first read in
     * bindEvents, currentVolume is tracked locally rather than re-read.
     */
    public int maxVolume;
    public int currentVolume;
    /**
     * Window brightness in the range 0 to 1. It starts at 0.5 whatever the screen's actual
     * brightness is.
     */
    public float brightness = 0.5f;
    public AudioManager audioManager;
    /**
     * Shared throttle for scrollBrightness and scrollVolume. Adjustments less than 25 ms after the
     * previous one are skipped.
     */
    public long lastAdjustTime;
    public LinearLayout valueLayout;

    /**
     * AppStore key read by isFinished. When no value is stored, auto-play counts as on.
     */
    public final static String AUTO_PLAY_KEY = "HOR_AUTO_PLAY";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_video_top;
    }

    @Override
    public void loadData() {
        // The adapter is created here, not in bindEvents, and bindEvents and bindData use it, so
        // this must run before them.
        adapter = new VideoFeedAdapter();
        adapter.setPlayer(OnePlayer.getInstance(context));
    }

    @Override
    public void onLoadResult(boolean success) {

    }

    @Override
    public void prepareView(@NonNull View view) {
        viewPager = view.findViewById(R.id.view_pager_2);
        valueLayout = view.findViewById(R.id.ll_value);
        centerAnim = view.findViewById(R.id.center_anim);
        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager.setAdapter(adapter);
        // Swiping stays off in single-video mode. handleStateChange turns it on in full screen and
        // onLockChanged turns it off while locked.
        viewPager.setUserInputEnabled(false);
        // The view model is scoped to the activity, the same scope NewVideoFragment uses, so the
        // two fragments exchange the current video, page and flags through it.
        viewModel = new ViewModelProvider(getActivity())
                .get(NewVideoViewModel.class);
        // 初始化音量面板
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // If the audio service is unavailable, both volume fields stay 0 and scrollVolume
            // skips setting the stream.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void bindData(@NonNull View view) {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // This relies on each page view carrying its adapter position as its tag. Only a
                // MixVideoView page is told to load when it becomes selected.
                if (viewPager.findViewWithTag(position) != null) {
                    if (viewPager.findViewWithTag(position) instanceof MixVideoView) {
                        ((MixVideoView) viewPager.findViewWithTag(position)).loadVideo();
                    }
                }
            }
        });
        // 切换视频
        viewModel.getCurrentVideo().observe(getViewLifecycleOwner(), this::loadVideo);
        // 切换全屏，还是竖屏
        viewModel.getRefreshing().observe(getViewLifecycleOwner(), this::handleStateChange);
        viewModel.getTotalCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer selection) {
                // Only the value 4 reloads the current page's player. Values 1 and 2, written in
                // this class, are not handled by this observer.
                if (selection == 4) {
                    MixVideoView mixVideoView = getCurrentPlayer();
                    if (mixVideoView != null) {
                        mixVideoView.loadVideo();
                    }
                }
            }
        });
        adapter.setListener(new MixVideoView.MixVideoListener() {
            @Override
            public void onBackClick() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onReplay() {
                // In full screen, replay advances one page by fake-dragging a full page height
                // upward. Outside full screen, it writes 2 to getTotalCount instead.
                if (viewModel.getRefreshing().getValue() != null && viewModel.getRefreshing().getValue()) {
                    viewPager.beginFakeDrag();
                    if (viewPager.fakeDragBy(-viewPager.getHeight())) {
                        viewPager.endFakeDrag();
                    }
                } else {
                    viewModel.getTotalCount().setValue(2);
                }
            }

            // Returns whether there is a next video to auto-play. Returns false if auto-play is
            // switched off or any exception occurs. In full screen it compares the pager item with
            // the adapter count. Otherwise it compares the view-model page with the video list
            // size. For example, page 2 of 3 videos gives false because 2 < 2 fails. An unset page
            // returns true.
            @Override
            public boolean isFinished() {
                try {
                    // 判断开关
                    boolean isOpen = AppStore.getInstance().getBoolean(
                            AUTO_PLAY_KEY,
                            true
                    );
                    if (!isOpen) {
                        return false;
                    } else {
                        // 判断是否是横屏状态
                        if (viewModel.getRefreshing().getValue() != null && viewModel.getRefreshing().getValue()) {
                            return viewPager.getCurrentItem() < adapter.getDataCount() - 1;
                        } else {
                            // 直屏
                            if (viewModel.getPage().getValue() != null) {
                                return viewModel.getPage().getValue() < viewModel.getVideoList().getValue().size() - 1;
                            }
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            }

            @Override
            public void onProgressGestureEnd() {
                // Fades the value panel out over 80 ms and then sets it GONE. The GONE state is
                // what scrollBrightness and scrollVolume check before fading it back in.
                Animator animator = ViewAnimators.alphaWithDuration(
                        valueLayout,
                        80L,
                        1.0F,
                        0.0F
                );
                animator.addListener(new PassthroughAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        valueLayout.setVisibility(View.GONE);
                    }
                });
                animator.start();
            }

            @Override
            public void onLockChanged(boolean isLocked) {
                // The lock state is published to getLoading for other observers before swiping is
                // switched.
                viewModel.getLoading().setValue(isLocked);
                // 锁屏之后
                viewPager.setUserInputEnabled(!isLocked);
            }

            @Override
            public void onVolumeChanged(int volume) {
                scrollVolume(volume);
            }

            @Override
            public void onFullScreenChanged(boolean isFullScreen) {
                viewModel.getRefreshing().setValue(isFullScreen);
            }

            @Override
            public void onSpeedSelected(int speed) {
                // Only the sign of the speed value matters here: a positive value raises
                // brightness by one step and a negative value lowers it.
                scrollBrightness(speed);
            }

            @Override
            public void onCollectionClick(int position, UniversityFeedVideoBean videoBean) {
                toggleLike(position, videoBean);
            }

            @Override
            public void onShareClick(UniversityFeedVideoBean videoBean) {
                // Writes 1 to getTotalCount, which both this fragment and NewVideoFragment
                // observe.
                viewModel.getTotalCount().setValue(1);
            }
        });
    }

    /**
     * 加载视频
     *
     * @param videoBean 对象
     */
    private void loadVideo(UniversityFeedVideoBean videoBean) {
        // 更新UI
        adapter.clearItems();
        // The adapter always holds just this one video after loading, which prependVideos later
        // depends on to place it at the current page.
        adapter.addItem(videoBean);
        adapter.notifyDataSetChanged();
        // 判断当前是否有播放器显示
        MixVideoView mixVideoView = getCurrentPlayer();
        // Right after notifyDataSetChanged the page view may not be rebound yet. In that case no
        // player is found and nothing is loaded here.
        if (mixVideoView != null) {
            mixVideoView.bindVideo(OnePlayer.getInstance(context), videoBean);
            mixVideoView.loadVideo();
        }
    }

    private void handleStateChange(Boolean isFullScreen) {
        MixVideoView mixVideoView = getCurrentPlayer();
        if (mixVideoView != null) {
            // The player gets state 2 in full screen and 1 otherwise.
            mixVideoView.setLocalState(isFullScreen ? 2 : 1);
        }
        // Swiping and adapter auto-play are both enabled only in full screen.
        viewPager.setUserInputEnabled(isFullScreen);
        adapter.setAutoPlay(isFullScreen);

        if (isFullScreen) {
            // A non-empty video list is arranged around the current video and the method returns,
            // so moreVideoList is merged only when that list is null or empty.
            if (viewModel.getVideoList().getValue() != null && viewModel.getVideoList().getValue().size() > 0) {
                prependVideos();
                return;
            }

            // 合并数据
            if (viewModel.getMoreVideoList().getValue() != null) {
                adapter.addAllItems(viewModel.getMoreVideoList().getValue());
                adapter.notifyDataSetChanged();
            }

        } else {
            // Leaving full screen publishes the current page's video first, so the item is read
            // before the removal loop shifts positions.
            int currentIndex = viewPager.getCurrentItem();
            viewModel.getCurrentVideo().setValue(adapter.getItem(currentIndex));
            if (adapter.getDataCount() > 1) {
                for (int i = 0; i < adapter.getDataCount(); i++) {
                    if (i != currentIndex) {
                        adapter.removeItem(i);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            viewModel.getCurrentVideo().setValue(adapter.getItem(0));
        }
    }

    public final void prependVideos() {
        // 获取当前选中的位置
        int currPage = viewModel.getPage().getValue();
        ArrayList<UniversityFeedVideoBean> videoBeanArrayList = viewModel.getVideoList().getValue();
        ArrayList<UniversityFeedVideoBean> beanArrayList = new ArrayList<>();
        for (int i = 0; i < videoBeanArrayList.size(); i++) {
            if (i < currPage) {
                beanArrayList.add(videoBeanArrayList.get(i));
            } else if (i > currPage) {
                adapter.addItem(videoBeanArrayList.get(i));
            }
        }
        // 把数据插入到队前方
        adapter.getItems().addAll(0, beanArrayList);
        adapter.notifyDataSetChanged();
        // 设置当前位置
        viewPager.setCurrentItem(currPage, false);
    }

    /**
     * Returns the MixVideoView tagged with the pager's current index, or null if that page is not
     * laid out or is not a player.
     */
    public final MixVideoView getCurrentPlayer() {
        int currentIndex = viewPager.getCurrentItem();
        if (viewPager.findViewWithTag(currentIndex) != null) {
            if (viewPager.findViewWithTag(currentIndex) instanceof MixVideoView) {
                return viewPager.findViewWithTag(currentIndex);
            }
        }
        return null;
    }

    public final void scrollBrightness(float y) {
        // The panel is revealed even when the step itself is throttled, so the gesture always
        // shows feedback.
        if (valueLayout.getVisibility() == View.GONE) {
            valueLayout.setVisibility(View.VISIBLE);
            // 显示动画
            ViewAnimators.alphaWithDuration(valueLayout, 80L, 0.0F, 1.0F).start();
        }
        if (System.currentTimeMillis() - lastAdjustTime < 25) {
            return;
        }
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        // 设置动画
        if (centerAnim.getTag() == null || !centerAnim.getTag().equals("anim/video_brightness.json")) {
            centerAnim.setAnimation("anim/video_brightness.json");
            centerAnim.setTag("anim/video_brightness.json");
        }
        if (y > 0) {
            // Each accepted call moves brightness by 0.04, then it is clamped. For example, 0.5
            // becomes 0.54, and 0.98 goes up to 1.02 and is clamped to 1.0.
            brightness += 0.04F;
        } else if (y < 0) {
            brightness -= 0.04F;
        }
        if (brightness > 1.0F) {
            brightness = 1.0F;
        } else if (brightness < 0.0F) {
            brightness = 0.0F;
        }
        centerAnim.setProgress(brightness);
        // Scales brightness onto the 0 to 1000 progress bar, so 0.54 becomes 540.
        progressBar.setProgress((int) (brightness * 1000));
        lastAdjustTime = System.currentTimeMillis();
        // screenBrightness is set on this activity's window only, not on the system brightness
        // setting.
        attributes.screenBrightness = brightness;
        getActivity().getWindow().setAttributes(attributes);
    }

    public final void scrollVolume(float y) {
        if (valueLayout.getVisibility() == View.GONE) {
            valueLayout.setVisibility(View.VISIBLE);
            // 显示动画
            ViewAnimators.alphaWithDuration(valueLayout, 80L, 0.0F, 1.0F).start();
        }
        if (System.currentTimeMillis() - lastAdjustTime < 25) {
            return;
        }
        // 设置动画
        if (centerAnim.getTag() == null || !centerAnim.getTag().equals("anim/video_voice.json")) {
            centerAnim.setAnimation("anim/video_voice.json");
            centerAnim.setTag("anim/video_voice.json");
        }

        if (y > 0) {
            // Each accepted call moves volume by one stream step, clamped to 0 through maxVolume.
            // For example, 7 of 15 becomes 8, giving progress (int)(8 / 15 * 1000) = 533 and
            // animation progress 0.533.
            currentVolume += 1;
        } else if (y < 0) {
            currentVolume -= 1;
        }
        if (currentVolume > maxVolume) {
            currentVolume = maxVolume;
        } else if (currentVolume < 0) {
            currentVolume = 0;
        }
        progressBar.setProgress((int) ((float) currentVolume / (float) maxVolume * 1000F));
        // 进度条范围为 0~1000，动画进度范围为 0~1
        centerAnim.setProgress(progressBar.getProgress() / 1000F);
        lastAdjustTime = System.currentTimeMillis();
        if (audioManager != null) {
            // Flags 0 set the stream volume without the system volume UI, since the value panel
            // here already shows it.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
    }

    // 处理点赞
    public final void toggleLike(int position, UniversityFeedVideoBean videoBean) {
        // The author is required because the author's display id is sent as toUserId.
        if (videoBean == null || videoBean.getAuthor() == null) {
            return;
        }
        BaseRequest digRequest;
        // An already-favorited video gets an UnDigRequest and any other gets a DigRequest, so each
        // tap flips the state on the server.
        if (videoBean.isHasFavorite()) {
            digRequest = new UnDigRequest(
                    isVisible(),
                    "70007"
            );
        } else {
            digRequest = new DigRequest(
                    isVisible(),
                    "70007"
            );
        }
        digRequest.addHeader("toUserId", videoBean.getAuthor().getDisplayId());
        digRequest.addHeader("contentId", videoBean.getContentId());
        // The ext header is the map serialized to JSON by Gson. It holds childId only when a
        // current child exists, and is otherwise the empty object.
        HashMap<String, Object> hashMap = new HashMap<>();
        if (UserManager.getInstance().getCurrentChild() != null) {

            hashMap.put("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        digRequest.addHeader("ext", GsonProvider.createGson()
                .toJson(hashMap));
        disposables.add(HttpTool.requestWithCallback(digRequest, new ResponseCallback<String>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String jsonString) {
                // The new state is the opposite of the bean's flag at response time. The item at
                // the original position is updated, and the boolean payload lets the adapter do a
                // partial rebind. On failure nothing changes.
                boolean favorite = !videoBean.isHasFavorite();
                adapter.getItem(position).setHasFavorite(favorite);
                adapter.notifyItemChanged(position, favorite);
            }

            @Override
            public void onFailure(int requestCode, String message) {

            }
        }));
    }
}
