package app.album;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CollectionOrHistoryActivity;
import com.ixrorel.promise.activities.ContactUsActivity;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.DataAnalysisActivity;
import com.ixrorel.promise.activities.EditUserInfoActivity;
import com.ixrorel.promise.activities.FeedBackActivity;
import com.ixrorel.promise.activities.FollowActivity;
import com.ixrorel.promise.activities.MyDynamicActivity;
import com.ixrorel.promise.activities.NewDynamicActivity;
import com.ixrorel.promise.activities.QRCodeScanActivity;
import com.ixrorel.promise.activities.family.FamilyGroupActivity;
import com.ixrorel.promise.activities.hobby.AllClassesActivity;
import com.ixrorel.promise.activities.hobby.HobbyListManageListActivity;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import com.ixrorel.promise.beans.AllApplyBean;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.EvaluationBean;
import com.ixrorel.promise.library.bean.ProcessStepBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.CenterButton;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.ui.LocalActivity;
import com.ixrorel.promise.ui.editChild.EditChildFileActivity;
import com.ixrorel.promise.ui.editChild.ManageChildActivity;
import com.ixrorel.promise.ui.editExchange.EditExchangeListActivity;
import com.ixrorel.promise.ui.setting.NewSettingActivity;
import com.ixrorel.promise.ui.sign.SignContractActivity;
import com.ixrorel.promise.web.CustomerActivity;
import com.ixrorel.promise.web.EvaluationWebActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.PullLayout;
import com.umeng.analytics.MobclickAgent;

import app.request.CmsInfoRequest;
import app.request.ShareAppRequest;
import app.request.ChildGetRequest;

import app.share.TypedShareDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.ChildSettingAdapter;

import app.bean.UserStatBean;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.dimen.DensityUtils;

import app.chat.ChatClient;
import app.chat.ChatListener;

import org.greenrobot.eventbus.ThreadMode;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import com.facebook.drawee.backends.pipeline.Fresco;

import app.params.BaseRequest;

import api.chat.GetNoReadByBusinessIdRequest;

import app.event.ChildHolder;
import app.event.EmptyHolder;

import app.event2.MessageStatistics;

import app.json.GsonProvider;

import toast.ToastUtil;

import user.UserManager;

import app.display.NumberFormatter;

import index.IndexTabFragment;

/**
 * 功能：个人首页
 */
public class PersonIndexFragment extends IndexTabFragment implements View.OnClickListener {

    // 请求代码编辑个人资料
    public static final int REQUEST_CODE_PROFILE = 100;
    // 请求代码兴趣爱好管理
    public static final int REQUEST_CODE_HOBBY = 200;
    // 请求代码编辑孩子
    public static final int REQUEST_CODE_EDIT_CHILD = 300;
    // 一次点击间隔
    public static final long CLICK_INTERVAL_MS = 1000;

    // 大最大升降距离
    public float maxScrollDistance;
    // 头部高度
    public float headerHeight;
    // 上次点击时间
    public long lastClickTime = 0L;
    // 是否可评估
    public boolean evaluationEnabled = true;

    // region 视图控件

    // 主布局
    public PullLayout pullLayout;
    // 顶部导航栏
    public TopNavigationWidgets topBar;
    // 头像背景视图
    public SimpleDraweeView avatarBgView;
    // 孩子卡片即可
    public View childCardView;
    // 孩子列表控件
    public RecyclerView childListView;
    // 个人头像视图
    public SimpleDraweeView avatarView;
    // 姓名文本控件
    public TextView nameView;
    // 家庭细红点
    public ImageView familyRedDot;
    // 评估红点
    public ImageView evaluationRedDot;
    // 动态数
    public TextView dynamicNumberView;
    // 关注数
    public TextView followNumberView;
    // 收藏
    public TextView collectionNumberView;
    // 历史数
    public TextView historyNumberView;
    // 控制按钮
    public final List<Button> controlButtons = new ArrayList<>();
    // 空卡片
    public CardView emptyChildCard;
    // 创建孩子按钮
    public CenterButton createChildButton;

    // endregion

    // 当前选中孩子
    public ChildDetailBean currentChild;

    public ChildSettingAdapter childAdapter;

    public static PersonIndexFragment newInstance() {
        return new PersonIndexFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index_person;
    }

    @Override
    public String getPageTitle() {
        return "我的";
    }

    private void onChildSelected(int type, View view, int position) {
        if (!currentChild.getChildId().equals(childAdapter.getItem(position).getChildId())) {
            if (childAdapter.getItem(position) == null) return;
            evaluationRedDot.setVisibility(View.INVISIBLE);
            familyRedDot.setVisibility(View.INVISIBLE);
            currentChild = childAdapter.getItem(position);
            childAdapter.setSelectedIndex(position);
            childAdapter.notifyDataSetChanged();
            disposables.clear();
            evaluationEnabled = true;
            animateTaskButtons();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentChild != null && MessageManager.getInstance().getIntegerValues().containsKey(currentChild.getChildId())) {
                        familyRedDot.setVisibility(View.VISIBLE);
                    } else {
                        familyRedDot.setVisibility(View.INVISIBLE);
                    }
                }
            }, 900);
        }
    }

    // 动画显示控制按钮
    public final void animateTaskButtons() {

        for (Button button : controlButtons) {
            button.setAlpha(0f);
        }
        disposables.add(
                Observable.zip(
                                Observable.fromIterable(controlButtons),
                                Observable.interval(120, TimeUnit.MILLISECONDS),
                                (button, tick) -> button
                        ).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                PersonIndexFragment::playButtonEntrance,
                                Throwable::printStackTrace
                        )
        );
    }

    // 播放动画
    public static void playButtonEntrance(Button button) throws Throwable {

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(a -> updateButtonAnimation(button, a));
        // 设置 OvershootInterpolator 实现回弹效果
        animator.setInterpolator(new OvershootInterpolator());
        // 动画时长
        animator.setDuration(150);
        // 启动动画
        animator.start();
    }

    // 更新动画
    public static void updateButtonAnimation(Button button, ValueAnimator animation) {
        // 获取当前动画的插值器返回值
        float progress = (float) animation.getAnimatedValue();
        // 设置按钮的缩放和透明度
        button.setScaleX(progress);
        button.setScaleY(progress);
        button.setAlpha(progress);
    }

    // 获取消息角标
    public final void loadMessageRedDots() {

        BaseRequest baseRequest = new GetNoReadByBusinessIdRequest();
        baseRequest.addHeader("businessId", "12");
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<List<AllApplyBean>>() {
            @Override
            public void onSuccess(List<AllApplyBean> allApplyBeans) {
                if (allApplyBeans != null) {
                    MessageManager.getInstance().getIntegerValues().clear();
                    for (AllApplyBean bean : allApplyBeans) {
                        if (bean.getUnReadNum() > 0) {
                            MessageManager.getInstance().getIntegerValues().put(bean.getId(), bean.getUnReadNum());
                        }
                    }

                }
                if (currentChild != null && MessageManager.getInstance().getIntegerValues().containsKey(currentChild.getChildId())) {
                    familyRedDot.setVisibility(View.VISIBLE);
                } else {
                    familyRedDot.setVisibility(View.INVISIBLE);
                }
                childAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String str) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onStart(int i) {

            }
        }));

    }

    // 收到红点消息后在主线程刷新角标
    private void onRedDotMessage(int code, com.google.gson.JsonElement object) {
        MessageStatistics messageStatistics = GsonProvider.createGson().fromJson(object, MessageStatistics.class);
        disposables.add(Observable.just(messageStatistics)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        stats -> {
                            loadMessageRedDots();
                        }
                ));
    }

    // 加载统计信息
    public final void loadStatistics() {

        BaseRequest baseRequest = new CmsInfoRequest(true);
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<UserStatBean>() {
            @Override
            public void onSuccess(UserStatBean userStatBean) {
                if (userStatBean != null) {
                    dynamicNumberView.setText(NumberFormatter.formatCompact(userStatBean.getMomentCount()));
                    followNumberView.setText(NumberFormatter.formatCompact(userStatBean.getFollowCount()));
                    collectionNumberView.setText(NumberFormatter.formatCompact(userStatBean.getFavoriteCount()));
                    historyNumberView.setText(NumberFormatter.formatCompact(userStatBean.getHistoryCount()));
                }
            }

            @Override
            public void onFailure(int i, String str) {

            }

            @Override
            public void onProgress(int i) {
                pullLayout.setRefresh(false);
            }

            @Override
            public void onStart(int i) {

            }
        }));
    }

    // 滚动监听
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float scale = Math.min(-Math.min(verticalOffset, 0) / maxScrollDistance, 1f);
        topBar.setAlpha(scale);
        if (verticalOffset <= 0) {
            avatarBgView.setTranslationY(verticalOffset);
            avatarBgView.setScaleX(1);
            avatarBgView.setScaleY(1);
        } else {
            avatarBgView.setTranslationY(0);

            float s = (headerHeight + verticalOffset * 2) / headerHeight;
            // 向下拉，头像进行缩放
            avatarBgView.setScaleX(s);
            avatarBgView.setScaleY(s);
        }
    }

    // 请求刷新
    private void onRefreshRequested() {

        loadStatistics();
        refreshChildList();
    }

    public final void refreshChildList() {
        if (childAdapter == null) {
            childAdapter = new ChildSettingAdapter(0);
            childListView.setAdapter(childAdapter);
            childListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        }
        childAdapter.clearItems();
        childAdapter.addAllItems(UserManager.getInstance().getChildManager().getChildren());
        if (childAdapter.getSelectedIndex() >= childAdapter.getDataCount()) {
            currentChild = childAdapter.getItem(0);
        } else {
            currentChild = childAdapter.getItem(childAdapter.getSelectedIndex());
        }
        if (childAdapter.getDataCount() == 0) {
            ViewGroup.LayoutParams layoutParams = childCardView.getLayoutParams();
            layoutParams.height = 0;
            childCardView.setLayoutParams(layoutParams);
            emptyChildCard.setVisibility(View.VISIBLE);
        } else {
            emptyChildCard.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = childCardView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            childCardView.setLayoutParams(layoutParams);
            childCardView.setVisibility(View.VISIBLE);
            if (childAdapter.getDataCount() == 1) {
                childListView.setVisibility(View.GONE);
            } else {
                childListView.setVisibility(View.VISIBLE);
            }

        }
        childAdapter.notifyDataSetChanged();
        loadMessageRedDots();
        childAdapter.setOnItemClickListener(childListView, this::onChildSelected);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PROFILE:
                avatarView.setImageURI(UserManager.getInstance().getAccountManager().getUser().getAvatar().getUrl());
                nameView.setText(UserManager.getInstance().getAccountManager().getUser().getName());
                //设置背景头像
                loadAvatar(avatarBgView, UserManager.getInstance().getAccountManager().getUser().getAvatar().getUrl());
                break;
            case REQUEST_CODE_EDIT_CHILD:
                refreshChildList();
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastClickTime < CLICK_INTERVAL_MS) {
            // 如果当前点击时间距离上次点击时间小于时间间隔，则不处理点击事件
            return;
        }
        lastClickTime = currentTime;
        switch (v.getId()) {
            case R.id.btn_edit_profile:
                startActivityForResult(new Intent(context, EditUserInfoActivity.class), REQUEST_CODE_PROFILE);

                MobclickAgent.onEvent(context, "setting-edit-profile");
                break;
            case R.id.ivb_new_setting_black:
            case R.id.ivb_new_setting_white:

                startActivity(new Intent(context, NewSettingActivity.class));

                break;
            case R.id.ivb_scan_black:
            case R.id.ivb_scan_white:

                startActivity(new Intent(context, QRCodeScanActivity.class));
                break;
            case R.id.tv_dynamic_number:
            case R.id.tv_dynamic:

                startActivity(new Intent(context, MyDynamicActivity.class));
                break;
            case R.id.tv_follow:
            case R.id.tv_follow_number:

                startActivity(new Intent(context, FollowActivity.class));
                break;
            case R.id.tv_collection:
            case R.id.tv_collection_number:
                Intent collectionIntent = new Intent(context, CollectionOrHistoryActivity.class);
                collectionIntent.putExtra("type", 0);
                startActivity(collectionIntent);
                break;
            case R.id.tv_history:
            case R.id.tv_history_number:
                Intent intent = new Intent(context, CollectionOrHistoryActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.btn_add_child:
            case R.id.btn_create_child:
            case R.id.card_child_empty:
                if (UserManager.getInstance().getChildManager().getChildren().size() >= 5) {
                    ToastUtil.show(context, "创建孩子不能超过5个");
                    return;
                }
                startActivity(new Intent(context, CreateChildFileActivity.class));
                break;
            case R.id.btn_manager_child:
                startActivity(new Intent(context, ManageChildActivity.class));
                break;
            //兴趣爱好管理
            case R.id.item_hobby_manager:

                startActivityForResult(new Intent(context, HobbyListManageListActivity.class), REQUEST_CODE_HOBBY);
                break;
            case R.id.item_course_manager:
                startActivity(new Intent(getContext(), AllClassesActivity.class));
                break;
            case R.id.tv_edit_child:
                Intent editIntent = new Intent(context, EditChildFileActivity.class);
                editIntent.putExtra("child", currentChild);
                startActivityForResult(editIntent, REQUEST_CODE_EDIT_CHILD);
                break;
            case R.id.tv_edit_task:
                Intent i = new Intent(context, CreateTaskActivity.class);
                i.putExtra("child", currentChild);
                i.putExtra("from_setting", true);
                startActivity(i);

                MobclickAgent.onEvent(context, "setting-edit-task");
                break;
            case R.id.tv_edit_exchange:

                Intent in = new Intent(context, EditExchangeListActivity.class);
                in.putExtra("child", currentChild);
                startActivity(in);

                MobclickAgent.onEvent(context, "setting-edit-exchange");
                break;
            case R.id.tv_evaluation:

                if (!evaluationEnabled) {
                    return;
                }
                BaseRequest baseRequest = new ChildGetRequest(true);
                baseRequest.addHeader("childId", currentChild.getChildId());
                evaluationEnabled = false;
                disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<ChildDetailBean>() {
                    @Override
                    public void onSuccess(ChildDetailBean childDetailBean) {
                        currentChild.setEvaluation(childDetailBean.getEvaluation());
                        if (currentChild.getEvaluation().getStatus() == -1) {
                            EvaluationBean status = currentChild.getEvaluation();
                            status.setStatus(0);
                            currentChild.setEvaluation(status);
                            UserManager.getInstance().getChildManager().update(currentChild);
                        }

                        UserManager.getInstance().getChildManager().update(currentChild);

                        if (UserManager.getInstance().getAccountManager().getUser().getAuth().getUserType() == 1) {
                            Intent it = new Intent(context, EvaluationWebActivity.class);
                            it.putExtra("url", childDetailBean.getEvaluation().getUrl());
                            it.putExtra("status", childDetailBean.getEvaluation().getStatus());
                            it.putExtra("childBean", childDetailBean);
                            //判断从那里进入
                            it.putExtra("type", 1);
                            startActivityForResult(it, REQUEST_CODE_EDIT_CHILD);
                        } else {
                            Intent localIntent = new Intent(context, LocalActivity.class);
                            localIntent.putExtra("status", childDetailBean.getEvaluation().getStatus());
                            localIntent.putExtra("childBean", childDetailBean);
                            localIntent.putExtra("type", 1);
                            startActivityForResult(localIntent, REQUEST_CODE_EDIT_CHILD);
                        }

                        //统计评估
                        HashMap<String, String> map = new HashMap<>();
                        map.put("childId", childDetailBean.getChildId());
                        MobclickAgent.onEvent(context, "evaluation_click_event", map);
                        evaluationEnabled = true;
                    }

                    @Override
                    public void onFailure(int i, String str) {
                        ToastUtil.show(context, str);
                        evaluationEnabled = true;
                    }

                    @Override
                    public void onProgress(int i) {
                    }

                    @Override
                    public void onStart(int i) {
                    }
                }));
                break;
            case R.id.tv_edit_family:
                Intent familyIntent = new Intent(context, FamilyGroupActivity.class);
                familyIntent.putExtra("isSuper", currentChild.getUserType() == 1 ? 1 : 0);
                familyIntent.putExtra("child", currentChild);
                startActivity(familyIntent);

                break;

            case R.id.tv_edit_rate:
                Intent nIntent = new Intent(getContext(), NewDynamicActivity.class);
                nIntent.putExtra("position", 0);
                nIntent.putExtra("childBean", currentChild);
                startActivity(nIntent);
                break;
            case R.id.tv_edit_contract:
                if (currentChild.getProcessStep().getStep() != 4) {

                    Intent contractIntent = new Intent(context, SignContractActivity.class);
                    contractIntent.putExtra("child", currentChild);
                    contractIntent.putExtra("isStep", false);
                    startActivity(contractIntent);
                } else {
                    Intent contractIntent = new Intent(context, SignContractActivity.class);
                    contractIntent.putExtra("child", currentChild);
                    contractIntent.putExtra("down", true);
                    startActivity(contractIntent);
                }

                MobclickAgent.onEvent(context, "setting-down-con");
                break;
            case R.id.item_share_app:// 分享App

                shareApp();
                break;
            case R.id.tv_data_analysis:

                DataAnalysisActivity.start(context, currentChild);
                break;
            case R.id.item_feed_back:

                startActivity(new Intent(context, FeedBackActivity.class));

                MobclickAgent.onEvent(context, "setting-feedback");
                break;
            case R.id.item_contact_us:

                startActivity(new Intent(context, ContactUsActivity.class));
                break;
            case R.id.item_customer:

                startActivity(new Intent(context, CustomerActivity.class));
                break;

            default:
                break;
        }
    }

    // 签名事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void signEvent(EmptyHolder emptyHolder) {
        if (currentChild == null) return;
        ProcessStepBean stepBean = currentChild.getProcessStep();
        stepBean.setStep(4);
        currentChild.setProcessStep(stepBean);
        UserManager.getInstance().getChildManager().update(currentChild);
    }

    // 切换孩子
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchChild(ChildHolder childHolder) {
        switch (childHolder.getType()) {
            case 0:// 切换孩子

                refreshChildList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadResult(boolean isFirstLoad) {
        loadStatistics();
    }

    // 分享到app
    public final void shareApp() {
        ChildBean child = UserManager.getInstance().getChildManager().getCurrentChild();
        BaseRequest baseRequest = new ShareAppRequest(true);
        if (child != null) {
            baseRequest.addHeader("childId", child.getChildId());
        }
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<ShareDefaultBean>() {
            @Override
            public void onSuccess(ShareDefaultBean shareDefaultBean) {
                if (shareDefaultBean != null) {
                    new TypedShareDialog(context, R.style.DialogBottom, shareDefaultBean, "1").show();
                }
            }

            @Override
            public void onFailure(int i, String str) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onStart(int i) {

            }
        }));
    }

    public final void loadAvatar(SimpleDraweeView draweeView, String avatarUri) {
        try {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(avatarUri))
                    .setPostprocessor(new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(5, 5))
                    .build();
            draweeView.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController())
                    .setImageRequest(request)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void prepareView(@NonNull View v) {
        // 注册EventBus
        EventBus.getDefault().register(this);

        // 获取控件
        {
            pullLayout = v.findViewById(R.id.pull_layout);
            topBar = v.findViewById(R.id.widgets_top_bar);
            avatarBgView = v.findViewById(R.id.iv_avatar_bg);
            childCardView = v.findViewById(R.id.card_view_child);
            childListView = v.findViewById(R.id.recycler_child_list);
            avatarView = v.findViewById(R.id.iv_avatar);
            nameView = v.findViewById(R.id.tv_name);
            familyRedDot = v.findViewById(R.id.iv_red_family);
            evaluationRedDot = v.findViewById(R.id.iv_red_evaluation);
            dynamicNumberView = v.findViewById(R.id.tv_dynamic_number);
            followNumberView = v.findViewById(R.id.tv_follow_number);
            collectionNumberView = v.findViewById(R.id.tv_collection_number);
            historyNumberView = v.findViewById(R.id.tv_history_number);
            controlButtons.add(v.findViewById(R.id.tv_edit_task));
            controlButtons.add(v.findViewById(R.id.tv_edit_exchange));
            controlButtons.add(v.findViewById(R.id.tv_edit_rate));
            controlButtons.add(v.findViewById(R.id.tv_data_analysis));
            controlButtons.add(v.findViewById(R.id.tv_edit_child));
            controlButtons.add(v.findViewById(R.id.tv_edit_family));
            controlButtons.add(v.findViewById(R.id.tv_edit_contract));
            controlButtons.add(v.findViewById(R.id.tv_evaluation));
            emptyChildCard = v.findViewById(R.id.card_child_empty);
            createChildButton = v.findViewById(R.id.btn_create_child);
        }
    }

    @Override
    public void loadData() {
        maxScrollDistance = DensityUtils.dpToPxInt(context, 100);
        headerHeight = DensityUtils.dpToPx(context, 135);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销EventBus和消息监听
        EventBus.getDefault().unregister(this);
        ChatClient.getInstance().getDispatcher().unregisterAll(messageListener);
    }

    @Override
    public void bindEvents(@NonNull View v) {

        pullLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(context, 265));

        if (UserManager.getInstance().getAccountManager().getUser() != null && UserManager.getInstance().getAccountManager().getUser().getAvatar() != null) {
            avatarView.setImageURI(UserManager.getInstance().getAccountManager().getUser().getAvatar().getUrl());
            loadAvatar(avatarBgView, UserManager.getInstance().getAccountManager().getUser().getAvatar().getUrl());
            nameView.setText(UserManager.getInstance().getAccountManager().getUser().getName());
            topBar.setTitle(UserManager.getInstance().getAccountManager().getUser().getName());
        }

        refreshChildList();
    }

    public ChatListener messageListener;

    @Override
    public void bindData(@NonNull View v) {
        messageListener = (code, object) -> onRedDotMessage(code, object);
        ChatClient.getInstance().getDispatcher().register(10305, messageListener);

        // 点击监听
        {
            v.findViewById(R.id.btn_edit_profile).setOnClickListener(this);
            v.findViewById(R.id.ivb_new_setting_black).setOnClickListener(this);
            v.findViewById(R.id.ivb_new_setting_white).setOnClickListener(this);
            v.findViewById(R.id.ivb_scan_black).setOnClickListener(this);
            v.findViewById(R.id.ivb_scan_white).setOnClickListener(this);
            dynamicNumberView.setOnClickListener(this);
            followNumberView.setOnClickListener(this);
            collectionNumberView.setOnClickListener(this);
            historyNumberView.setOnClickListener(this);
            v.findViewById(R.id.btn_add_child).setOnClickListener(this);
            v.findViewById(R.id.btn_manager_child).setOnClickListener(this);
            emptyChildCard.setOnClickListener(this);
            createChildButton.setOnClickListener(this);
            for (Button controlButton : controlButtons) {
                controlButton.setOnClickListener(this);
            }
            v.findViewById(R.id.item_share_app).setOnClickListener(this);
            v.findViewById(R.id.item_contact_us).setOnClickListener(this);
            v.findViewById(R.id.item_feed_back).setOnClickListener(this);
            v.findViewById(R.id.item_customer).setOnClickListener(this);
            v.findViewById(R.id.item_course_manager).setOnClickListener(this);
            v.findViewById(R.id.item_hobby_manager).setOnClickListener(this);
        }

        pullLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);
        pullLayout.setOnRefreshCallback(this::onRefreshRequested);
    }
}
