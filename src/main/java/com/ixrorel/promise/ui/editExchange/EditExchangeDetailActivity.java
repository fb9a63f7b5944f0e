/*
 * Edits one shop item, passed in as the "bean" extra, and saves it with ProductEditRequest. An
 * item with at most one info entry is edited through the description and score inputs. An item
 * with more entries lists them, and tapping a row opens EditScoreActivity; its result writes the
 * new price back into shop. saveShop writes shop as JSON, keeping only @Expose fields, into the
 * "json" header. On success it returns the server's copy as "bean" with RESULT_OK.
 */
package com.ixrorel.promise.ui.editExchange;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ShopInfoAdapter;
import androidx.annotation.Nullable;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.request.ProductEditRequest;
import user.UserManager;
import toast.ToastUtil;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.EditScoreActivity;
import com.ixrorel.promise.beans.ShopBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.google.gson.GsonBuilder;

import java.util.Locale;

public class EditExchangeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that openScoreEditor sends and onActivityResult matches to pick out the score
     * editor's result.
     */
    public static final int REQUEST_SCORE = 1;
    /*------------------------ ui ----------------------*/
    public TopNavigationWidgets toolbar;
    /**
     * 列表
     */
    public RecyclerView recyclerView;
    /**
     * 描述
     */
    public EditText descInput;
    /**
     * 分数
     */
    public EditText scoreInput;
    /**
     * 保存
     */
    public SubmitButton saveButton;
    /*------------------------ obj ----------------------*/
    /**
     * 商铺
     */
    public ShopBean shop;
    /**
     * 适配器
     */
    public ShopInfoAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_exchange;
    }

    @Override
    public boolean shouldInitData() {
        shop = getIntent().getParcelableExtra("bean");
        return shop != null;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        descInput = findViewById(R.id.edit_desc);
        scoreInput = findViewById(R.id.edit_score);
        saveButton = findViewById(R.id.btn_save);
    }

    @Override
    public void initData() {
        toolbar.setTitle(String.format(Locale.CHINA, "%s", shop.getName()));
        // The info count picks the mode: null, zero or one entry uses the inputs, more uses the
        // list. saveShop later tells the two modes apart by whether recyclerView is visible.
        if (shop.getInfos() == null || shop.getInfos().size() <= 1) {
            recyclerView.setVisibility(View.GONE);
            descInput.setText(shop.getContent());
            // The price is cast to int, so a fractional price such as 12.5 shows as 12.
            scoreInput.setText(String.valueOf((int) shop.getPrice()));
        } else {
            adapter = new ShopInfoAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            adapter.addAllItems(shop.getInfos());
            adapter.notifyDataSetChanged();
        }
        // When a current child is set, the shop is tagged with that child's id before saving;
        // otherwise childId stays as received.
        if (UserManager.getInstance().getCurrentChild() != null) {
            shop.setChildId(UserManager.getInstance().getCurrentChild().getChildId());
        }
    }

    @Override
    public void initListeners() {
        // adapter exists only in list mode, so row clicks are wired only then.
        if (adapter != null) {
            adapter.setOnItemClickListener(recyclerView, this::openScoreEditor);
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onClick(View v) {
        // Any view other than back leads to saveShop.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            saveShop();
        }
    }

    @Override
    public String getPageTitle() {
        return "编辑兑换项";
    }

    /**
     * 点击编辑分数
     */
    private void openScoreEditor(int viewType, View view, int index) {
        Intent intent = new Intent(activity, EditScoreActivity.class);
        // The row index goes out and comes back in the result, so onActivityResult knows which
        // info to update.
        intent.putExtra("position", index);
        startActivityForResult(intent, REQUEST_SCORE);
    }

    /**
     * 保存
     */
    public final void saveShop() {
        if (recyclerView.getVisibility() != View.VISIBLE) {
            if (TextUtils.isEmpty(descInput.getText())) {
                ToastUtil.show(activity, "请填写描述");
                return;
            }
            int score;
            try {
                // Empty input and text that is not an int both become 0, for example "abc" gives
                // 0. "-3" parses to -3. All of these fail the check below.
                score = TextUtils.isEmpty(scoreInput.getText()) ? 0 : Integer.parseInt(scoreInput.getText().toString());
            } catch (NumberFormatException e) {
                score = 0;
            }
            if (score <= 0) {
                ToastUtil.show(activity, "至少为1分");
                return;
            }
            shop.setContent(descInput.getText().toString());
            // 只有一个值的情况
            shop.getInfos().get(0).setPrice(score);
        }
        // Only fields marked @Expose are written into the JSON, which is sent as a request header.
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        BaseRequest request = new ProductEditRequest(true);
        request.addHeader("json", builder.create().toJson(shop));
        // On success the button stays loading because the screen finishes; only failure resets it.
        saveButton.startLoading();
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ShopBean>() {
            @Override
            public void onStart(int accessId) {
            }

            @Override
            public void onProgress(int accessId) {

            }

            @Override
            public void onSuccess(ShopBean data) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("bean", data);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                saveButton.stopLoading();
                ToastUtil.show(activity, message);
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCORE) {
            if (data != null) {
                // Both extras default to -1, so a missing position or a value below 1 shows the
                // minimum-score message. For example, position 2 with value 30 sets the third
                // info's price to 30 and redraws the list. The result is read whatever resultCode
                // is, and a null data does nothing.
                int position = data.getIntExtra("position", -1);
                int value = data.getIntExtra("value", -1);
                if (position == -1 || value <= 0) {
                    ToastUtil.show(activity, "至少为1分");
                } else {
                    shop.getInfos().get(position).setPrice(value);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
