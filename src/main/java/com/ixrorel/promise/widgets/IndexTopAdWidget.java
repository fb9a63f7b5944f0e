/*
 * Shows a top banner of home messages fetched with HomeMessageRequest, one at a time, in a marquee
 * text view. pollHandler schedules fetches, starting 2 s after construction and then at the delay
 * each response asks for. adHandler schedules the step to the next ad after a scroll or display
 * time. The fetched list is used as a queue: each ad shown is removed, and an empty queue hides
 * the widget and tells the listener false. Detaching pauses both handlers and drops responses;
 * reattaching restarts them. A tap opens the current ad's link and submits an AdTrackRequest with
 * its id.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.MarqueeTextView;

import app.core.base.request.RequestManager;
import app.core.base.request.api.ApiRequest;
import app.core.base.net.DataLoader;
import app.core.base.net.request.BaseRequest;
import app.core.base.scroll.ScrollListener;
import app.core.main.bean.AdBean;
import app.core.main.request.AdTrackRequest;
import app.core.main.request.HomeMessageRequest;

import java.util.List;

public class IndexTopAdWidget extends FrameLayout implements ScrollListener {

    /**
     * Multiplied by the marquee width in px to get the scroll time passed to setRndDuration and
     * used as a delay in ms; a 300 px width gives 45000.
     */
    public static final float SCROLL_DURATION_FACTOR = 150F;

    public MarqueeTextView marqueeView;
    public TextView endButton;
    public List<AdBean> ads;
    public AdBean currentAd;

    public e.a.s0.a_2 disposables = new e.a.s0.a_2();

    /**
     * Two handlers, so a new fetch result can cancel pending ad changes without cancelling the
     * next poll.
     */
    private final Handler pollHandler = new Handler();
    private final Handler adHandler = new Handler();
    private boolean paused;

    public IndexTopAdWidget(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public IndexTopAdWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_index_top_message, this);
        marqueeView = findViewById(R.id.tv_center);
        endButton = findViewById(R.id.btn_end);
        pollHandler.postDelayed(this::getNetData, 2000);
        setOnClickListener(v -> {
            // Only an ad with a non-empty link reacts. If startActivity throws, the tracking
            // request in the same try is skipped and the exception is only printed.
            if (currentAd != null && !TextUtils.isEmpty(currentAd.getLink())) {
                try {
                    context.startActivity( new Intent( Intent.ACTION_VIEW,
                                    Uri.parse(currentAd.getLink())));
                    // 上报广告
                    ApiRequest request = new AdTrackRequest();
                    request.addParameter("advertId", currentAd.getId());
                    RequestManager.get().submit(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public TopAdListener listener;

    /**
     * 广告变化回调
     */
    public interface TopAdListener {
        void onAdsChanged(boolean isMessage);
    }

    public void setShowTopAdListener(TopAdListener listener) {
        this.listener = listener;
    }

    /**
     * 获取网络数据
     */
    private void getNetData() {
        BaseRequest request = new HomeMessageRequest();
        request.addParam("code", "promise_home_msg");
        disposables.b(DataLoader.load(request)
                .a(e.a.q0.d.a_2.a())
                .i(result -> {
                    // A response arriving while paused is dropped, including its next-poll delay;
                    // onAttachedToWindow restarts polling.
                    if (paused) {
                        return;
                    }
                    // 获取下一次请求的时间
                    if (result.getResponse().getNextRequestDelay() > 0) {
                        // A delay of zero or less schedules no further fetch, which ends polling.
                        pollHandler.postDelayed(this::getNetData, result.getResponse().getNextRequestDelay());
                    }
                    // 获取广告失败
                    if (result.getResponse().getCode() != 1) {
                        return;
                    }
                    // An empty list replaces the queue but returns before cancelling, so an
                    // already scheduled nextAd will find it empty and hide the banner.
                    List<AdBean> ads = (List<AdBean>) result.getResponse().getData();
                    if (ads != null) {
                        this.ads = ads;
                        if (this.ads.size() == 0) {
                            return;
                        }
                        if (listener != null) {
                            listener.onAdsChanged(true);
                        }
                        setVisibility(View.VISIBLE);
                        // Pending rotation is cancelled so the new list starts from its first item
                        // with fresh timing.
                        adHandler.removeCallbacksAndMessages(null);
                        showAds(this.ads);
                    }
                }));
    }

    /**
     * 显示广告
     */
    private void showAds(List<AdBean> ads) {
        // 显示广告
        currentAd = ads.get(0);
        // The list is consumed as a queue, so each ad is shown once per fetch.
        ads.remove(0);
        // 设置按钮文字
        if (!TextUtils.isEmpty(currentAd.getButtonText())) {
            // The end button is shown only when the ad has button text.
            endButton.setText(currentAd.getButtonText());
            endButton.setVisibility(VISIBLE);
        } else {
            endButton.setVisibility(GONE);
        }
        // 设置文本
        marqueeView.setText(currentAd.getContent());
        // 是否显示滚动广告
        if (marqueeView.getWidth() < marqueeView.getPaint().measureText(currentAd.getContent())) {
            // 设置滚动间隔
            int rndDuration = (int) (marqueeView.getWidth() * SCROLL_DURATION_FACTOR);
            // Text wider than the view scrolls: 2000 ms first delay, then rndDuration per pass. If
            // the view is not yet measured, its width is 0, so any non-empty text takes this
            // branch with a duration of 0.
            marqueeView.setScrollFirstDelay(2000);
            marqueeView.setRndDuration(rndDuration);
            marqueeView.startScroll();
            marqueeView.setScrollMode(100);
            // 确定了滚动，如果配置了滚动次数，计算滚动后变化广告的时间
            if (currentAd.getScrollCount() != -1) {
                // A scroll count of -1 keeps the ad until the next fetch or detach. Otherwise, for
                // example, rndDuration 45000 and count 2 give 2000 + 90000 = 92000 ms before the
                // next ad.
                adHandler.postDelayed(this::nextAd, 2000 + rndDuration * currentAd.getScrollCount());
            }
        } else if (currentAd.getShowDuration() != -1) {
            // Text that fits stays for showDuration ms, or until replaced if that is -1.
            adHandler.postDelayed(this::nextAd, currentAd.getShowDuration());
        }
    }

    /**
     * 下一则消息
     */
    private void nextAd() {
        // Once the queue is used up, the listener gets false and the banner is hidden until a
        // later fetch brings ads.
        if (ads == null || ads.size() == 0) {
            if (listener != null) {
                listener.onAdsChanged(false);
            }
            setVisibility(GONE);
            return;
        }
        // The scroll is reset so the next ad starts from its beginning.
        marqueeView.resetScroll();
        // 显示广告
        showAds(ads);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a widget that was detached restarts here. Polling resumes after 2 s, and rotation
        // resumes at once with the next queued ad; the ad that was on screen at detach is already
        // removed.
        if (paused) {
            paused = false;
            pollHandler.postDelayed(this::getNetData, 2000);
            if (ads != null && ads.size() > 0) {
                adHandler.post(this::nextAd);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // paused is set first, so a response that arrives after the callbacks are removed is still
        // ignored.
        paused = true;
        pollHandler.removeCallbacksAndMessages(null);
        adHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPull(int offset) {

    }

    @Override
    public void onScroll(int offset) {

    }
}
