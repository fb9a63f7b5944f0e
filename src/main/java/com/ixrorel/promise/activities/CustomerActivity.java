/*
 * Shows a customer-service web page whose address is fetched from the server, and keeps the page's
 * content view sized around the soft keyboard and navigation bar. initData reads the intent's
 * "message" extra and sends it in a request. Either callback then sets url, falling back to the
 * built-in address on failure or an empty reply, and only after that calls initViews and loadData.
 * onCreate attaches a layout helper that listens for global layout passes and resizes the first
 * child of the content frame whenever the visible window bottom changes.
 */
package com.ixrorel.promise.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import c.b.h0;

import com.ixrorel.promise.ui.WebActivity;

import app.common.basic.http.HttpTool;
import app.common.basic.http.ResponseCallback;
import app.common.basic.http.params.HttpParams;
import app.common.basic.utils.ScreenUtils;
import app.common.main.request.CustomerServiceRequest;

import java.lang.reflect.Method;

/**
 * 客服页面，内容为网络页面
 */
public class CustomerActivity extends WebActivity {


    public String message;

    /**
     * Fallback address used when the request fails or returns an empty string.
     */
    public static final String CUSTOMER_SERVICE_URL = "https://cschat-ccs.aliyun.com/index.htm?tntInstId=YOUR_TENANT_ID&scene=YOUR_SCENE_ID";

    @Override
    public boolean initData() {
        message = this.getIntent().getStringExtra("message");
        // The web views are not built here; requestChatUrl builds and loads them from its callback
        // once url is set.
        requestChatUrl();
        return true;
    }

    // 获取客服页面地址，失败或为空时使用默认地址
    private void requestChatUrl() {
        HttpParams customerHttpParamsHelper = new CustomerServiceRequest();
        customerHttpParamsHelper.addParam("message", message);
        // Both callbacks assign url before calling initViews and loadData, so loading does not
        // start with an unset address.
        this.disposables.b(HttpTool.request(customerHttpParamsHelper, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    url = data;
                } else {
                    url = CUSTOMER_SERVICE_URL;
                }
                initViews();
                loadData();
            }

            @Override
            public void onFailure(int code, String msg) {
                url = CUSTOMER_SERVICE_URL;
                initViews();
                loadData();
            }
        }));
    }

    @Override
    public void onCreate(@h0 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Placed after super.onCreate because the helper takes child 0 of the content frame, which
        // must already exist.
        new NavBarLayoutHelper(activity).attach(this);
    }


    public class NavBarLayoutHelper {
        /**
         * Bottom of the visible frame at the last adjustment; it starts at 0, so the first layout
         * pass always resizes.
         */
        public int lastVisibleBottom;
        public View contentView;
        public ViewGroup.LayoutParams contentParams;

        public NavBarLayoutHelper(Activity activity) {
            contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);

            contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adjustContentHeight();

                        }
                    });
            contentParams = contentView.getLayoutParams();
        }

        private int getVisibleBottom() {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            return r.bottom;
        }

        private void adjustContentHeight() {
            int visibleBottom = getVisibleBottom();
            // Skips layout passes with an unchanged bottom, so the requestLayout below does not
            // lead to another resize for the same state.
            if (visibleBottom != lastVisibleBottom) {
                int screenHeight = contentView.getRootView().getHeight();
                int heightDifference = screenHeight - visibleBottom;
                // A gap larger than a quarter of the root height is taken as the keyboard. With a
                // 2000 px root and a visible bottom of 1200, the gap of 800 exceeds 500, so the
                // height becomes 1200. Smaller gaps count only as the navigation bar.
                if (heightDifference > screenHeight / 4) {
                    // 软键盘弹出时
                    contentParams.height = screenHeight - heightDifference;
                } else {
                    if (ScreenUtils.isNavigationBarHidden(CustomerActivity.this.activity)
                            || !hasNavigationBar(CustomerActivity.this.activity)) {
                        contentParams.height = screenHeight;
                    } else {
                        contentParams.height = screenHeight - getNavigationBarHeight(CustomerActivity.this.activity);
                    }
                }
                contentView.requestLayout();
                lastVisibleBottom = visibleBottom;
            }
        }

        public void attach(Activity activity) {
            new NavBarLayoutHelper(activity);
        }

        public boolean hasNavigationBar(Context activity) {
            boolean hasNavBar = false;
            Resources localResources = activity.getResources();

            // Reads the framework's own flag; id 0 means the resource is absent, and hasNavBar
            // stays false.
            int id = localResources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavBar = localResources.getBoolean(id);
            }
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                // The qemu.hw.mainkeys system property, read through reflection, overrides the
                // resource: "1" means no bar and "0" forces one. Any other value, or a reflection
                // failure, keeps the resource result.
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    hasNavBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavBar = true;
                }
            } catch (Exception e) {
            }
            return hasNavBar;
        }

        /**
         * 获取NavigationBar的高度
         */
        public int getNavigationBarHeight(Context activity) {
            Resources rs = activity.getResources();
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationBarHeight = 0;
            try {
                // With id 0 this throws, and the height stays 0.
                navigationBarHeight = rs.getDimensionPixelSize(id);
            } catch (Exception e) {
            }
            return navigationBarHeight;
        }
    }

}
