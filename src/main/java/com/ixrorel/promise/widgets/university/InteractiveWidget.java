/*
 * Builds a row of four equal-width buttons in code, one for praise and three for sharing to
 * WeChat, WeChat Moments and DingTalk, and routes their taps. setContentNormalDetailBean supplies
 * the content bean and paints the praise button's selected state and count; until it is called,
 * onClick ignores every tap. A praise tap sends a dig or undig request. On success, the callback
 * flips the bean's praise flag and count and repaints the button. A share tap reads the bean's
 * share info and hands it to the matching platform share helper. Pending requests are held in one
 * CompositeDisposable that is cleared on detach.
 */
package com.ixrorel.promise.widgets.university;

import app.install.AppInstallChecker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.library.view.CenterButton;

import androidx.annotation.Nullable;

import app.comment.DigRequest;
import app.comment.UnDigRequest;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.params.BaseRequest;

import app.social.SocialShare;

import app.share2.DingTalkShare;

import java.util.HashMap;
import java.util.Map;

import app.dimen.DensityUtils;

import app.json.GsonProvider;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import user.UserManager;

import app.display.NumberFormatter;

import toast.ToastUtil;

/**
 * 互动按钮。
 */
public class InteractiveWidget extends ConstraintLayout implements View.OnClickListener {

    /**
     * The praise button is kept as a field because the request callbacks change its enabled,
     * selected and text state; the three share buttons are reached only by id.
     */
    public TextView praiseButton;

    /**
     * The content being shown. It is null until setContentNormalDetailBean runs, and the success
     * callback in togglePraise both reads and changes it.
     */
    public ContentNormalDetailBean contentBean;

    // rxjava事件
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Construction time in milliseconds. A dig request reports the time elapsed since then in its
     * viewTime header; for example, opened at 1000 and praised at 6000 sends "5000".
     */
    public long openTime;

    public InteractiveWidget(Context context) {
        this(context, null);
    }

    public InteractiveWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractiveWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Converted once to pixels: a 6dp gap between icon and text, a 30dp button height, and a
        // 2dp gap between neighbouring buttons.
        int drawablePadding = DensityUtils.dpToPxInt(context, 6);
        int size = DensityUtils.dpToPxInt(context, 30);
        int margin = DensityUtils.dpToPxInt(context, 2);

        {
            // Each button gets a fixed id because both the ConstraintSet below and the switch in
            // shareToPlatform address the buttons by these ids.
            praiseButton = new CenterButton(context);
            praiseButton.setId(R.id.tv_name_1);
            praiseButton.setTextColor(0xff334054);
            praiseButton.setTextSize(13);
            praiseButton.setBackgroundResource(R.drawable.shape_color_334054_a05_r14);
            praiseButton.setCompoundDrawablePadding(drawablePadding);
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_icon_university_interactive_praise, 0, 0, 0);
            praiseButton.setText("赞");
            praiseButton.setGravity(Gravity.CENTER_VERTICAL);
            addView(praiseButton);
        }
        {
            TextView wechatSendButton = new CenterButton(context);
            wechatSendButton.setId(R.id.tv_name_2);
            wechatSendButton.setTextColor(0xff334054);
            wechatSendButton.setTextSize(13);
            wechatSendButton.setBackgroundResource(R.drawable.shape_color_334054_a05_r14);
            wechatSendButton.setCompoundDrawablePadding(drawablePadding);
            wechatSendButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_university_interactive_wx, 0, 0, 0);
            wechatSendButton.setText("微信");
            wechatSendButton.setGravity(Gravity.CENTER_VERTICAL);
            addView(wechatSendButton);
        }
        {
            TextView wechatFriendsButton = new CenterButton(context);
            wechatFriendsButton.setId(R.id.tv_name_3);
            wechatFriendsButton.setTextColor(0xff334054);
            wechatFriendsButton.setTextSize(13);
            wechatFriendsButton.setBackgroundResource(R.drawable.shape_color_334054_a05_r14);
            wechatFriendsButton.setCompoundDrawablePadding(drawablePadding);
            wechatFriendsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_university_interactive_friends, 0, 0, 0);
            wechatFriendsButton.setText("朋友圈");
            wechatFriendsButton.setGravity(Gravity.CENTER_VERTICAL);
            addView(wechatFriendsButton);
        }
        {
            TextView dingtalkButton = new CenterButton(context);
            dingtalkButton.setId(R.id.tv_name_4);
            dingtalkButton.setTextColor(0xff334054);
            dingtalkButton.setTextSize(13);
            dingtalkButton.setBackgroundResource(R.drawable.shape_color_334054_a05_r14);
            dingtalkButton.setCompoundDrawablePadding(drawablePadding);
            dingtalkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_university_interactive_dd, 0, 0, 0);
            dingtalkButton.setText("钉钉");
            dingtalkButton.setGravity(Gravity.CENTER_VERTICAL);
            addView(dingtalkButton);
        }

        // 边：3 = 上，4 = 下，6 = 起始，7 = 结束；0 = 父布局
        ConstraintSet constraintSet = new ConstraintSet();
        // Width 0 means match-constraint. With equal horizontal weights of 100, the four buttons
        // chained from the parent's start to its end split the width evenly after the 2dp gaps.
        // Top and bottom both attach to the parent, so each 30dp button is centred vertically.
        constraintSet.constrainWidth(R.id.tv_name_1, 0);
        constraintSet.constrainHeight(R.id.tv_name_1, size);
        constraintSet.setHorizontalWeight(R.id.tv_name_1, 100);
        constraintSet.connect(R.id.tv_name_1, 6, 0, 6, 0);
        constraintSet.connect(R.id.tv_name_1, 3, 0, 3, 0);
        constraintSet.connect(R.id.tv_name_1, 7, R.id.tv_name_2, 6, 0);
        constraintSet.connect(R.id.tv_name_1, 4, 0, 4, 0);
        constraintSet.constrainWidth(R.id.tv_name_2, 0);
        constraintSet.constrainHeight(R.id.tv_name_2, size);
        constraintSet.setHorizontalWeight(R.id.tv_name_2, 100);
        // The gap is a start margin on the following button, so the first button has none and the
        // chain has three gaps in all.
        constraintSet.connect(R.id.tv_name_2, 6, R.id.tv_name_1, 7, margin);
        constraintSet.connect(R.id.tv_name_2, 3, 0, 3, 0);
        constraintSet.connect(R.id.tv_name_2, 7, R.id.tv_name_3, 6, 0);
        constraintSet.connect(R.id.tv_name_2, 4, 0, 4, 0);
        constraintSet.constrainWidth(R.id.tv_name_3, 0);
        constraintSet.constrainHeight(R.id.tv_name_3, size);
        constraintSet.setHorizontalWeight(R.id.tv_name_3, 100);
        constraintSet.connect(R.id.tv_name_3, 6, R.id.tv_name_2, 7, margin);
        constraintSet.connect(R.id.tv_name_3, 3, 0, 3, 0);
        constraintSet.connect(R.id.tv_name_3, 7, R.id.tv_name_4, 6, 0);
        constraintSet.connect(R.id.tv_name_3, 4, 0, 4, 0);
        constraintSet.constrainWidth(R.id.tv_name_4, 0);
        constraintSet.constrainHeight(R.id.tv_name_4, size);
        constraintSet.setHorizontalWeight(R.id.tv_name_4, 100);
        constraintSet.connect(R.id.tv_name_4, 6, R.id.tv_name_3, 7, margin);
        constraintSet.connect(R.id.tv_name_4, 3, 0, 3, 0);
        constraintSet.connect(R.id.tv_name_4, 7, 0, 7, 0);
        constraintSet.connect(R.id.tv_name_4, 4, 0, 4, 0);
        // Applying the set replaces any constraints on these ids, so it must run after every
        // addView.
        constraintSet.applyTo(this);

        // All four buttons share this view as their listener, and onClick tells them apart by id.
        praiseButton.setOnClickListener(this);
        findViewById(R.id.tv_name_2).setOnClickListener(this);
        findViewById(R.id.tv_name_3).setOnClickListener(this);
        findViewById(R.id.tv_name_4).setOnClickListener(this);

        openTime = System.currentTimeMillis();
    }

    /**
     * 切换点赞状态。
     */
    public final void togglePraise() {
        // Chooses between dig and undig from the bean's current flag; the caller must have set
        // contentBean, as onClick ensures. The button is disabled here and enabled again in
        // onStart, when the request starts, not when it ends.
        praiseButton.setEnabled(false);
        BaseRequest praiseRequest;
        if (!contentBean.isHasEnjoy()) {
            praiseRequest = new DigRequest(getContext(), "70006");
            // Only a dig carries the viewing time; an undig request sends no viewTime header.
            praiseRequest.addHeader("viewTime", String.valueOf(System.currentTimeMillis() - openTime));
        } else {
            praiseRequest = new UnDigRequest(getContext(), "70006");
        }
        // ext is always sent as JSON: {"childId":...} when a current child exists, otherwise the
        // empty object {}.
        Map<String, Object> extra = new HashMap<>();
        if (UserManager.getInstance().getCurrentChild() != null) {
            extra.put("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        praiseRequest.addHeader("ext", GsonProvider.createGson().toJson(extra));
        praiseRequest.addHeader("toUserId", contentBean.getAuthor().getDisplayId());
        praiseRequest.addHeader("contentId", contentBean.getContentId());

        // The returned disposable is tracked so that clearing on detach keeps the callbacks from
        // reaching a detached view.
        disposables.add(HttpTool.requestWithCallback(praiseRequest, new ResponseCallback<String>() {
            @Override
            public void onStart(int totalByte) {
                praiseButton.setEnabled(true);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String data) {
                // Order matters here: selected state and count are derived from the old flag
                // before it is flipped. For example, not praised with count 4 becomes selected,
                // count 5, praised, and the text becomes formatCompact(5). Praised with count 1
                // becomes count 0, and the text falls back to 赞.
                praiseButton.setSelected(!contentBean.isHasEnjoy());
                contentBean.setDigCount(contentBean.isHasEnjoy() ? contentBean.getDigCount() - 1 : contentBean.getDigCount() + 1);
                contentBean.setHasEnjoy(!contentBean.isHasEnjoy());
                if (contentBean.getDigCount() > 0) {
                    praiseButton.setText(NumberFormatter.formatCompact(contentBean.getDigCount()));
                } else {
                    praiseButton.setText("赞");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the bean and button keep their old state, and only the server message
                // is shown.
                ToastUtil.showToast(getContext(), message);
            }
        }));
    }

    /**
     * 平台分享。
     *
     * @param action 控件ID
     */
    public final void shareToPlatform(int action) {
        // Without share info, nothing happens for any of the three share buttons.
        ShareDefaultBean shareDefaultBean = contentBean.getShareInfo();
        if (shareDefaultBean == null) {
            return;
        }
        // Each branch first checks that the target app is installed and returns silently if not.
        // An id other than the three share buttons matches no case and does nothing.
        switch (action) {
            case R.id.tv_name_2:
                if (!AppInstallChecker.INSTANCE.isInstalled(getContext(), "微信")) {
                    return;
                }
                new SocialShare().shareToWeChat(
                        getContext(),
                        shareDefaultBean.getCover(),
                        shareDefaultBean.getShareUrl(),
                        shareDefaultBean.getWxTitle(),
                        shareDefaultBean.getWxDesc()
                );
                break;
            case R.id.tv_name_3:
                if (!AppInstallChecker.INSTANCE.isInstalled(getContext(), "朋友圈")) {
                    return;
                }
                // Moments is shared with the share URL as well.
                new SocialShare().shareToMoments(
                        getContext(),
                        shareDefaultBean.getCover(),
                        shareDefaultBean.getShareUrl(),
                        shareDefaultBean.getWxCircleTitle(),
                        shareDefaultBean.getWxCircleDesc()
                );
                break;
            case R.id.tv_name_4:
                if (!AppInstallChecker.INSTANCE.isInstalled(getContext(), "钉钉")) {
                    return;
                }
                // DingTalk gets the same kind of cover, URL, title and description fields, with
                // null as the second argument.
                new DingTalkShare(getContext())
                        .shareWebpage(
                                shareDefaultBean.getCover(),
                                null,
                                shareDefaultBean.getShareUrl(),
                                shareDefaultBean.getDingDingTitle(),
                                shareDefaultBean.getDingDingDesc()
                        );
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Taps before setContentNormalDetailBean are dropped, which also keeps togglePraise and
        // shareToPlatform from seeing a null bean.
        if (contentBean == null) {
            return;
        }
        if (view.getId() == R.id.tv_name_1) {
            // 点赞
            togglePraise();
        } else {
            // 分享任务
            shareToPlatform(view.getId());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear disposes the pending requests but leaves the container usable, so requests made
        // after the view is attached again are still tracked.
        disposables.clear();
    }

    /**
     * The argument must be non-null, since its flag is read at once. It replaces the bean used by
     * later taps and repaints selection and text the same way the praise success callback does,
     * showing 赞 when the count is 0 or less.
     */
    public void setContentNormalDetailBean(ContentNormalDetailBean contentBean) {
        this.contentBean = contentBean;
        if (!contentBean.isHasEnjoy()) {
            // 当前未点赞
            praiseButton.setSelected(false);
        } else {
            praiseButton.setSelected(true);
        }
        if (contentBean.getDigCount() > 0) {
            // 显示点赞数
            praiseButton.setText(NumberFormatter.formatCompact(contentBean.getDigCount()));
        } else {
            // 显示默认文字
            praiseButton.setText("赞");
        }
    }
}
