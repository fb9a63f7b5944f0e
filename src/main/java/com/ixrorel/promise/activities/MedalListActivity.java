/*
 * Shows one child's medals: a header with avatar, name, medal count, percentile and the medal
 * being worn, above a list filled by one request that has no paging. onDelayedInit shows a loading
 * widget and calls loadMedals; the request's onStart clears the list and hides the overlay, and
 * onSuccess fills header and list together. The same overlay container holds either the loading
 * widget or an error message. Load-more and results from pages opened from here reload the whole
 * list; a result of type 1 closes this page instead.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import app.request.MedalListRequest;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.adapter.MedalGroupAdapter;

import app.bean.MedalSummaryBean;

import java.text.DecimalFormat;

import app.dimen.DensityUtils;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;

import app.binding.ChildBinder;
import app.binding.EmptyContentLayouts;

public class MedalListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for a page opened from here; when it returns RESULT_OK with "type" 1, this page
     * closes too.
     */
    public static final int REQUEST_CLOSE_PAGE = 1;
    public RecyclerView recyclerView;
    public NestedScrollView rootScrollView;
    public MedalGroupAdapter adapter;
    public SimpleDraweeView headIcon, iconView;
    public TextView childNameView, pointLightNumView, overPercentView, modalTitleView;
    public TopNavigationWidgets topBar;
    public AutoClearAnimationFrameLayout emptyView;
    public ChildDetailBean childBean;
    @Override
    public String getPageName() {
        return "勋章";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_medal_list;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        headIcon = findViewById(R.id.modal_child_head_icon);
        childNameView = findViewById(R.id.tv_medal_child_name);
        pointLightNumView = findViewById(R.id.tv_have_point_light_num);
        overPercentView = findViewById(R.id.tv_over_per);
        rootScrollView=findViewById(R.id.medal_list_root);
        topBar=findViewById(R.id.medal_list_top_bar);
        modalTitleView=findViewById(R.id.tv_child_user_modal_title);
        iconView=findViewById(R.id.iv_child_user_modal_icon);
    }

    /**
     * A missing child returns false without closing the page, so the later setup steps that use
     * childBean do not run.
     */
    @Override
    public boolean shouldInitData() {
        childBean = getIntent().getParcelableExtra("childBean");
        if (childBean == null) return false;
        return true;
    }

    @Override
    public void initData() {
        // Name, title and avatar are set only when the child has an avatar URL; otherwise both
        // text views keep their layout defaults.
        if (!TextUtils.isEmpty(childBean.getAvatars().getUrl())) {
            ChildBinder.bindAvatar(childBean,headIcon);
            childNameView.setText(TextUtils.isEmpty(childBean.getName())?"":childBean.getName());
            topBar.setTitle(!TextUtils.isEmpty(childBean.getName())?childBean.getName():"");
        }
        adapter = new MedalGroupAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDelayedInit() {
        showLoading();
        loadMedals(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initListeners() {
        adapter.setLoadMoreListener(this::reloadMedals);
        rootScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The top bar stays hidden over the first 200 dp of scroll, converted to pixels by
                // DensityUtils, and appears once the header has scrolled further.
                if(scrollY<= DensityUtils.dpToPxInt(activity,200)){
                    topBar.setVisibility(View.INVISIBLE);
                }else {
                    topBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setStatusBarTransparent() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK change nothing; a missing or different "type" (default -10)
        // or another request code reloads the list.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                int type = data.getIntExtra("type", -10);
                if (requestCode == REQUEST_CLOSE_PAGE && type == 1) {
                    finish();
                } else {
                    loadMedals(true);
                }
            } else {
                loadMedals(true);
            }
        }
    }

    /**
     * Each caller shown passes true, so every load replaces the list rather than adding to it.
     */
    public final void loadMedals(boolean isInit) {
        BaseRequest<MedalSummaryBean> request = new MedalListRequest(true);
        request.addHeader("childId", childBean.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<MedalSummaryBean>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(int code, String message) {
                // An error is shown only when nothing is listed.
                if (adapter.getDataCount() == 0) {
                    showErrorContent(message);
                }
            }

            @Override
            public void onSuccess(MedalSummaryBean data) {
                pointLightNumView.setText(String.valueOf(data.getMedalCount()));
                // Two decimals are formatted, then trailing zeros and a dangling separator are
                // removed: 12.50 becomes 12.5 and 12.00 becomes 12, shown as "12.5%" and "12%";
                // the separator class also covers locales that write a comma.
                String percent = new DecimalFormat("#0.00").format(data.getOverPercent()).replaceAll("0+?$", "").replaceAll("[.,]$", "");
                overPercentView.setText(String.format("%s%%", percent));
                if(data.getCurrentMedal()!=null){
                    // An empty pendant name leaves the title from the previous load in place.
                    if(!TextUtils.isEmpty(data.getCurrentMedal().getPendantName()))    modalTitleView.setText(data.getCurrentMedal().getPendantName());
                    if(data.getCurrentMedal().getCovers()!=null&&!TextUtils.isEmpty(data.getCurrentMedal().getCovers().getOrigin())){
                        iconView.setImageURI(data.getCurrentMedal().getCovers().getOrigin());
                        iconView.setVisibility(View.VISIBLE);
                    }else {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                }else {
                    // With no medal worn, the icon is hidden and the title reads "暂无佩戴".
                    iconView.setVisibility(View.INVISIBLE);
                    modalTitleView.setText("暂无佩戴");
                }
                // The range starts at the old item count, which onStart has already cleared.
                int start = adapter.getItemCount();
                adapter.addAllItems(data.getMedalList());
                adapter.notifyItemRangeInserted(start, data.getMedalList().size());
            }

            @Override
            public void onStart(int inQueueCount) {
                if (isInit) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                // Hiding the overlay here removes the loading widget before any result or error
                // arrives.
                emptyView.setVisibility(View.GONE);
            }

        }));
    }

    /**
     * The medal request has no page or cursor, so load-more fetches the whole list again and
     * replaces the items rather than appending a second copy.
     */
    private void reloadMedals() {
        loadMedals(true);
    }

    /**
     * Replaces whatever the overlay holds, such as the loading widget, with a centred message and
     * makes sure the overlay is visible.
     */
    public final void showErrorContent(String message) {
        EmptyContentWidget errorContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(
                errorContentWidget, message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        emptyView.removeAllViews();
        emptyView.addView(errorContentWidget, params);
        if (emptyView.getVisibility() != View.VISIBLE)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same overlay as showErrorContent, so only one of the two is on screen at a time.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        emptyView.removeAllViews();
        emptyView.addView(loadingWidget, layoutParams);
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Two different back controls, one of them a white icon, both close the page.
        if(v.getId()==R.id.btn_back||v.getId()==R.id.iv_back_white){
            finish();
        }
    }
}
