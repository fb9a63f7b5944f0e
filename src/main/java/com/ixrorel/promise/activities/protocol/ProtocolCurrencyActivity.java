/*
 * Shows a child's currency balance. A detail fragment holds the figures, and an overlay container
 * switches between a loading widget and an empty message. The child comes from the intent;
 * onDelayedInit shows the loading widget and calls loadCurrency, which fetches the balance with a
 * MyTaskRequest keyed by the child id. A successful response is stored for the explanation link,
 * written into the shared current child in UserManager, posted as a type-0 ChildHolder event and
 * pushed to the fragment. switchChild handles such events by updating the fragment's number, and
 * any activity result triggers a fresh load.
 */
package com.ixrorel.promise.activities.protocol;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.binding.EmptyContentLayouts;

import app.fragments.ProtocolCurrencyFragment;

import app.event.ChildHolder;

import app.params.BaseRequest;

import app.request.MyTaskRequest;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ProtocolCurrencyBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.web.WebActivity;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import user.UserManager;

/**
 * Shows a child's currency balance. The detail fragment sits in fl_container, the loading/empty
 * widgets in layout_container above it.
 */
public class ProtocolCurrencyActivity extends BaseActivity {
    /**
     * The overlay above the fragment holds one widget at a time, because showLoading and showEmpty
     * each clear it before adding their own.
     */
    public AutoClearAnimationFrameLayout container;
    public ChildDetailBean childBean;
    public ProtocolCurrencyFragment detailFragment;
    /**
     * The last successful response; onClick needs it to open the explanation page.
     */
    public ProtocolCurrencyBean currencyBean;

    @Override
    public void initData() {
        // commitNow applies the transaction synchronously instead of queuing it, so detailFragment
        // is attached by the time this method returns.
        detailFragment = ProtocolCurrencyFragment.newInstance(childBean);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, detailFragment)
                .commitNow();
    }

    @Override
    public void onDelayedInit() {
        // The loading widget shows first. A failed request later replaces it with the empty
        // widget.
        // The loading widget is added on the main thread.
        runOnUiThread(this::showLoading);
        loadCurrency();
    }

    public void loadCurrency() {
        // Without a child there is no id to request, so the empty message shows instead.
        if (childBean == null) {
            showEmpty("空空如也");
            return;
        }
        BaseRequest request = new MyTaskRequest();
        // The child id is sent as the taskUserId header.
        request.addHeader("taskUserId", childBean.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ProtocolCurrencyBean>() {
            @Override
            public void onStart(int tag) {
                // The toolbar and container are hidden while the request runs. showEmpty makes the
                // container visible again, and both outcomes restore the toolbar.
                findViewById(R.id.top_toolbar).setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ProtocolCurrencyBean response) {
                currencyBean = response;
                findViewById(R.id.top_toolbar).setVisibility(View.VISIBLE);
                // The new total goes into the shared current child, not into childBean, so other
                // screens that read UserManager or listen for ChildHolder see it too.
                final ChildDetailBean child = UserManager.getInstance().getCurrentChild();
                if (child != null) {
                    child.getChildIntegralData().setYdbCount(response.getTotalCurrency());
                    UserManager.getInstance().setCurrentChild(child);
                    EventBus.getDefault().post(new ChildHolder(0, child));
                }
                detailFragment.refreshCurrency(response);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String masg) {
                findViewById(R.id.top_toolbar).setVisibility(View.VISIBLE);
                showEmpty(masg);
            }
        }));
    }

    public final void showEmpty(String text) {
        final EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        // EmptyContentLayouts builds the params with the message applied; only the gravity is set
        // here, to centre the widget.
        final FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, text, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        container.removeAllViews();
        container.addView(emptyContentWidget, layoutParams);
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoading() {
        final LoadingWidget loadingWidget = new LoadingWidget(activity);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        container.removeAllViews();
        container.addView(loadingWidget, layoutParams);
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol_currency;
    }

    @Override
    public void initViews() {
        container = findViewById(R.id.layout_container);
    }

    @Override
    public boolean shouldInitData() {
        childBean = getIntent().getParcelableExtra("childBean");
        // Returns false when the intent carries no child.
        return childBean != null;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any returned result, whatever the request or result code.
        loadCurrency();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            // Until a response has arrived there is no link, so any click other than back is
            // ignored; an empty link is ignored too.
            if (currencyBean == null) {
                return;
            }
            if (!TextUtils.isEmpty(currencyBean.getExplainUrl())) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", currencyBean.getExplainUrl());
                activity.startActivity(intent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchChild(final ChildHolder childHolder) {
        // Only type 0 events are handled. They replace childBean, so a later loadCurrency requests
        // data for the new child.
        if (childHolder.getType() == 0) {
            childBean = childHolder.getChild();
            if (detailFragment != null) {
                detailFragment.setCurrencyNumber(childBean.getChildIntegralData().getYdbCount());
            }
        }
    }
}
