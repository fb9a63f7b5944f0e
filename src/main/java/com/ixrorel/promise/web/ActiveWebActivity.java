/*
 * Hosts a web page for a contest activity and answers three bridge calls from its script: one
 * supplies the activity id and current child id, one starts sign-up, and one closes the page.
 * Sign-up first fetches the activity's details over HTTP, copies their source id and name onto the
 * bean parsed from the script's data, and then picks a screen by how many children the user has. A
 * successful result from either sign-up screen works like the close call: it posts ModeHolder(0)
 * on the default EventBus and finishes this page.
 */
package com.ixrorel.promise.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.NoChildTipsActivity;
import com.ixrorel.promise.beans.WebDataJoinMatchBean;
import com.ixrorel.promise.ui.poetry.JoinActiveActivity;
import com.ixrorel.promise.ui.poetry.JoinActiveChildListActivity;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import user.UserManager;
import app.activity.ActivityDetailRequest;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import app.event.ModeHolder;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.json.GsonProvider;
import app.activity2.ActivityConfigInfo;
import app.params.BaseRequest;
import app.dimen.CollectionUtils;
import toast.ToastUtil;

/**
 * 大赛 web 活动
 */
public class ActiveWebActivity extends WebActivity {

    /**
     * 报名
     */
    public static final int REQUEST_JOIN_ACTIVITY = 100;
    /**
     * 孩子列表
     */
    public static final int REQUEST_JOIN_CHILD_LIST = 101;

    /**
     * Replaced in shouldInitData whenever an intent is present, so this default only holds when
     * there is none.
     */
    public String activeId = "1";

    @Override
    public boolean shouldInitData() {
        if (getIntent() != null) {
            // Read before calling the base method, so activeId is already set by the time the base
            // method runs.
            activeId = getIntent().getStringExtra("activeId");
        }
        return super.shouldInitData();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // 保持屏幕常亮
        webView.setKeepScreenOn(true);
        // Each name is the one the page's script calls, and each handler receives the raw data
        // string and a callback for replying.
        webView.registerHandler("jsJoinMatch", this::sendChildInfo);
        webView.registerHandler("jsGetActiveInfo", this::handleGetActiveInfo);
        webView.registerHandler("jsGameOver", this::closePage);
    }

    private void sendChildInfo(String data, String callbackId, CallBackFunction callback) {
        Type type = new TypeToken<WebDataJoinMatchBean>() {
        }.getType();
        // Gson returns null for null or empty data, and in that case no sign-up request is made.
        WebDataJoinMatchBean join = GsonProvider.createGson().fromJson(data, type);
        if (join != null) {
            requestJoinMatch(join);
        }
    }

    private void handleGetActiveInfo(String data, String callbackId, CallBackFunction jsCallback) {
        // Without a current child the handler returns without calling jsCallback, so the page gets
        // no reply.
        if (UserManager.getInstance().getCurrentChild() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("activeId", activeId);
        map.put("childId", UserManager.getInstance().getCurrentChild().getChildId());
        // The reply is a JSON object of two strings, e.g. {"activeId":"7","childId":"42"}.
        jsCallback.onCallBack(GsonProvider.createGson().toJson(map));
    }

    private void closePage(String data, String callbackId, CallBackFunction jsCallback) {
        // Posting ModeHolder(0) before finishing lets subscribers react to the page closing;
        // onActivityResult runs the same pair after a successful sign-up.
        EventBus.getDefault().post(new ModeHolder(0));
        finish();
    }

    /**
     * Fetches the activity details first, because sourceId and the name must be on the bean before
     * routing. On failure the request's error message is shown to the user.
     */
    public final void requestJoinMatch(WebDataJoinMatchBean join) {
        BaseRequest request = new ActivityDetailRequest();
        // The activity id comes from the script's bean, not from activeId.
        request.addHeader("activityId", join.getActiveId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ActivityConfigInfo>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ActivityConfigInfo data) {
                // Copied onto the same bean that routeJoin later puts into the sign-up intent as
                // "matchBean".
                join.setSourceId(data.getSourceId());
                join.setActiveName(data.getName());
                continueJoin(ActiveWebActivity.this, join);
            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtil.show(ActiveWebActivity.this, error);
            }
        }));
    }

    public final void routeJoin(WebDataJoinMatchBean webDataJoinMatchBean) {
        // The child count picks the screen: none opens a tips page with no result expected, one
        // opens sign-up for the current child with request code 100, and two or more open the
        // child list with 101; e.g. three children reach the default branch.
        int sizeOfChildList = CollectionUtils.sizeOf(UserManager.getInstance().getChildren());
        switch (sizeOfChildList) {
            case 0:
                startActivity(new Intent(this.context, NoChildTipsActivity.class));
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                break;
            case 1:
                Intent intent = new Intent(this.context, JoinActiveActivity.class);
                intent.putExtra("matchBean", webDataJoinMatchBean);
                // The current child is sent as "child" directly rather than being taken from the
                // children list.
                intent.putExtra("child", UserManager.getInstance().getCurrentChild());
                startActivityForResult(intent, REQUEST_JOIN_ACTIVITY);
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                break;
            default:
                openChildList(webDataJoinMatchBean);
                break;
        }
    }

    public final void openChildList(WebDataJoinMatchBean bean) {
        Intent intent = new Intent(this.context, JoinActiveChildListActivity.class);
        intent.putExtra("matchBean", bean);
        startActivityForResult(intent, REQUEST_JOIN_CHILD_LIST);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public void onDelayedInit() {
        super.onDelayedInit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from one of the two sign-up request codes closes the page; a cancel or
        // any other code leaves the web page open.
        if ((requestCode == REQUEST_JOIN_ACTIVITY || requestCode == REQUEST_JOIN_CHILD_LIST) && resultCode == RESULT_OK) {
            // 报名成功后关闭页面
            EventBus.getDefault().post(new ModeHolder(0));
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Hides the navigation bar in immersive mode, set through the window's layout attributes
        // rather than on a view, after super.onCreate has run.
        int type = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        params.systemUiVisibility = type;
        window.setAttributes(params);
    }

    public static void continueJoin(ActiveWebActivity activity, WebDataJoinMatchBean joinBean) {
        // Static entry point used from the anonymous HTTP callback in requestJoinMatch; it only
        // forwards to routeJoin.
        activity.routeJoin(joinBean);
    }
}
