/*
 * Hosts the course checkout screen. It shows the course passed in the intent, lets the user pick a
 * child, and drives a payment through an embedded PayFragment. Pressing pay creates an order on
 * the server and hands the returned OrderBean to the fragment, which runs the payment SDK and
 * reports back through onPayFinished. A successful SDK result is confirmed by a server
 * verification, then PayResultActivity opens and this screen finishes with RESULT_OK. A failure
 * opens the result screen in its failed state, and that screen's answer in onActivityResult
 * decides whether checkout stays open or closes.
 */
package com.ixrorel.promise.ui.course.pay;

import app.util.NumberFormatter;
import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import app.api.PayOrderCreateRequest;
import app.api.PayResultRequest;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseDetailBean;
import com.ixrorel.promise.beans.course.OrderBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.web.CustomerActivity;
import com.ixrorel.promise.widgets.ChildChoiceWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import toast.ToastUtil;

import user.UserManager;

public class PayActivity extends BaseActivity implements PayFragment.PayCallback {

    /**
     * Request code used to start PayResultActivity; onActivityResult handles only this code.
     */
    public static final int REQUEST_CODE_PAY = 1;

    public TextView priceView;
    public SimpleDraweeView coverView;
    public TextView titleView;
    public TextView toView;
    public ChildChoiceWidget childWidget;
    public SubmitButton payButton;

    /**
     * Set from the intent in shouldInitData; later methods read it without a null check.
     */
    public CourseDetailBean course;
    /**
     * Created and attached in initData; submitOrder forwards each created order to it.
     */
    public PayFragment payFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_pay;
    }

    @Override
    public boolean shouldInitData() {
        course = getIntent().getParcelableExtra("course");
        // Returns false when the intent carries no parcelable under "course".
        return course != null;
    }

    @Override
    public void initViews() {
        priceView = findViewById(R.id.tv_price);
        coverView = findViewById(R.id.iv_cover);
        titleView = findViewById(R.id.tv_title);
        toView = findViewById(R.id.tv_to);
        childWidget = findViewById(R.id.widget_selected_child);
        payButton = findViewById(R.id.btn_pay);
    }

    @Override
    public void initData() {
        priceView.setText(NumberFormatter.formatMoney(course.getDisplayPrice()));
        // Adds 27dp of outer spacing on both sides and 10dp of leading spacing for the child list,
        // converted to pixels for the current density.
        int horizontalSpace = DensityUtils.dpToPxInt(activity, 27);
        childWidget.addDecoration(new EdgeSpacingDecoration(0, horizontalSpace, horizontalSpace));
        childWidget.addDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(activity, 10)));

        if (course.getCover() != null) {
            coverView.setImageURI(course.getCover().getUrl());
        }

        titleView.setText(course.getTitle());
        // A fixed locale keeps the number formatting independent of the device locale.
        toView.setText(String.format(Locale.CHINA, "共 %d 节课", course.getCourseCount()));
        payButton.setText(String.format(Locale.CHINA, "确认支付 ¥ %s", NumberFormatter.formatMoney(course.getDisplayPrice())));

        payFragment = PayFragment.newInstance(course);

        // commitNow attaches the fragment synchronously, so its views and callback exist before
        // any later call to payFragment.pay.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container, payFragment)
                .commitNow();
    }

    @Override
    public void onDelayedInit() {
        // Children come from the cached user; submitOrder requires the widget to have one
        // selected.
        List<ChildDetailBean> children = UserManager.getInstance().getChildren();
        childWidget.setChildren(children);
        // Reveals the pay button 300 ms after the delayed init, delivered on the main thread; the
        // subscription is kept in disposables with the screen's other work.
        disposables.add(Observable.timer(300, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::startPayButtonAnimation, Throwable::printStackTrace)
        );
    }

    @Override
    public void initListeners() {
    }

    /**
     * Measures the pay area, may stretch it, then fades the pay button from alpha 0 to 1 over 250
     * ms. The timer tick value is not used.
     */
    private void startPayButtonAnimation(Long aLong) throws Throwable {
        FrameLayout payLayout = findViewById(R.id.layout_pay);
        int[] location = new int[2];
        payLayout.getLocationInWindow(location);
        Rect rect = new Rect();
        payLayout.getWindowVisibleDisplayFrame(rect);

        // stretch the pay area down to the bottom of the visible window
        if (location[1] + DensityUtils.dpToPx(activity, 100) < rect.bottom) {
            // Stretches only when more than 100dp fits below the area's top. Example: top at
            // 1500px, visible bottom at 2000px and 100dp = 300px gives 1800 < 2000, so the height
            // becomes 500px.
            payLayout.getLayoutParams().height = rect.bottom - location[1];
            payLayout.requestLayout();
        }

        ObjectAnimator animator = ViewAnimators.alphaWithDuration(payButton, 250, 0, 1);
        animator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is reset to 0 before the view becomes visible, so it does not flash at
                // full opacity when the fade starts.
                payButton.setAlpha(0);
                payButton.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Checks the child selection, then creates the order on the server. The button stays in its
     * loading state until the order request fails or the result screen later returns RESULT_OK.
     */
    public final void submitOrder() {
        ChildBean child = childWidget.getChild();
        // Without a selected child, no request is sent and the button does not enter its loading
        // state.
        if (child == null) {
            ToastUtil.show(activity, "请选择孩子");
            return;
        }

        payButton.startLoading();

        BaseRequest request = new PayOrderCreateRequest(isVisible());
        Map<String, Object> params = new ArrayMap<>();
        // Order details travel as a JSON string in the "ext" header, with keys groupId, courseId
        // and childId, next to a fixed businessId header.
        params.put("groupId", course.getGroupId());
        params.put("courseId", course.getCourseId());
        params.put("childId", child.getChildId());
        request.addHeader("businessId", "30001");
        request.addHeader("ext", new Gson().toJson(params));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<OrderBean>() {

            @Override
            public void onStart(int totalLength) {

            }

            @Override
            public void onProgress(int totalProgress) {

            }

            @Override
            public void onSuccess(OrderBean orderBean) {
                // The fragment chooses the channel and calls the SDK; the outcome comes back
                // through onPayFinished.
                payFragment.pay(orderBean);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only this failure path resets the button here.
                payButton.stopLoading();
                ToastUtil.show(activity, msg);
            }
        }));
    }

    @Override
    public String getTitleText() {
        return "支付";
    }

    /**
     * The result is set only on success. With false, setResult is never called, so the caller sees
     * the default RESULT_CANCELED and no extras.
     */
    public final void finishWithResult(boolean isOk) {
        Intent intent = new Intent();
        intent.putExtra("success", isOk);
        if (isOk) {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Opens the result screen for either outcome and passes the course and group ids it needs to
     * enter the class. It is started for a result, so its answer arrives in onActivityResult.
     */
    public final void openPayResult(boolean isSuccess) {
        Intent intent = new Intent(activity, PayResultActivity.class);
        intent.putExtra("success", isSuccess);
        intent.putExtra("course_id", course.getCourseId());
        intent.putExtra("class_id", course.getGroupId());
        startActivityForResult(intent, REQUEST_CODE_PAY);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PAY:
                // RESULT_OK from the result screen keeps this screen open with the button reset
                // for another try. Any other result closes checkout as failed.
                if (resultCode == RESULT_OK) {
                    payButton.stopLoading();
                } else {
                    finishWithResult(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishWithResult(false);
                break;
            case R.id.btn_customer:
                startActivity(new Intent(activity, CustomerActivity.class));
                break;
            case R.id.btn_pay:
                submitOrder();
                break;
        }
    }

    /**
     * Asks the server to confirm payment of the bill reported by the SDK. billId is the bill
     * number the fragment generated for that SDK request.
     */
    public final void verifyPayment(String orderId, String billId) {
        BaseRequest request = new PayResultRequest(true);
        request.addHeader("orderId", orderId);
        request.addHeader("billNo", billId);
        request.addHeader("payWay", "BEE_CLOUD");
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean aBoolean) {
                // The result screen starts before this one finishes, so it appears on top while
                // checkout closes with RESULT_OK.
                openPayResult(true);
                finishWithResult(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A negative code is handled the same way as a confirmed payment. A non-negative
                // code opens the failed result screen and leaves this screen open.
                if (code < 0) {
                    onSuccess(true);
                } else {
                    openPayResult(false);
                }
            }

            @Override
            public void onStart(int totalLength) {

            }

            @Override
            public void onProgress(int totalProgress) {

            }
        }));
    }

    @Override
    public void onPayFinished(int payWay, int code, OrderBean orderBean, String billId) {
        // Only RESULT_OK goes on to server verification; cancel and failure both open the failed
        // result screen directly. An analytics event records each outcome.
        if (code == PayFragment.ResultCode.RESULT_OK) {
            verifyPayment(orderBean.getOrderId(), billId);
            MobclickAgent.onEvent(activity, "PayState", "成功");
        } else {
            openPayResult(false);
            MobclickAgent.onEvent(activity, "PayState", "失败");
        }
    }

    @Override
    public void onPayInfoUpdated() {
    }

    /**
     * System back acts like btn_back: it closes without a success result.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

}
