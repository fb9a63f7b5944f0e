package com.ixrorel.promise.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrorel.basic.ui.BasicActivity;

import java.util.ArrayList;
import java.util.List;

import activity.ActivityStack;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import j6.PageTracker;

/**
 * Base of the app's pages on top of {@link BasicActivity}: the layout comes from
 * {@link #getLayoutId()}; the page is listed in {@link PageTracker}
 * while it exists and tells requests whether it is visible; subscriptions in {@link #disposables}
 * end with the page.
 */
public abstract class BaseActivity extends BasicActivity implements ActivityStack.PageInfo {
    public static final int REQUEST_CODE_PERMISSIONS = 1000;

    public Context context;
    public CompositeDisposable disposables = new CompositeDisposable();
    public boolean visible;
    public PageTracker.Page page;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        this.context = this;
        page = new PageTracker.Page(getPageName());
        PageTracker.getInstance().push(page);
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        // A page set up by BasicActivity (not closed in shouldInitData) loads its content once.
        if (!isFinishing()) {
            loadData();
        }
    }

    /**
     * Whether a touch outside the focused text field hides the soft keyboard; pages with their own
     * input handling (e.g. chat) answer false.
     */
    public boolean shouldHideKeyboard() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && shouldHideKeyboard()) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                Rect rect = new Rect();
                focus.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The layout of the page; pages give it here.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Pages load their data unless they say otherwise (e.g. when a required extra is missing).
     */
    @Override
    public boolean shouldInitData() {
        return true;
    }

    /**
     * Nothing to do after the first 200 ms unless the page has something.
     */
    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    public void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        PageTracker.getInstance().remove(page);
        super.onDestroy();
    }

    /**
     * True between onResume and onPause.
     */
    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * The name the page is tracked under; the class name unless the page names itself.
     */
    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }

    public String getPageTitle() {
        return getPageName();
    }

    public String getTitleText() {
        return "";
    }

    /**
     * Pages that draw under the status bar set the window up here; runs once the page is built.
     */
    public void setStatusBarTransparent() {
    }

    /**
     * Pages that load their content in one place do it here; onCreate calls it once the page is set up.
     */
    public void loadData() {
    }

    /**
     * True when every permission is granted; otherwise asks for the missing ones with
     * {@link #REQUEST_CODE_PERMISSIONS} and returns false (the page goes on in
     * onRequestPermissionsResult).
     */
    public boolean checkPermissions(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        return false;
    }
}
