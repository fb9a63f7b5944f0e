/*
 * Covers a live view with an opaque panel while a stream is cast to a chosen receiver through the
 * shared ZenlerenManager. startCast registers the widget's connect and player listeners with the
 * manager, starts playback and shows the panel. The listeners post their status text through a
 * Handler, so view updates run on that handler's thread. Pressing exit detaches both listeners,
 * stops playback, hides the panel and reports the play state to the registered ProgressCallback.
 */
package com.ixrorel.promise.widgets.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.airplay.AbstractZenlerenListener;
import app.airplay.ProgressCallback;
import app.airplay.SimpleZenlerenCallback;
import app.dimen.DensityUtils;

import com.ixrorel.promise.R;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import cast.ConnectListener;
import zenleren.ZenlerenManager;
import cast.PlayerCallback;

public class AirplayLiveInfoWidget extends ConstraintLayout {
    public TextView statusView, nameView;
    // 投屏后  播放进度
    public int playState;
    public ProgressCallback eventListener;
    // 主线程
    public Handler handler = new Handler();

    public AirplayLiveInfoWidget(Context context) {
        this(context, null);
    }

    public AirplayLiveInfoWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirplayLiveInfoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFF000000);
        LayoutInflater.from(context).inflate(R.layout.widget_airplay_live_info, this);
        statusView = (TextView) findViewById(R.id.tv_status);
        nameView = (TextView) findViewById(R.id.tv_name_2);
        // 取消按钮
        findViewById(R.id.btn_exit).setOnClickListener(this::onExitClicked);
    }

    /**
     * Both listeners are detached before stop, so this widget's callbacks are no longer set on the
     * manager when playback stops. For a live cast the second callback argument is always 0.
     */
    private void onExitClicked(View view) {
        // 退出投屏模式
        ZenlerenManager.getInstance()
                .setConnectListener(null);
        ZenlerenManager.getInstance()
                .setPlayerListener(null);
        ZenlerenManager.getInstance().stop();
        // 隐藏自己
        setVisibility(GONE);
        // 回调
        if (eventListener != null) {
            eventListener.onProgress(playState, 0);
        }
    }

    public ConnectListener connectListener = new AbstractZenlerenListener() {
        @Override
        public void showError(String errorMessage) {
            handler.post(() -> showStatus(errorMessage));
        }

        private void showStatus(String errorMessage) {
            statusView.setText(errorMessage);
        }

        @Override
        public void onStatusChanged(LelinkServiceInfo info, int status) {
            // Any status change shows the connected text, whatever its status value.
            handler.post(() -> showConnected());
        }

        private void showConnected() {
            statusView.setText("连接成功");
        }
    };

    public PlayerCallback playListener = new SimpleZenlerenCallback() {
        @Override
        public void onCompletion() {
            // The state is set at once rather than posted, so an exit pressed after completion is
            // signalled reports 1 even before the text changes.
            playState = 1;
            handler.post(this::showCompleted);
        }

        private void showCompleted() {
            statusView.setText("播放完成");
        }

        @Override
        public void showError(String code) {
            handler.post(() -> showPlayError(code));
        }

        private void showPlayError(String errorCode) {
            statusView.setText(
                    String.format("播放错误：%s", errorCode)
            );
        }

        @Override
        public void onLoading() {
            handler.post(this::showLoading);
        }

        private void showLoading() {
            statusView.setText("加载中..");
        }

        @Override
        public void onStart() {
            handler.post(this::showCasting);
        }

        private void showCasting() {
            statusView.setText("正在投屏");
        }

        @Override
        public void onStop() {
            handler.post(this::showStopped);
        }

        private void showStopped() {
            statusView.setText("播放停止");
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so nothing reaches the views under the opaque panel.
        return true;
    }

    public void setAirplayEventListener(ProgressCallback eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Resets the play state, then registers this widget's listeners before starting playback. When
     * isExit is true, the exit button's constraints are cleared and its bottom is pinned 70dp
     * above the parent's bottom, since 0 is ConstraintSet.PARENT_ID.
     */
    public void startCast(LelinkServiceInfo serviceInfo, String url, boolean isExit) {
        playState = 0;
        ZenlerenManager.getInstance().setConnectListener(connectListener);
        ZenlerenManager.getInstance().setPlayerListener(playListener);
        nameView.setText(serviceInfo.M());
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        //设置播放链接
        info.c = url;
        //设置播放类型
        info.f = 102;
        info.a = serviceInfo;
        ZenlerenManager.getInstance().startPlay(info);
        if (isExit) {
            ConstraintSet set = new ConstraintSet();
            set.clone(this);
            set.clear(R.id.btn_exit);
            set.connect(R.id.btn_exit, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, DensityUtils.dpToPxInt(getContext(), 70));
            set.applyTo(this);
        }
        setVisibility(VISIBLE);
    }
}
