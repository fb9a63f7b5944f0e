/*
 * Shows a child's family group. It takes the child from the launching intent or falls back to the
 * current child, stores it in a view model, and builds a tab pager whose pages and titles come
 * from two parallel lists. When isSuper is 1, an applications tab and the seat widget are added;
 * otherwise the quit button and name area are shown. View model observers rewrite the tab titles
 * with counts, and seat taps or the invite button open InviteFamilyActivity. Quitting asks for
 * confirmation before sending the leave request. initData must run before initListeners, because
 * the listeners use the tabAdapter and viewModel it creates.
 */
package com.ixrorel.promise.activities.family;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.family.ui.FamilyApplyFragment;
import app.family.ui.FamilyMemberFragment;

import com.ixrorel.promise.R;
import com.ixrorel.promise.fragments.family.FamilyViewModel;
import com.ixrorel.promise.library.BaseActivity;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.widgets.FamilySeatWidgets;
import com.facebook.drawee.view.SimpleDraweeView;

import app.family.api.OutFamilyRequest;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.params.BaseRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.binding.ChildBinder;
import app.event.ChildHolder;
import org.greenrobot.eventbus.EventBus;
import user.UserManager;
import toast.ToastUtil;
import family.FamilyTabAdapter;

/**
 * 家族团
 *
 */
public class FamilyGroupActivity extends BaseActivity implements View.OnClickListener {

    public SimpleDraweeView avatarView;
    public TextView nameText;
    public Button quitButton;
    public MagicIndicator indicator;
    public ViewPager viewPager;

    /**
     * position picks the start page, where 1 opens the second tab. isSuper is 1 for the group's
     * super admin and 0 otherwise, and it decides which tabs and controls appear.
     */
    public int position, isSuper;
    public View namePlace;

    public ChildDetailBean child;

    /**
     * fragments and titles are kept in step, so entry i of titles labels page i. Both are appended
     * together, and afterwards entries are only replaced in place.
     */
    public final List<BaseFragment> fragments = new ArrayList<>();
    public final ArrayList<String> titles = new ArrayList<>();

    public FamilyTabAdapter tabAdapter;
    public FamilySeatWidgets seatWidgets;
    public FamilyViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_group;
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        quitButton = findViewById(R.id.btn_quit);
        indicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
        seatWidgets = findViewById(R.id.seat_widget);
        namePlace = findViewById(R.id.name_place);
    }

    @Override
    public boolean shouldInitData() {
        // An explicit child extra wins; without one, the account's current child is used, so the
        // screen can open with no extras.
        if (getIntent() != null && getIntent().getParcelableExtra("child") != null) {
            child = getIntent().getParcelableExtra("child");
        } else {
            child = UserManager.getInstance().getChildManager().getCurrentChild();
        }
        position = getIntent().getIntExtra("position", 0);
        //是否是超级管理员,1为超级管理员，0为其他
        isSuper = getIntent().getIntExtra("isSuper", 0);
        // Reports whether a child was found; initData dereferences child without a null check of
        // its own.
        return child != null;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(FamilyViewModel.class);
        viewModel.getChildDetail().setValue(child);
        // The view model's page-number value receives isSuper, not a page index.
        viewModel.getPageNo().setValue(isSuper);
        // 头像
        ChildBinder.bindAvatar(child, avatarView);
        // 名字
        nameText.setText(String.format(Locale.CHINA, "%s的亲友团", child.getName()));
        // Fragments
        fragments.add(FamilyMemberFragment.newInstance());
        titles.add("亲友团");
        // Only a super admin gets the applications tab, so only in this branch does titles gain
        // the second entry that updateRequestTitle overwrites.
        if (isSuper == 1) {
            quitButton.setVisibility(View.GONE);
            fragments.add(FamilyApplyFragment.newInstance());
            titles.add("申请");
            namePlace.setVisibility(View.GONE);
            seatWidgets.setVisibility(View.VISIBLE);
            //关系界面
            seatWidgets.setData(viewModel, child);
        } else {
            namePlace.setVisibility(View.VISIBLE);
            seatWidgets.setVisibility(View.GONE);
            quitButton.setVisibility(View.VISIBLE);
        }
        // 导航
        tabAdapter = new FamilyTabAdapter();
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdapter(tabAdapter);
        indicator.setNavigator(navigator);
        // The pager reads the fragments list directly: getCount() returns its size and getItem() returns the
        // fragment at that position. Page order therefore matches title order.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        tabAdapter.addTitles(titles);
        tabAdapter.notifyDataSetChanged();
        // 绑定
        ViewPagerHelper.bind(indicator, viewPager);
        // A start position of 1 jumps to the second page once the pager and indicator are bound.
        if (position == 1) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void initListeners() {
        // Tapping a tab moves the pager to the same index. The observers below treat the view
        // model's load-state value as the member count and its error-code value as the
        // pending-request count, and both feed the tab titles.
        tabAdapter.setListener(position -> viewPager.setCurrentItem(position));
        // 家庭团总数
        viewModel.getLoadState().observe(this, this::updateFamilyTitle);
        // 家庭团申请数
        viewModel.getErrorCode().observe(this, this::updateRequestTitle);
        viewModel.getMembers().observe(this, members-> seatWidgets.setFamilyMemberBeans(members));
        // Tapping a seat opens the invite screen with that seat's position and name.
        seatWidgets.setListener((position, name) -> openInvite(position,name));
    }

    /**
     * Passes the child plus the chosen elder's name and position to InviteFamilyActivity. The
     * invite button sends an empty name, which gives the general share text there.
     */
    public final void openInvite(int elderPosition, String elderName) {
        Intent intent = new Intent(activity, InviteFamilyActivity.class);
        intent.putExtra("child", child);
        intent.putExtra("elderName", elderName);
        intent.putExtra("elderPosition", elderPosition);
        startActivity(intent);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_quit:
                onQuit();
                break;
            case R.id.btn_invite:
                openInvite(0,"");
                break;
        }
    }

    /**
     * 点击退出
     */
    private void onQuit() {
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
        builder.msgText = new StyledText("确定要退出亲友团吗？", true, 20.0F, Color.BLACK);
        builder.cancelText = new StyledText("取消", true);
        StyledText confirmText = new StyledText("确定", true);
        // Only the confirm button gets a listener; it dismisses the dialog first and then calls
        // quitFamily.
        DialogInterface.OnClickListener listener = (dialog, which) -> onQuitDialogClick(dialog, which);
        builder.okText = confirmText;
        builder.okListener = listener;
        builder.show();
    }

    private void onQuitDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        quitFamily();
    }

    /**
     * 退出亲友团
     */
    public final void quitFamily() {
        BaseRequest baseRequest = new OutFamilyRequest(true);
        // The leave request names the child by id, and its disposable joins the activity's other
        // requests in disposables.
        baseRequest.addHeader("childId", child.getChildId());
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                //获取第一个孩子对象
                ChildDetailBean firstChild = UserManager.getInstance().getChildManager().getChildren().get(0);
                // After leaving, the first child in the account's list becomes current. A
                // ChildHolder with code 2 and the child that was left is posted before the screen
                // closes.
                UserManager.getInstance().getChildManager().setCurrentChild(firstChild);
                EventBus.getDefault().post(new ChildHolder(2, child));
                finish();
            }

            @Override
            public void onStart(int what) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int errorCode, String message) {
                // On failure the server message is toasted and the screen stays open.
                ToastUtil.show(activity, message);
            }
        }));
    }

    /**
     * 修改家族团总数
     */
    private void updateFamilyTitle(Integer familyCount) {
        // Only the first title changes; for example, a count of 3 gives "亲友团(3)". The adapter's
        // titles are then cleared and refilled from the list so the new text shows.
        titles.set(0, String.format(Locale.CHINA, "亲友团(%d)", familyCount));
        tabAdapter.clearTitles();
        tabAdapter.addTitles(titles);
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * 修改申请数
     */
    private void updateRequestTitle(Integer requestCount) {
        // A zero count shows the bare title, and any other count is appended, so 5 gives "申请(5)".
        // Index 1 exists only when the applications tab was added.
        if (requestCount == 0) {
            titles.set(1, "申请");
        } else {
            titles.set(1, String.format(Locale.CHINA, "申请(%d)", requestCount));
        }
        tabAdapter.clearTitles();
        tabAdapter.addTitles(titles);
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public String getPageName() {
        return "亲友团";
    }
}
