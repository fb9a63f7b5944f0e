package com.ixrorel.promise.activities;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.adapter.ThemePagerAdapter;
import androidx.annotation.Nullable;
import app.request.ActivityInfoRequest;
import app.chat.ChatClient;
import app.chat.ChatListener;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.JoinStatusActivity;
import com.ixrorel.promise.activities.message.ChatAtActivity;
import com.ixrorel.promise.beans.active.ActiveBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.ui.hobby.join.JoinHobbyActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.view.MultiTouchViewPager;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.ixrorel.promise.widgets.hobby.HobbyUploadGroupNewWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.PullLayout;
import com.google.gson.JsonElement;

import app.event2.MessageStatistics;

import app.fragments.ActivityIntroFragment;
import app.fragments.ActivityMainFragment;
import app.fragments.GroupAwardFragment;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.json.GsonProvider;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

import app.adapter.TabNavigatorAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import app.detail.IdentifiedFragment;
import app.detail.DataLoadListener;

import app.params.BaseRequest;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import toast.ToastUtil;

import user.UserManager;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;

import app.viewmodel.HobbyDetailViewModel;

/**
 * 活动主页
 */
public class ThemeActivity extends BaseActivity implements DataLoadListener {

    /**
     * Request codes that route results in onActivityResult.
     */
    public static final int REQUEST_CHILD_SELECT = 0x2; // 申请加入
    public static final int REQUEST_CHILDREN_SELECT = 0x3; // 申请状态

    public MultiTouchViewPager viewPager;
    public PullLayout pullLayout;
    public SimpleDraweeView coverView;
    public MagicIndicator magicIndicator;

    public TextView chatGroupText;
    public LinearLayout chatGroupLayout;
    public TextView chatNumText;
    public ThemePagerAdapter pagerAdapter;
    public TextView titleView;// 页面标题

    public ImageButton backButton;  // 返回按钮
    public ImageButton childrenButton;  // 管理按钮

    public String activityId;
    public ActiveBean active;

    public ArrayList<HobbyChildBean> children; // 所有的参加的孩子列表
    // 发布朋友圈
    public HobbyUploadGroupNewWidget sendNewsWidget;

    public HobbyDetailViewModel viewModel;

    public TabNavigatorAdapter navigatorAdapter;
    public ArrayList<String> titles;

    public ChatListener chatListener;

    public final List<IdentifiedFragment> fragments = new ArrayList<>();

    public AutoClearAnimationFrameLayout emptyContainer; // 数据为空切换布局

    public ConstraintLayout headLayout; // 页面头部控件

    public Button joinButton; // 参加活动

    private void updateHeaderOnScroll(AppBarLayout appBarLayout, int i) {
        if (i <= 0) {
            coverView.setTranslationY(i);
            coverView.setScaleX(1);
            coverView.setScaleY(1);
        } else {
            float height = DensityUtils.dpToPx(activity, 244);
            // Pull-down stretch: the cover grows by twice the offset, measured against its 244dp
            // height. At 3x density the height is 732px, so i = 183 gives (732 + 366) / 732 = 1.5.
            float scale = (height + (i * 2)) / height;

            coverView.setTranslationY(0);
            coverView.setScaleX(scale);
            coverView.setScaleY(scale);
        }
        // Header colours change only while collapsing, so a positive pull offset keeps the
        // previous look. At -420px or beyond, the header turns white with dark icons and shows the
        // title.
        if (i <= 0) {
            if (i <= -420) {
                headLayout.setBackground(getResources().getDrawable(R.color.color_white));
                backButton.setImageResource(R.drawable.btn_back);
                childrenButton.setImageResource(R.drawable.btn_hobby_children_joined_gray);

                titleView.setVisibility(View.VISIBLE);
            } else {
                headLayout.setBackground(getResources().getDrawable(R.color.transparent));
                backButton.setImageResource(R.drawable.btn_back_white);
                titleView.setVisibility(View.INVISIBLE);
                childrenButton.setImageResource(R.drawable.btn_hobby_children_joined);
            }
        }
    }

    private void refreshPages() {
        // pagerAdapter exists only after the first successful load. Only the visible page is
        // refreshed.
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.refreshFragment(viewPager.getCurrentItem());
        }
    }

    private void openPublishNews() {

        // A null children list stops here with a toast, but an empty list still opens the
        // publisher.
        if (active.getChildResponses() == null) {
            ToastUtil.show(activity, "无孩子");
            return;
        }

        Intent intent = new Intent(activity, PublishNewsActivity.class);
        intent.putExtra("hobby_id", active.getGroupId());
        // 传递孩子的参数
        List<HobbyChildBean> joinList = active.getChildResponses();

        // Only children with memberStatus 2 are passed to PublishNewsActivity. The extra is
        // omitted when the list is empty, and an empty list is sent when no child has status 2.
        if (joinList != null && joinList.size() != 0) {
            ArrayList<HobbyChildBean> list = new ArrayList<>();
            for (HobbyChildBean bean : joinList) {
                if (bean.getMemberStatus() == 2) {
                    list.add(bean);
                }
            }
            intent.putExtra("child", list);
        }
        startActivity(intent, ActivityOptions.makeCustomAnimation(activity, R.anim.anim_bottom_in, R.anim.anim_empty).toBundle());
    }

    private void showChatNum(MessageStatistics messageStatistics) throws Throwable {
        // A zero count hides the badge; a nonzero count shows it with the count.
        if (messageStatistics.getCount() == 0) {
            chatNumText.setVisibility(View.GONE);
        } else {
            chatNumText.setText(String.format(Locale.CHINA, "%d", messageStatistics.getCount()));
            chatNumText.setVisibility(View.VISIBLE);
        }
    }

    private void onChatMessage(int messageCode, JsonElement content) {
        // Incoming content is parsed with Gson into MessageStatistics before the count is shown.
        MessageStatistics messageStatistics = GsonProvider.createGson().fromJson(content, MessageStatistics.class);
        disposables.add(Observable.just(messageStatistics).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe((data) -> {
            showChatNum(data);
        }, Throwable::printStackTrace));
    }

    private void bindActive(ActiveBean activeBean) {
        // 绑定活动与孩子的关系

        active = activeBean;
        // 是否显示
        if (activeBean.getChildResponses() != null && activeBean.getChildResponses().size() != 0) {
            // 查询孩子的身份
            boolean isAdmin = false;
            for (HobbyChildBean bean : activeBean.getChildResponses()) {
                if (bean.getMemberStatus() == 2) {
                    isAdmin = true;
                    break;
                }
            }
            // The publish widget needs both a child with memberStatus 2 and the news module
            // enabled. onSuccess calls applyActive before viewModel.setActive, and applyActive
            // checks the module flag alone. When the observer delivers here afterwards, this
            // stricter rule decides the final visibility.
            if (isAdmin && activeBean.getModuleConfig().isMomentSwitch()) {
                sendNewsWidget.setVisibility(View.VISIBLE);
            } else {
                sendNewsWidget.setVisibility(View.GONE);
            }
        } else {
            sendNewsWidget.setVisibility(View.GONE);
        }
        // 设置孩子参加某个活动的状态
        bindChildren((ArrayList<HobbyChildBean>) activeBean.getChildResponses());
    }

    /**
     * 加载活动的信息
     */
    public final void loadActivity() {
        BaseRequest request = new ActivityInfoRequest();
        request.addHeader("groupId", activityId);
        // childId is sent only when a current child is selected.
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }

        disposables.add(HttpTool.requestWithCallback(request,
                new ResponseCallback<ActiveBean>() {
                    @Override
                    public void onStart(int token) {
                    }

                    @Override
                    public void onSuccess(ActiveBean activeBean) {
                        applyActive(activeBean);
                        viewModel.setActive(activeBean);
                        // 移除提示
                        emptyContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // A 404, or any failure while getNetworkType reports a nonzero type, shows
                        // the server message as empty content. Only type 0 gets the network-error
                        // view with a retry.
                        if (code == 404 || NetworkUtils.getNetworkType(activity) != 0) {
                            showEmptyView(message);
                        } else {
                            showNetworkError(this::retry);
                        }
                    }

                    // Retry reruns the whole load. The network-error view stays until onSuccess
                    // hides the container or another failure replaces it.
                    private void retry(View view) {
                        loadActivity();
                    }

                }

        ));
    }

    /**
     * DataLoadListener callback (the pages report a finished load) that ends the pull-to-refresh
     * indicator.
     */
    @Override
    public void onDataLoaded() {
        // 关闭刷新指示器
        pullLayout.setRefresh(false);
    }

    public void bindChildren(ArrayList<HobbyChildBean> children) {
        // 先判断活动的状态是否已经完结
        this.children = children;
        // 判断是否参加某个活动
        if (active.getStatus() == 2) {
            // 已经结束
            childrenButton.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
        } else {
            if (children == null || children.size() == 0) {
                childrenButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
            } else {
                // The manage button needs at least one child with memberStatus 2; otherwise the
                // join button is shown instead.
                boolean b = false;
                for (int i = 0; i < children.size(); i++) {
                    if (children.get(i).getMemberStatus() == 2) {
                        b = true;
                        break;
                    }
                }
                if (!b) {
                    childrenButton.setVisibility(View.GONE);
                    joinButton.setVisibility(View.VISIBLE);

                } else {
                    childrenButton.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * emptyContainer holds one overlay at a time: loading, empty content or network error. The -2
     * sizes are WRAP_CONTENT, centred.
     */
    public final void showEmptyView(String text) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, text, -2, -2);
        params.gravity = Gravity.CENTER;

        // Clearing first keeps earlier overlays from stacking under the new one.
        emptyContainer.removeAllViews();

        emptyContainer.addView(emptyContentWidget, params);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener, -2, -2);
        params.gravity = Gravity.CENTER;

        emptyContainer.removeAllViews();
        emptyContainer.addView(networkDisableWidget, params);

        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void openJoinStatus() {
        // This needs a non-empty children list from a loaded activity. The result returns through
        // REQUEST_CHILDREN_SELECT in onActivityResult.
        if (children == null || children.size() == 0) {
            ToastUtil.show(activity, "活动尚未开始");
            return;
        }

        // 点击管理
        // 查询申请的状态
        Intent intent = new Intent(activity, JoinStatusActivity.class);

        intent.putExtra("hobby", active);
        intent.putExtra("children", children);
        intent.putExtra("type", 1);

        startActivityForResult(intent, REQUEST_CHILDREN_SELECT);

        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;

        emptyContainer.removeAllViews();
        emptyContainer.addView(loadingWidget, params);

        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public void initViews() {
        pullLayout = findViewById(R.id.app_bar_layout);
        coverView = findViewById(R.id.iv_bg_cover);
        magicIndicator = findViewById(R.id.activity_indicator);
        chatGroupText = findViewById(R.id.activity_chat_group_tv);
        chatGroupLayout = findViewById(R.id.activity_chat_group_ll);
        chatNumText = findViewById(R.id.chat_num_tv);
        viewPager = findViewById(R.id.view_pager);

        headLayout = findViewById(R.id.layout_head);
        backButton = findViewById(R.id.btn_back);
        childrenButton = findViewById(R.id.btn_children);
        joinButton = findViewById(R.id.btn_join);
        titleView = findViewById(R.id.title_view);

        sendNewsWidget = findViewById(R.id.btn_hobby_send_group_news);
        emptyContainer = findViewById(R.id.layout_msg_activity);
    }

    @Override
    public boolean shouldInitData() {
        Intent intent = getIntent();
        // activityId comes from the "activityId" extra and is sent as the groupId header.
        activityId = intent.getStringExtra("activityId");

        titles = new ArrayList<>();

        return true;
    }

    @Override
    public void initData() {
        pullLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(activity, 170));

        // 配置适配器
        navigatorAdapter = new TabNavigatorAdapter();
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        ViewPagerHelper.bind(magicIndicator, viewPager);

        // titles is still empty here; the real titles are added in applyActive.
        navigatorAdapter.addTitles(titles);
        navigatorAdapter.notifyDataSetChanged();
        // The pager saves no state of its own; applyActive rebuilds its pages on each successful
        // load.
        viewPager.setSaveEnabled(false);
        viewPager.setCanScroll(false);

        // 绑定发布朋友圈
        getLifecycle().addObserver(sendNewsWidget);

        // 创建viewModel
        viewModel = new ViewModelProvider(this).get(HobbyDetailViewModel.class);
        viewModel.getActiveLiveData().observe(this, (data) -> {
            bindActive(data);
        });
        // 绑定任务
        viewModel.getHobbyTasksLiveData().observe(this, new Observer<List<HobbyTaskBean>>() {
            @Override
            public void onChanged(List<HobbyTaskBean> hobbyTaskBeans) {
                // 设置任务作业
                sendNewsWidget.setTasks(hobbyTaskBeans);
            }
        });
    }

    /**
     * The loading overlay stays until onSuccess hides the container or onFailure replaces it.
     */
    @Override
    public void onDelayedInit() {
        // 显示Loading
        showLoading();
        // 加载数据
        loadActivity();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void initListeners() {

        navigatorAdapter.setListener(position -> {
            selectPage(position);
        });

        pullLayout.addOnOffsetChangedListener((appBarLayout, i1) -> {
            updateHeaderOnScroll(appBarLayout, i1);
        });

        // 头布局下拉发起刷新,刷新子布局
        pullLayout.setOnRefreshCallback(() -> {
            refreshPages();
        });

        // 发布朋友圈
        sendNewsWidget.setMoreListener(() -> {
            openPublishNews();
        });

        sendNewsWidget.setUploadListener(new HobbyUploadGroupNewWidget.UploadListener() {
            @Override
            public void onUploadStarted() {
                // 刷新
                if (pagerAdapter != null) {
                    if (viewPager != null) {
                        pagerAdapter.refreshFragment(viewPager.getCurrentItem());
                    }
                }
            }
        });

        // 监听消息
        ChatClient.getInstance().getDispatcher().register(10301,
                chatListener = (messageCode, content) -> {
                    onChatMessage(messageCode, content);
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHILD_SELECT:
                if (resultCode == RESULT_OK && data != null) {

                    // 注册状态
                    int status = active.getPermission() == 0 ? 2 : 1;

                    if (children == null || children.size() == 0) {
                        ToastUtil.show(activity, "系统错误,请稍后重试");
                        return;
                    }

                    // Only the first entry of children is updated, so the list must be non-empty;
                    // an empty or null list stops above with a toast.
                    children.get(0).setMemberStatus(status);
                    // 添加到孩子中

                    if (active.getPermission() == 0) {
                        if (active.getChildResponses() == null) {
                            active.setChildResponses(new ArrayList<>());
                        }
                        if (!active.getChildResponses().contains(children.get(0))) {
                            active.getChildResponses().add(children.get(0));
                        }
                    }

                    pagerAdapter.refreshFragment(viewPager.getCurrentItem());
                }
                break;
            case REQUEST_CHILDREN_SELECT:
                if (resultCode == RESULT_OK && data != null) {
                    // The returned list replaces the contents of children in place, while the
                    // activity keeps only members with status 2. A null result clears the
                    // activity's children.
                    List<HobbyChildBean> children = data.getParcelableArrayListExtra("children");

                    // 加载孩子
                    this.children.clear();
                    if (children != null) {
                        this.children.addAll(children);
                        // 构建参加活动的孩子列表
                        ArrayList<HobbyChildBean> list = new ArrayList<>();
                        for (HobbyChildBean bean : children) {
                            if (bean.getMemberStatus() == 2) {
                                list.add(bean);
                            }
                        }
                        active.setChildResponses(list);
                    } else {
                        active.setChildResponses(null);
                    }
                    // 刷新列表
                    pagerAdapter.refreshFragment(viewPager.getCurrentItem());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_children) {

            // Nothing happens until children have been bound from a loaded activity.
            if (children == null) return;

            // Status 0 blocks managing and joining alike, with the same toast.
            if (active.getStatus() == 0) {
                ToastUtil.show(activity, "活动尚未开始");
                return;
            }

            openJoinStatus();
        } else if (v.getId() == R.id.btn_join) {
            // 参加活动

            if (active == null) return;

            if (active.getStatus() == 0) {
                ToastUtil.show(activity, "活动尚未开始");
                return;
            }

            onJoinClick();

        } else if (v.getId() == R.id.activity_chat_group_ll) {

            List<HobbyChildBean> c = active.getChildResponses();

            // Chat opens only when at least one child has memberStatus 2; a null or empty list
            // gets the same toast.
            boolean b = false;
            if (c == null || c.size() == 0) {
                ToastUtil.show(activity, "还没有参加活动");
                return;
            } else {
                for (HobbyChildBean child : c) {
                    if (child.getMemberStatus() == 2) {
                        b = true;
                        break;
                    }

                }
                if (!b) {
                    ToastUtil.show(activity, "还没有参加活动");
                    return;
                }
            }
            ChatAtActivity.start(activity, activityId, "13", 0L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.setCurrentHobbyChild(null);
        // Unregistering stops chat messages from reaching this activity after it is destroyed.
        ChatClient.getInstance().getDispatcher().unregisterAll(chatListener);
    }

    public final void onJoinClick() {
        // 判断用户的孩子数量
        int size = CollectionUtils.sizeOf(UserManager.getInstance().getChildren());
        if (size != 0) {
            if (size != 1) {
                // 打开申请状态列表
                openJoinStatus();
            } else {
                Intent intent = new Intent(activity, JoinHobbyActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("hobby", active);
                intent.putExtra("titleType", 1);
                intent.putExtra("child", (Parcelable) UserManager.getInstance().getChildren().get(0));
                // The outcome comes back as REQUEST_CHILD_SELECT.
                startActivityForResult(intent, REQUEST_CHILD_SELECT);
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        } else {
            // 打开创建孩子页面
            startActivity(new Intent(activity, NoChildTipsActivity.class));
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        }
    }

    public final void applyActive(ActiveBean activeBean) {

        // A null response leaves the current pages and header untouched.
        if (activeBean == null) return;
        active = activeBean;
        fragments.clear();
        titles.clear();
        navigatorAdapter.clearTitles();

        // Titles and fragments are appended in the same order, so tab i opens page i. Status 0
        // gives one page and status 1 or 2 gives two; any other status gives none before the award
        // page.
        if (activeBean.getStatus() == 0) {
            titles.add("说明");
            fragments.add(ActivityIntroFragment.newInstance(activityId));
            viewPager.setOffscreenPageLimit(1);
        } else if (activeBean.getStatus() == 1 || activeBean.getStatus() == 2) {
            titles.add("主页");
            titles.add("说明");

            fragments.add(ActivityMainFragment.newInstance(activityId));
            fragments.add(ActivityIntroFragment.newInstance(activityId));
            viewPager.setOffscreenPageLimit(1);
        }

        if (activeBean.getModuleConfig().isAwardSwitch()) {
            titles.add("获奖名单");
            fragments.add(GroupAwardFragment.newInstance(activityId));
            // The award page comes last, and two offscreen pages keep up to three pages alive.
            viewPager.setOffscreenPageLimit(2);
        }

        // The adapter is rebuilt on every load because fragments was cleared and refilled above.
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), 0, fragments);
        viewPager.setAdapter(pagerAdapter);

        // Three pages only occur with status 1 or 2 plus the award page. The screen then opens on
        // the award list at index 2.
        if (pagerAdapter.getCount() == 3) {
            viewPager.setCurrentItem(2);
        }

        navigatorAdapter.addTitles(titles);
        navigatorAdapter.notifyDataSetChanged();

        if (activeBean.getModuleConfig() != null) {
            if (activeBean.getModuleConfig().isMomentSwitch()) {
                sendNewsWidget.setVisibility(View.VISIBLE);
            } else {
                sendNewsWidget.setVisibility(View.GONE);
            }
        }

        if (activeBean.hasChat()) {
            chatGroupLayout.setVisibility(View.VISIBLE);
            chatGroupText.setVisibility(View.VISIBLE);
            chatNumText.setVisibility(View.VISIBLE);

            chatGroupText.setText(String.format(Locale.CHINA, "群聊%d人", activeBean.getMemberCount()));

            // A count of 0 hides the badge that was just made visible above.
            if (activeBean.getChatMessageCount() == 0) {
                chatNumText.setVisibility(View.GONE);
            } else {
                chatNumText.setText(String.format(Locale.CHINA, "%d", activeBean.getChatMessageCount()));
            }

        } else {
            chatGroupLayout.setVisibility(View.GONE);
            chatGroupText.setVisibility(View.GONE);
            chatNumText.setVisibility(View.GONE);
        }

        // 封面
        if (activeBean.getCovers() != null) {
            if (!TextUtils.isEmpty(activeBean.getCovers().getUrl())) {
                coverView.setImageURI(activeBean.getCovers().getUrl());
            }
        }

        // 标题
        titleView.setText(TextUtils.isEmpty(activeBean.getGroupName()) ? "" : activeBean.getGroupName());
    }

    private void selectPage(int position) {
        viewPager.setCurrentItem(position);
    }

}
