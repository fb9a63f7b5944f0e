/*
 * Hosts a web page in a JS-bridge WebView and exposes native features to it. shouldInitData reads
 * the target URL, title options, share data and child data from the intent. A URL that does not
 * look like an http, ftp or file link is Base64-decoded. onDelayedInit loads the page, adding the
 * app's request headers only for company.example hosts. initListeners installs the URL, SSL,
 * progress, title and fullscreen-video handling, and registers the named bridge handlers the page
 * calls for child and user info, server POSTs, video playback, sharing, screenshots, analytics,
 * deep links and closing. Payment results arrive in onActivityResult and are answered through the
 * bridge by callback id, and the inner NavigationBarHelper resizes the content view for the soft
 * keyboard and navigation bar.
 */
package com.ixrorel.promise.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import app.share.ImageShareDialog;
import app.share.TypedShareDialog;

import androidx.annotation.Nullable;

import app.bean.TypeBean;
import app.bean.UrlParamsBean;

import app.dimen.DeviceUtils;
import app.dimen.TimeUtils;

import app.http2.PagedItem;
import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.json.GsonProvider;

import app.params.BaseRequest;
import app.params.RequestHeaderBuilder;


import app.response.ResponseBean;

import deeplink.DeepLinkRouter;

import toast.ToastUtil;

import app.web.EvaluationWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import com.google.gson.reflect.TypeToken;

import user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.annotation.NonNull;

/**
 * Acts as the click listener for the top bar: btn_back closes with RESULT_OK, and any other
 * clicked view opens the share dialog.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    public TopNavigationWidgets topNavigation;
    public BridgeWebView webView;
    public ProgressBar progressBar;

    /**
     * May hold a Base64 form when the activity starts; shouldInitData replaces it with the decoded
     * text.
     */
    public String url;
    public String title;
    /**
     * When true (the default), the page's own title overwrites the navigation title as soon as
     * WebView reports it.
     */
    public boolean htmlTitle = true;

    // 分享bean
    public ShareDefaultBean shareBean;
    public ImageButton shareButton;
    public TextView rightText;
    // 小孩信息
    public ChildDetailBean childBean;
    /**
     * onActivityResult treats results with this request code as payment results and relays them to
     * the page.
     */
    public static final int REQUEST_PAY = 17;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initViews() {
        topNavigation = findViewById(R.id.widgets_top_bar);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.pgb_webview);
        shareButton = findViewById(R.id.btn_share);
        rightText = findViewById(R.id.right_text);

    }

    @Override
    public boolean shouldInitData() {
        // The fields read here are later used by initData for the title and share button and by
        // onDelayedInit for loading.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        htmlTitle = getIntent().getBooleanExtra("html_title", true);
        shareBean = getIntent().getParcelableExtra("shareBean");
        childBean = getIntent().getParcelableExtra("childBean");
        //如果传入的小孩数据为空 则获mainapp中的小孩信息
        if (childBean == null) {
            childBean = UserManager.getInstance().getChildManager().getCurrentChild();
        }
        // TextUtils.isEmpty also covers null, so isHttpUrl below never receives a null url.
        if (TextUtils.isEmpty(url)) {
            finish();
            return false;
        }
        if (!isHttpUrl(url)) {
            try {
                byte[] btrl = Base64.decode(url.getBytes(), Base64.DEFAULT);
                url = new String(btrl);
            } catch (Exception e) {
            }
        }
        return true;
    }

    public boolean isHttpUrl(String urls) {
        String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(urls.trim());
        return m.matches();
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(title)) {
            topNavigation.setTitle(title);
        }
        if (shareBean != null) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        configureWebSettings();

    }

    @Override
    public void onDelayedInit() {
        // Only the name/value pairs are used; the request object exists just to satisfy the
        // builder, so its callbacks do nothing and its endpoint is null.
        List<PagedItem> requestHeaders = new RequestHeaderBuilder().buildRequestHeaders(isVisible(), new BaseRequest<String>() {
            @Override
            public void onAfter(List<PagedItem> headers, List<PagedItem> params) {
            }

            @Override
            public void onBefore() {
            }

            @Override
            public String getEndpoint() {
                return null;
            }

            @Override
            public void parseBody(Reader reader) {
            }
        });
        // If two headers share a name, the later one overwrites the earlier in the map.
        Map<String, String> headers = new HashMap<>();
        for (PagedItem header : requestHeaders) {
            headers.put(header.getName(), header.getValue());
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The leading-dot check means "x.company.example" gets the headers but
        // "evilcompany.example" does not; hosts that fail the check load without any app headers.
        String host = Uri.parse(url.trim()).getHost();
        if (host != null && (host.equals("company.example") || host.endsWith(".company.example"))) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void initListeners() {

        // 设置自定义WebViewClient
        webView.setWebViewClient(new EvaluationWebViewClient(webView) {
            // Every branch returns true, so this method decides each navigation itself: http(s)
            // links reload in this same view, example-app links go to a VIEW intent, and any other
            // scheme only shows a toast.
            @Override
            public boolean handleUrl(BridgeWebView webView, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                    return true;
                }
                if (url.startsWith("example-app://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // A failed start, for example when no app handles the link, is reported as
                        // a version that is too old.
                        runOnUiThread(this::showUnsupportedVersion);
                    }
                    return true;
                }
                ToastUtil.show(getToastActivity(WebActivity.this), "此协议不支持");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    handler.cancel();
                }
            }

            private void showUnsupportedVersion() {
                ToastUtil.show(getErrorActivity(WebActivity.this), "此版本不支持，请升级到最新版本");
            }

        });
        // 设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    getProgressBar(WebActivity.this).setVisibility(View.GONE);
                } else {
                    if (getProgressBar(WebActivity.this).getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (isHtmlTitle(WebActivity.this)) {
                    topNavigation.setTitle(title);
                }
            }

            @Override
            public void onHideCustomView() {
                refreshOrientation(WebActivity.this);
                topNavigation.setVisibility(View.VISIBLE);
                ((FrameLayout) findViewById(R.id.full_layout)).removeAllViews();
                ((FrameLayout) findViewById(R.id.full_layout)).setVisibility(View.GONE);
                super.onHideCustomView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                refreshOrientation(WebActivity.this);
                topNavigation.setVisibility(View.GONE);
                super.onShowCustomView(view, callback);
                view.setTag("123");
                ((FrameLayout) findViewById(R.id.full_layout)).addView(view);
                ((FrameLayout) findViewById(R.id.full_layout)).setVisibility(View.VISIBLE);

            }
        });
        // 小孩信息
        webView.registerHandler("jsGetChildInfo", this::sendChildInfo);
        // 本地获取用户信息方法
        webView.registerHandler("jsGetUser", WebActivity::sendUserInfo);
        // 关闭界面
        webView.registerHandler("jsFinish", (data, extra, callback) -> finish());
        // Expects a JSON array of VideoBean and opens MediaDetailsActivity at the first video.
        webView.registerHandler("jsPlayVideos", this::playVideos);
        webView.registerHandler("jsImageShare", this::shareImage);
        GsonProvider.createGson().toJson(new ShareDefaultBean());
        webView.registerHandler("jsShowShare", this::showShareButton);//h5做的分享
        // The page passes a URI string that is routed natively; the activity then closes.
        webView.registerHandler("jsOpenUrl", this::openUrl);//处理跳转

        // 上报事件
        webView.registerHandler("jsReportEvent", this::reportEvent);
        // 原生POST方法
        webView.registerHandler("jsPostRequest", this::postRequest);
        // 原生的分享方法
        webView.registerHandler("jsShareAction", this::showShareDialog);
    }

    /**
     * Answers the page with JSON {childId, childHeadIcon, childName} taken from childBean, which
     * shouldInitData filled from the intent or from the current child.
     */
    private void sendChildInfo(String data, String extra, CallBackFunction callback) {
        HashMap<String, Object> childInfo = new HashMap<>();
        childInfo.put("childId", childBean.getChildId());
        childInfo.put("childHeadIcon", childBean.getAvatars().getUrl());
        childInfo.put("childName", childBean.getName());
        String s = GsonProvider.createGson().toJson(childInfo);
        callback.onCallBack(s);
    }

    /**
     * js发起分享图片功能时，延迟一秒后再截图
     */
    private void shareImage(String data, String extra, CallBackFunction callback) {
        // The Handler is bound to the calling thread's Looper; the 1000 ms delay gives the page
        // time to render before captureWebView draws it.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            sendScreenshotResult(callback);
        }, 1000);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebSettings() {
        // Lets WebView.draw render the whole document rather than only the visible part, which
        // captureWebView needs for full-height screenshots.
        WebView.enableSlowWholeDocumentDraw();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        // Pages are always fetched from the network instead of the HTTP cache; DOM storage and the
        // app cache directory still persist data between loads.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // The WebView uses the same user agent that RequestHeaderBuilder produces for the app's
        // own requests.
        String ua = new RequestHeaderBuilder().userAgent();
        webSettings.setUserAgentString(ua);
        // Compatibility mode lets an https page load some http subresources, such as images,
        // instead of blocking all of them.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            setResult(RESULT_OK);
            finish();
        } else {
            TypedShareDialog shareDialog = new TypedShareDialog(activity, R.style.DialogBottom, shareBean, "11");
            shareDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the result is sent to the JS callback whose id came back in "callback_id", as
        // {"result": 1} or {"result": 0}; a missing id, a canceled result or null data only shows
        // a toast.
        if (requestCode == REQUEST_PAY) {
            if (resultCode == RESULT_OK && data != null) {
                String callbackId = data.getStringExtra("callback_id");
                if (callbackId == null) {
                    ToastUtil.show(activity, "获取支付结果失败!");
                    return;
                }
                boolean success = data.getBooleanExtra("success", false);
                webView.sendResponse(callbackId, success ? "{\"result\": 1}" : "{\"result\": 0}");
            } else {
                ToastUtil.show(activity, "获取支付结果失败");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 隐藏导航栏，沉浸模式
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(attributes);
        // The NavigationBarHelper constructor is what registers the global-layout listener that
        // resizes the content view.
        new NavigationBarHelper(activity).attach(this);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the base class runs its own teardown.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    private void closePage(String data, String extra, CallBackFunction callback) {
        finish();
    }

    /**
     * Expects JSON with a numeric type: 1 logs the video-check event and 2 logs the task-check
     * event; empty data, null parse results and other types log nothing.
     */
    private void reportEvent(String data, String extra, CallBackFunction callback) {
        if (!TextUtils.isEmpty(data)) {
            TypeBean typeBean = GsonProvider.createGson().fromJson(data, TypeBean.class);
            if (typeBean != null) {
                if (typeBean.getType() == 1) {
                    MobclickAgent.onEvent(activity, "evaluation_check_video_event");
                } else if (typeBean.getType() == 2) {
                    MobclickAgent.onEvent(activity, "evaluation_check_task_event");
                }
            }
        }
    }

    private void playVideos(String data, String extra, CallBackFunction callback) {
        // Gson needs the TypeToken to build a list of VideoBean instead of generic maps; the cast
        // assumes Gson produced an ArrayList.
        List<VideoBean> videos = GsonProvider.createGson().fromJson(data, new TypeToken<ArrayList<VideoBean>>() {
        }.getType());
        Intent intent = new Intent(activity, MediaDetailsActivity.class);
        intent.putExtra("videos", (ArrayList<VideoBean>) videos);
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    /**
     * Sends a request to a path on the app's server for the page and returns the raw response
     * body; the page gets no reply when parsing fails to give a path starting with "/".
     */
    private void postRequest(String data, String extra, CallBackFunction callback) {
        //通过构建自定义请求，获取返回的原始数据
        UrlParamsBean params = GsonProvider.createGson().fromJson(data, new TypeToken<UrlParamsBean>() {
        }.getType());
        // Only a path is taken, so the request stays on the app's own server.
        if (params == null || params.getUrl() == null || !params.getUrl().startsWith("/")) {
            return;
        }
        BaseRequest<String> request = new app.net.BaseRequest<String>() {
            @Override
            public void parseBody(Reader reader) throws Exception {
                // Wraps the unparsed body in a ResponseBean with result code 1, so the raw text
                // reaches onSuccess whatever the server's JSON looks like.
                response = new ResponseBean<>();
                response.setResultCode(1);
                response.setData(readAll(reader));
            }

            @Override
            public String getEndpoint() {
                return params.getUrl();
            }
        };
        // Each entry of the page's "parameters" map becomes a request header, not a body field; a
        // null or empty map adds nothing.
        if (params.getParameters() != null && params.getParameters().size() != 0) {
            Set<Map.Entry<String, String>> entries = params.getParameters().entrySet();
            for (Map.Entry<String, String> entry : entries) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // Success and failure both answer through the same callback, so the page receives either
        // the raw body or the error text; the subscription is kept in disposables.
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<String>() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onSuccess(String result) {
                callback.onCallBack(result);
            }

            @Override
            public void onProgress(int requestId) {
            }

            @Override
            public void onFailure(int requestId, String error) {
                callback.onCallBack(error);
            }
        }));
    }

    /**
     * Replaces shareBean with the page's data and shows the top-bar share button; onClick later
     * opens the dialog with this bean.
     */
    private void showShareButton(String data, String extra, CallBackFunction callback) {
        shareBean = GsonProvider.createGson().fromJson(data, ShareDefaultBean.class);
        if (shareBean != null) {
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like showShareButton but opens the share dialog at once, using the same style and type "11"
     * as onClick.
     */
    private void showShareDialog(String data, String extra, CallBackFunction callback) {
        shareBean = GsonProvider.createGson().fromJson(data, ShareDefaultBean.class);
        if (shareBean != null) {
            TypedShareDialog shareDialog = new TypedShareDialog(activity, R.style.DialogBottom, shareBean, "11");
            shareDialog.show();
        }
    }

    /**
     * Empty data does nothing; otherwise DeepLinkRouter handles the URI and this page is closed.
     */
    private void openUrl(String data, String extra, CallBackFunction callback) {
        if (!TextUtils.isEmpty(data)) {
            DeepLinkRouter router = new DeepLinkRouter(activity);
            router.routeUri(Uri.parse(data));
            finish();
        }
    }

    public static void sendUserInfo(String data, String extra, CallBackFunction callback) {
        if (!UserManager.getInstance().isLoggedIn()) {
            callback.onCallBack(null);
            return;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        String s = builder.create().toJson(UserManager.getInstance().getUser());
        callback.onCallBack(s);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    /**
     * Portrait requests landscape; any other reported orientation, including undefined, requests
     * portrait.
     */
    public final void toggleOrientation() {
        int o = getResources().getConfiguration().orientation;
        if (o == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Resizes the activity's first content child so that it fits above the soft keyboard, or above
     * an on-screen navigation bar when no keyboard is open.
     */
    public class NavigationBarHelper {
        /**
         * Starts at 0, so the first layout pass with a non-zero visible bottom always runs the
         * resize.
         */
        public int previousVisibleBottom;
        public View contentView;
        public ViewGroup.LayoutParams contentLayoutParams;

        public NavigationBarHelper(Activity activity) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            contentView = content.getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustContentHeight();
                }
            });
            contentLayoutParams = contentView.getLayoutParams();
        }

        /**
         * Example: root height 2000 and visible bottom 1200 give a difference of 800, above 2000 /
         * 4 = 500, so the keyboard branch sets the height to 1200; a visible bottom of 1900 gives
         * 100 and takes the keyboard-hidden branch.
         */
        public final void adjustContentHeight() {
            int visibleBottom = getVisibleBottom();
            if (visibleBottom == previousVisibleBottom) {
                return;
            }
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDiff = rootViewHeight - visibleBottom;
            if (heightDiff > rootViewHeight / 4) {
                // 高度差超过四分之一时视为键盘弹出
                contentLayoutParams.height = rootViewHeight - heightDiff;
            } else {
                // 键盘隐藏时
                if (!DeviceUtils.hasNavigationBar(getShareActivity(WebActivity.this)) && hasNavigationBar(WebActivity.this.activity)) {
                    // 导航栏占据了屏幕 要减去导航栏的高度
                    contentLayoutParams.height = rootViewHeight - getNavigationBarHeight(WebActivity.this.activity);
                } else {
                    // Without a navigation bar taking screen space, the content again fills the
                    // whole root view.
                    contentLayoutParams.height = rootViewHeight;
                }
            }
            // Changing the layout params does nothing until a new layout pass is requested; the
            // stored bottom then stops the next callback from redoing the same work.
            contentView.requestLayout();
            previousVisibleBottom = visibleBottom;
        }

        /**
         * The visible display frame leaves out the area covered by the soft keyboard, so its
         * bottom moves up when the keyboard opens.
         */
        public final int getVisibleBottom() {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            return r.bottom;
        }

        /**
         * getIdentifier returns 0 when the system dimen is missing; the lookup then throws and the
         * height falls back to 0.
         */
        public int getNavigationBarHeight(Context context) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            int result;
            try {
                result = resources.getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                result = 0;
            }
            return result;
        }

        /**
         * Starts from the system's config_showNavigationBar value; the "qemu.hw.mainkeys" system
         * property, read by reflection, overrides it: "1" means hardware keys and no bar, "0"
         * forces a bar, and a reflection failure keeps the config value.
         */
        public boolean hasNavigationBar(Context context) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            boolean hasNavigationBar = false;
            if (id > 0) {
                hasNavigationBar = resources.getBoolean(id);
            }
            // Check for keys
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hasNavigationBar;
        }

        /**
         * The new helper's constructor registers its own layout listener, so no reference needs to
         * be kept.
         */
        public void attach(Activity activity) {
            new NavigationBarHelper(activity);
        }
    }

    /**
     * These static accessors return fields of the given activity for the anonymous clients defined
     * above.
     */
    public static Activity getToastActivity(WebActivity webActivity) {
        return webActivity.activity;
    }

    public static boolean isHtmlTitle(WebActivity webActivity) {
        return webActivity.htmlTitle;
    }

    public static ProgressBar getProgressBar(WebActivity webActivity) {
        return webActivity.progressBar;
    }

    public static void refreshOrientation(WebActivity webActivity) {
        webActivity.toggleOrientation();
    }

    public static Activity getErrorActivity(WebActivity webActivity) {
        return webActivity.activity;
    }

    public static Activity getShareActivity(WebActivity webActivity) {
        return webActivity.activity;
    }

    public static Activity getPayActivity(WebActivity webActivity) {
        return webActivity.activity;
    }

    public static Activity getDialogActivity(WebActivity webActivity) {
        return webActivity.activity;
    }

    /**
     * 截屏后回调空结果
     */
    private void sendScreenshotResult(CallBackFunction callback) {
        // The page gets an empty answer as soon as the capture is attempted, even when saveBitmap
        // returns early because of missing permissions or a write error.
        captureWebView();
        callback.onCallBack("");
    }

    public final void captureWebView() {
        float scale = webView.getScale();
        // Content height is in CSS pixels, so it is scaled and rounded: 1000 × 2.625 + 0.5 =
        // 2625.5, truncated to 2625 pixels.
        int height = (int) (webView.getContentHeight() * scale + 0.5);
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        saveBitmap(bitmap);
    }

    /**
     * 将Bitmap保存成文件
     *
     * @param bitmap 要保存的Bitmap
     */
    private void saveBitmap(Bitmap bitmap) {
        // On Android 6 and later, a missing read or write storage permission starts a request with
        // code 12 and returns, so this capture is not saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 12);
                return;
            }
        }
        // mkdir creates only this one folder under the external storage root, whose parent must
        // already exist.
        File dir = new File(Environment.getExternalStorageDirectory(), "小约定");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The file name comes from the current time as formatted by TimeUtils, with a .jpg
        // extension.
        String fileName = TimeUtils.formatDate(System.currentTimeMillis()) + ".jpg";
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 keeps the most JPEG detail at the cost of file size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
        // The media-scanner broadcast makes the new file show up in the gallery before the share
        // dialog offers it.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
        ImageShareDialog imageShareDialog = new ImageShareDialog(activity, R.style.DialogBottom, file);
        imageShareDialog.show();
    }

}
