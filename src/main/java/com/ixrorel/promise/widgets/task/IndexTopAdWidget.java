/*
 * Shows a one-line message bar at the top of the home screen, fed by a list of ads fetched by
 * code. Two seconds after creation, the list is requested. Each response can schedule its own
 * reload after an expiry time, and a non-empty result makes the bar visible and starts showing the
 * first entry. showAd consumes entries from the front of the list and schedules refreshAd after a
 * computed time, and refreshAd shows the next entry or hides the bar once the list is used up. All
 * timers and requests share one CompositeDisposable, which is cleared on detach.
 */
package com.ixrorel.promise.widgets.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.MarqueeTextView;

import app.request.AdvertByCodeRequest;
import app.request.AdvertReportRequest;

import ui.scroll.OffsetListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import app.bean.AdvertBean;
import app.params.BaseRequest;
import app.http2.HttpTool;
import app.http2.HttpResult;
import app.response.ResponseBean;
import app.listener.ClickListener;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class IndexTopAdWidget extends ConstraintLayout implements OffsetListener {

    /**
     * Milliseconds of scroll per pixel of marquee width. For example, a 600 px wide text gives 600
     * × 150 = 90,000 ms per scroll round.
     */
    public final static float DURATION_FACTOR = 150.0f;
    public MarqueeTextView marqueeText;
    public TextView endText;
    /**
     * Shrinks as showAd removes each entry it displays. It is replaced wholesale by the next
     * successful load.
     */
    public List<AdvertBean> adList;
    public AdvertBean currentAd;
    public CompositeDisposable disposables = new CompositeDisposable();
    private final Handler refreshHandler = new Handler();
    public AdVisibilityListener showTopAdListener;

    public IndexTopAdWidget(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public IndexTopAdWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void onTimerLoad(Long aLong) throws Throwable {
        getNetData();
    }

    private void onTimerReload(Long aLong) throws Throwable {
        getNetData();
    }

    private void getNetData() {
        AdvertByCodeRequest request = new AdvertByCodeRequest(true);
        request.addParam("code", "promise_home_msg");
        disposables.add(HttpTool.requestDefault(request)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onAdsLoaded));
    }

    /**
     * The reload timer is scheduled before the result code is checked, so polling continues even
     * when a response fails or carries no ads. A list is shown only when the result code is 1 and
     * the list is non-null and non-empty.
     */
    private void onAdsLoaded(HttpResult httpResult) throws Throwable {

        if (((ResponseBean) httpResult.getData()).getExpireTime() > 0) {
            disposables.add(Observable.timer(((ResponseBean) httpResult.getData()).getExpireTime(), TimeUnit.MILLISECONDS)
                    .subscribe(this::onTimerReload, Throwable::printStackTrace));
        }
        if (((ResponseBean) httpResult.getData()).getResultCode() != 1)
            return;
        List<AdvertBean> adList = (List<AdvertBean>) ((ResponseBean) httpResult.getData()).getData();
        if (adList == null)
            return;
        this.adList = adList;
        if (this.adList.size() == 0)
            return;
        if (showTopAdListener != null)
            showTopAdListener.onAdVisibilityChanged(true);
        setVisibility(VISIBLE);
        showAd(this.adList);
    }

    /**
     * The marquee is stopped before the next entry is shown. When no entries remain, listeners are
     * told and the bar is hidden.
     */
    public final void refreshAd() {
        if (adList != null && adList.size() != 0) {
            marqueeText.stop();
            showAd(adList);
        } else {
            if (showTopAdListener != null)
                showTopAdListener.onAdVisibilityChanged(false);
            setVisibility(GONE);
        }
    }

    public final void initView(Context context) {
        setBackgroundResource(R.drawable.shape_index_top_message);
        LayoutInflater.from(context).inflate(R.layout.layout_index_top_message, this);
        marqueeText = findViewById(R.id.tv_center);
        endText = findViewById(R.id.btn_end);
        // The fetch is delayed by two seconds. Because this timer is in the set, the first attach
        // sees a size of 1 and does not schedule a second one.
        disposables.add(Observable.timer(2, TimeUnit.SECONDS)
                .subscribe(this::onTimerLoad, Throwable::printStackTrace));
        setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (currentAd == null)
                    return;
                if (TextUtils.isEmpty(currentAd.getUrl()))
                    return;
                // The report request is sent only after the activity starts, so a URL that no
                // installed app can open throws first and is never reported.
                try {
                    Intent intentTarget = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAd.getUrl()));
                    context.startActivity(intentTarget);

                    BaseRequest baseRequest = new AdvertReportRequest(true);
                    baseRequest.addParam("advertId", currentAd.getAdvertId());
                    disposables.add(HttpTool.requestWithCallback(
                            baseRequest,
                            null
                    ));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach, clear() leaves the set empty, so re-attaching restarts the delayed
        // fetch.
        if (disposables.size() == 0)
            disposables.add(Observable.timer(2, TimeUnit.SECONDS)
                    .subscribe(this::onTimerLoad, Throwable::printStackTrace));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing cancels the pending reload timers and in-flight requests.
        disposables.clear();
        refreshHandler.removeCallbacksAndMessages(null);
    }

    public final void showAd(List<AdvertBean> ads) {
        // Any pending switch from the previous entry is cancelled, so at most one refreshAd
        // callback is queued.
        refreshHandler.removeCallbacksAndMessages(null);
        currentAd = ads.get(0);
        ads.remove(0);
        if (!TextUtils.isEmpty(currentAd.getButtonName())) {
            endText.setText(currentAd.getButtonName());
            endText.setVisibility(VISIBLE);
        } else
            endText.setVisibility(GONE);
        marqueeText.setText(currentAd.getContent());
        // The text only scrolls when its measured width exceeds the view. For a scrolling entry,
        // the next switch comes after a 2000 ms first delay plus times rounds. With a width of 600
        // and times = 2, that is 2000 + 2 × 90,000 = 182,000 ms. A value of -1 in times, or in
        // duration for text that fits, keeps the entry on screen with no switch scheduled.
        if (marqueeText.getWidth() < marqueeText.getPaint().measureText(currentAd.getContent())) {
            int singleDuration = (int) (marqueeText.getWidth() * DURATION_FACTOR);
            marqueeText.setScrollFirstDelay(2000);
            marqueeText.setRndDuration(singleDuration);
            marqueeText.start();
            marqueeText.setScrollMode(100);
            if (currentAd.getTimes() != -1) {
                refreshHandler.postDelayed(this::refreshAd, 2000 + currentAd.getTimes() * singleDuration);
            }
        } else {
            if (currentAd.getDuration() != -1) {
                refreshHandler.postDelayed(this::refreshAd, currentAd.getDuration());
            }
        }
    }

    @Override
    public void onOffsetChanged(int y) {

    }

    @Override
    public void onOffsetReset(int y) {

    }

    public void setShowTopAdListener(AdVisibilityListener showTopAdListener) {
        this.showTopAdListener = showTopAdListener;
    }

    public interface AdVisibilityListener {
        void onAdVisibilityChanged(boolean showTopAd);
    }
}
