/*
 * Shows the outcome of a course payment, based on the "success" extra. On success it counts down,
 * then loads the class by its group id and opens the class detail screen. On failure it shows the
 * error layout, whose buttons decide what the paying screen does next. Buttons that set RESULT_OK
 * keep the caller open for another attempt, while closing without a result lets the caller finish.
 */
package com.ixrorel.promise.ui.course.pay;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.group.request.GroupRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.ui.course.ClassDetailActivity;

import io.reactivex.rxjava3.core.Observable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import toast.ToastUtil;

public class PayResultActivity extends BaseActivity {

    public ImageView iconView;
    public TextView messageView;
    public SubmitButton okButton;

    // params
    public boolean success;
    public String courseId;
    /**
     * Group id sent with the class request in enterClass.
     */
    public String classId;
    /**
     * Optional text that replaces the default success message when non-empty.
     */
    public String message;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_pay_result;
    }

    @Override
    public void initViews() {
        iconView = findViewById(R.id.iv_icon);
        messageView = findViewById(R.id.tv_msg);
        okButton = findViewById(R.id.btn_ok);
    }

    @Override
    public boolean shouldInitData() {
        success = getIntent().getBooleanExtra("success", false);
        courseId = getIntent().getStringExtra("course_id");
        classId = getIntent().getStringExtra("class_id");
        message = getIntent().getStringExtra("msg");
        // Always proceeds; missing extras fall back to false or null.
        return true;
    }

    @Override
    public void initData() {
        messageView.setText(success ? "支付成功" : "支付失败");
        // The interval starts at once, and take(7) with 6 minus the tick gives 6, 5, ..., 0 over
        // six seconds; updateCountdown enters the class when it reaches 0.
        if (success) {
            iconView.setImageResource(R.drawable.icon_pay_result_success);
            messageView.setText(TextUtils.isEmpty(message) ? "支付成功" : message);
            findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
            // counts down from 6 to 0, then enters the class
            disposables.add(Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(7)
                    .map(aLong -> 6 - aLong)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::updateCountdown, Throwable::printStackTrace)
            );
        } else {
            iconView.setImageResource(R.drawable.icon_pay_result_failure);
            messageView.setText("支付失败");
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public String getTitleText() {
        return "购买结果";
    }

    @Override
    public void finish() {
        super.finish();
        // The fade runs after every finish, including the one after the class detail opens.
        overridePendingTransition(0, R.anim.anim_alpha_out);
    }

    /**
     * Updates the button label on each tick; reaching 0 takes the same path as pressing the
     * button.
     */
    private void updateCountdown(Long aLong) throws Throwable {
        okButton.setText(String.format(Locale.CHINA, "进入班级(%d)", aLong.intValue()));
        if (aLong == 0L) {
            enterClass();
        }
    }

    public final void enterClass() {
        // Clearing disposables stops the countdown so it cannot call enterClass again; it also
        // drops any earlier class request still in flight.
        disposables.clear();
        okButton.startLoading();
        BaseRequest request = new GroupRequest(isVisible());
        request.addHeader("groupId", classId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<HobbyBean>() {

            @Override
            public void onStart(int totalLength) {
                // Loading stops as soon as the request starts, not when it completes.
                okButton.stopLoading();
            }

            @Override
            public void onProgress(int totalProgress) {
            }

            @Override
            public void onSuccess(HobbyBean hobbyBean) {
                Intent intent = new Intent(activity, ClassDetailActivity.class);
                intent.putExtra("interest", hobbyBean);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, msg);
                // Restores the label without a count. The countdown is not restarted, so the user
                // must press the button.
                okButton.setText("进入班级");
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                enterClass();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_buy:
            case R.id.btn_close:
                // RESULT_OK tells the paying screen to stay open with its button reset. btn_cancel
                // and the back path return no result, so that screen closes.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

}
