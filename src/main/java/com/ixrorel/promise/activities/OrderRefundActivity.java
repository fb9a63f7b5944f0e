/*
 * Lets the user request a refund for an order passed in the intent. The order's fixed details fill
 * the views in initData, and the refund amounts are fetched later in onDelayedInit. On submit, the
 * reason index chosen in a picker dialog and an optional note are sent. A successful submission
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.ixrorel.promise.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.OrderBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.CenterButton;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import app.api.ApplyRefundInfoRequest;
import app.api.ApplyRefundRequest;
import app.analysis.bean.OrderStatBean;
import app.datepicker.RefundDialog;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.dimen.TimeUtils;
import toast.ToastUtil;
import app.util.NumberFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class OrderRefundActivity extends BaseActivity implements View.OnClickListener {

    public SimpleDraweeView coverView;
    public TextView titleView;
    public CenterButton createCourseButton;

    public TextView sumView, sumClassView, speedClassView, spendView;
    public NumberTextView realRefundView;

    public EditText messageEdit;

    public TextView groupNameView, childNameView, startTimeView, teacherNameView, orderIdView;

    /**
     * Reason labels for the picker. A reason's list index is what gets sent as the refund type,
     * and index 0 is a placeholder meaning nothing was chosen.
     */
    public List<String> refundReasons = Arrays.asList("请选择", "选错了", "不想上了", "选错了年级", "选错了日期");
    public int reasonIndex = 0;

    /**
     * Dialog callback that keeps the picked index, shows its label on the reason button and closes
     * the dialog. If 2 was picked earlier and 0 is picked now, reasonIndex stays 2 and the button
     * keeps showing that label.
     */
    private void onReasonSelected(DialogInterface dialog, int i) {
        // Index 0 is the "please choose" placeholder and does not change the selection.
        if (i != 0) {
            reasonIndex = i;
        }
        createCourseButton.setText(refundReasons.get(reasonIndex));
        dialog.dismiss();
    }

    public OrderBean orderBean;

    @Override
    public boolean shouldInitData() {
        orderBean = getIntent().getParcelableExtra("orderBean");

        // Every later step reads orderBean, so false is returned when the intent carries none.
        return orderBean != null;
    }

    @Override
    public void initViews() {
        coverView = findViewById(R.id.iv_cover);
        titleView = findViewById(R.id.tv_title);
        createCourseButton = findViewById(R.id.btn_create_course);
        sumView = findViewById(R.id.tv_sum);
        sumClassView = findViewById(R.id.tv_sum_class);
        speedClassView = findViewById(R.id.tv_speed_class);
        spendView = findViewById(R.id.tv_spend);
        realRefundView = findViewById(R.id.tv_real_refund);
        messageEdit = findViewById(R.id.edit_message);

        groupNameView = findViewById(R.id.tv_group_name);
        childNameView = findViewById(R.id.tv_child_name);
        startTimeView = findViewById(R.id.tv_start_time);
        teacherNameView = findViewById(R.id.tv_teacher_name);
        orderIdView = findViewById(R.id.tv_order_id);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_refund;
    }

    @Override
    public void initData() {
        // When there are no covers the image stays as the layout set it.
        if (orderBean.getCovers() != null) {
            this.coverView.setImageURI(orderBean.getCovers().getUrl());
        }
        this.titleView.setText(orderBean.getCourseName());
        this.groupNameView.setText(orderBean.getOrganizationName());
        this.childNameView.setText(orderBean.getChildName());
        // The start time is formatted with a month-day hour:minute pattern inside a fixed label.
        this.startTimeView.setText(String.format(Locale.CHINA, "开课时间：%s开班", TimeUtils.formatDateWithPattern(orderBean.getStartTime(), "MM月dd日 HH:mm")));
        this.teacherNameView.setText(orderBean.getTeacherName());
        this.orderIdView.setText(orderBean.getOrderId());
    }

    @Override
    public void onDelayedInit() {
        loadPriceInfo();
    }

    @Override
    public void initListeners() {

    }

    /**
     * Sends the refund application for this order. Until a non-placeholder reason is picked, it
     * shows a toast and stops.
     */
    public final void submitRefund() {
        if (reasonIndex == 0) {
            ToastUtil.show(activity, "请选择退款原因");
            return;
        }

        BaseRequest request = new ApplyRefundRequest(isVisible());
        request.addHeader("orderId", orderBean.getOrderId());
        // The reason goes out as its list index in text, so "不想上了" is sent as "2".
        request.addHeader("type", String.valueOf(reasonIndex));
        // The note is added only if it has non-whitespace text, but it is then sent untrimmed, so
        // "  late  " keeps its spaces.
        if (!TextUtils.isEmpty(messageEdit.getText().toString().trim())) {
            request.addHeader("remark", messageEdit.getText().toString());
        }
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The caller receives RESULT_OK before the screen closes. The start, progress and
                // failure callbacks do nothing here.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onStart(int i) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        }));
    }

    /**
     * Requests the refund breakdown for this order and fills five views: the paid amount, the
     * total and finished lesson counts, the amount used and the amount to refund.
     */
    public final void loadPriceInfo() {
        BaseRequest request = new ApplyRefundInfoRequest(isVisible());
        request.addHeader("orderId", orderBean.getOrderId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<OrderStatBean>() {
            @Override
            public void onSuccess(OrderStatBean orderStatBean) {
                SpannableString price = new SpannableString(String.format(Locale.CHINA, "¥ %s", NumberFormatter.formatMoney(orderStatBean.getRealPayPrice())));
                // Only the first character, the "¥" sign, is drawn at 13 dip (the true flag
                // selects device-independent pixels). The number keeps the view's own size, and
                // the two amounts below are styled the same way.
                price.setSpan(new AbsoluteSizeSpan(13, true),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sumView.setText(price);
                sumClassView.setText(String.format(Locale.CHINA, "%d节课", orderStatBean.getCourseTotalCount()));
                speedClassView.setText(String.format(Locale.CHINA, "%d节课", orderStatBean.getCourseFinishCount()));
                SpannableString spend = new SpannableString(String.format(Locale.CHINA, "¥ %s", NumberFormatter.formatMoney(orderStatBean.getRealPayPriceUsed())));
                spend.setSpan(new AbsoluteSizeSpan(13, true),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spendView.setText(spend);
                SpannableString refund = new SpannableString(String.format(Locale.CHINA, "¥ %s", NumberFormatter.formatMoney(orderStatBean.getRealPayPriceRefund())));
                refund.setSpan(new AbsoluteSizeSpan(13, true),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                realRefundView.setText(refund);
            }

            @Override
            public void onStart(int i) {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        }));
    }

    /**
     * Opens the reason picker with the current index preselected. The choice comes back through
     * onReasonSelected.
     */
    public final void showReasonDialog() {
        RefundDialog.Builder builder = new RefundDialog.Builder(activity);
        builder.clickListener = this::onReasonSelected;
        builder.selectedIndex = reasonIndex;
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_create_course:
                showReasonDialog();
                break;
            case R.id.btn_copy_id:
                // The toast appears even when no clipboard service is returned and nothing was
                // copied.
                ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("orderId", orderBean.getOrderId());
                if (manager != null) {
                    manager.setPrimaryClip(data);
                }
                ToastUtil.show(activity, "复制成功");
                break;
            case R.id.btn_submit:
                submitRefund();
                break;
        }

    }
}
