/*
 * Shows one hobby group's detail screen: a blurred cover, a header, and a tabbed ViewPager2 of
 * pages, all kept in step through an activity-scoped HobbyViewModel. On start it zips a group
 * request with a request for the user's children. The combined result goes into the view model,
 * whose observers post a HobbyHolder event, rebind the header and set which buttons show.
 * childList holds every child with its member status, while the group's child responses hold only
 * joined children (status 2); results from the join, join-status, manage and member screens update
 * both in onActivityResult. Unread apply counts from MessageManager swap the title between the
 * group name and an apply-message button.
 */
package com.ixrorel.promise.activities.hobby;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.NoChildTipsActivity;
import com.ixrorel.promise.activities.PublishNewsActivity;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.ui.hobby.join.JoinHobbyActivity;
import com.ixrorel.promise.widgets.hobby.HobbyUploadGroupNewWidget;
import com.ixrorel.promise.widgets.hobby.detail.HobbyDetailHeaderWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.appbar.PullLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.hobby.HobbyPagerAdapter;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import app.event.HobbyHolder;
import app.event.PageEvent;
import org.greenrobot.eventbus.EventBus;
import app.http2.ResponseCallback;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.util3.FrescoUtils;
import app.detail.DataLoadListener;
import app.logging.Logger;
import listener.CountListener;
import app.params.BaseRequest;
import app.params.CallbackResponseFunction;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import app.group.request.GroupChildByUserRequest;
import app.group.request.GroupRequest;
import app.group.request.ShareGroupRequest;
import com.facebook.imagepipeline.common.ResizeOptions;
import app.response.ResponseBean;
import app.hobby.ChildrenResult;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.share.ShareMoreDialog;
import toast.ToastUtil;
import user.UserManager;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.viewmodel.HobbyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 兴趣组详情
 */
public class HobbyDetailActivity extends BaseActivity implements DataLoadListener, CountListener {

    /**
     * Blurred cover image; the pull listener in initListeners moves it with the header or scales
     * it when the header is pulled down.
     */
    public SimpleDraweeView coverView;

    public HobbyViewModel viewModel; // 数据管理器
    public HobbyBean currentHobby;      // 兴趣组对象
    /**
     * Read from the "owner" extra, defaulting to false; it gates the setting and share buttons,
     * the join button, the upload widget and the member-list type.
     */
    public boolean isOwner;        // 我创建的

    /**
     * Children returned by the children request or the join-status screen, whatever their member
     * status (0 reset, 1 pending, 2 joined); index 0 is the entry marked after a single-child
     * join.
     */
    public ArrayList<HobbyChildBean> childList = new ArrayList<>();    // 孩子及报名状态

    public HobbyPagerAdapter pagerAdapter;

    public PullLayout pullLayout;
    public TextView nameView;
    public Button applyMessageButton;
    public HobbyDetailHeaderWidget headerWidget;     // 头部信息
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public HobbyUploadGroupNewWidget uploadWidget;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which screen returned.
     */
    public static final int REQUEST_JOIN = 2;
    public static final int REQUEST_JOIN_STATUS = 3;
    public static final int REQUEST_MANAGE = 4;
    public static final int REQUEST_MEMBERS = 5;


    /**
     * Appended to "兴趣组详情-" in getPageName; nothing in this class changes it.
     */
    public String pageName = "主页";

    @Override
    public int getLayoutId() {
        return R.layout.activity_interest_detail;
    }

    @Override
    public void onDelayedInit() {
        
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        pullLayout = findViewById(R.id.app_bar_layout);
        coverView = findViewById(R.id.iv_bg_cover);
        nameView = findViewById(R.id.tv_name);
        applyMessageButton = findViewById(R.id.tv_apply_message);
        headerWidget = findViewById(R.id.widget_header);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        uploadWidget = findViewById(R.id.btn_hobby_send_group_news);
    }

    @Override
    public boolean shouldInitData() {
        // The group comes from the "interest" extra; later code dereferences currentHobby without
        // a null check, so the launching intent must supply it.
        currentHobby = getIntent().getParcelableExtra("interest");
        isOwner = getIntent().getBooleanExtra("owner", false);
        // A provider scoped to this activity returns the same HobbyViewModel across configuration
        // changes, so observed values survive recreation.
        viewModel = new ViewModelProvider(this)
                .get(HobbyViewModel.class);

        return true;
    }

    @Override
    public void initData() {

        // Setting and share start hidden for non-owners; updateHeadLayout later re-decides share
        // visibility once the join result is known.
        if (isOwner) {// 如果是我创建的兴趣组
            findViewById(R.id.btn_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        }
        // 绑定数据
        bindHobby(currentHobby);
        // 170dp is converted to pixels for the header's normal height.
        pullLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(activity, 170));

        headerWidget.getRankingWidget().bindHobby(currentHobby, 0);

        // Saved state is turned off and swiping is disabled, so pages change only when a tab is
        // picked through the TabLayoutMediator.
        viewPager.setSaveEnabled(false);
        viewPager.setUserInputEnabled(false);
        // The adapter gets the group id and owner flag once; later group updates reach it only
        // through refreshPage and addTaskPage.
        pagerAdapter = new HobbyPagerAdapter(this, currentHobby.getGroupId(), isOwner);
        viewPager.setAdapter(pagerAdapter);

        // The upload widget is registered as a lifecycle observer so it follows this activity's
        // lifecycle events.
        getLifecycle().addObserver(uploadWidget);
    }

    @Override
    public void initListeners() {
        
        // 头部变化
        pullLayout.addOnOffsetChangedListener((layout, offset) -> {
            // Offset 0 or below moves the cover with the collapsing header at normal size. A
            // positive offset (pull-down) scales it instead: with collapseHeight as 244dp in
            // pixels and an offset equal to 61dp, scale = (244 + 122) / 244 = 1.5. Translation is
            // reset to 0 so a pull does not leave the cover shifted.
            if (offset <= 0) {
                coverView.setTranslationY(offset);
                coverView.setScaleX(1);
                coverView.setScaleY(1);
            } else {
                float collapseHeight = DensityUtils.dpToPx(activity, 244);
                float scale = (collapseHeight + offset * 2) / collapseHeight;
                coverView.setTranslationY(0);
                coverView.setScaleX(scale);
                coverView.setScaleY(scale);
            }
        });
        // 兴趣组
        viewModel.getHobby().observe(this, hobbyBean -> {
            // 发送事件
            EventBus.getDefault().post(new HobbyHolder(hobbyBean));
            // Each new group, whether from loadHobby, the manage screen or the member screen,
            // replaces currentHobby before rebinding, so later clicks and tab titles use the
            // latest data.
            currentHobby = hobbyBean;
            bindHobby(hobbyBean);
            refreshContent();
        });
        // 加入状态
        viewModel.getResult().observe(this, result -> {
            // 发送事件
            EventBus.getDefault().post(new HobbyHolder(currentHobby));
            // 更新加入结果
            updateHeadLayout(result.getChildren());
        });
        // 小任务
        viewModel.getTasks().observe(this, tasks -> uploadWidget.setTasks(tasks));
        // 绑定视图
        new TabLayoutMediator(tabLayout, viewPager, true, (tab, position) -> {
            // Titles depend on hasKnowledge: with knowledge the tabs read 主页, 知识, 精华, 简介, 相册;
            // without it 主页, 精华, 简介, 相册. With autoRefresh set to true, the mediator rebuilds the
            // tabs when the adapter reports a data change.
            if (position == 0) {
                tab.setText("主页");
            } else if (position == 1) {
                tab.setText(currentHobby.hasKnowledge() ? "知识" : "精华");
            } else if (position == 2) {
                tab.setText(currentHobby.hasKnowledge() ? "精华" : "简介");
            } else if (position == 3) {
                tab.setText(currentHobby.hasKnowledge() ? "简介" : "相册");
            } else if (position == 4) {
                tab.setText("相册");
            }
        }).attach();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Pull-to-refresh is matched by the tab title rather than the position, because 简介
                // sits at position 2 or 3 depending on hasKnowledge.
                String title = tabLayout.getTabAt(position).getText().toString();
                pullLayout.setEnabled(
                        !title.equals("简介")
                );
            }
        });
        // 刷新页面
        pullLayout.setOnRefreshCallback(() -> {
            // A pull reloads only the visible page; onDataLoaded turns the refresh indicator off.
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        });

        uploadWidget.setMoreListener(() -> {
            // Publishing needs the group's joined-children list; a null list shows a toast, and a
            // copy of the list goes to PublishNewsActivity with a bottom-in animation.
            if (currentHobby.getChildResponses() == null) {
                ToastUtil.show(activity, "无孩子");
                return;
            }
            Intent intent = new Intent(activity, PublishNewsActivity.class);
            intent.putExtra("hobby_id", currentHobby.getGroupId());
            intent.putExtra("child", new ArrayList<>(currentHobby.getChildResponses()));
            startActivity(
                    intent,
                    ActivityOptions.makeCustomAnimation(activity, R.anim.anim_bottom_in, R.anim.anim_empty).toBundle()
            );
        });


        // The load starts after the view-model observers are registered, so the values loadHobby
        // sets reach them.
        loadHobby();
        // 注册未读信息
        MessageManager.getInstance().getUserBus().addListener(this);
    }

    @Override
    public void setStatusBarTransparent() {
        Window window = getWindow();
        // 透明状态栏，内容延伸到状态栏下方
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        View decorView = getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LAYOUT_STABLE keeps
        // the insets fixed while system bars change.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch checks its own result conditions; an unknown request code does nothing
        // beyond the super call.
        switch (requestCode) {
            case REQUEST_JOIN: // 报名
                if (resultCode == RESULT_OK && data != null) {
                    // A nonzero audit type gives status 1 and leaves the child out of the joined
                    // list; only status 2 counts as joined, matching the filters in loadHobby and
                    // the join-status result.
                    boolean result = currentHobby.getPermission() != 0;
                    // childList is filled by loadHobby; if it is still empty there is no entry to
                    // mark, so the user gets an error toast instead.
                    if (childList.size() == 0) {
                        ToastUtil.show(activity, "系统错误,请稍后重试");
                        return;
                    }
                    // Example: with permission 0 the child becomes status 2 and is appended to the
                    // group's joined list, which is created first if null so the add cannot hit a
                    // null list; with permission 1 it becomes status 1 and the joined list is left
                    // as it was.
                    childList.get(0).setMemberStatus(result ? 1 : 2);
                    if (!result) {
                        if (currentHobby.getChildResponses() == null) {
                            currentHobby.setChildResponses(new ArrayList<>());
                        }
                        currentHobby.getChildResponses().add(childList.get(0));
                        viewModel.postChildren(currentHobby.getChildResponses());
                    }
                }
                break;
            case REQUEST_JOIN_STATUS: // 报名状态列表
                if (resultCode == RESULT_OK && data != null) {
                    // The join-status screen returns the full child list under "children".
                    // childList takes all of them, but the group and the view model get only those
                    // with status 2.
                    List<HobbyChildBean> children = data.getParcelableArrayListExtra("children");
                    childList.clear();
                    if (children != null) {
                        childList.addAll(children);
                        ArrayList<HobbyChildBean> newChildren = new ArrayList<>();
                        for (HobbyChildBean child : children) {
                            if (child.getMemberStatus() == 2) {
                                newChildren.add(child);
                            }
                        }
                        currentHobby.setChildResponses(newChildren);
                        viewModel.postChildren(newChildren);
                    } else {
                        // A missing list clears both childList and the group's joined list, and
                        // null is posted to the view model.
                        currentHobby.setChildResponses(null);
                        viewModel.postChildren(null);
                    }
                }
                break;
            case REQUEST_MANAGE: // 管理
                // A result code of 100 posts a HobbyHolder built with 3 and the group, then closes
                // this screen; the return skips the RESULT_OK check below.
                if (resultCode == 100){ // 解散
                    EventBus.getDefault().post(new HobbyHolder(3, currentHobby));
                    finish();
                    return;
                }
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                // The edited group goes through setHobby so the hobby observer rebinds the header
                // and updates currentHobby.
                HobbyBean hobby = data.getParcelableExtra("hobby");
                viewModel.setHobby(hobby);
                break;
            case REQUEST_MEMBERS: // 成员列表
                if (resultCode == RESULT_OK && data != null) {
                    // The count falls back to the current value when the extra is absent; the same
                    // group object is set again so the observer rebinds the header.
                    currentHobby.setMemberCount(data.getIntExtra("count", currentHobby.getMemberCount()));
                    viewModel.setHobby(currentHobby);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id. Only the member list expects a result here; the apply-list
        // screen is started without one.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_share:
                showShareDialog();
                break;
            case R.id.btn_setting:
                openManage();
                break;
            case R.id.btn_join:
                joinHobby();
                break;
            case R.id.btn_children:
                openJoinStatus();
                break;
            case R.id.tv_apply_message://审核列表跳转
                Intent intent = new Intent(activity, HobbyApplyListActivity.class);
                intent.putExtra("hobbyBean", currentHobby);
                startActivity(intent);
                break;
            case R.id.tv_number:// 兴趣组成员列表
                Intent hobbyIntent = new Intent(activity, HobbyMemberListActivity.class);
                hobbyIntent.putExtra("hobbyBean", currentHobby);
                // Type 1 is sent for the owner, 0 otherwise.
                hobbyIntent.putExtra("type", isOwner ? 1 : 0);
                startActivityForResult(hobbyIntent, REQUEST_MEMBERS);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑未读信息
        MessageManager.getInstance().getUserBus().removeListener(this);
    }

    @Override
    public void onStop() {
        // A PageEvent built with null and 2 is posted on every stop, before the superclass handles
        // the stop.
        EventBus.getDefault().post(new PageEvent(null, 2));
        super.onStop();
    }

    /**
     * 清除报名的孩子
     */
    private void clearJoinedChildren() {
        // Called when the share dialog exits. The list posted to the view model may be null when
        // the group had no joined children.
        if (childList.size() > 0)
            childList.get(0).setMemberStatus(0);
        // The joined-children list is cleared when present; the first child's status is reset to 0.
        if (currentHobby.getChildResponses() != null)
            currentHobby.getChildResponses().clear();
        viewModel.postChildren(currentHobby.getChildResponses());
    }

    /**
     * 绑定兴趣组信息
     */
    private void bindHobby(HobbyBean hobbyBean) {
        // The name is set only when it differs from the displayed text, so repeated binds of the
        // same group leave the view alone.
        if (nameView.getText() != null && !nameView.getText().toString().equals(hobbyBean.getGroupName())) {
            nameView.setText(hobbyBean.getGroupName());
        }
        if (hobbyBean.getCovers() != null) {
            // The cover is decoded at 50x50 and then box-blurred with 3 iterations of radius 5
            // before the view shows it.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(FrescoUtils.parseUri(hobbyBean.getCovers().getUrl()))
                    .setResizeOptions(new ResizeOptions(50, 50))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(3, 5))
                    .build();
            coverView.setImageRequest(request);
        }
        headerWidget.setHobby(hobbyBean);
    }

    /**
     * 刷新精华或知识列表
     */
    private void refreshContent() {
        // Only a group with knowledge adds the task page; notifyDataSetChanged then makes the
        // mediator rebuild the tab titles, shifting them to the five-tab set.
        if (currentHobby != null && currentHobby.hasKnowledge()) {
            pagerAdapter.addTaskPage();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新头部信息
     */

    private void updateHeadLayout(List<HobbyChildBean> children) {
        // Visibility changes are collected in a ConstraintSet cloned from the head layout and
        // applied together. Example: a non-owner with one joined child, whose account has two
        // children, gets join INVISIBLE (its space kept), children VISIBLE, share VISIBLE and the
        // upload widget VISIBLE. A null list counts as zero children.
        ConstraintLayout constraintLayout = findViewById(R.id.layout_head);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        if (isOwner || (children != null && children.size() != 0)) {
            constraintSet.setVisibility(R.id.btn_join, View.INVISIBLE);
        } else {
            constraintSet.setVisibility(R.id.btn_join, View.VISIBLE);
        }
        // The children button needs a non-owner, at least one joined child, and more than one
        // child on the account.
        if (isOwner || CollectionUtils.sizeOf(children) <= 0 || CollectionUtils.sizeOf(UserManager.getInstance().getChildren()) <= 1) {
            constraintSet.setVisibility(R.id.btn_children, View.GONE);
        } else {
            constraintSet.setVisibility(R.id.btn_children, View.VISIBLE);
        }

        if (isOwner || CollectionUtils.sizeOf(children) > 0) {
            constraintSet.setVisibility(R.id.btn_share, View.VISIBLE);
        } else {
            constraintSet.setVisibility(R.id.btn_share, View.GONE);
        }
        constraintSet.applyTo(constraintLayout);

        if (!isOwner && CollectionUtils.sizeOf(children) > 0) {
            uploadWidget.setVisibility(View.VISIBLE);
        } else {
            uploadWidget.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshCount(int count) {
        // Observable.just with observeOn moves the count to the main thread before views are
        // touched; the subscription is kept in disposables with the others.
        disposables.add(
                Observable.just(count)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateApplyMessage)
        );
    }

    private void updateApplyMessage(Integer integer) throws Throwable {
        // Only the presence of the group's key decides which view shows; the stored value is cast
        // to Double and shown as a whole number, e.g. 3.0 becomes "有3条申请".
        if (MessageManager.getInstance().getDoubleValues().containsKey(currentHobby.getGroupId())) {
            applyMessageButton.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            Double d = (Double) MessageManager.getInstance().getDoubleValues().get(currentHobby.getGroupId());
            if (d != null)
                applyMessageButton.setText(String.format(Locale.CHINA, "有%d条申请", d.intValue()));
        } else {
            applyMessageButton.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return "兴趣组详情-" + pageName;
    }

    /**
     * 获取数据
     */

    private void loadHobby() {
        // zip waits for one response from each request and combines them on the main thread, where
        // both requests deliver. An error from either skips the combiner: doOnError refreshes the
        // current page and logError logs it.
        disposables.add(
                Observable.zip(
                        buildHobbyRequest(), // 兴趣组信息
                        buildChildrenRequest(), // 成员信息
                        (hobbyResponse, result) -> {
                            // The server's group is used only when its response has result code 1
                            // and data; otherwise the current group is sent on unchanged.
                            if (hobbyResponse.getData() != null && hobbyResponse.getData().getResultCode() == 1 && hobbyResponse.getData().getData() != null) {
                                if (result.getData() != null && result.getData().getResultCode() == 1 && result.getData().getData() != null) {
                                    // When the children response is valid, childList gets every
                                    // child and the server's group gets only the status 2 ones.
                                    // setValue is used because the combiner runs on the main
                                    // thread.
                                    childList.clear();
                                    childList.addAll(result.getData().getData());
                                    ArrayList<HobbyChildBean> newChildren = new ArrayList<>();
                                    for (HobbyChildBean child : result.getData().getData()) {
                                        if (child.getMemberStatus() == 2) {
                                            newChildren.add(child);
                                        }
                                    }
                                    hobbyResponse.getData().getData().setChildResponses(newChildren);
                                    viewModel.getResult().setValue(new ChildrenResult(newChildren, false));

                                } else {
                                    // A failed children response returns the server's group
                                    // without touching childList or the join result, so the header
                                    // buttons keep their current state.
                                    return hobbyResponse.getData().getData();
                                }


                                return hobbyResponse.getData().getData();
                            }
                            return currentHobby;
                        }
                ).doOnError(throwable -> { // 出错时刷新当前页面，错误继续交给下面的处理
                    pagerAdapter.refreshPage(viewPager.getCurrentItem());
                }).subscribe(
                        this::onHobbyLoaded, // 成功
                        HobbyDetailActivity::logError // 出错，跟在后面的处理
                ));
    }


    private void onHobbyLoaded(HobbyBean hobbyBean) throws Throwable {
        // setHobby fires the hobby observer, which updates currentHobby, rebinds the header and
        // may add the task page before the current page is reloaded.
        viewModel.setHobby(hobbyBean);
        pagerAdapter.refreshPage(viewPager.getCurrentItem());
    }

    /**
     * 打开管理界面
     */
    private void openManage() {
        Intent intent = new Intent(activity, HobbyManageActivity.class);
        // The manage screen returns either the dissolve code or an edited group under "hobby",
        // both handled under REQUEST_MANAGE.
        intent.putExtra("hobby", currentHobby);
        startActivityForResult(intent, REQUEST_MANAGE);
    }

    /**
     * 打开报名状态列表
     */
    private void openJoinStatus() {
        Intent intent = new Intent(activity, JoinStatusActivity.class);
        intent.putExtra("hobby", currentHobby);
        // The full childList, with every status, goes to the join-status screen, which returns its
        // updated list under REQUEST_JOIN_STATUS.
        intent.putExtra("children", childList);
        startActivityForResult(intent, REQUEST_JOIN_STATUS);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * 获取分享信息并显示分享弹窗
     */
    private void showShareDialog() {
        // With no group there is no id to share, so nothing is requested.
        if (currentHobby == null) {
            return;
        }
        BaseRequest request = new ShareGroupRequest(isVisible());
        request.addHeader("groupId", currentHobby.getGroupId());
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<ShareDefaultBean>() {
                    @Override
                    public void onStart(int i) {

                    }

                    @Override
                    public void onProgress(int i) {

                    }

                    @Override
                    public void onSuccess(ShareDefaultBean shareDefaultBean) {
                        // A null share body or a failure shows nothing. The dialog gets the group
                        // id and the current child's id, or an empty string when there is no
                        // current child.
                        if (shareDefaultBean != null) {
                            ShareMoreDialog shareDialog =
                                    new ShareMoreDialog(activity, R.style.DialogBottom,
                                            shareDefaultBean, "10");
                            shareDialog.bindItems(
                                    currentHobby.getGroupId(),
                                    UserManager.getInstance().getCurrentChild() != null ? UserManager.getInstance().getCurrentChild().getChildId() : ""
                            );
                            // Leaving the dialog resets the first child to status 0 and empties
                            // the joined list through clearJoinedChildren.
                            shareDialog.exitListener = () -> {
                                clearJoinedChildren();
                            };
                            shareDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {

                    }
                }
        ));

    }

    /**
     * 加入兴趣组
     */
    private void joinHobby() {
        // The path depends on how many children the user has: none opens a tips screen, exactly
        // one goes to JoinHobbyActivity with that child and waits for REQUEST_JOIN, and two or
        // more open the join-status list to pick from.
        int size = CollectionUtils.sizeOf(UserManager.getInstance().getChildren());
        switch (size) {
            case 0: // 无孩子
                startActivity(new Intent(activity, NoChildTipsActivity.class));
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                break;
            case 1: // 一个孩子
                Intent intent = new Intent(activity, JoinHobbyActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("hobby", currentHobby);
                intent.putExtra("child", (Parcelable) UserManager.getInstance().getChildren().get(0));
                startActivityForResult(intent, REQUEST_JOIN);
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                break;
            default: // 多个孩子
                openJoinStatus();
                break;
        }
    }

    /**
     * 组装兴趣组详情请求
     */
    private Observable<HttpResult<ResponseBean<HobbyBean>>> buildHobbyRequest() {
        // Carries the group id, plus the current child's id when one is selected, so the server
        // can answer for that child.
        BaseRequest request = new GroupRequest(isVisible());
        request.addHeader("groupId", currentHobby.getGroupId());
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        return HttpTool.requestDefault(
                request
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<HttpResult<ResponseBean<List<HobbyChildBean>>>> buildChildrenRequest() {
        ResponseCallback<List<HobbyChildBean>> callback = new ResponseCallback<List<HobbyChildBean>>() {
            @Override
            public void onStart(int i) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onSuccess(List<HobbyChildBean> o) {

            }

            @Override
            public void onFailure(int i, String s) {
                // A 400 failure rebuilds the header as having no joined children: for a non-owner
                // the join button shows and share, children and upload are hidden.
                if (i == 400) {
                    updateHeadLayout(null);
                }
            }
        };
        BaseRequest request = new GroupChildByUserRequest(isVisible());
        request.addHeader("groupId", currentHobby.getGroupId());
        // The childId header uses the first child in the user's list, not the current child used
        // by the group request; with no children the header is left out.
        if (CollectionUtils.sizeOf(UserManager.getInstance().getChildren()) > 0) {
            request.addHeader("childId", ((ChildDetailBean) UserManager.getInstance().getChildren().get(0)).getChildId());
        }
        // The map runs each response through CallbackResponseFunction, which hands it to the
        // callback above before it reaches the zip.
        return HttpTool.requestDefault(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new CallbackResponseFunction<>(callback));
    }

    private static void logError(Throwable error) throws Throwable {
        // Errors from loadHobby end here and are only logged under the tag "TAG"; the screen keeps
        // whatever it already shows.
        Logger.warnThrowable("TAG", error);
    }

    @Override
    public void onDataLoaded() {
        // Called when page data has loaded; it turns off the pull-to-refresh indicator started by
        // the refresh callback.
        pullLayout.setRefresh(false);
    }

}
