/*
 * Hosts a JavaScript-bridge web page inside a screen with a top bar, a progress bar and an
 * optional share button. The page address, bar title and share data come from the launching
 * Intent. In the base-class order seen here, initData reads and checks that input, setupView
 * applies it and configures the WebView, loadData starts the load, and initListener wires
 * navigation, full-screen video and the named JS handlers. Account data, login URLs and request
 * headers are only given to pages whose host is service.example or one of its subdomains, as
 * decided by isServiceUrl. The jsImageShare handler draws the whole page into a bitmap, saves it
 * as a JPEG and opens an image share dialog.
 */
package com.ixrorel.promise.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.core.basic.http.HttpParam;
import app.core.basic.http.request.HeaderBuilder;
import app.core.basic.http.request.RequestTask;
import app.core.basic.json.JsonHelper;
import app.core.basic.ui.ToastUtils;
import app.core.basic.utils.TimeUtils;
import app.core.main.data.account.AccountCenter;
import app.core.main.network.request.LoginUrlTask;
import app.core.main.ui.UrlParamsType;
import app.core.main.ui.dialog.ImageShareDialog;
import app.core.main.ui.dialog.WebShareDialog;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import g.i.a.a.c_2;
import g.j.b.f_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to forward a payment outcome back to the page
     * through webView.sendResponse.
     */
    public static final int REQUEST_PAY = 17;

    public TopNavigationWidgets topNavigationWidgets;
    public BridgeWebView webView;
    public ProgressBar progressBar;

    public ImageButton shareButton;

    /**
     * Address to load, taken from the "url" extra and possibly replaced by its Base64-decoded form
     * in initData.
     */
    public String url;

    public String title;

    /**
     * When true, onReceivedTitle overwrites the top bar title with the page's own title; it is
     * read from the "html_title" extra, which defaults to true.
     */
    public boolean htmlTitle = true;

    /**
     * Data for the share dialog; the Intent's "shareBean" extra sets it first, and the jsShowShare
     * handler can replace it later.
     */
    public ShareDefaultBean shareBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        topNavigationWidgets = (TopNavigationWidgets) findViewById(R.id.widgets_top_bar);
        webView = (BridgeWebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.pgb_webview);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
    }

    @Override
    public boolean initData() {
        // Returning false after finish() for an empty url tells the base class not to go on with
        // setup for a page that has nothing to show.
        this.url = this.getIntent().getStringExtra("url");
        this.title = this.getIntent().getStringExtra("title");
        this.htmlTitle = this.getIntent().getBooleanExtra("html_title", true);

        this.shareBean = this.getIntent().getParcelableExtra("shareBean");
        if (TextUtils.isEmpty(this.url)) {
            this.finish();
            return false;
        } else {
            boolean isUrl = isValidUrl(this.url);
            if (!isUrl) {
                try {
                    this.url = new String(Base64.decode(this.url.getBytes(), Base64.DEFAULT));
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    @Override
    public void setupView() {
        if (!TextUtils.isEmpty(title)) {
            topNavigationWidgets.setTitle(title);
        }
        // The share button is visible only when a share bean arrived with the Intent; jsShowShare
        // can reveal it later.
        if (this.shareBean != null) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        this.initWebSettings();
    }

    @Override
    public void loadData() {
        // Builds the app's standard request headers through a RequestTask whose hooks are all
        // empty and whose path is null, so that only the headers from HeaderBuilder are used, then
        // copies them into the map that loadUrl accepts.
        List<HttpParam> headerList = new HeaderBuilder().build(this.isVisible(), new RequestTask<String>() {
            @Override
            public String getPath() {
                return null;
            }

            @Override
            public void fillHeaders(List<HttpParam> header, List<HttpParam> commonHeader) {
            }

            @Override
            public void parse(Reader reader) {
            }

            @Override
            public void prepare() {
            }
        });
        HashMap<String, String> header = new HashMap<>();
        for (HttpParam param : headerList) {
            header.put(param.getKey(), param.getValue());
        }
        if (!TextUtils.isEmpty(this.url)) {
            if (isServiceUrl(this.url)) {
                this.webView.loadUrl(this.url, header);
            } else {
                this.webView.loadUrl(this.url);
            }
        }
    }

    @Override
    public void initListener() {
        this.webView.setWebViewClient(new c_2(this.webView) {
            @Override
            public boolean b(BridgeWebView webView, final String s) {
                if (s.startsWith("http://") || s.startsWith("https://")) {
                    webView.loadUrl(s);
                    return true;
                }
                if (s.startsWith("example-app://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                        WebActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        runOnUiThread(() -> ToastUtils.show(WebActivity.getHostActivity(WebActivity.this), "此版本不支持，请升级到最新版本"));
                    }
                    return true;
                }
                ToastUtils.show(WebActivity.getActivity(WebActivity.this), "此协议不支持");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling stops the load of any page whose certificate fails, so such a page
                // never appears.
                if (sslErrorHandler != null) {
                    sslErrorHandler.cancel();
                }
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {

            //设定加载的view
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Rotates first and hides the top bar so that the custom video view fills the
                // screen inside full_layout; onHideCustomView undoes each step, so the two calls
                // must stay paired.
                toggleScreenOrientation(WebActivity.this);
                getTopNavigationWidgets(WebActivity.this).setVisibility(View.GONE);
                super.onShowCustomView(view, callback);
                view.setTag("123");
                ((FrameLayout) WebActivity.this.findViewById(R.id.full_layout)).addView(view);
                ((FrameLayout) WebActivity.this.findViewById(R.id.full_layout)).setVisibility(View.VISIBLE);
            }

            //退出全屏
            @Override
            public void onHideCustomView() {
                toggleScreenOrientation(WebActivity.this);
                getTopNavigationWidgets(WebActivity.this).setVisibility(View.VISIBLE);
                ((FrameLayout) WebActivity.this.findViewById(R.id.full_layout)).removeAllViews();
                ((FrameLayout) WebActivity.this.findViewById(R.id.full_layout)).setVisibility(View.GONE);
                super.onHideCustomView();
            }

            //设定网页Title
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                if (isHtmlTitle(WebActivity.this)) {
                    getTopNavigationWidgets(WebActivity.this).setTitle(s);
                }
            }

            //设置加载进度
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // The bar is hidden at 100 and shown again for any lower value, so a new
                // navigation after a finished one brings it back, for example at 10.
                if (i == 100) {
                    getProgressBar(WebActivity.this).setVisibility(View.GONE);
                } else {
                    if (getProgressBar(WebActivity.this).getVisibility() != View.VISIBLE) {
                        getProgressBar(WebActivity.this).setVisibility(View.VISIBLE);
                    }
                    getProgressBar(WebActivity.this).setProgress(i);
                }
            }
        });
        // 获取当前用户信息
        webView.registerHandler("jsGetUser", (s, extra, callBackFunction) -> {
            // Returns null unless a user is logged in and the current page is on a service host,
            // which keeps account data from pages on other hosts.
            if (!AccountCenter.getInstance().isLoggedIn() || !isServiceUrl(webView.getUrl())) {
                callBackFunction.onCallBack(null);
            } else {
                f_2 gson = new f_2();
                gson.i();
                callBackFunction.onCallBack(gson.d().z(AccountCenter.getInstance().getCurrentUser()));
            }
        });
        // 关闭webview
        webView.registerHandler("jsFinish", (s, extra, callBackFunction) -> finish());

        // 图片分享
        webView.registerHandler("jsImageShare", (s, extra, callBackFunction) -> new Handler().postDelayed(() -> {
            captureWebView();
            callBackFunction.onCallBack("");
        }, 1000));
        // 需要登录之后
        webView.registerHandler("jsLogin", (s, extra, callBackFunction) -> {
            // Returns without calling back if the page is not on a service host or
            // checkLogin(true) returns false.
            if (!isServiceUrl(webView.getUrl()) || !checkLogin(true)) {
                return;
            }
            Type type = new UrlParamsType(WebActivity.this).h();
            final Map<String, String> params = JsonHelper.getInstance().fromJson(s, type);
            RequestTask<Object> callback = new LoginUrlTask(params);
            List<HttpParam> headerList = new HeaderBuilder().build(isVisible(), callback);
            HashMap<String, String> header = new HashMap<>();
            for (HttpParam param : headerList) {
                header.put(param.getKey(), param.getValue());
            }
            // Appends the parsed parameters as an encoded query string in map iteration order:
            // {a:"1", b:"x y"} gives base?a=1&b=x%20y, and null params leave the base URL
            // unchanged.
            StringBuilder url = new StringBuilder(callback.getUrl());
            if (params != null) {
                int i = 0;
                for (Map.Entry<String, String> entity : params.entrySet()) {
                    if (i == 0) {
                        url.append("?");
                    } else {
                        url.append("&");
                    }
                    url.append(Uri.encode(entity.getKey())).append("=").append(Uri.encode(entity.getValue()));
                    i++;
                }
            }
            // The login URL loads with the headers built for LoginUrlTask, and the handler's
            // callback is never called.
            webView.loadUrl(url.toString(), header);
        });
        // 获取分享消息
        webView.registerHandler("jsShowShare", (s, extra, callBackFunction) -> {
            // Parses the handler's string as ShareDefaultBean JSON, and the share button is made
            // visible only when a bean comes back.
            this.shareBean = JsonHelper.getInstance().fromJson(s, ShareDefaultBean.class);
            if (this.shareBean != null) {
                shareButton.setVisibility(View.VISIBLE);
            }
        });

        // 砍价分享
        webView.registerHandler("jsBargainShare", (s, extra, callBackFunction) -> {
        });
    }

    /**
     * 验证url是否是网址
     */
    public boolean isValidUrl(String url) {
        Pattern URL_PATTERN = Pattern.compile("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
        return URL_PATTERN.matcher(url.trim()).matches();
    }

    private static boolean isServiceUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("service.example") || host.endsWith(".service.example");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY) {
            // A cancelled result, or one with no data, only shows a toast; the page gets a
            // response only when a callback_id is present, with {"result": 1} for success and
            // {"result": 0} otherwise, the latter also covering a missing "success" extra.
            if (resultCode == RESULT_OK && data != null) {
                String callbackId = data.getStringExtra("callback_id");
                if (callbackId == null) {
                    ToastUtils.show(activity, "获取支付结果失败!");
                } else {
                    boolean result = data.getBooleanExtra("success", false);
                    webView.sendResponse(callbackId, result ? "{\"result\": 1}" : "{\"result\": 0}");
                }
            } else {
                ToastUtils.show(activity, "获取支付结果失败");
            }
        }
    }

    /**
     * 初始化webview设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        // 启用整页绘制
        WebView.enableSlowWholeDocumentDraw();
        // The static enableSlowWholeDocumentDraw call above lets draw() render parts of the page
        // outside the visible area, which captureWebView relies on for a full-length image.
        WebSettings settings = webView.getSettings();
        // 启用Javascript
        settings.setJavaScriptEnabled(true);
        // 关闭缩放
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        // 隐藏原生的缩放控件
        settings.setDisplayZoomControls(false);

        // 缓存设置
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 允许未经用户手势自动播放媒体
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Compatibility mode lets an https page load some insecure subresources, such as images,
        // according to the WebView's own rules.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * These static accessors give the anonymous WebView clients the fields they need; getActivity
     * and getHostActivity both return the base class's activity field.
     */
    public static Activity getActivity(WebActivity context) {
        return context.activity;
    }

    public static Activity getHostActivity(WebActivity context) {
        return context.activity;
    }

    public static boolean isHtmlTitle(WebActivity context) {
        return context.htmlTitle;
    }

    public static TopNavigationWidgets getTopNavigationWidgets(WebActivity context) {
        return context.topNavigationWidgets;
    }

    public static ProgressBar getProgressBar(WebActivity context) {
        return context.progressBar;
    }

    @Override
    public void onClick(View view) {
        // Back walks the WebView's history first and closes the screen only when there is no
        // earlier page; a click on any other view opens the web share dialog with the current
        // shareBean.
        if (view.getId() == R.id.btn_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.finish();
            }
        } else {
            WebShareDialog shareView = new WebShareDialog(activity, R.style.DialogBottom, this.shareBean, "11");
            shareView.show();
        }
    }

    /**
     * 截图
     */
    private void captureWebView() {
        float scale = webView.getScale();
        // Page height in screen pixels, rounded to the nearest pixel: a content height of 2000 at
        // scale 1.5 gives 3000.5 + 0.5 and then 3000. At 4 bytes per ARGB_8888 pixel, a 1080-wide
        // view gives a bitmap of about 13 MB.
        int height = (int) (webView.getContentHeight() * scale + 0.5);
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        saveBitmapToGallery(bitmap);
    }

    private void saveBitmapToGallery(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, a missing read or write storage permission triggers a request and a
            // return, so this bitmap is not saved and no dialog opens.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
                return;
            }
        }
        File pictureFolder = new File(Environment.getExternalStorageDirectory(),"小约定");
        if (!pictureFolder.exists()){
            // mkdir creates only this one folder directly under the external storage root.
            pictureFolder.mkdir();
        }
        // The file name comes from the current time through TimeUtils.format plus a .jpg
        // extension.
        String fileName = TimeUtils.format(System.currentTimeMillis()) + ".jpg";
        File outputFile = new File(pictureFolder, fileName);

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // The media scanner broadcast lets gallery apps list the new file before the share dialog
        // shows it.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputFile)));

        ImageShareDialog shareView = new ImageShareDialog(activity, R.style.DialogBottom, outputFile);
        shareView.show();
    }

    /**
     * 屏幕切换
     */
    public static void toggleScreenOrientation(WebActivity context) {
        context.toggleOrientation();
    }

    private void toggleOrientation() {
        // In portrait this requests landscape; any other value requests portrait, so each call
        // flips the screen.
        if (getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 切换到横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // 切换到竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 横竖屏切换处理
        super.onConfigurationChanged(newConfig);
        // In portrait the window leaves full screen and in landscape it enters it, which hides the
        // status bar around landscape video.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: // 竖屏
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: // 横屏
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the base class tears down the activity.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing the WebView with the activity stops timers and media while the screen is hidden;
        // onResume restarts it after the base class resumes.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
