/*
 * Shows a swipeable pager of medals passed in as a parcelable list under "medalBeanList", with
 * details, progress and a wear, take-off or task button for the page in view. initData picks a
 * starting page, builds one indicator dot per medal and registers a page callback; from then on,
 * selecting a page updates currentIndex, the dots and the detail views through bindMedalAt. Button
 * clicks send wear or take-off requests for the medal at currentIndex, or follow a task medal's
 * deep link. Success callbacks change the shared medal list's used values and redraw the page. The
 * changed flag reports any successful change as RESULT_OK when the screen closes.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.MedalBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.Button;

import app.request.SetMedalRequest;
import app.request.UnsetMedalRequest;
import app.params.BaseRequest;

import app.recycler.DataAdapter;
import app.recycler.OnItemClickListener;

import app.adapter.MedalAdapter;
import app.adapter.MedalBannerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.dimen.DensityUtils;
import app.dimen.TimeUtils;

import app.event.ChildHolder;
import event.MedalShowEvent;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import user.UserManager;

import toast.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import deeplink.DeepLinkRouter;

/**
 * currentIndex stays -1 until initData picks a page, then follows the selected page; indicators
 * holds one dot per medal only when there is more than one medal.
 */
public class MedalPagerActivity extends BaseActivity {

    /**
     * 大图导航当前位置
     */
    public int currentIndex = -1;
    /**
     * 勋章列表
     */
    public List<MedalBean> medalBeans;
    /**
     * 导航布局
     */
    public LinearLayout indicatorLayout;
    /**
     * 图标集合
     */
    public final List<ImageView> indicators = new ArrayList<>();
    /**
     * 勋章大图
     */
    public ViewPager2 banner;
    /**
     * 佩戴按钮
     */
    public Button actionButton;
    /**
     * 获得次数
     */
    public TextView getNumberText;
    /**
     * 说明
     */
    public TextView descText;
    /**
     * 标题
     */
    public TextView titleText;
    /**
     * 获得时间
     */
    public TextView receiveTimeText;
    /**
     * 当前进度文本
     */
    public TextView progressText;
    /**
     * 当前进度条
     */
    public ProgressBar progressBar;
    /**
     * 勋章列表
     */
    public RecyclerView medalList;

    /**
     * Set true after each successful wear or take-off; back and the back icon turn it into
     * RESULT_OK, otherwise no result is set before finishing.
     */
    public boolean changed = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modal_pager;
    }

    @Override
    public void initViews() {
        actionButton = findViewById(R.id.bt_modal_pager_action);
        banner = findViewById(R.id.modal_banner);
        getNumberText = findViewById(R.id.tv_modal_pager_get_number);
        descText = findViewById(R.id.tv_modal_pager_desc);
        receiveTimeText = findViewById(R.id.tv_modal_pager_receive_time);
        indicatorLayout = findViewById(R.id.view_pager_indicator);
        titleText = findViewById(R.id.tv_modal_pager_title);
        progressText = findViewById(R.id.current_process_tv);
        progressBar = findViewById(R.id.current_process_pb);
        medalList = findViewById(R.id.user_medal_list);
    }

    @Override
    public boolean shouldInitData() {
        // The list comes only from the launching intent, including the nested launches made from
        // the sub-medal list below; a missing or empty list returns false.
        medalBeans = getIntent().getParcelableArrayListExtra("medalBeanList");
        return medalBeans != null && medalBeans.size() != 0;
    }

    @Override
    public void initData() {

        // 初始化数据适配器
        DataAdapter dataAdapter = new MedalBannerAdapter();
        dataAdapter.items = medalBeans;

        // The loop does not stop at the first match, so the last medal with used 2 (worn) wins.
        for (int i = 0; i < medalBeans.size(); i++) {
            if (medalBeans.get(i).getUsed() == 2) {
                currentIndex = i;
            }
        }
        // 没有已佩戴的勋章，定位到已经解锁的位置
        if (currentIndex == -1) {
            // Falls back to the last medal with used 1 (earned), again the last match.
            for (int i = 0; i < medalBeans.size(); i++) {
                // 定位到此勋章已获得
                if (medalBeans.get(i).getUsed() == 1) {
                    currentIndex = i;
                }
            }
        }
        // No worn or earned medal: start at the first page.
        if (currentIndex == -1) {
            currentIndex = 0;
        }

        banner.setAdapter(dataAdapter);

        // Keeps up to three pages on each side of the visible one laid out.
        banner.setOffscreenPageLimit(3);

        // A single medal gets no dots, so indicators stays empty and refreshIndicator does
        // nothing.
        if (medalBeans.size() > 1) {
            // 初始化导航
            for (int i = 0; i < medalBeans.size(); i++) {
                ImageView imageView = new ImageView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // A 10 dp gap to the right of each dot.
                layoutParams.rightMargin = DensityUtils.dpToPxInt(activity, 10);
                imageView.setLayoutParams(layoutParams);

                indicatorLayout.addView(imageView);
                indicators.add(imageView);
            }
            indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }
        // 定位导航
        refreshIndicator(currentIndex);

        // Registered before the jump below so that moving to a nonzero starting page reaches
        // bindMedalAt and fills the detail views.
        banner.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // 更新导航
                refreshIndicator(position);
                bindMedalAt(position);
            }
        });

        // No smooth scroll, so the pager opens directly on the chosen page.
        banner.setCurrentItem(currentIndex, false);
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void setStatusBarTransparent() {
        // Clears the translucent flag and lays content behind a transparent status bar that the
        // window draws itself.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 状态栏透明
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the back icon in onClick.
        if (changed) {
            setResult(RESULT_OK);
        }
        finish();
    }

    public long lastClickTime;

    /**
     * True for a second click within 500 ms of the last one (the same interval as
     * app.listener.ClickListener).
     */
    public boolean isFastClick() {
        // Every call stores the time, even a rejected one. Example: clicks at 1000, 1300 and 1700
        // ms; the second is 300 ms after the first and the third 400 ms after the second, so both
        // are ignored.
        long now = android.os.SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    @Override
    public void onClick(View view) {
        // Back icon: RESULT_OK only if a medal changed.
        if (view.getId() == R.id.iv_back_white) {
            if (changed) {
                setResult(RESULT_OK);
            }
            finish();
        } else if (view.getId() == R.id.bt_modal_pager_action) {
            if (isFastClick()) {
                return;
            }
            // currentIndex is taken from the pager, so this guards against it running past the
            // list.
            if (currentIndex > medalBeans.size() - 1) {
                return;
            }
            MedalBean medalBean = medalBeans.get(currentIndex);
            if (medalBean == null) {
                return;
            }
            // used 1 means earned, so the button wears it; used 2 means worn, so the button takes
            // it off; used 4 is a task medal with a link.
            if (medalBean.getUsed() == 1) {
                // 佩戴
                wearMedal(medalBean.getPendantId());
            } else if (medalBean.getUsed() == 2) {
                // 取消佩戴
                takeOffMedal(medalBean.getPendantId());
            } else if (medalBean.getUsed() == 4) {
                // Without a scheme URL nothing happens; bindMedalAt also disables the button in
                // that case.
                if (!TextUtils.isEmpty(medalBean.getSchemeUrl())) {
                    // 路由
                    DeepLinkRouter deepLinkRouter = new DeepLinkRouter(activity);
                    deepLinkRouter.routeUri(Uri.parse(medalBean.getSchemeUrl()));

                    // Extra "type" = 1 tells the caller the screen closed through a task link, not
                    // a medal change.
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }


    public final void takeOffMedal(String pendantId) {
        if (UserManager.getInstance().getCurrentChild() == null) {
            return;
        }
        // Captured now so the success callback updates the medal that was shown when the request
        // was sent, even if the user swiped away.
        final int medalIndex = currentIndex;
        BaseRequest baseRequest = new UnsetMedalRequest(true);
        baseRequest.addParam("childId", UserManager.getInstance().getCurrentChild().getChildId());
        baseRequest.addParam("pendantId", pendantId);
        // Added to disposables together with the wear request.
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<Object>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Object data) {
                // 刷新孩子信息
                EventBus.getDefault().post(new ChildHolder(4));

                // This uses the page shown when the request was sent. That medal is marked earned
                // (1) and the visible page is redrawn.
                medalBeans.get(medalIndex).setUsed(1);
                // 更新当前页
                bindMedalAt(banner.getCurrentItem());

                changed = true;
            }

            @Override
            public void onFailure(int code, String message) {
                // Only shows the server message; the list and the page stay unchanged.
                ToastUtil.show(activity, message);
            }
        }));
    }

    /**
     * 绑定数据
     *
     * @param position 数据的位置
     */
    public final void bindMedalAt(int position) {
        // The used switch sets the button and the receive time. The progress block after it always
        // decides the final visibility of the progress text, progress bar and sub-medal list,
        // whatever the switch set for them.
        MedalBean medalBean = medalBeans.get(position);
        // 设置按钮状态
        if (medalBean.getUsed() == 0) {
            // used 0: not earned, button disabled, no date.
            receiveTimeText.setVisibility(View.INVISIBLE);
            actionButton.setEnabled(false);
            actionButton.setText("未获得");
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            medalList.setVisibility(View.GONE);
        } else if (medalBean.getUsed() == 1) {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            medalList.setVisibility(View.GONE);
            actionButton.setEnabled(true);
            actionButton.setText("佩戴");
            // The create time is shown as a date in yyyy.MM.dd form.
            receiveTimeText.setVisibility(View.VISIBLE);
            receiveTimeText.setText(String.format(
                    "于%s获得",
                    TimeUtils.formatDateWithPattern(medalBean.getCreateTime(), "yyyy.MM.dd")
            ));
        } else if (medalBean.getUsed() == 2) {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            medalList.setVisibility(View.GONE);
            actionButton.setEnabled(true);
            actionButton.setText("取消佩戴");
            receiveTimeText.setVisibility(View.VISIBLE);
            receiveTimeText.setText(String.format("于%s获得",
                    TimeUtils.formatDateWithPattern(medalBean.getCreateTime(), "yyyy.MM.dd")
            ));
        } else if (medalBean.getUsed() == 3) {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            medalList.setVisibility(View.GONE);
            actionButton.setEnabled(false);
            // used 3: locked behind the previous level, button disabled.
            actionButton.setText("请先解锁上一级");
            receiveTimeText.setVisibility(View.INVISIBLE);
        } else if (medalBean.getUsed() == 4) {
            receiveTimeText.setVisibility(View.INVISIBLE);

            // 任务勋章
            if (!TextUtils.isEmpty(medalBean.getButtonName())
                    && !TextUtils.isEmpty(medalBean.getSchemeUrl())) {
                // 按钮名称不为空且按钮地址不为空才设置为可用状态
                actionButton.setText(medalBean.getButtonName());
                // A task medal's button works only when both its label and its link are present.
                actionButton.setEnabled(true);
            } else {
                actionButton.setText("未获得");
                actionButton.setEnabled(false);
            }
        }
        // 显示进度
        if (medalBean.getFinishCount() != 0) {
            // A finish count of zero means the medal has no progress to show. Locale.CHINA fixes
            // the digit format of the counts.
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(String.format(
                    Locale.CHINA,
                    "当前进度（%d/%d）", medalBean.getProcess(), medalBean.getFinishCount())
            );
            // Example: process 3, finish count 5 and no sub-medals give the text 3/5 and a bar
            // filled 3 of 5.
            if (medalBean.getMedalList() == null || medalBean.getMedalList().size() == 0) {
                medalList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(medalBean.getFinishCount());
                progressBar.setProgress(medalBean.getProcess());
            } else {
                // With sub-medals a fresh horizontal adapter is built on every bind in place of
                // the progress bar.
                DataAdapter dataAdapter = new MedalAdapter();
                medalList.setAdapter(dataAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                medalList.setLayoutManager(linearLayoutManager);
                dataAdapter.addAllItems(medalBean.getMedalList());
                progressBar.setVisibility(View.GONE);
                medalList.setVisibility(View.VISIBLE);
                dataAdapter.recyclerView = medalList;
                dataAdapter.onItemClickListener = new OnItemClickListener() {
                    @Override
                    public void onItemClick(int itemViewType, View view, int position) {
                        // Tapping a sub-medal opens another pager of this class on that medal's
                        // own list.
                        MedalBean itemBean = medalBean.getMedalList().get(position);
                        Intent intent = new Intent(MedalPagerActivity.this.activity, MedalPagerActivity.class);
                        List<MedalBean> medalBeans = itemBean.getMedalList();
                        // A sub-medal with no list of its own is shown alone.
                        if (medalBeans == null) {
                            medalBeans = new ArrayList<>();
                            medalBeans.add(itemBean);
                        }
                        intent.putParcelableArrayListExtra("medalBeanList", (ArrayList<MedalBean>) medalBeans);
                        // Started with request code 1 through the activity field, so the child's
                        // result comes back to this screen.
                        MedalPagerActivity.this.activity.startActivityForResult(intent, 1);
                    }
                };
            }
        } else {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            medalList.setVisibility(View.GONE);
        }
        // 设置获得次数
        getNumberText.setText(TextUtils.isEmpty(medalBean.getChildCountMessage()) ? "" : medalBean.getChildCountMessage());
        // Empty or null text fields are shown as blank.
        titleText.setText(TextUtils.isEmpty(medalBean.getPendantName()) ? "" : medalBean.getPendantName());
        descText.setText(TextUtils.isEmpty(medalBean.getPendantDesc()) ? "" : medalBean.getPendantDesc());
    }

    /**
     * 刷新导航位置
     *
     * @param position 当前选中位置
     */
    public final void refreshIndicator(int position) {
        // Only the dot at position gets the active drawable.
        for (int i = 0; i < indicators.size(); i++) {
            ImageView imageView = indicators.get(i);
            if (position == i) {
                imageView.setImageResource(R.drawable.shape_indicator_circle_bg_active);
            } else {
                imageView.setImageResource(R.drawable.shape_indicator_circle_bg);
            }
        }
    }

    /**
     * 佩戴勋章
     *
     * @param pendantId 勋章id
     */
    public final void wearMedal(String pendantId) {
        if (UserManager.getInstance().getCurrentChild() == null) {
            return;
        }
        // Captured for the same reason as in takeOffMedal.
        final int medalIndex = currentIndex;
        BaseRequest baseRequest = new SetMedalRequest(true);
        baseRequest.addParam("childId", UserManager.getInstance().getCurrentChild().getChildId());
        baseRequest.addParam("pendantId", pendantId);
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<Object>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Object data) {
                // 刷新孩子信息
                EventBus.getDefault().post(new ChildHolder(4));
                // 名牌上播放佩戴的勋章
                EventBus.getDefault().post(new MedalShowEvent());

                // Only one medal stays worn. The page shown at request time becomes 2 and any
                // other 2 drops back to 1. Example: [2,1,1] on page 2 becomes [1,1,2].
                for (int i = 0; i < medalBeans.size(); i++) {
                    if (medalIndex == i) {
                        medalBeans.get(i).setUsed(2);
                    } else if (medalBeans.get(i).getUsed() == 2) {
                        medalBeans.get(i).setUsed(1);
                    }
                }
                // Redraws the page now in view, which may not be the medal just worn.
                bindMedalAt(banner.getCurrentItem());

                ToastUtil.show(activity, "佩戴成功");

                changed = true;
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure only the message is shown.
                ToastUtil.show(activity, message);
            }
        }));
    }
}
