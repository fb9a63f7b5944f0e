/*
 * Handles the second step of phone login. It shows which number the code went to, runs a 60-second
 * resend countdown, and logs in once six characters have been entered. Login is chained with a
 * UserConfigRequest whose AbTestWrapper reply is stored on UserManager. Tapping the timer text
 * resends the code through LoginViewModel and restarts the countdown when that succeeds. The
 * loadingDialog field is replaced by each request and dismissed by the callback that ends it.
 * After the full chain succeeds, the activity returns RESULT_OK, and a new user is sent to the
 * evaluation screen.
 */
package com.ixrorel.promise.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.account.MobileLoginRequest;
import app.net.UserConfigRequest;
import app.share.MessageLoadingDialog;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.ResponseCallback;
import app.params.CallbackResponseFunction;
import app.params.ResponseConsumer;
import app.response.ResponseBean;
import app.rx.SchedulerTransformer;
import app.settings.AbTestWrapper;
import app.store.AppStore;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.evaluation.EvaluationIndexActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.view.EditTextWithVerification;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Flowable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import toast.ToastUtil;

import user.UserManager;

public class VerifySmsCodeActivity extends BaseActivity {

    /**
     * Number of one-second ticks that intervalRange emits before the resend text is enabled again.
     */
    public static final long COUNTDOWN_SECONDS = 60;

    /**
     * Number from the intent extra "phone"; it is used in the hint text, the login request and the
     * resend request.
     */
    public String phone;
    public TextView welcomeText;
    public EditTextWithVerification codeInput;
    public TextView timerText;
    public MessageLoadingDialog loadingDialog;
    public LoginViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_verify_sms;
    }

    @Override
    public boolean shouldInitData() {
        phone = getIntent().getStringExtra("phone");
        return true;
    }

    @Override
    public void initViews() {
        this.welcomeText = findViewById(R.id.tv_welcome);
        this.codeInput = findViewById(R.id.edit_input);
        this.timerText = findViewById(R.id.tv_time);
    }

    @Override
    public void initData() {
        // A ViewModelProvider scoped to this activity returns the same LoginViewModel across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        updateHintText();
        // The countdown starts at once, so the resend text is disabled when the screen opens.
        startCountdown();
    }

    @Override
    public void initListeners() {
        codeInput.setOnInputEndCallBack(new EditTextWithVerification.OnInputEndCallBack() {
            @Override
            public void onInputEnd(String text) {
                // Only a six-character code starts login; any other length sends no request.
                if (text.length() == 6) {
                    verifySmsCode();
                }
            }

            @Override
            public void onInputChanged(String text) {

            }
        });
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            // The timer text also acts as the resend button; startCountdown disables it until the
            // countdown ends.
            case R.id.tv_time: {
                showLoadingAndLogin();
                break;
            }
        }
    }

    @Override
    public String getPageTitle() {
        return "验证码";
    }

    public final void updateHintText() {
        String hintText = String.format("请输入手机号%s收到的验证码", phone);
        try {
            SpannableString str = new SpannableString(hintText);
            // "请输入手机号" and "收到的验证码" are six characters each, so indices 6 to length−6 cover
            // exactly the phone number; an 11-digit number makes a 23-character text and a span
            // from 6 to 17. An exception while building the span is printed, and the text is left
            // unset.
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBB41")),
                    6, str.length() - 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            welcomeText.setText(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void verifySmsCode() {
        // A new dialog replaces the field; the callbacks below dismiss it only if it is still
        // showing.
        loadingDialog = new MessageLoadingDialog(activity);
        loadingDialog.show();

        MobileLoginRequest request = new MobileLoginRequest(true);
        request.loginWithMobile(phone, codeInput.getText());

        // Read the chain from the inside out. The login request runs, and its result reaches the
        // main thread, where it passes through the MemberBean callback. takeWhile lets through
        // only a result whose data is a ResponseBean with result code 1. That result is mapped to
        // a UserConfigRequest, which the outer executeRequest sends before the AbTestWrapper
        // callback runs. Any other login result ends the chain, so the config request is never
        // sent.
        disposables.add(ExecuteTransformer.executeRequest(SchedulerTransformer.applyScheduler(
                ExecuteTransformer.executeRequest(
                        SchedulerTransformer.applyScheduler(
                                Observable.just(request)))
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .map(new CallbackResponseFunction<>(new ResponseCallback<MemberBean>() {
                            @Override
                            public void onStart(int taskId) {

                            }

                            @Override
                            public void onSuccess(MemberBean response) {
                                // The user is stored here before the second callback reads
                                // isNewUser, so this step must stay ahead of it.
                                UserManager.getInstance().setUser(response);
                                // 设置最近一次登录方式
                                AppStore.getInstance().putInt("LOGIN_TYPE_LATELY", 1);
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFailure(int error, String message) {
                                // Both callbacks can reach the dialog, so it is dismissed only if
                                // it is still showing.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtil.show(activity, message);
                            }
                        }))
                        .takeWhile(result -> ((HttpResult) result).getData() != null
                                && ((ResponseBean) ((HttpResult) result).getData()).getResultCode() == 1)
                        .map(result -> new UserConfigRequest())))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseConsumer<AbTestWrapper>(new ResponseCallback<AbTestWrapper>() {
                    @Override
                    public void onStart(int taskId) {

                    }

                    @Override
                    public void onSuccess(AbTestWrapper response) {
                        UserManager.getInstance().setAbTest(response);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // setResult is called before finish so that the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();

                        // Uses the user stored by the login callback; a new user opens the
                        // evaluation screen, which receives the A/B test type as the "type" extra.
                        if (UserManager.getInstance().getUser().isNewUser()) {
                            Intent evaluationIntent = new Intent(activity, EvaluationIndexActivity.class);
                            evaluationIntent.putExtra("type", response.getAbTest().getType());
                            startActivity(evaluationIntent);
                        }
                        // Records the "LoginByPhone" analytics event after a successful login.
                        MobclickAgent.onEvent(getApplicationContext(), "LoginByPhone");
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int error, String message) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.show(activity, message);
                    }
                }), error -> ((Throwable) error).printStackTrace()));
    }

    public final void showLoadingAndLogin() {
        // Any earlier dialog is cancelled first, so two dialogs never stack.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        loadingDialog = new MessageLoadingDialog(activity);
        loadingDialog.show();

        // Each call returns a new LiveData that is observed for this activity's lifecycle. Every
        // value cancels the dialog; code 1 restarts the countdown, code 2 shows the server
        // message, and other codes do nothing more.
        viewModel.loginWithPhone(phone)
                .observe(this, apiResult -> {
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    if (apiResult == null) {
                        return;
                    }
                    if (apiResult.getCode() == 1) {
                        startCountdown();
                    } else if (apiResult.getCode() == 2) {
                        ToastUtil.show(activity, apiResult.getMessage());
                    }
                });
    }

    public final void startCountdown() {
        // The disabled text blocks resend taps until resetCountdownButton enables it again.
        timerText.setEnabled(false);
        timerText.setTextColor(Color.parseColor("#4D334054"));

        // Emits 0 to 59 at one-second steps with no initial delay and then completes; the
        // subscription is kept in disposables.
        disposables.add(Flowable.intervalRange(0, COUNTDOWN_SECONDS, 0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(this::updateCountdown)
                .doOnComplete(this::resetCountdownButton)
                .subscribe());
    }

    private void updateCountdown(Long remainSeconds) throws Throwable {
        // The emitted value counts up, so the label reads 60s on the first tick and 1s on the
        // last, after which completion replaces it.
        timerText.setText(String.format(Locale.CHINA, "%ds", COUNTDOWN_SECONDS - remainSeconds));
    }

    /**
     * Runs on completion: it enables the resend text again, sets its label back and restores the
     * highlight colour.
     */
    private void resetCountdownButton() throws Throwable {
        timerText.setEnabled(true);
        timerText.setText("重新获取验证码");
        timerText.setTextColor(Color.parseColor("#FFBB41"));
    }
}
