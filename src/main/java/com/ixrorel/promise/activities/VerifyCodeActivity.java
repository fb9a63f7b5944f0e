/*
 * Handles the SMS verification code, either to bind a phone number (type 0) or to confirm the
 * current number before changing it (any other type). The number comes from the Intent. initData
 * shows it, masked except for type 0, and starts a 60-second countdown on the resend label. Once
 * the countdown ends, tapping the label requests a new SMS, and the countdown restarts after the
 * server accepts. When the input reports six characters, verifyCode either binds the number and
 * updates the stored user, or validates the code and opens BindPhoneActivity with type 1.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.account.BindMobileRequest;
import app.account.ValidateMobileRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.request.SendSmsRequest;
import app.response.ResponseBean;
import toast.ToastUtil;
import user.UserManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.EditTextWithVerification;

import io.reactivex.rxjava3.core.Flowable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 输入验证码 - 适应绑定手机号和修改手机号
 */
public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 倒计时总时长（Seconds）
     */
    public final static long COUNTDOWN_SECONDS = 60L;

    /**
     * timeView is both the countdown display and the resend button; it is clickable only while
     * enabled.
     */
    public TextView phoneView, timeView;
    public EditTextWithVerification codeInput;

    public String phone;
    /**
     * 0 selects the bind flow and any other value selects the change flow; only type 1 sends SMS
     * type "4", and all other types send "3".
     */
    public int type;

    @Override
    public void initViews() {
        phoneView = findViewById(R.id.tv_phone_number);
        codeInput = findViewById(R.id.edit_input);
        timeView = findViewById(R.id.tv_time);
    }

    @Override
    public boolean shouldInitData() {
        type = getIntent().getIntExtra("type", 0);
        phone = getIntent().getStringExtra("number");
        // A null or empty number shows a toast, finishes with RESULT_OK and returns false.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(activity, "您的手机号有误");
            setResult(RESULT_OK);
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        try {
            // A 3+4+4 digit run has its middle four digits masked; for example, "12345678901"
            // becomes "123****8901". Type 0 shows the number unmasked.
            String number = type == 0 ? phone : phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            String messageHint = String.format("请输入手机号%s收到的验证码", number);
            SpannableString spannableString = new SpannableString(messageHint);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF9400"));
            // The span starts at the first occurrence of the number in the hint and covers its
            // length, so only the number is coloured.
            spannableString.setSpan(colorSpan, messageHint.indexOf(number), messageHint.indexOf(number) + number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            phoneView.setText(spannableString);
            // Because the countdown call sits inside the try, an exception while building the hint
            // also skips the countdown and leaves resend enabled.
            startCountdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        codeInput.setOnInputEndCallBack(new EditTextWithVerification.OnInputEndCallBack() {
            @Override
            public void onInputChanged(String content) {

            }

            @Override
            public void onInputEnd(String content) {
                // Verification fires only when exactly six characters have been entered.
                if (content.length() == 6) {
                    verifyCode();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_verify_phone;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            finish();
        } else if (viewId == R.id.tv_time) {
            sendCode();
        }
    }

    /**
     * 发送验证码
     */
    public final void sendCode() {
        SendSmsRequest smsRequest = new SendSmsRequest(true);
        // Type 1 sends SMS type "4"; any other type sends "3".
        smsRequest.putSmsParams(phone, type==1?"4":"3");
        disposables.add(HttpTool.requestWithCallback(smsRequest, new ResponseCallback<ResponseBean>() {
            @Override
            public void onStart(int id) {

            }

            @Override
            public void onSuccess(ResponseBean resBean) {
                // The countdown restarts only on success; after a failure the label stays enabled,
                // so the user can tap it again.
                startCountdown();
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(activity, message);
            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }

    /**
     * 重置重新发送按钮
     */
    private void resetResendButton() throws Throwable {
        timeView.setEnabled(true);
        timeView.setText("再次发送");
        timeView.setTextColor(Color.parseColor("#FF9400"));
    }

    /**
     * 开始倒计时
     */
    public final void startCountdown() {
        // Disabling the label blocks resend taps for the whole countdown.
        timeView.setEnabled(false);
        timeView.setTextColor(Color.parseColor("#80334054"));
        // intervalRange(0, 60, 0, 1 s) emits 0 through 59, the first value at once and then one
        // per second, so the label shows 60s down to 1s before completion re-enables it; the
        // subscription is added to disposables.
        disposables.add(
                Flowable.intervalRange(0L, COUNTDOWN_SECONDS, 0L, 1L, TimeUnit.SECONDS)
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext((Long aLong) -> updateCountdown(aLong))
                        .doOnComplete(() -> resetResendButton()).subscribe()
        );
    }


    /**
     * 验证手机验证码
     */
    public final void verifyCode() {
        if (type==0) {
            BaseRequest request = new BindMobileRequest(true);
            request.addParam("mobile", phone);
            request.addParam("country", "86");
            // The code is read from the input at call time, so it is whatever the user has typed
            // when onInputEnd fires.
            request.addParam("smsCode", codeInput.getText());
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
                @Override
                public void onStart(int id) {
                }

                @Override
                public void onSuccess(Object data) {
                    // Store the bound number and mark the mobile as bound, then save the user
                    // so the change persists.
                    UserManager.getInstance().getAccountManager().getCurrentUser().setMobile(phone);
                    UserManager.getInstance().getAccountManager().getCurrentUser().setBindMobile(true);
                    // Writing the modified current user back through setUser stores the new mobile
                    // and bound flag.
                    UserManager.getInstance().setUser(UserManager.getInstance().getAccountManager().getCurrentUser());
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtil.show(activity, message);
                }

                @Override
                public void onProgress(int progress) {

                }
            }));
        } else {
            BaseRequest request = new ValidateMobileRequest(true);
            request.addParam("smsCode",codeInput.getText());
            request.addHeader("businessType","4");
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseBean>() {
                @Override
                public void onStart(int id) {
                }

                @Override
                public void onSuccess(ResponseBean data) {
                    // After the old number is validated, the change flow continues in
                    // BindPhoneActivity with type 1, and this screen closes with RESULT_OK.
                    Intent intent = new Intent(activity, BindPhoneActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtil.show(activity, message);
                }

                @Override
                public void onProgress(int progress) {

                }
            }));
        }
    }

    private void updateCountdown(Long aLong) throws Throwable {
        // Shows the seconds left; for example, tick 15 shows "45s".
        timeView.setText(String.format(Locale.CHINA, "%ds", COUNTDOWN_SECONDS - aLong));
    }

}
