/*
 * Shows one exchange order: buyer address, goods, redemption code, order state, shipping number
 * and a variable last row, with copy buttons for the code and the numbers. The order arrives
 * either as a parcelled bean or, when only an id is given, from a MallOrderRequest in
 * onDelayedInit. Both paths end in bindOrder, which reads the bean's ext entity and picks the
 * sections to show from its product type and the order status. bindOrder caches extEntity for
 * onClick, so copying the post number does nothing until an order has been bound.
 */
package com.ixrorel.promise.activities.protocol;

import app.util.ClipboardUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.params.BaseRequest;

import app.request.MallOrderRequest;

import androidx.core.content.ContextCompat;

import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ExchangeOrderBean;
import com.ixrorel.promise.library.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import toast.ToastUtil;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

public class ExchangeOrderDetailActivity extends BaseActivity {
    /*----------订单信息----------*/
    public ExchangeOrderBean orderBean;
    /**
     * Only used when no bean was passed; launch supplies just this extra.
     */
    public String orderId;
    /**
     * Set by bindOrder; stays null until an order with an ext entity has been bound.
     */
    public ExchangeOrderBean.ExtEntity extEntity;


    /*----------视图控件----------*/
    public TextView tvUserName;
    public TextView tvUserPhone;
    public TextView tvUserAddress;
    public ConstraintLayout addressLayout;
    public SimpleDraweeView cover;
    public TextView tvGoodsName;
    public TextView tvCurrencyNumber;
    public TextView tvSwitchCode;
    public TextView tvSwitchCodeCopy;
    public ConstraintLayout switchCodeLayout;
    public TextView tvOrderState;
    public TextView tvOrderNumber;
    public TextView tvCopyOrderNumber;
    public TextView tvSwitchTime;
    public TextView tvPostNumber;
    public TextView tvCopyPostNumber;
    public RelativeLayout postLayout;
    public TextView tvLastTitle;
    public TextView tvLastContent;
    public RelativeLayout lastLayout;


    @Override
    public void initViews() {
        tvUserName = findViewById(R.id.tv_exchange_detail_user_name);
        tvUserPhone = findViewById(R.id.tv_exchange_detail_user_phone);
        tvUserAddress = findViewById(R.id.tv_exchange_detail_user_address);
        addressLayout = findViewById(R.id.exchange_detail_address_cl);
        cover = findViewById(R.id.exchange_detail_cover);
        tvGoodsName = findViewById(R.id.tv_exchange_detail_goods_name);
        tvCurrencyNumber = findViewById(R.id.tv_exchange_detail_goods_currency_number);
        tvSwitchCode = findViewById(R.id.tv_exchange_detail_switch_code);
        tvSwitchCodeCopy = findViewById(R.id.tv_exchange_detail_switch_code_copy);
        switchCodeLayout = findViewById(R.id.exchange_detail_switch_code_cl);
        tvOrderState = findViewById(R.id.tv_order_state);
        tvOrderNumber = findViewById(R.id.tv_order_detail_number);
        tvCopyOrderNumber = findViewById(R.id.tv_copy_order_detail_number);
        tvSwitchTime = findViewById(R.id.tv_order_switch_time);
        tvPostNumber = findViewById(R.id.tv_order_detail_post_number);
        tvCopyPostNumber = findViewById(R.id.tv_copy_order_detail_post_number);
        postLayout = findViewById(R.id.order_post_rl);
        tvLastTitle = findViewById(R.id.tv_order_detail_last_title);
        tvLastContent = findViewById(R.id.tv_order_detail_last_content);
        lastLayout = findViewById(R.id.tv_order_detail_last_rl);
    }

    @Override
    public boolean shouldInitData() {
        // Both extras are read here, and either may be absent; onDelayedInit decides which one to
        // use.
        orderBean = getIntent().getParcelableExtra("orderBean");
        orderId = getIntent().getStringExtra("orderId");
        return true;
    }

    @Override
    public void onDelayedInit() {
        // A passed bean takes priority over the id. With neither, nothing is bound and the views
        // keep their layout defaults.
        if (orderBean == null) {
            if (orderId == null) {
                return;
            }
            BaseRequest request = new MallOrderRequest();
            // The order id is sent as a request header.
            request.addHeader("orderId", orderId);
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ExchangeOrderBean>() {
                @Override
                public void onSuccess(ExchangeOrderBean response) {
                    orderBean = response;
                    bindOrder();
                }

                @Override
                public void onStart(int tag) {

                }

                @Override
                public void onFailure(int code, String masg) {
                    // On any failure the user sees a toast and the screen closes, since there is
                    // no order to show.
                    ToastUtil.show(activity, "请求错误");
                    finish();
                }

                @Override
                public void onProgress(int progress) {

                }
            }));
        } else {
            bindOrder();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_order_detail;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // Each copy button routes to onClick, which tells them apart by view id.
        tvSwitchCodeCopy.setOnClickListener(this::onClick);
        tvCopyOrderNumber.setOnClickListener(this::onClick);
        tvCopyPostNumber.setOnClickListener(this::onClick);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_exchange_detail_switch_code_copy:
                // The code and the order number are copied from what the text views show, so they
                // reflect the last bindOrder.
                ClipboardUtils.copy(activity, tvSwitchCode.getText().toString());
                break;
            case R.id.tv_copy_order_detail_number:
                ClipboardUtils.copy(activity, tvOrderNumber.getText().toString());
                break;
            case R.id.tv_copy_order_detail_post_number:
                // The post number is taken from the entity, not from tvPostNumber, because that
                // view holds the express company and the number joined by a space. With no bound
                // entity the tap is ignored.
                if (extEntity == null) {
                    return;
                }
                ClipboardUtils.copy(activity, extEntity.getExpressOrder());
                break;
        }
    }

    /**
     * Returns early, leaving every view untouched, if the bean or its ext entity is null.
     */
    public final void bindOrder() {
        if (orderBean == null) {
            return;
        }
        extEntity = orderBean.getExt();
        if (extEntity == null) {
            return;
        }
        // Product type picks the layout. Type 1 shows only the last row, holding the mobile
        // number. Type 2 shows the address and, once shipped, the express row and send time. Type
        // 3 shows the member code and, once shipped, its usage text. Any other type only hides the
        // last row.
        switch (extEntity.getProductType()) {
            case 1:
                addressLayout.setVisibility(View.GONE);
                switchCodeLayout.setVisibility(View.GONE);
                postLayout.setVisibility(View.GONE);
                lastLayout.setVisibility(View.VISIBLE);
                tvLastTitle.setText("充值号码");
                // An empty mobile number leaves whatever text the row already had.
                if (!TextUtils.isEmpty(extEntity.getMobile())) {
                    tvLastContent.setText(extEntity.getMobile());
                }
                break;
            case 2:
                addressLayout.setVisibility(View.VISIBLE);
                switchCodeLayout.setVisibility(View.GONE);
                // Status 2 hides the shipping rows, and status 6 or 10 shows them. Any other
                // status leaves their visibility as it was.
                if (orderBean.getStatus() == 2) {
                    lastLayout.setVisibility(View.GONE);
                    postLayout.setVisibility(View.GONE);
                } else if (orderBean.getStatus() == 6 || orderBean.getStatus() == 10) {
                    tvLastTitle.setText("发货时间");
                    postLayout.setVisibility(View.VISIBLE);
                    lastLayout.setVisibility(View.VISIBLE);
                    // A company A with number 123 shows as "A 123".
                    tvPostNumber.setText(String.format("%s %s", extEntity.getExpressCompany(), extEntity.getExpressOrder()));
                    tvLastContent.setText(TimeUtils.formatDateWithPattern(extEntity.getSendExpressTime(), "yyyy.MM.dd HH:mm"));
                }
                // Empty or null fields are shown as empty text rather than passed to the view as
                // they are.
                tvUserName.setText(TextUtils.isEmpty(extEntity.getName()) ? "" : extEntity.getName());
                tvUserPhone.setText(TextUtils.isEmpty(extEntity.getMobile()) ? "" : extEntity.getMobile());
                tvUserAddress.setText(TextUtils.isEmpty(extEntity.getAddress()) ? "" : extEntity.getAddress());
                break;
            case 3:
                addressLayout.setVisibility(View.GONE);
                postLayout.setVisibility(View.GONE);
                // The code is written whatever the status; the status only decides whether its row
                // is visible.
                tvSwitchCode.setText(TextUtils.isEmpty(extEntity.getMemberCode()) ? "" : extEntity.getMemberCode());
                if (orderBean.getStatus() == 2) {
                    switchCodeLayout.setVisibility(View.GONE);
                    lastLayout.setVisibility(View.GONE);
                } else if (orderBean.getStatus() == 6 || orderBean.getStatus() == 10) {
                    switchCodeLayout.setVisibility(View.VISIBLE);
                    lastLayout.setVisibility(View.VISIBLE);
                    tvLastTitle.setText("使用方式");
                    tvLastContent.setText(extEntity.getMemberCodeMessage());
                }
                break;
            default:
                lastLayout.setVisibility(View.GONE);
        }
        cover.setImageURI(extEntity.getCover());
        tvGoodsName.setText(extEntity.getTitle());
        // The real price is formatted with %s, so a price of 50 shows as 50约定币.
        tvCurrencyNumber.setText(String.format("%s约定币", extEntity.getRealPrice()));
        // Status 2 shows 待发货 and status 6 or 10 shows 已发货, each in its own colour. Any other
        // status leaves the state view as it was.
        if (orderBean.getStatus() == 2) {
            tvOrderState.setText("待发货");
            tvOrderState.setTextColor(ContextCompat.getColor(activity, R.color.color_FF912A));
        } else if (orderBean.getStatus() == 6 || orderBean.getStatus() == 10) {
            tvOrderState.setText("已发货");
            tvOrderState.setTextColor(ContextCompat.getColor(activity, R.color.color_334054_50));
        }
        tvOrderNumber.setText(orderBean.getOrderId());
        // The creation time is formatted as year.month.day hour:minute.
        tvSwitchTime.setText(TimeUtils.formatDateWithPattern(orderBean.getCreateTime(), "yyyy.MM.dd HH:mm"));
    }

    public static void launch(Context context, String orderId) {
        // An empty or null id opens nothing, so the detail screen always starts with an id it can
        // fetch.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        Intent intent = new Intent(context, ExchangeOrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

}
