/*
 * Shows advertising messages fetched from the network one at a time in a marquee text view, and
 * hides itself once none remain. Two seconds after construction, and again when reattached after a
 * detach, it requests the ad list. A non-empty result makes it visible and shows the head of that
 * list. Each shown ad schedules restartAdsTask after its scroll or display time, which takes the
 * next head or hides the widget. Detaching sets paused and clears all pending handler work, so
 * responses that arrive later are dropped.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.MarqueeTextView;

import common.core.base.network.EventTracker;
import common.core.base.network.request.HttpRequest;
import common.core.app.bean.Advert;
import common.core.app.ui.listener.HeaderOffsetListener;
import common.core.app.api.AdClickEvent;
import common.core.app.api.AdListCallback;

import java.util.List;

/**
 * 首页消息通知
 */
public class IndexTopAdWidgets extends FrameLayout implements HeaderOffsetListener {

    // 速度因子
    public static final float SPEED_FACTOR = 150;

    /**
     * currentAd is the ad on screen and the click target; adList is the very list object from the
     * last response, holding only ads not yet shown because showAd removes each one it takes.
     */
    public Advert currentAd;
    public List<Advert> adList;

    public MarqueeTextView marqueeView;

    public TextView endView;

    /**
     * Told true when a non-empty list arrives and false when restartAds finds nothing left; may be
     * null.
     */
    public OnAdVisibilityListener listener;

    /**
     * Bound to the Looper of the thread that constructs the view; every fetch, retry and ad switch
     * runs through it.
     */
    private final Handler handler = new Handler();

    /**
     * A single instance lets removeCallbacks cancel a pending switch; a fresh lambda each time
     * would never match it.
     */
    private final Runnable restartAdsTask = this::restartAds;

    /**
     * Set on detach; it drops late results and tells onAttachedToWindow to restart the fetch.
     */
    private boolean paused;

    public void setShowTopAdListener(OnAdVisibilityListener listener) {
        this.listener = listener;
    }

    public IndexTopAdWidgets(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public IndexTopAdWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_index_top_message, this);
        marqueeView = findViewById(R.id.tv_center);
        endView = findViewById(R.id.btn_end);

        handler.postDelayed(this::getNetData, 2000);

        // 广告链接点击事件
        setOnClickListener(view -> {
            // With no ad yet or an empty link, a click does nothing.
            if (currentAd == null || TextUtils.isEmpty(currentAd.getLink()))
                return;
            // startActivity throws ActivityNotFoundException if no app can open the link; the
            // catch keeps the click from crashing, and the click event is then not tracked.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentAd.getLink())));
                // 点击事件埋点
                HttpRequest httpRequest = new AdClickEvent();
                httpRequest.addParams("advertId", currentAd.getAdvertId());
                EventTracker.getInstance().startRequest(httpRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void getNetData() {
        HttpRequest httpRequest = new AdListCallback() {
            @Override
            public void onAdsLoaded(List<Advert> advertList, long retryTime) {
                // Returns before the retry as well, so a detached widget stops polling.
                if (paused)
                    return;
                // A null or empty list shows nothing but still schedules a retry.
                if (advertList != null) {
                    adList = advertList;
                    if (adList.size() > 0) {
                        if (listener != null)
                            listener.onVisibilityChanged(true);
                        setVisibility(View.VISIBLE);
                        // Cancels the previous ad's pending switch so it cannot cut the new first
                        // ad short.
                        handler.removeCallbacks(restartAdsTask);
                        showAd(adList);
                    }
                }
                // A positive retryTime refetches after that many milliseconds, even while ads are
                // showing; zero or below stops polling.
                if (retryTime > 0)
                    handler.postDelayed(() -> getNetData(), retryTime);
            }
        };
        httpRequest.addParams("code", "promise_home_msg");
        EventTracker.getInstance().startRequest(httpRequest);
    }

    /**
     * 显示广告
     *
     * @param data 待显示的广告列表
     */
    private void showAd(List<Advert> data) {
        // The list must be non-empty and modifiable, because the head is removed so that
        // restartAds moves on to the next ad.
        currentAd = data.get(0);
        data.remove(0);
        if (!TextUtils.isEmpty(currentAd.getButtonText())) {
            endView.setText(currentAd.getButtonText());
            endView.setVisibility(View.VISIBLE);
        } else {
            endView.setVisibility(View.GONE);
        }
        marqueeView.setText(currentAd.getContent());
        Paint paint = marqueeView.getPaint();
        // 判断是否要滚动
        if (marqueeView.getWidth() < paint.measureText(currentAd.getContent())) {
            // 预估滚动时间
            int time = (int) (marqueeView.getWidth() * SPEED_FACTOR);
            // 时间参数赋值
            marqueeView.setScrollFirstDelay(2000);
            marqueeView.setRndDuration(time);
            marqueeView.startScroll();
            // 设置滚动模式
            marqueeView.setScrollMode(100);

            // With -1 no switch is scheduled, so this ad stays until a new list arrives.
            if (currentAd.getScrollTimes() != -1) {
                handler.postDelayed(restartAdsTask, currentAd.getScrollTimes() * time + 2000);
            }
        } else {
            // 显示时长结束后切换下一条
            if (currentAd.getShowDuration() != -1) {
                handler.postDelayed(restartAdsTask, currentAd.getShowDuration());
            }
        }
    }

    /**
     * 播放下一条广告，没有则隐藏
     */
    private void restartAds() {
        // The list ran out or never loaded: report invisible and remove the widget from layout.
        if (adList == null || adList.size() == 0) {
            if (listener != null)
                listener.onVisibilityChanged(false);
            setVisibility(GONE);
            return;
        }
        // Stops the current scroll before the next ad's text and timing are set.
        marqueeView.stopScroll();
        showAd(adList);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only after a detach; on the first attach the constructor has already posted the
        // fetch.
        if (paused) {
            paused = false;
            handler.postDelayed(this::getNetData, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        paused = true;
        // A null token removes every pending callback, including the fetch, the retry and the ad
        // switch, so the current ad no longer advances.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onOffsetChanged(int verticalOffset) { }

    @Override
    public void onTranslationChanged(int translationDiff) { }

    public interface OnAdVisibilityListener {
        void onVisibilityChanged(boolean isVisibility);
    }
}
