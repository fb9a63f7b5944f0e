/*
 * Collects a phone number for login, registration or rebinding, and requests an SMS code before
 * moving on to the code entry screen. The intent's type decides the mode: 0 shows a skip button, a
 * consent line that must be ticked and a locked back key, while other values hide the consent
 * line. The agreed flag and the typed text together gate the bouncing next arrow and the request,
 * which goes through requestVerifyCode. The result of VerifyCodeActivity comes back in
 * onActivityResult, which routes users onward. Skipping or going back sends new users to the
 * evaluation page and others to the index page.
 */
package com.ixrorel.promise.activities;

import com.ixrorel.promise.web.WebActivity;
import app.dialog.StyledAlertDialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.bootstrap.KeyboardHeightObserver;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.request.SendSmsRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.evaluation.EvaluationIndexActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.EditTextWithClear;

import app.dimen.DensityUtils;

import toast.ToastUtil;

import user.UserManager;

public class BindPhoneActivity extends BaseActivity {

    /**
     * Both titles are matched by ProtocolSpan.onClick with equals, so changing either text also
     * changes which span opens which page.
     */
    public static final String AGREEMENT_TITLE = "《用户协议》";
    public static final String PRIVACY_TITLE = "《隐私政策》";
    public static final int REQUEST_CODE_VERIFY = 0x01;
    /**
     * 输入手机
     */
    public EditTextWithClear phoneInput;
    public TextView agreementView;
    public Button skipButton;
    public ImageView nextImage;
    public TextView titleView;
    /**
     * Starts false, and only toggleAgreement flips it. The next button and setAnimating both
     * require it to be true.
     */
    public boolean agreed = false;
    public Drawable checkIcon;
    /**
     * 0 selects the login/registration mode, and 1 is the only value that lets back navigation
     * through.
     */
    public int type;
    public TopNavigationWidgets toolbar;
    /**
     * Each start in setAnimating replaces this with a new animator; it stays null until the first
     * start.
     */
    public ObjectAnimator nextAnimator;
    /**
     * Holds a copy of bottomLayout's constraints taken in initData, which the keyboard callbacks
     * edit and reapply.
     */
    public ConstraintSet constraintSet;
    public ConstraintLayout bottomLayout;


    @Override
    public int getLayoutId() {
        return R.layout.activity_input_phone;
    }

    @Override
    public void initViews() {
        skipButton = findViewById(R.id.btn_jump);
        titleView = findViewById(R.id.tv_title);
        phoneInput = findViewById(R.id.edit_input);
        agreementView = findViewById(R.id.tv_agreement);
        nextImage = findViewById(R.id.iv_next_anim);
        bottomLayout = findViewById(R.id.layout_bottom);
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public boolean shouldInitData() {
        type = getIntent().getIntExtra("type", 0);
        // toolbar must already be assigned by initViews, because this runs before initData.
        toolbar.setBackHidden(type == 0);
        return true;
    }

    @Override
    public void initData() {
        if (type == 0) {
            // 如果绑定手机的类型是登录/注册，则显示跳过按钮、隐藏返回按钮、修改标题为“绑定手机”、设置协议文字
            skipButton.setVisibility(View.VISIBLE);
            toolbar.getBackButton().setVisibility(View.GONE);
            titleView.setText("绑定手机");
            SpannableString verifySpannable;
            verifySpannable = new SpannableString(
                    "我已阅读并同意"
                            + PRIVACY_TITLE + " " + AGREEMENT_TITLE
            );
            // The prefix "我已阅读并同意" is 7 characters long, so the color covers both titles, from
            // index 7 to the end at index 20.
            verifySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#334054")), 7, verifySpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // PRIVACY_TITLE is 6 characters long and fills indices 7 to 13. The second span then
            // runs from 13 to 20, covering the space plus AGREEMENT_TITLE.
            verifySpannable.setSpan(new ProtocolSpan(PRIVACY_TITLE), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            verifySpannable.setSpan(new ProtocolSpan(AGREEMENT_TITLE), 13, verifySpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementView.setText(verifySpannable);
            // The box starts unticked to match agreed being false, and setBounds is needed because
            // setCompoundDrawables draws nothing without bounds.
            checkIcon = getResources().getDrawable(R.drawable.icon_checkbox_unchecked);
            checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
            agreementView.setCompoundDrawables(checkIcon, null, null, null);
            // Without a link movement method the ClickableSpans would not receive taps.
            agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // 如果绑定手机的类型不是登录/注册，则隐藏跳过按钮、修改标题为“绑定新手机”、隐藏协议文字
            skipButton.setVisibility(View.GONE);
            titleView.setText("绑定新手机");
            agreementView.setVisibility(View.GONE);
        }

        // 创建布局集合
        constraintSet = new ConstraintSet();
        // The clone must exist before initListeners runs, because the keyboard callbacks use it.
        constraintSet.clone(bottomLayout);
    }

    @Override
    public void initListeners() {
        KeyboardHeightObserver.attach(this, new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                // 键盘弹出
                constraintSet.connect(R.id.fl_next, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, DensityUtils.dpToPxInt(activity, 20));
                constraintSet.applyTo(bottomLayout);
            }

            @Override
            public void onKeyboardHidden(int dx) {
                // 键盘收回
                constraintSet.connect(R.id.fl_next, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dx);
                constraintSet.applyTo(bottomLayout);
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field stops the animation. Lengths other than 0 and 11 leave its
                // state alone, so going from 11 digits to 10 keeps it running.
                if (TextUtils.isEmpty(s) && nextAnimator != null) {
                    setAnimating(false);
                } else if (s.length() == 11 && (nextAnimator == null || !nextAnimator.isRunning())) {
                    setAnimating(true);
                }
            }

        });
    }

    @Override
    public String getPageName() {
        return "手机号登录/注册/绑定";
    }

    @Override
    public void onDelayedInit() {

    }

    /**
     * 勾选或取消勾选协议按钮
     */
    public final void toggleAgreement() {
        // Both branches swap the compound drawable in the same way as initData. Unticking stops
        // the arrow, and ticking tries to start it, which setAnimating refuses while the field is
        // empty.
        if (agreed) {
            checkIcon = getResources().getDrawable(R.drawable.icon_checkbox_unchecked);
            checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
            agreementView.setCompoundDrawables(checkIcon, null, null, null);
            agreed = false;
            setAnimating(false);
        } else {
            checkIcon = getResources().getDrawable(R.drawable.icon_checkbox_checked);
            checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
            agreementView.setCompoundDrawables(checkIcon, null, null, null);
            agreed = true;
            setAnimating(true);
        }
    }

    public static class ProtocolSpan extends ClickableSpan {

        public final String protocolName;

        public ProtocolSpan(String protocolName) {
            this.protocolName = protocolName;
        }

        @Override
        public void onClick(@NonNull View view) {
            // Each title opens WebActivity with its own page address in the "url" extra. A span
            // whose name matches neither title does nothing.
            if (protocolName.equals(AGREEMENT_TITLE)) {
                Intent intent = new Intent(view.getContext(), WebActivity.class);
                intent.putExtra("url", "https://www.company.example/about/privacy-policy.html ");
                view.getContext().startActivity(intent);
            } else if (protocolName.equals(PRIVACY_TITLE)) {
                Intent intent = new Intent(view.getContext(), WebActivity.class);
                intent.putExtra("url", "https://www.company.example/about/privacy-policy-conceal.html ");
                view.getContext().startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // The link keeps its inherited draw state but has no underline.
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons leave the screen the same way. New users go to the evaluation page with
        // isSkip set, and others go to the index page.
        if (id == R.id.btn_jump || id == R.id.btn_back) {
            finish();
            if (UserManager.getInstance().getUser().isNewUser()) {
                Intent intent = new Intent(activity, EvaluationIndexActivity.class);
                intent.putExtra("type", UserManager.getInstance().getUser().getEvaluation().getType());
                intent.putExtra("isSkip", true);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, IndexActivity.class));
            }
        } else if (id == R.id.fl_next) {
            // 如果没有同意用户协议
            if (!agreed) {
                showProtocolDialog();
                return;
            }
            // Only exactly 11 characters trigger a request. Shorter or longer input makes this
            // click do nothing.
            if (phoneInput.getText() != null && !TextUtils.isEmpty(phoneInput.getText()) && phoneInput.getText().length() == 11) {
                // 如果有输入手机号则发送验证码并跳转到验证码页面；
                requestVerifyCode(phoneInput.getText().toString());
            }
        } else if (id == R.id.tv_agreement) {
            toggleAgreement();
        }
    }

    /**
     * 申请验证码
     */
    public final void requestVerifyCode(String number) {
        SendSmsRequest sendSmsRequest = new SendSmsRequest(true);
        sendSmsRequest.putSmsParams(number, "3");
        // The returned handle goes into disposables. Success opens VerifyCodeActivity for a
        // result, and failure only shows the server's message.
        disposables.add(HttpTool.requestWithCallback(sendSmsRequest, new ResponseCallback<ResponseBean>() {
            @Override
            public void onStart(int requestId) {

            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                Intent intent = new Intent(activity, VerifyCodeActivity.class);
                intent.putExtra("number", number);
                // REQUEST_CODE_VERIFY is sent here, but onActivityResult does not compare it.
                startActivityForResult(intent, REQUEST_CODE_VERIFY);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastUtil.show(activity, errorMessage);
            }
        }));
    }

    /**
     * 显示登录/绑定手机协议弹框
     */
    public final void showProtocolDialog() {
        SpannableString verifySpannable;
        String agreementTitle = "《用户协议》";
        String privacyTitle = "《隐私政策》";
        // The prefix plus its trailing space is 8 characters. That puts the agreement title at 8
        // to 14, the separator at 14 and the privacy title at 15 to 21.
        verifySpannable = new SpannableString("请先阅读并同意 " + agreementTitle + "、" + privacyTitle);
        verifySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF912A")), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        verifySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF912A")), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The local titles hold the same text as the class constants, so ProtocolSpan's equals
        // checks still pick the right page.
        verifySpannable.setSpan(new ProtocolSpan(agreementTitle), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        verifySpannable.setSpan(new ProtocolSpan(privacyTitle), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyledAlertDialog dialog = new StyledAlertDialog(this, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_login_protocol, null);
        dialog.setContentView(view);
        // Both the back key and outside taps are blocked, so the dialog only closes through one of
        // its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView tvBankProtocolText = view.findViewById(R.id.tv_bank_protocol_text);
        tvBankProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
        tvBankProtocolText.setText(verifySpannable);
        view.findViewById(R.id.btn_refuse).setOnClickListener(v -> dismissDialog(dialog, v));
        view.findViewById(R.id.btn_agree).setOnClickListener(v -> agreeAndDismiss(dialog, v));
    }

    /**
     * 同意并关闭协议弹框
     *
     * @param dialog 弹框
     * @param v      操作视图
     */
    private void agreeAndDismiss(StyledAlertDialog dialog, View v) {
        // The dialog only opens while agreed is false, so toggling here ticks the box and tries to
        // start the arrow.
        toggleAgreement();
        dialog.dismiss();
    }

    /**
     * 关闭弹框
     *
     * @param dialog 弹框
     * @param v      操作视图
     */
    private void dismissDialog(StyledAlertDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result keeps this screen open. Any other result closes it, whatever
        // requestCode is. For users who are not new, nothing is started here.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        finish();
        if (UserManager.getInstance().getUser().isNewUser()) {
            // Only evaluation types 1 and 2 lead to the evaluation page. Any other type sends a
            // new user to the index page.
            if (UserManager.getInstance().getUser().getEvaluation().getType() == 1 || UserManager.getInstance().getUser().getEvaluation().getType() == 2) {
                // 跳转到评测页面
                Intent intent = new Intent(activity, EvaluationIndexActivity.class);
                intent.putExtra("type", UserManager.getInstance().getUser().getEvaluation().getType());
                intent.putExtra("isSkip", true);
                startActivity(intent);
            } else {
                startActivity(new Intent(activity, IndexActivity.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With any type other than 1, back presses are swallowed and the screen stays open.
        if (type == 1) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In modes other than 1, the back key is consumed. Any other key returns false, so it does
        // not reach the superclass handler.
        if (type == 1) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置输入个手机号后的下一步按钮的动画
     * @param isAnimating 是否播放动画
     */
    public final void setAnimating(boolean isAnimating) {
        // Starting needs the request, consent and a non-empty field. Otherwise any existing
        // animator is cancelled and kept, so afterTextChanged can later see it is not running.
        if (isAnimating && agreed && phoneInput.getText() != null && !TextUtils.isEmpty(phoneInput.getText())) {
            // The arrow moves between -30 and 0 pixels and back in each 700 ms cycle, and it
            // repeats until it is cancelled.
            nextAnimator = ObjectAnimator.ofFloat(nextImage, "translationY", -30, 0, -30);
            nextAnimator.setDuration(700);
            nextAnimator.setInterpolator(new AccelerateInterpolator());
            nextAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            nextAnimator.start();
        } else {
            Animator animator = nextAnimator;
            if (animator != null) {
                animator.cancel();
            }
        }
    }

}
