/*
 * Shows one mall product and lets the current child redeem it with their balance. start() passes
 * the product bean in the Intent. shouldInitData() requires a current child and reads the bean,
 * and initData() fills the views, chooses which form sections to show from the product type, then
 * calls updateExchangeButton() to set the button state. Pressing the exchange button checks the
 * fields that type needs and sends a BuyGoodRequest. On success it updates the bean and the
 * child's balance, announces the change on EventBus, opens the order detail screen and finishes.
 */
package com.ixrorel.promise.activities.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.ExchangeOrderBean;
import com.ixrorel.promise.beans.MallBannerBean;
import com.ixrorel.promise.beans.ProtocolMallBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.view.NumberTextView;
import com.to.aboomy.pager2banner.Banner;

import org.greenrobot.eventbus.EventBus;

import app.adapter.MallBannerAdapter;
import app.event.ChildHolder;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.datepicker.CityPickerDialog;
import app.request.BuyGoodRequest;
import toast.ToastUtil;
import user.UserManager;

import java.util.ArrayList;
import java.util.Locale;

public class ProtocolCurrencyExchangeActivity extends BaseActivity {

    public TextView titleText;
    public NumberTextView numberText;
    public TextView smallDescText;
    public Banner banner;
    public MallBannerAdapter adapter;
    public TextView sendText;
    public TextView remainingNumberText;
    public TextView availableNumberText;
    public EditText contactEdit;
    public ConstraintLayout contractLayout;
    public EditText phoneEdit;
    public EditText addressEdit;
    public ConstraintLayout addressLayout;
    public ConstraintLayout cityLayout;
    public ConstraintLayout phoneLayout;
    public Button exchangeButton;
    /**
     * Product being redeemed, read from the Intent in shouldInitData(). The success callback
     * changes its stock and remaining count.
     */
    public ProtocolMallBean mallBean;
    public TextView accountNumberText;
    public Button cityButton;
    /**
     * Picker positions for province, city and district. -1 means nothing has been picked yet. They
     * are passed back to the picker so that reopening it preselects the last choice.
     */
    public int provinceIndex = -1;
    public int cityIndex = -1;
    public int districtIndex = -1;

    /**
     * The extra key must match the one read with getParcelableExtra in shouldInitData(), so the
     * bean travels as a Parcelable.
     */
    public static void start(Context context, ProtocolMallBean mallBean) {
        Intent intent = new Intent(context, ProtocolCurrencyExchangeActivity.class);
        intent.putExtra("mallProductEntity", mallBean);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol_currency_exchange;
    }

    @Override
    public void initViews() {
        titleText = findViewById(R.id.proto_currency_exchange_name);
        numberText = findViewById(R.id.proto_currency_exchange_number);
        smallDescText = findViewById(R.id.proto_currency_exchange_small_desc);
        sendText = findViewById(R.id.proto_currency_exchange_send);
        remainingNumberText = findViewById(R.id.proto_currency_exchange_remaining_number);
        availableNumberText = findViewById(R.id.proto_currency_exchange_ava_number);
        contactEdit = findViewById(R.id.contract_edit);
        contractLayout = findViewById(R.id.proto_currency_exchange_contract_cl);
        phoneEdit = findViewById(R.id.phone_number_edit);
        addressEdit = findViewById(R.id.address_edit);
        addressLayout = findViewById(R.id.proto_currency_exchange_address_cl);
        cityLayout = findViewById(R.id.proto_currency_exchange_city_cl);
        phoneLayout = findViewById(R.id.proto_currency_exchange_phone_cl);
        exchangeButton = findViewById(R.id.bt_exchange_now);
        accountNumberText = findViewById(R.id.tv_account_number);
        cityButton = findViewById(R.id.city_edit);
        banner = findViewById(R.id.banner);
    }

    @Override
    public boolean shouldInitData() {
        // Without a current child the screen closes and initialisation is skipped, because
        // updateExchangeButton() and onClick() both dereference the current child.
        if (UserManager.getInstance().getChildManager().getCurrentChild() == null) {
            finish();
            return false;
        }
        mallBean = getIntent().getParcelableExtra("mallProductEntity");
        return true;
    }

    @Override
    public void initData() {
        // A missing extra leaves every view unfilled and the button state unset.
        if (mallBean == null)
            return;

        titleText.setText(mallBean.getProductName());
        numberText.setText(mallBean.getDisplayPrice());
        smallDescText.setText(mallBean.getDescription());
        adapter = new MallBannerAdapter();
        banner.setAdapter(adapter);
        adapter.addAllItems(mallBean.getMediaList());
        adapter.notifyDataSetChanged();

        // The visible sections match what onClick() checks for each type. Type 3 needs no form,
        // type 2 needs contact, phone, city and address, and type 1 needs only phone. Any other
        // type leaves the layout defaults.
        if (mallBean.getProductType() == 3) {
            phoneLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            contractLayout.setVisibility(View.GONE);
            cityLayout.setVisibility(View.GONE);
        } else if (mallBean.getProductType() == 2) {
            phoneLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            contractLayout.setVisibility(View.VISIBLE);
            cityLayout.setVisibility(View.VISIBLE);
        } else if (mallBean.getProductType() == 1) {
            phoneLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            contractLayout.setVisibility(View.GONE);
            cityLayout.setVisibility(View.GONE);
        }
        // The shortcut that copies the account's mobile into the phone field is shown only when
        // that mobile is non-empty.
        if (TextUtils.isEmpty(UserManager.getInstance().getAccountManager().getCurrentUser().getMobile())) {
            accountNumberText.setVisibility(View.INVISIBLE);
        } else {
            accountNumberText.setVisibility(View.VISIBLE);
        }


        updateExchangeButton();
    }

    @Override
    public void loadData() {
    }

    /**
     * Starts from the enabled default label and then downgrades it. Runs once from initData() and
     * again after each successful exchange, so it must reset the text and enabled flag every time.
     */
    public final void updateExchangeButton() {

        exchangeButton.setText("立即兑换");
        exchangeButton.setEnabled(true);

        if (mallBean.getConfig() != null) {
            sendText.setText(mallBean.getConfig().getExpressMessage());
            // -1 means there is no daily limit
            if (mallBean.getConfig().getDayLimit() == -1)
                availableNumberText.setVisibility(View.GONE);
            else {
                availableNumberText.setVisibility(View.VISIBLE);
                // Remaining count is clamped at zero for display. For example, remaining 2 with a
                // day limit of 5 shows " | 今日可兑换2/5", and remaining -1 shows 0/5.
                availableNumberText.setText(String.format(Locale.CHINA, " | 今日可兑换%d/%d", Math.max(mallBean.getRemainingCount(), 0), mallBean.getConfig().getDayLimit()));
            }
        }
        // Negative stock is displayed as 0.
        remainingNumberText.setText(String.valueOf(Math.max(mallBean.getStock(), 0)));


        // Redeemable when stock is positive and either there is no config, or both of these hold:
        // the daily count is left or unlimited (-1), and the limit is positive or unlimited. For
        // example, stock 3 with a day limit of 0 fails and falls into the else branch. Day limit
        // -1 with remaining 0 passes.
        if (mallBean.getStock() > 0 && (mallBean.getConfig() == null ||
                ((mallBean.getRemainingCount() > 0 || mallBean.getConfig().getDayLimit() == -1) &&
                (mallBean.getConfig().getDayLimit() > 0 || mallBean.getConfig().getDayLimit() == -1)))) {

            // The displayed price must be an integer string, because Integer.parseInt throws
            // otherwise. A balance below the price disables the button with the
            // insufficient-balance label.
            if (UserManager.getInstance().getChildManager().getCurrentChild().getChildIntegralData().getYdbCount() < Integer.parseInt(mallBean.getDisplayPrice())) {
                exchangeButton.setText("约定币不足");
                exchangeButton.setEnabled(false);
            }
        } else {

            // Stock is checked first, so an out-of-stock item shows the stock label even when the
            // daily limit is also reached. Every other way to reach this branch has a non-null
            // config with remaining <= 0 or limit <= 0, so one of the two labels is always set.
            exchangeButton.setEnabled(false);
            if (mallBean.getStock() <= 0) {
                exchangeButton.setText("库存不足");
            } else if (mallBean.getRemainingCount() <= 0 || mallBean.getConfig().getDayLimit() <= 0) {
                exchangeButton.setText("已达兑换上限");
            }

        }

    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initListeners() {
        // Assumes initData() created the adapter. Tapping a banner item opens the full-screen
        // preview of that item.
        adapter.setOnItemClickListener(null, (index, view, position) -> {
            openImagePreview(view, position);
        });
    }

    /**
     * Only media of type 1 go into the preview list, so the clicked adapter position is converted
     * to an index within that filtered list. The code records images.size() when the loop reaches
     * the clicked item. For example, with [video, image, image] and a click at 2, the index is 1.
     * With [image, video, image] and a click at 1 (the video), the index is also 1, the next
     * image.
     */
    private void openImagePreview(View originView, int position) {
        ArrayList<ImageBean> images = new ArrayList<>();
        int previewPosition = 0;
        int i = 0;
        for (MallBannerBean e : mallBean.getMediaList()) {
            if (i == position)
                previewPosition = images.size();
            i++;
            if (e.getType() == 1) {
                ImageBean imageBean = new ImageBean();
                imageBean.image = e.getMediaUrl();
                images.add(imageBean);
            }
        }
        Intent intent = new Intent(activity, MediaDetailsActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("position", previewPosition);
        // The clicked view is used as the shared element under the transition name "images".
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, originView, "images").toBundle());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.bt_exchange_now) {
            if (mallBean == null)
                return;
            // Every product sends productId and childId. Type 3 sends nothing more.
            BaseRequest request = new BuyGoodRequest();
            request.addHeader("productId", mallBean.getProductId());
            request.addHeader("childId", UserManager.getInstance().getChildManager().getCurrentChild().getChildId());
            // Fields are checked in the order contact, phone, city, address. The first empty one
            // shows a toast and returns before any request is built into a call. Contact and phone
            // are trimmed, but city and address are sent as typed.
            if (mallBean.getProductType() == 2) {
                if (TextUtils.isEmpty(contactEdit.getText().toString().trim())) {
                    ToastUtil.show(activity, "联系人不能为空");
                    return;
                }
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    ToastUtil.show(activity, "手机号码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(cityButton.getText().toString())) {
                    ToastUtil.show(activity, "收货地址不能为空");
                    return;
                }
                if (TextUtils.isEmpty(addressEdit.getText().toString())) {
                    ToastUtil.show(activity, "收货地址不能为空");
                    return;
                }
                request.addHeader("mobile", phoneEdit.getText().toString().trim());
                request.addHeader("name", contactEdit.getText().toString().trim());
                request.addHeader("address", addressEdit.getText().toString());
                request.addHeader("area", cityButton.getText().toString());
            } else if (mallBean.getProductType() == 1) {
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    ToastUtil.show(activity, "手机号码不能为空");
                    return;
                }
                request.addHeader("mobile", phoneEdit.getText().toString().trim());
            }
            // The call is stored in disposables together with the activity's other subscriptions.
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ExchangeOrderBean>() {
                @Override
                public void onStart(int taskId) {
                }

                @Override
                public void onProgress(int taskId) {
                }

                @Override
                public void onSuccess(ExchangeOrderBean result) {
                    // A null result is ignored silently: no toast and no state change.
                    if (result == null)
                        return;
                    // Mirrors the server's stock and daily-count decrement locally and refreshes
                    // the button from the new values.
                    mallBean.setStock(mallBean.getStock() - 1);
                    mallBean.setRemainingCount(mallBean.getRemainingCount() - 1);
                    updateExchangeButton();

                    // The balance returned by the server replaces the child's local count. The
                    // child is then saved back and posted as a ChildHolder with 0 so other
                    // listeners see the new balance.
                    ChildDetailBean newChild = UserManager.getInstance().getChildManager().getCurrentChild();
                    newChild.getChildIntegralData().setYdbCount(result.getYdbCount());
                    UserManager.getInstance().getChildManager().setCurrentChild(newChild);
                    EventBus.getDefault().post(new ChildHolder(0, newChild));

                    ToastUtil.show(activity, "兑换成功");
                    Intent orderDetailIntent = new Intent(activity, ExchangeOrderDetailActivity.class);
                    orderDetailIntent.putExtra("orderBean", result);
                    startActivity(orderDetailIntent);

                    finish();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    // This specific code gets the same fixed text as the insufficient-balance
                    // button label. Any other failure shows the server's message.
                    if (code == 100180001) {
                        ToastUtil.show(activity, "约定币不足");
                    } else {
                        ToastUtil.show(activity, errorMsg);
                    }
                }
            }));
        } else if (v.getId() == R.id.tv_account_number) {
            // Tapping the account number fills the phone field with the account's mobile.
            phoneEdit.setText(UserManager.getInstance().getAccountManager().getCurrentUser().getMobile());
        } else if (v.getId() == R.id.city_edit) {
            showAreaPicker();
        }
    }

    /**
     * 修改城市
     */
    public final void showAreaPicker() {
        // Opens the area picker on the last picked positions. Before the first pick these are -1.
        CityPickerDialog.Builder builder = new CityPickerDialog.Builder<>(activity);
        builder.setSelectedPositions(provinceIndex, cityIndex, districtIndex);
        builder.create().show();
        builder.listener = (dialog, provinceTitle, cityTitle, districtTitle, pIndex, cIndex, dIndex) -> {
            // The city button shows the three picked titles joined by spaces, so it is never empty
            // after a pick. onClick() relies on that for its city check. The indices are saved for
            // the next open.
            cityButton.setText(String.format("%s %s %s", provinceTitle, cityTitle, districtTitle));
            provinceIndex = pIndex;
            cityIndex = cIndex;
            districtIndex = dIndex;
        };
    }

}
