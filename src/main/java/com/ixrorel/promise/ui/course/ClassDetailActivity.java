/*
 * Shows one interest group as a header, a four-tab pager and a pull-to-refresh layout, built from
 * the HobbyBean passed in the "interest" extra; without that extra the screen finishes.
 * loadHobbyData zips a group request with a children request, merges them into one bean and hands
 * it to HobbyViewModel. The LiveData observers registered in initListeners then update the title
 * and header and post a HobbyHolder on EventBus. The hobby field is therefore replaced over time,
 * and the publish, share and member actions all read it. Pull-to-refresh reloads only the current
 * page, and onDataLoaded stops the refresh indicator.
 */
package com.ixrorel.promise.ui.course;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.course.adapter.HobbyPagerAdapter;
import app.detail.DataLoadListener;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.event.HobbyHolder;
import app.group.request.GroupChildByUserRequest;
import app.group.request.GroupRequest;
import app.group.request.ShareGroupRequest;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.logging.Logger;
import app.hobby.ChildrenResult;
import app.params.BaseRequest;
import app.params.CallbackResponseFunction;
import app.response.ResponseBean;
import app.share.ShareMoreDialog;
import user.UserManager;
import app.viewmodel.HobbyViewModel;
import toast.ToastUtil;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.PublishNewsActivity;
import com.ixrorel.promise.activities.hobby.HobbyApplyListActivity;
import com.ixrorel.promise.activities.hobby.HobbyMemberListActivity;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.widgets.course.ClassDetailHeaderWidget;
import com.ixrorel.promise.widgets.hobby.HobbyUploadGroupNewWidget;
import com.google.android.material.appbar.PullLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClassDetailActivity extends BaseActivity implements DataLoadListener {

    public TopNavigationWidgets topNavigation;
    public HobbyBean hobby;
    public PullLayout refreshLayout;
    public ClassDetailHeaderWidget headerWidget;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public HobbyUploadGroupNewWidget uploadWidget;
    public HobbyViewModel hobbyViewModel;
    /**
     * Holds every child from the last successful children response, whatever its member status;
     * resetChildren edits the first one.
     */
    public ArrayList<HobbyChildBean> childList = new ArrayList<>();
    public HobbyPagerAdapter pagerAdapter;
    /**
     * Suffix for getPageName; it holds 主页 until the first page selection replaces it with a tab
     * title.
     */
    public String currentTab = "主页";

    @Override
    public int getLayoutId() {
        return R.layout.activity_class_index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        topNavigation = findViewById(R.id.top_toolbar);
        refreshLayout = findViewById(R.id.app_bar_layout);
        headerWidget = findViewById(R.id.widget_header);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        uploadWidget = findViewById(R.id.btn_hobby_send_group_news);
    }

    @Override
    public boolean shouldInitData() {
        // May be null; in that case initData finishes the activity, and loadHobbyData and
        // showShareDialog return early.
        hobby = getIntent().getParcelableExtra("interest");
        hobbyViewModel = new ViewModelProvider(this)
                .get(HobbyViewModel.class);
        return true;
    }

    @Override
    public void initData() {
        topNavigation.getBackButton().setImageResource(R.drawable.btn_back_white);
        topNavigation.getTitleView().setTextColor(Color.WHITE);
        // Converted from 150 dp so the pull layout's normal header height is the same physical
        // size across screen densities.
        refreshLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(activity, 150));

        // 基础数据
        if (hobby != null) {
            updateHeader(hobby);
            headerWidget.getRankingWidget().bindHobby(hobby, 1);
        } else {
            // finish only schedules the close, so the pager below is still set up, with a null
            // group id.
            finish();
        }
        // State saving is off and swiping is disabled, so pages change only through the tabs and
        // are not restored from saved state after recreation.
        viewPager.setSaveEnabled(false);
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(pagerAdapter = new HobbyPagerAdapter(this, hobby != null ? hobby.getGroupId() : null));
        getLifecycle().addObserver(uploadWidget);
    }

    @Override
    public void loadData() {
    }

    public final void updateHeader(HobbyBean hobbyBean) {
        // Rewrites the title only when it differs, so repeated updates with the same name leave
        // the view untouched.
        if (topNavigation.getTitleView().getText() != null && !topNavigation.getTitleView().getText().toString().equals(hobbyBean.getGroupName())) {
            topNavigation.getTitleView().setText(hobbyBean.getGroupName());
        }
        headerWidget.setHobby(hobbyBean);
    }

    @Override
    public void initListeners() {
        // 监听HobbyBean的本地更新
        hobbyViewModel.getHobby().observe(this, this::onHobbyChanged);
        // 数据更新
        hobbyViewModel.getResult().observe(this, this::postHobbyEvent);
        // 监听上传任务
        hobbyViewModel.getTasks().observe(this, this::updateUploadTasks);

        // tabLayout关联到ViewPager2
        new TabLayoutMediator(tabLayout, viewPager, true,
                (tab, position) -> setTabTitle(tab, position)).attach();
        // Keeps currentTab in step with the titles from setTabTitle and turns pull-to-refresh off
        // on the 简介 page at position 3.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        currentTab = "课程";
                        break;
                    case 1:
                        currentTab = "班级";
                        break;
                    case 2:
                        currentTab = "优秀墙";
                        break;
                    case 3:
                        currentTab = "简介";
                        break;
                }
                refreshLayout.setEnabled(position != 3);
            }
        });
        // 下拉刷新
        refreshLayout.setOnRefreshCallback(this::refreshPages);
        // 更多动态
        uploadWidget.setMoreListener(this::startPublishNews);

        // Starts the first network load; its result handlers refresh pages through the adapter
        // created earlier in initData.
        loadHobbyData();
    }

    @Override
    public void setStatusBarTransparent() {
        // Lays content out behind a transparent status bar, with the white back icon and title set
        // in initData drawn over the header.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_share:
                showShareDialog();
                break;
            // Both member screens receive the current hobby under hobbyBean; the member list also
            // gets type 0 and from 1.
            case R.id.tv_apply_message: {
                Intent intent = new Intent(activity, HobbyApplyListActivity.class);
                intent.putExtra("hobbyBean", hobby);
                startActivity(intent);
            }
            break;
            case R.id.tv_number:
                Intent intent = new Intent(activity, HobbyMemberListActivity.class);
                intent.putExtra("hobbyBean", hobby);
                intent.putExtra("type", 0);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public String getPageName() {
        return "兴趣组详情-" + currentTab;
    }

    public final Observable<HttpResult<ResponseBean<List<HobbyChildBean>>>> buildChildrenRequest() {
        // Uses the first child in the user's children list when there is one, while the group
        // request uses the current child instead.
        BaseRequest request = new GroupChildByUserRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        if (CollectionUtils.sizeOf(UserManager.getInstance().getChildren()) > 0) {
            request.addHeader("childId", UserManager.getInstance().getChildren().get(0).getChildId());
        }
        // The emitted result is read in mergeHobbyResponses; every method of the callback passed
        // here is empty.
        return HttpTool
                .requestDefault(request)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new CallbackResponseFunction<>(
                        new ResponseCallback() {
                            @Override
                            public void onStart(int tag) {

                            }

                            @Override
                            public void onSuccess(Object response) {

                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        }
                ));
    }

    public final Observable<HttpResult<ResponseBean<HobbyBean>>> buildHobbyRequest() {
        BaseRequest groupRequest = new GroupRequest(isVisible());
        groupRequest.addHeader("groupId", hobby.getGroupId());
        if (UserManager.getInstance().getCurrentChild() != null) {
            groupRequest.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }

        return HttpTool.requestDefault(groupRequest)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 加载HobbyBean
     */
    public final void loadHobbyData() {
        // Both request builders read hobby's group id, so a null hobby stops here before any
        // request is built.
        if (hobby == null) {
            return;
        }
        // zip waits for one emission from each request and passes the pair to mergeHobbyResponses.
        // An error from either request first refreshes the current page through onHobbyError and
        // then reaches logError.
        disposables.add(
                Observable.zip(
                        buildHobbyRequest(),
                        buildChildrenRequest(),
                        this::mergeHobbyResponses
                ).doOnError(this::onHobbyError)
                        .subscribe(this::onHobbyLoaded, ClassDetailActivity::logError)
        );
    }

    private HobbyBean mergeHobbyResponses(HttpResult<ResponseBean<HobbyBean>> hobbyResponse,
                                          HttpResult<ResponseBean<List<HobbyChildBean>>> childrenResponse) throws Throwable {

        // A failed or empty group response keeps the existing hobby; a failed children response
        // keeps the new group bean but leaves its children unset.
        if (hobbyResponse.getData() == null ||
                hobbyResponse.getData().getResultCode() != 1 ||
                hobbyResponse.getData().getData() == null) {
            return hobby;
        }

        if (childrenResponse.getData() == null || childrenResponse.getData().getResultCode() != 1 || childrenResponse.getData().getData() == null) {
            return hobbyResponse.getData().getData();
        }
        // childList keeps every returned child, but only members with status 2 are attached to the
        // bean: for children with statuses 2, 1 and 2, two are attached and one is left out.
        childList.clear();
        childList.addAll(childrenResponse.getData().getData());
        ArrayList<HobbyChildBean> childBeans = new ArrayList<>();
        for (HobbyChildBean child : childrenResponse.getData().getData()) {
            if (child.getMemberStatus() == 2) {
                childBeans.add(child);
            }
        }
        hobbyResponse.getData().getData().setChildResponses(childBeans);
        // setValue needs the main thread; both zipped requests observe on it, so the merge runs
        // there.
        hobbyViewModel.getResult().setValue(new ChildrenResult(childBeans,

                false));
        return hobbyResponse.getData().getData();
    }

    private void onHobbyLoaded(HobbyBean hobbyBean) throws Throwable {
        // Hands the merged bean to the view model, then refreshes the visible page.
        hobbyViewModel.setHobby(hobbyBean);
        pagerAdapter.refreshPage(viewPager.getCurrentItem());
    }

    /**
     * 加载HobbyBean失败
     */
    private void onHobbyError(Throwable throwable) throws Throwable {
        // The visible page is still refreshed on failure; the error then continues on to logError
        // in the subscriber.
        pagerAdapter.refreshPage(viewPager.getCurrentItem());
    }

    private static void logError(Throwable throwable) throws Throwable {
        Logger.warnThrowable("TAG", throwable);
    }

    /**
     * 刷新当前页
     */
    private void refreshPages() {
        pagerAdapter.refreshPage(viewPager.getCurrentItem());
    }

    private void onHobbyChanged(HobbyBean item) {
        // The event carries the new bean and is posted before the field is replaced; updateHeader
        // then shows its name.
        EventBus.getDefault().post(new HobbyHolder(item));
        hobby = item;
        updateHeader(item);
    }

    private void postHobbyEvent(ChildrenResult event) {
        // Ignores the children result itself and re-posts the current hobby on EventBus.
        EventBus.getDefault().post(new HobbyHolder(hobby));
    }

    private void updateUploadTasks(List list) {
        uploadWidget.setTasks(list);
    }

    private void startPublishNews() {
        // Without child responses on the hobby, a toast is shown and the publish screen does not
        // open; otherwise the list is copied into a new ArrayList for the extra.
        if (hobby.getChildResponses() == null) {
            ToastUtil.show(activity, "无孩子");
            return;
        }
        Intent intent = new Intent(activity, PublishNewsActivity.class);
        intent.putExtra("hobby_id", hobby.getGroupId());
        intent.putExtra("child", new ArrayList<>(hobby.getChildResponses()));
        startActivity(intent, ActivityOptions.makeCustomAnimation(activity, R.anim.anim_bottom_in, R.anim.anim_empty).toBundle());
    }

    public final void showShareDialog() {
        if (hobby == null) {
            return;
        }
        BaseRequest shareRequest = new ShareGroupRequest(isVisible());
        shareRequest.addHeader("groupId", hobby.getGroupId());
        // The share dialog opens only when the share request returns a non-null bean; when there
        // is no current child, an empty string is passed as the child id.
        disposables.add(HttpTool.requestWithCallback(shareRequest, new ResponseCallback<ShareDefaultBean>() {
            @Override
            public void onStart(int tag) {

            }

            @Override
            public void onSuccess(ShareDefaultBean response) {
                if (response != null) {
                    ShareMoreDialog shareMoreDialog = new ShareMoreDialog(activity, R.style.DialogBottom, response, "10");
                    shareMoreDialog.bindItems(hobby.getGroupId(), UserManager.getInstance().getCurrentChild() != null ? UserManager.getInstance().getCurrentChild().getChildId() : "");
                    // Closing the dialog resets the children state through resetChildren.
                    shareMoreDialog.exitListener = () -> onShareExit();
                    shareMoreDialog.show();
                }
            }

            private void onShareExit() {
                resetChildren();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }

    public final void resetChildren() {
        // Sets the first stored child's member status to 0, clears the hobby's child responses and
        // posts the now empty list to the view model; hobby must be non-null here.
        if (childList.size() > 0)
            childList.get(0).setMemberStatus(0);
        if (hobby.getChildResponses() != null) {
            hobby.getChildResponses().clear();
            hobbyViewModel.postChildren(hobby.getChildResponses());
        }
    }

    public static void setTabTitle(TabLayout.Tab tab, int positon) {
        // Titles match the four positions handled in onPageSelected; any other position leaves the
        // tab untitled.
        switch (positon) {
            case 0:
                tab.setText("课程");
                break;
            case 1:
                tab.setText("班级");
                break;
            case 2:
                tab.setText("优秀墙");
                break;
            case 3:
                tab.setText("简介");
                break;
        }

    }

    @Override
    public void onDataLoaded() {
        // Stops the pull-to-refresh indicator once the data for a page has loaded.
        refreshLayout.setRefresh(false);
    }
}
