/*
 * Lets the user define a custom exchange item: a name, a description, a point cost, a daily
 * exchange count and an icon picked from a grid. The icon list is loaded off the main thread once
 * the screen is set up, then handed to the adapter on the main thread. Each tap records the chosen
 * position in selectedIcon. On save, submit validates the fields, builds a ShopBean, serializes it
 * to JSON and sends it with the current child's id. Success returns RESULT_OK and closes the
 * screen; failure stops the button's loading state and shows the reported message.
 */
package com.ixrorel.promise.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShopBean;
import com.ixrorel.promise.beans.ShopInfoItem;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;
import com.google.gson.GsonBuilder;

import app.adapter.IconSelectAdapter;
import app.bootstrap.IconPackLoader;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http2.SchedulerTransformer;
import app.params.BaseRequest;
import app.recycler.GridOffsetDecoration;
import app.recycler.GridSpacingDecoration;
import app.request.ProductCreateRequest;
import app.response.ResponseBean;
import toast.ToastUtil;
import user.UserManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建自定义兑换
 */

public class CreateCustomExchangeActivity extends BaseActivity {

    public EditText nameEdit;
    public EditText descEdit;
    public EditText scoreEdit;
    public EditText timeEdit;
    public RecyclerView iconList;
    public SubmitButton saveButton;

    // 图标编号
    public int selectedIcon = -1;
    // 选择图标适配器
    public IconSelectAdapter iconAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_exchange;
    }

    @Override
    public String getPageTitle() {
        return "创建兑换项";
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initViews() {
        nameEdit = findViewById(R.id.edit_name);
        descEdit = findViewById(R.id.edit_desc);
        scoreEdit = findViewById(R.id.edit_score);
        timeEdit = findViewById(R.id.edit_time);
        iconList = findViewById(R.id.list_icons);
        saveButton = findViewById(R.id.btn_save);
    }

    @Override
    public void initData() {
        iconAdapter = new IconSelectAdapter();
        // One 20 dp value, converted to pixels, serves as both gaps of the spacing decoration, and
        // the offset decoration adds 12 dp. The layout manager and both decorations all use 3
        // spans and horizontal orientation so that their layouts agree.
        int decorationWidth = DensityUtils.dpToPxInt(activity, 20);
        iconList.setLayoutManager(new GridLayoutManager(activity, 3, RecyclerView.HORIZONTAL, false));
        iconList.addItemDecoration(new GridSpacingDecoration(RecyclerView.HORIZONTAL, 3, decorationWidth, decorationWidth));
        iconList.addItemDecoration(new GridOffsetDecoration(RecyclerView.HORIZONTAL, 3, DensityUtils.dpToPxInt(activity, 12)));
        iconList.setAdapter(iconAdapter);
        // Change animations are set to take zero time, so moving the selection highlight redraws
        // at once with no animated change.
        if (iconList.getItemAnimator() != null) {
            iconList.getItemAnimator().setChangeDuration(0L);
        }
    }

    @Override
    public void onDelayedInit() {
        // Icons are fetched here, after initData has created iconAdapter to receive them.
        fetchIcons();
    }

    /**
     * Observable.just(1) only starts the chain, and loadIcons does not use the value. loadIcons
     * runs on the background scheduler and onIconsLoaded runs on the main thread. On an error the
     * stack trace is printed and the grid stays empty.
     */
    public final void fetchIcons() {
        disposables.add(
                ((Observable<Integer>) SchedulerTransformer.subscribeOnBackground(Observable.just(1)))
                        .map(this::loadIcons)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onIconsLoaded, Throwable::printStackTrace)
        );
    }

    private List loadIcons(Integer type) throws Throwable {
        return new IconPackLoader(1).loadIcons(this);
    }

    private void onIconsLoaded(List icons) throws Throwable {
        iconAdapter.addAllItems(icons);
        iconAdapter.notifyDataSetChanged();
    }

    @Override
    public void initListeners() {
        iconAdapter.setOnItemClickListener(iconList, this::onIconSelected);
    }

    /**
     * Stores the tapped position twice: in the adapter, which uses it for highlighting, and in
     * selectedIcon, which submit later resolves back to the icon item.
     */
    private void onIconSelected(int type, View view, int position) {
        iconAdapter.setSelectedPosition(position);
        selectedIcon = position;
    }

    /**
     * The checks run in order (name, description, score, daily count, icon) and stop at the first
     * failure with a toast. Score and count go through parseCount, so empty, non-numeric, zero,
     * negative or out-of-int text all count as missing. For example, "abc" and "3000000000" both
     * give 0 and are rejected.
     */
    public final void submit() {
        if (TextUtils.isEmpty(nameEdit.getText())) {
            ToastUtil.showToast(activity, "请输名称");
            return;
        }
        if (TextUtils.isEmpty(descEdit.getText())) {
            ToastUtil.showToast(activity, "请输描述");
            return;
        }
        if (parseCount(scoreEdit) <= 0) {
            ToastUtil.showToast(activity, "请输入积分");
            return;
        }
        if (parseCount(timeEdit) <= 0) {
            ToastUtil.showToast(activity, "每日兑换次数");
            return;
        }
        if (selectedIcon == -1) {
            ToastUtil.showToast(activity, "请选择一个图标");
            return;
        }
        ShopBean shopBean = new ShopBean();
        shopBean.name = nameEdit.getText().toString();
        shopBean.content = descEdit.getText().toString();
        // The product cover is the name of the selected icon, without its extension.
        shopBean.cover = iconAdapter.getItem(selectedIcon).getNameWithoutExtension();
        // The score becomes the single price entry, paired with the unit label "分".
        ArrayList<ShopInfoItem> list = new ArrayList<>();
        list.add(new ShopInfoItem(parseCount(scoreEdit), "分"));
        shopBean.infos = list;
        // childId stays unset when there is no current child, and the childId header further down
        // is skipped in that same case.
        if (UserManager.getInstance().getCurrentChild() != null) {
            shopBean.childId = UserManager.getInstance().getCurrentChild().getChildId();
        }
        shopBean.exchangeTotal = parseCount(timeEdit);

        GsonBuilder gson = new GsonBuilder();
        // Only ShopBean fields marked @Expose are written to the JSON; all other fields are left
        // out.
        gson.excludeFieldsWithoutExposeAnnotation();
        BaseRequest request = new ProductCreateRequest(true);
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        // The whole item is sent as one JSON string under the "json" header key.
        request.addHeader("json", gson.create().toJson(shopBean));
        // The button stays in its loading state until a reply arrives. Only onFailure stops it,
        // since onSuccess closes the screen.
        saveButton.startLoading();
        disposables.add(
                HttpTool.requestWithCallback(request, new ResponseCallback<ResponseBean>() {
                    @Override
                    public void onStart(int id) {
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(ResponseBean response) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int id, String msg) {
                        saveButton.stopLoading();
                        ToastUtil.showToast(activity, msg);
                    }
                })
        );
    }

    /** The field's number, or 0 when it is empty or too long for an int. */
    private static int parseCount(EditText edit) {
        try {
            return Integer.parseInt(edit.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save) {
            submit();
        } else {
            // A click on any view other than save that reaches this listener closes the screen
            // without saving.
            finish();
        }
    }
}
