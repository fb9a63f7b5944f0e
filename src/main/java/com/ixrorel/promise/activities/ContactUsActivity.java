/*
 * Shows a contact page whose two copy buttons put a fixed contact ID on the system clipboard and
 * confirm with a toast, while any other clicked view closes the page. shouldInitData returns
 * false, and the view, data and listener hooks are left empty.
 */
package com.ixrorel.promise.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import toast.ToastUtil;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
    public static final String WECHAT_ID = "example_wechat";
    public static final String QQ_NUMBER = "100000001";

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    public void bindViews() {

    }

    @Override
    public boolean shouldInitData() {
        return false;
    }

    public final void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("qq", text);
        // getSystemService can return null, so the clip is set only when a clipboard manager was
        // obtained.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        ToastUtil.show(context, "复制成功");
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The view id is checked against each copy button in turn; a click that matches neither
        // falls through to finish().
        if (v.getId() == R.id.btn_copy_qq) {
            copyToClipboard(QQ_NUMBER);
        } else if (v.getId() == R.id.btn_copy_wx) {
            copyToClipboard(WECHAT_ID);
        } else {
            finish();
        }
    }

    @Override
    public String getPageTitle() {
        return "联系我们";
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }
}
