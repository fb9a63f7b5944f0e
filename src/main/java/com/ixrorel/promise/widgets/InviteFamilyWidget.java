/*
 * Card that summarises a child's family group, with a member count, up to three member avatars and
 * buttons, and opens the invite or group screen when tapped. setChildBean stores the child and
 * either shows the empty state or calls getNetFamily, which sends FamilyInfoRequest for that
 * childId and on success keeps the result in familyInfo and picks one of four layouts from the
 * group and member counts. onClick reads familyInfo to choose where to go, so it depends on the
 * last request that succeeded. While attached the widget listens to the family observable and
 * reloads on each refresh.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.family.FamilyGroupActivity;
import com.ixrorel.promise.activities.family.InviteFamilyActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.library.view.CenterButton;
import com.ixrorel.promise.manager.MessageManager;
import com.facebook.drawee.view.SimpleDraweeView;

import app.kit.base.http.HttpTool;
import app.http2.ResponseCallback;
import app.kit.base.http.request.BaseRequest;
import toast.ToastUtil;
import app.kit.promise.manager.child.family.OnFamilyChangedListener;
import app.kit.promise.model.FamilyInfoBean;
import app.kit.promise.network.request.FamilyInfoRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 邀请共同记录家人
 */
public class InviteFamilyWidget extends FrameLayout implements
        View.OnClickListener, OnFamilyChangedListener {

    /**
     * Minimum gap between accepted taps; the card and both buttons share one lastClickTime, so the
     * gap applies across all of them.
     */
    public static final long CLICK_INTERVAL_MS = 500;

    public CenterButton emptyButton;
    public CenterButton newButton;
    public TextView peopleCountView;
    /**
     * Three slots filled from the first three members in list order.
     */
    public List<SimpleDraweeView> avatarViews;
    public ChildDetailBean childBean;

    /**
     * Result of the last successful request; a failed request leaves it at its earlier value.
     */
    public FamilyInfoBean familyInfo;

    public InviteFamilyWidget(Context context) {
        super(context);
        initView(context);
    }

    public InviteFamilyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_invite_family, this);
        emptyButton = findViewById(R.id.tv_empty);
        newButton = findViewById(R.id.btn_new);
        peopleCountView = findViewById(R.id.tv_sum_people);
        SimpleDraweeView avatarView1 = findViewById(R.id.iv_avatar1);
        SimpleDraweeView avatarView2 = findViewById(R.id.iv_avatar2);
        SimpleDraweeView avatarView3 = findViewById(R.id.iv_avatar3);

        avatarViews = new ArrayList<>();
        avatarViews.add(avatarView1);
        avatarViews.add(avatarView2);
        avatarViews.add(avatarView3);
        newButton.setOnClickListener(this);
        emptyButton.setOnClickListener(this);
        // The card itself and both buttons route to onClick, which tells them apart by view id.
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so family refreshes are received only while the
        // widget is attached.
        MessageManager.getInstance().getFamilyObservable().addListener(this);
    }

    /**
     * Timestamp of the last accepted tap; 0 lets the first tap through.
     */
    public long lastClickTime = 0;

    private void getNetFamily() {
        // Without a child there is no childId to send, so nothing is requested and the views keep
        // their state.
        if (childBean == null) return;
        BaseRequest request = new FamilyInfoRequest(true);
        request.addParam("childId", childBean.getChildId());
        HttpTool.start(request, new ResponseCallback<FamilyInfoBean>() {
            @Override
            public void onSuccess(FamilyInfoBean familyCarBean) {
                // Stored before any branch, so onClick sees the new counts even when the member
                // list is null and the method returns early.
                familyInfo = familyCarBean;
                // Four layouts from the counts: group and members shows the count, avatars and the
                // new button; a group without members hides the avatars; members without a group
                // hide the new button; anything else shows the empty button. Example: groupCount 1
                // and memberCount 0 shows 亲友团 with no number.
                if (familyCarBean.getGroupCount() > 0 && familyCarBean.getMemberCount() > 0) {
                    // 已经创建亲友团
                    emptyButton.setVisibility(GONE);
                    newButton.setVisibility(VISIBLE);
                    peopleCountView.setVisibility(VISIBLE);
                    peopleCountView.setText(String.format(Locale.CHINA, "亲友团%d人", familyCarBean.getMemberCount()));
                    // A null member list returns early and leaves the avatar slots as the previous
                    // load set them.
                    if (familyCarBean.getMembers() == null) return;
                    // Slot i is shown only when the list has a non-null element at i, cast to
                    // CoverBean for its URL. Example: two members fill slots 0 and 1 and hide slot
                    // 2.
                    for (int i = 0; i < 3; i++) {
                        if (familyCarBean.getMembers().size() > i && familyCarBean.getMembers().get(i) != null) {
                            avatarViews.get(i).setImageURI(((CoverBean) familyCarBean.getMembers().get(i)).getUrl());
                            avatarViews.get(i).setVisibility(VISIBLE);
                        } else {
                            avatarViews.get(i).setVisibility(GONE);
                        }
                    }
                } else if (familyCarBean.getGroupCount() > 0 && familyCarBean.getMemberCount() == 0) {
                    // 已经创建，未有人加入
                    emptyButton.setVisibility(GONE);
                    newButton.setVisibility(VISIBLE);
                    peopleCountView.setVisibility(VISIBLE);
                    peopleCountView.setText("亲友团   ");
                    for (SimpleDraweeView view : avatarViews) {
                        view.setVisibility(GONE);
                    }
                } else if (familyCarBean.getGroupCount() == 0 && familyCarBean.getMemberCount() > 0) {
                    // 未创建，已经有加入
                    emptyButton.setVisibility(GONE);
                    newButton.setVisibility(GONE);
                    peopleCountView.setVisibility(VISIBLE);
                    peopleCountView.setText(String.format(Locale.CHINA, "亲友团%d人", familyCarBean.getMemberCount()));
                    if (familyCarBean.getMembers() == null) return;
                    for (int i = 0; i < 3; i++) {
                        if (familyCarBean.getMembers().size() > i && familyCarBean.getMembers().get(i) != null) {
                            avatarViews.get(i).setImageURI(((CoverBean) familyCarBean.getMembers().get(i)).getUrl());
                            avatarViews.get(i).setVisibility(VISIBLE);
                        } else {
                            avatarViews.get(i).setVisibility(GONE);
                        }
                    }
                } else {
                    // Reached when both counts are 0, or when either count is negative.
                    emptyButton.setVisibility(VISIBLE);
                    newButton.setVisibility(GONE);
                    peopleCountView.setVisibility(GONE);
                    for (SimpleDraweeView view : avatarViews) {
                        view.setVisibility(GONE);
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // Shows the same empty state as having no group, while familyInfo keeps its
                // earlier value.
                emptyButton.setVisibility(VISIBLE);
                newButton.setVisibility(GONE);
                peopleCountView.setVisibility(GONE);
                for (SimpleDraweeView view : avatarViews) {
                    view.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onFamilyRefresh(int size) {
        // Refreshes that arrive before a child is set are ignored; the size argument is not used.
        if (childBean != null) {
            getNetFamily();
        }
    }

    public void reloadFamily() {
        getNetFamily();
    }

    @Override
    public void onClick(View view) {
        // 防止过度点击
        long nowClickTime = System.currentTimeMillis();
        // Taps within 500 ms of the last accepted tap are dropped without moving lastClickTime.
        // Example: taps at 0, 300 and 600 ms accept those at 0 and 600.
        if (nowClickTime - lastClickTime < CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = nowClickTime;
        if (childBean == null) {
            ToastUtil.show(getContext(), "请创建儿童");
            return;
        }
        // No loaded data, or a result with both counts 0, goes to the invite screen; any other
        // result opens the group screen.
        if (familyInfo == null || (familyInfo.getMemberCount() == 0 && familyInfo.getGroupCount() == 0)) {
            // 空团，跳转邀请界面
            getContext().startActivity(new Intent(getContext(), InviteFamilyActivity.class));
        } else {
            Intent intent = new Intent(getContext(), FamilyGroupActivity.class);

            intent.putExtra("isSuper", familyInfo.isSuper());
            // The new button opens the group screen at position 1; the card and any other view use
            // position 0.
            if (view.getId() == R.id.btn_new) {
                intent.putExtra("position", 1);
            } else {
                intent.putExtra("position", 0);
            }
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageManager.getInstance().getFamilyObservable().removeListener(this);
    }

    /**
     * A null child shows the empty state at once; otherwise the views stay as they are until the
     * request answers.
     */
    public void setChildBean(ChildDetailBean beanTemp) {
        childBean = beanTemp;
        if (beanTemp == null) {
            emptyButton.setVisibility(VISIBLE);
            newButton.setVisibility(GONE);
            peopleCountView.setVisibility(GONE);
            for (SimpleDraweeView view : avatarViews) {
                view.setVisibility(GONE);
            }
        } else {
            getNetFamily();
        }
    }
}
