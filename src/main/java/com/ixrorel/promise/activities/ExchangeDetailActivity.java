/*
 * Detail and purchase screen for one reward item, taken from the "bean" extra, for the current
 * child. The price shown is the first info entry's price when infos exist, and the item's own
 * price otherwise. A seek bar appears only when there are at least two infos and lets the user
 * switch between them. The buy button is enabled only when the child has enough available points
 * and the daily limit is not used up. Buying sends the product, child and selected info id. Both
 * buying and closing return the item and its list position to the caller, and editing replaces the
 * item and redraws the screen.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.RewardChangeBean;
import com.ixrorel.promise.beans.ShopBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.ui.editExchange.EditExchangeDetailActivity;
import com.ixrorel.promise.view.SeekBarView;
import com.facebook.drawee.view.SimpleDraweeView;

import app.params.BaseRequest;
import app.request.ExchangeProductRequest;

import androidx.annotation.Nullable;

import java.util.Locale;

import toast.ToastUtil;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import user.UserManager;

public class ExchangeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for EditExchangeDetailActivity, checked in onActivityResult.
     */
    public static final int REQUEST_EDIT = 0x0001;

    public TextView todaySurplusText;
    public SimpleDraweeView shopIconView;
    public TextView shopNameText;
    public TextView shopDescText;
    public SeekBarView seekBar;
    public Button startButton;

    public ChildDetailBean childDetail;
    public ShopBean shopBean;
    /**
     * Index of this item in the caller's list. It defaults to 0 and is returned so the caller can
     * update that row.
     */
    public int position;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_detail;
    }

    @Override
    public void initViews() {
        todaySurplusText = findViewById(R.id.tv_today_surplus);
        shopIconView = findViewById(R.id.iv_shop_icon);
        shopNameText = findViewById(R.id.tv_shop_name);
        shopDescText = findViewById(R.id.tv_shop_desc);
        seekBar = findViewById(R.id.seek_bar);
        startButton = findViewById(R.id.btn_start);
    }

    @Override
    public boolean shouldInitData() {
        shopBean = getIntent().getParcelableExtra("bean");
        position = getIntent().getIntExtra("position", 0);
        childDetail = UserManager.getInstance().getCurrentChild();
        // Returns false when either the item or the current child is missing.
        return shopBean != null && childDetail != null;
    }

    @Override
    public void initData() {

        // 设置图片
        shopIconView.setImageURI(shopBean.getCoverData().getUrl());
        // 设置名称
        shopNameText.setText(shopBean.getName());
        // 设置详情
        if (TextUtils.isEmpty(shopBean.getDesc())) {
            shopDescText.setVisibility(View.GONE);
        } else {
            shopDescText.setText(shopBean.getDesc());
        }

        // The first colour marks an item with no exchanges left today or with no daily limit. Any
        // other item gets the second colour.
        if (shopBean.getExchangeUse() == 0 || shopBean.getExchangeTotal() == 0) {
            todaySurplusText.setTextColor(Color.parseColor("#EB8A76"));
        } else {
            todaySurplusText.setTextColor(Color.parseColor("#334054"));
        }
        // 设置剩余数量
        if (shopBean.getExchangeTotal() == 0) {
            todaySurplusText.setVisibility(View.GONE);
        } else {
            todaySurplusText.setText(
                    String.format(Locale.CHINA, "今日剩余：%d/%d", shopBean.getExchangeUse(), shopBean.getExchangeTotal())
            );
        }

        // With a single info there is nothing to choose, so the seek bar is hidden.
        if (shopBean.getInfos() != null && shopBean.getInfos().size() > 1) {
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setData(shopBean.getInfos());
        } else {
            seekBar.setVisibility(View.GONE);
        }


        if (shopBean.getInfos() != null && shopBean.getInfos().size() > 0) {
            startButton.setText(
                    String.format(
                            Locale.CHINA,
                            "%s 积分兑换",
                            shopBean.getInfos().get(0).getPrice()
                    )
            );
        } else {
            startButton.setText(
                    String.format(Locale.CHINA, "%s 积分兑换", shopBean.getPrice())
            );
        }

        // 设置是否可以点击
        if (childDetail.getChildIntegralData().getAvailableAmount() < (shopBean.getInfos() != null && shopBean.getInfos().size() > 0
                ? shopBean.getInfos().get(0).getPrice() : shopBean.getPrice())
                || (shopBean.getExchangeUse() == 0 && shopBean.getExchangeTotal() != 0)) {
            startButton.setBackground(getResources().getDrawable(R.drawable.shape_color_dddddd_r25));
            startButton.setEnabled(false);
        } else {
            startButton.setBackground(getResources().getDrawable(R.drawable.shape_orange_c25));
            startButton.setEnabled(true);
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        // Redraws the price and the enabled state each time a different info entry is selected.
        seekBar.setListener(this::updateExchangeButton);
    }

    /**
     * position indexes getInfos() and must be in range. As in initData, a total of 0 means no
     * daily limit.
     */
    private void updateExchangeButton(int position) {
        startButton.setText(String.format(Locale.CHINA, "%d 积分兑换", shopBean.getInfos().get(position).getPrice()));
        if (childDetail.getChildIntegralData().getAvailableAmount() < shopBean.getInfos().get(position).getPrice()
                || (shopBean.getExchangeUse() == 0 && shopBean.getExchangeTotal() != 0)) {
            startButton.setBackground(getResources().getDrawable(R.drawable.shape_color_dddddd_r25));
            startButton.setEnabled(false);
        } else {
            startButton.setBackground(getResources().getDrawable(R.drawable.shape_orange_c25));
            startButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (shopBean == null) {
            ToastUtil.show(activity, "商品信息错误");
            finish();
            return;
        }
        switch (view.getId()) {
            case R.id.btn_start:
                submitExchange();
                break;
            case R.id.iv_close:
                Intent intent = new Intent();
                // The item's price is reset to the first info's price before returning, so the
                // caller's list shows the default price.
                if (shopBean.getInfos() != null && shopBean.getInfos().size() > 0) {
                    shopBean.setPrice(shopBean.getInfos().get(0).getPrice());
                }

                intent.putExtra("shopBean", shopBean);
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_edit:
                // Only items that have info entries can be edited.
                if (shopBean.getInfos() != null && shopBean.getInfos().size() > 0) {
                    Intent editIntent = new Intent(activity, EditExchangeDetailActivity.class);
                    editIntent.putExtra("bean", shopBean);
                    startActivityForResult(editIntent, REQUEST_EDIT);
                } else {
                    ToastUtil.show(activity, "该商品不可编辑");
                }
                break;
        }
    }

    public final void submitExchange() {
        BaseRequest exchangeProductRequest = new ExchangeProductRequest(true);
        exchangeProductRequest.addHeader("productId", shopBean.getProductId());
        exchangeProductRequest.addHeader("childId", String.valueOf(childDetail.getChildId()));
        // The selected info comes from the seek bar. Disabling the button blocks repeated taps
        // while the request is in flight.
        exchangeProductRequest.addHeader("infoId", seekBar.getInfoId());
        startButton.setEnabled(false);
        disposables.add(HttpTool.requestWithCallback(exchangeProductRequest, new ResponseCallback<RewardChangeBean>() {
            @Override
            public void onSuccess(RewardChangeBean data) {
                Intent intent = new Intent();
                if (shopBean.getInfos() != null && shopBean.getInfos().size() > 0) {
                    shopBean.setPrice(shopBean.getInfos().get(0).getPrice());
                }
                // The remaining count is lowered locally so the caller's list matches without
                // reloading.
                shopBean.setExchangeUse(shopBean.getExchangeUse() - 1);

                intent.putExtra("shopBean", shopBean);
                intent.putExtra("changeBean", data);
                intent.putExtra("position", position);

                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onStart(int code) {
            }

            @Override
            public void onProgress(int progress) {
                startButton.setEnabled(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, msg);
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && data != null) {
            // The result code is not checked. Any result that carries data replaces the item, and
            // initData then redraws the whole screen from it.
            shopBean = (ShopBean) data.getParcelableExtra("bean");
            initData();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // The 0 means no enter animation for the screen underneath, and this screen fades out.
        overridePendingTransition(0, R.anim.anim_alpha_out);
    }
}
