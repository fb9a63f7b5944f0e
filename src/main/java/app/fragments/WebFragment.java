/*
 * Hosts a JavaScript-enabled web page and answers the page's bridge calls with app data and
 * actions. bindEvents configures the WebView and loads the url argument, Base64-decoding it first
 * when it does not look like a link. bindData installs a client that decides where each navigated
 * link goes, a chrome client that moves fullscreen video into the activity's root view, and the
 * named bridge handlers. Handlers reply through their CallBackFunction with JSON, raw response
 * text or an empty string, or act by starting activities, opening dialogs or finishing the
 * activity. The screenshot path draws the whole page into a bitmap, saves it as a JPEG and offers
 * it for sharing.
 */
package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.media.VideoBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.view.CoordinatorWebView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bean.TypeBean;
import app.bean.UrlParamsBean;
import app.web.EvaluationWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import app.dimen.TimeUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.json.GsonProvider;
import app.net.BaseRequest;
import app.params.RequestHeaderBuilder;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;
import deeplink.DeepLinkRouter;
import app.share.ImageShareDialog;
import app.share.TypedShareDialog;
import toast.ToastUtil;
import user.UserManager;

public class WebFragment extends BaseFragment {

    public CoordinatorWebView webView;

    /**
     * The page address after any Base64 decoding; handleUrl compares link hosts against it.
     */
    public String url;

    /**
     * Returned to the page by the jsGetGroup handler.
     */
    public String groupId;

    public WebView getWebView() {
        return webView;
    }

    public static WebFragment newInstance(String url, String groupId) {

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("groupId", groupId);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void prepareView(@androidx.annotation.NonNull View view) {

        webView = view.findViewById(R.id.web_view);
    }

    @Override
    public void bindEvents(@androidx.annotation.NonNull View view) {
        // Settings are applied before the first loadUrl so the page starts with JavaScript enabled
        // and the custom user agent.
        configureWebSettings();
        url = getArguments().getString("url");
        groupId = getArguments().getString("groupId");
        if (!TextUtils.isEmpty(url)) {
            // 非链接格式时按 Base64 解码
            if (!isUrl(url)) {
                try {
                    // A failed decode is swallowed and the text is loaded as given; an empty or
                    // missing url skips decoding and goes straight to loadUrl.
                    url = new String(Base64.decode(url.getBytes(), Base64.DEFAULT));
                } catch (Exception ignore) {
                }
            }
        }
        webView.loadUrl(url);
        webView.setKeepScreenOn(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebSettings() {
        // Lets draw() render the whole document rather than only the visible area, which
        // captureScreenshot relies on.
        WebView.enableSlowWholeDocumentDraw();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        // Pages are always fetched from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setMediaPlaybackRequiresUserGesture(false);
        String userAgent = new RequestHeaderBuilder().userAgent();
        settings.setUserAgentString(userAgent);

        // An https page may never load http subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public final boolean isUrl(String text) {
        String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(text.trim());
        return matcher.matches();
    }

    @Override
    public void onLoadResult(boolean fatalError) {
    }

    @Override
    public void bindData(@androidx.annotation.NonNull View view) {

        webView.setWebViewClient(new EvaluationWebViewClient(
                webView
        ) {
            @Override
            public boolean handleUrl(BridgeWebView view, String url) {
                if ((url.startsWith("http://") || url.startsWith("https://"))) {
                    String host = Uri.parse(url).getHost();
                    if (host != null && WebFragment.this.url != null
                            && host.equalsIgnoreCase(Uri.parse(WebFragment.this.url).getHost())) {
                        view.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception ignore) {
                        }
                    }
                } else if (url.startsWith("ixrorel-promise://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ignore) {
                    }
                } else {
                    ToastUtil.show(context, "此协议不支持");
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    // Cancelling the handler stops the load on any certificate error instead of
                    // proceeding.
                    handler.cancel();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onHideCustomView() {

                // Leaving fullscreen flips the orientation back, then empties and hides the
                // activity's root FrameLayout that held the video view.
                toggleOrientation();
                ((FrameLayout) getActivity().findViewById(com.zhihu.matisse.R.id.root)).removeAllViews();
                ((FrameLayout) getActivity().findViewById(com.zhihu.matisse.R.id.root)).setVisibility(View.GONE);
                super.onHideCustomView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

                // Entering fullscreen flips the orientation and places the player view into the
                // activity's root FrameLayout, which the host activity's layout must provide.
                toggleOrientation();
                super.onShowCustomView(view, callback);
                ((FrameLayout) getActivity().findViewById(com.zhihu.matisse.R.id.root)).addView(view);
                ((FrameLayout) getActivity().findViewById(com.zhihu.matisse.R.id.root)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        // Each name below is what page scripts call; the handler gets the call's data string,
        // extra and a callback for the reply.
        webView.registerHandler("jsGetChildInfo", (data, extra, callback) -> getChildInfo(data, extra, callback));

        webView.registerHandler("jsGetGroup", (data, extra, callback) -> getGroupInfo(data, extra, callback));

        webView.registerHandler("jsPlayVideos", (data, extra, callback) -> playVideos(data, extra, callback));

        webView.registerHandler("jsGetUser", (data, extra, callback) -> getUserInfo(data, extra, callback));

        webView.registerHandler("jsFinish", (data, extra, callback) -> closePage(data, extra, callback));

        webView.registerHandler("jsImageShare", (data, extra, callback) -> captureScreenshotDelayed(data, extra, callback));

        webView.registerHandler("jsOpenUrl", (data, extra, callback) -> openUrl(data, extra, callback));

        webView.registerHandler("jsReportEvent", (data, extra, callback) -> reportEvent(data, extra, callback));

        webView.registerHandler("jsPostRequest", (data, extra, callback) -> postRequest(data, extra, callback));

        webView.registerHandler("jsShareAction", (data, extra, callback) -> showShareDialog(data, extra, callback));

    }

    private void closePage(String data, String extra, CallBackFunction callback) {

        // Ends the host activity, not just this fragment, and sends no reply.
        requireActivity().finish();
    }

    private void getGroupInfo(String data, String extra, CallBackFunction callback) {

        // Replies with a one-key JSON object holding the groupId argument.
        HashMap<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        callback.onCallBack(GsonProvider.createGson().toJson(map));
    }

    private void showShareDialog(String data, String extra, CallBackFunction callback) {

        // Null data or a JSON null gives no dialog and no reply.
        ShareDefaultBean shareDefaultBean = GsonProvider.createGson().fromJson(data, ShareDefaultBean.class);
        if (shareDefaultBean == null) {
            return;
        }
        new TypedShareDialog(context, R.style.DialogBottom, shareDefaultBean, "11")

                .show();
    }

    private void postRequest(String data, String extra, CallBackFunction callback) {

        Type type = new TypeToken<UrlParamsBean>() {
        }.getType();
        UrlParamsBean urlParamsBean = GsonProvider.createGson().fromJson(data, type);
        // Only a path is taken, so the request stays on the app's own server.
        if (urlParamsBean == null || urlParamsBean.getUrl() == null || !urlParamsBean.getUrl().startsWith("/")) {
            return;
        }

        // This request's parseBody wraps the raw body text in a ResponseBean with result code 1,
        // so onSuccess passes the server's text through unchanged.
        BaseRequest baseRequest = new app.net.BaseRequest<String>() {
            @Override
            public void parseBody(Reader reader) throws Exception {
                response = new ResponseBean<>();
                response.setResultCode(1);
                response.setData(readAll(reader));
            }

            @Override
            public String getEndpoint() {
                return urlParamsBean.getUrl();
            }
        };
        // Each parameters entry is sent as a request header, not as a body field; a missing or
        // empty map sends none.
        if (urlParamsBean.getParameters() != null && urlParamsBean.getParameters().size() != 0) {

            for (Map.Entry<String, String> entry : urlParamsBean.getParameters().entrySet()) {
                baseRequest.addHeader(entry.getKey(), entry.getValue());

            }
        }
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<String>() {
            @Override
            public void onStart(int id) {

            }

            @Override
            public void onSuccess(String response) {
                // Success and failure reply on the same callback, so the page receives either the
                // body text or the error message.
                callback.onCallBack(response);
            }

            @Override
            public void onFailure(int code, String error) {
                callback.onCallBack(error);
            }

            @Override
            public void onProgress(int progress) {

            }

        }));

    }

    private void reportEvent(String data, String extra, CallBackFunction callback) {

        if (TextUtils.isEmpty(data)) {
            return;
        }
        TypeBean type = GsonProvider.createGson().fromJson(data, TypeBean.class);
        if (type == null) {
            return;
        }
        // Only types 1 and 2 are sent as Umeng events; any other value is ignored.
        if (type.getType() == 1) {
            //查看公开视频
            MobclickAgent.onEvent(context, "evaluation_check_video_event");
        } else if (type.getType() == 2) {
            //查看任务报告
            MobclickAgent.onEvent(context, "evaluation_check_task_event");
        }
    }

    private void openUrl(String data, String extra, CallBackFunction callback) {

        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The data string is routed directly as a URI, and the host activity is finished right
        // after.
        new DeepLinkRouter(context).routeUri(Uri.parse(data));
        requireActivity().finish();

    }

    private void captureScreenshotDelayed(String data, String extra, CallBackFunction callback) {

        // Waits 1000 ms, on the looper of the thread running this handler, before capturing and
        // replying.
        new Handler().postDelayed(() -> captureAndRespond(callback), 1000);

    }

    private void captureAndRespond(CallBackFunction callback) {

        captureScreenshot();
        // The empty-string reply goes out even when saveImage returned early to ask for
        // permission, so it only signals that the capture step ran.
        callback.onCallBack("");
    }


    /**
     * Uses only UserManager, hence static; with no current child it returns without calling back,
     * so the page gets no reply.
     */
    public static void getChildInfo(String data, String extra, CallBackFunction callback) {

        ChildBean currentChild = UserManager.getInstance().getCurrentChild();
        if (currentChild == null) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("childId", currentChild.getChildId());
        // getAvatars() must be non-null here; the icon entry is its URL.
        map.put("childHeadIcon", currentChild.getAvatars().getUrl());
        map.put("childName", currentChild.getName());

        callback.onCallBack(GsonProvider.createGson().toJson(map));
    }

    public static void getUserInfo(String data, String extra, CallBackFunction callback) {

        // A logged-out user is answered with null rather than left without a reply.
        if (!UserManager.getInstance().isLoggedIn()) {
            callback.onCallBack(null);
            return;
        }
        GsonBuilder build = new GsonBuilder();
        // Only fields marked with @Expose on the user object are serialized.
        build.excludeFieldsWithoutExposeAnnotation();
        callback.onCallBack(build.create().toJson(UserManager.getInstance().getUser()));

    }

    public final void toggleOrientation() {
        // Picks landscape when currently portrait and portrait otherwise, so a fullscreen show
        // followed by its hide ends in the starting orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    private void playVideos(String data, String extra, CallBackFunction callback) {

        // The data must be a JSON array of videos; the details screen opens on the first, index 0.
        Type type = new TypeToken<ArrayList<VideoBean>>() {
        }.getType();
        ArrayList<VideoBean> fromJson = GsonProvider.createGson().fromJson(data, type);
        Intent intent = new Intent(context, MediaDetailsActivity.class);
        intent.putExtra("videos", fromJson);
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    public final void captureScreenshot() {

        float scale = webView.getScale();
        // Height covers the full content in pixels: content height times scale, rounded to
        // nearest, e.g. 1001 × 1.5 = 1501.5, plus 0.5, cast to 1502; width is the view's current
        // width.
        int height = (int) (webView.getContentHeight() * scale + 0.5);
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        saveImage(bitmap);
    }

    public final void saveImage(Bitmap bitmap) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either storage permission is missing, both are requested with request code 12 and
            // nothing is saved on this call.
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 12);
                return;
            }
        }

        // Images go to a fixed folder at the root of external storage; mkdir creates only that one
        // level.
        File appDir = new File(Environment.getExternalStorageDirectory(), "小约定");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name comes from the formatted current time; if the same name comes up again, the
        // earlier file is overwritten.
        String fileName = TimeUtils.formatDate(System.currentTimeMillis()) + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Written as JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the method stops before the scan broadcast and the share dialog.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
        // The media-scanner broadcast lets the gallery index the new file before the share dialog
        // opens with it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file)));

        /*分享*/
        new ImageShareDialog(context, R.style.DialogBottom, file)
                .show();
    }

}
