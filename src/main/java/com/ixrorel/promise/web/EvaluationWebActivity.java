/*
 * Shows an assessment web page for the child in childBean and lets the user skip or redo it
 * through the top bar's right-hand text. The "type" extra, read into openType, shapes the page: 0
 * hides the back button, blocks leaving by the back key and sends a skip on to the child creation
 * step, while other values let back finish with RESULT_OK. The page's script fetches child details
 * through the jsGetChildInfo bridge and, in the same call, sets the right-hand label that the
 * click handler reads to choose between the skip and redo dialogs.
 */
package com.ixrorel.promise.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.ixrorel.promise.activities.CreateChildStepActivity;
import com.ixrorel.promise.library.bean.EvaluationBean;

import java.util.HashMap;
import java.util.Map;

import app.request.ReEvaluationRequest;
import app.request.SkipEvaluationRequest;
import app.bean.RightTextBean;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.json.GsonProvider;
import app.params.BaseRequest;
import toast.ToastUtil;

/**
 * 测评 web 页面
 */
public class EvaluationWebActivity extends WebActivity {

    /**
     * Holds -100 when the intent carries no "type"; 0 is the only other value the code treats
     * specially.
     */
    public int openType;

    @Override
    public boolean shouldInitData() {
        openType = getIntent().getIntExtra("type", -100);
        return super.shouldInitData();
    }

    @Override
    public void initData() {
        super.initData();
        // The right text is shown for any openType given in the intent, e.g. 0 or 1, and hidden
        // only for the -100 default; sendChildInfo may change this again later.
        topNavigation.setBackHidden(openType == 0);
        if (openType != -100) {
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    public final void loadEvaluationPage() {
        // Both server calls need a child id, so with no childBean nothing is sent and nothing is
        // shown.
        if (childBean == null) {
            return;
        }
        BaseRequest request = new ReEvaluationRequest();
        request.addHeader("childId", childBean.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<EvaluationBean>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onSuccess(EvaluationBean data) {
                // Redoing replaces the current page with the URL the server returns instead of
                // reloading the old one.
                webView.loadUrl(data.getUrl());
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtil.show(getLoadErrorActivity(EvaluationWebActivity.this), error);
            }
        }));
    }

    public final void skipEvaluation() {
        if (childBean == null) {
            return;
        }
        BaseRequest request = new SkipEvaluationRequest();
        request.addHeader("childId", childBean.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Void>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onSuccess(Void data) {
                // For openType 0 a skip continues to the child creation step without finishing
                // this page; any other type just closes it.
                if (openType == 0) {
                    CreateChildStepActivity.startStep(context, childBean);
                } else {
                    finish();
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtil.show(getSkipErrorActivity(EvaluationWebActivity.this), error);
            }
        }));
    }

    @Override
    public void initListeners() {
        super.initListeners();

        webView.registerHandler("jsGetChildInfo", this::sendChildInfo);

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text decides the action: "跳过" (skip) asks to confirm a skip, "重新测评"
                // (re-assess) asks to confirm a redo, and any other label does nothing.
                if (rightText.getText().toString().equals("跳过")) {
                    StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(getSkipDialogActivity(EvaluationWebActivity.this));
                    builder.titleText = new StyledText("温馨提示");
                    builder.msgText = new StyledText("跳过测评后，只能根据您孩子的年龄、性别给予帮助");
                    // Here the cancel button is the one that skips and the OK button only
                    // dismisses, so continuing the assessment is the highlighted choice.
                    builder.cancelText = new StyledText("仍旧跳过", true);
                    builder.cancelListener = this::onConfirmSkip;
                    builder.okText = new StyledText("继续测评", true);
                    builder.okListener = (dialogInterface, which) -> dialogInterface.dismiss();
                    builder.show();
                } else if (rightText.getText().toString().equals("重新测评")) {
                    StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(getRetestDialogActivity(EvaluationWebActivity.this));
                    builder.titleText = new StyledText("温馨提示");
                    builder.msgText = new StyledText("重新测评完成后，会覆盖原有结果");
                    builder.cancelText = new StyledText("取消", true);
                    builder.cancelListener = (dialogInterface, which) -> dialogInterface.dismiss();
                    builder.okText = new StyledText("测评", true);
                    // In this dialog the OK button confirms the redo, after the message warns that
                    // the new result overwrites the old one.
                    builder.okListener = this::onConfirmRetest;
                    builder.show();
                }
            }

            private void onConfirmSkip(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Goes through the static helper because this runs inside the anonymous listener.
                invokeSkipEvaluation(EvaluationWebActivity.this);
            }

            private void onConfirmRetest(DialogInterface dialog, int which) {
                dialog.dismiss();
                invokeRetestEvaluation(EvaluationWebActivity.this);
            }
        });
    }

    private void sendChildInfo(String data, String callback, CallBackFunction jsCallback) {
        if (childBean == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The reply carries openType as a string plus the child's id, avatar URL and name, e.g.
        // {"openType":"0","childId":"42",...}.
        map.put("openType", String.valueOf(openType));
        map.put("childId", childBean.getChildId());
        map.put("childHeadIcon", childBean.getAvatars().getUrl());
        map.put("childName", childBean.getName());
        jsCallback.onCallBack(GsonProvider.createGson().toJson(map));

        // The same request data also carries the label for the right text: an empty label hides
        // it, and a non-empty one is shown as given.
        RightTextBean textBean = GsonProvider.createGson().fromJson(data, RightTextBean.class);
        if (textBean != null) {
            if (TextUtils.isEmpty(textBean.getRightText())) {
                rightText.setVisibility(View.GONE);
            } else {
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(textBean.getRightText());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With openType 0 back does nothing, since the base behaviour is never called.
        if (openType != 0) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 只有返回键关闭页面
        if (openType != 0 && keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return false;
        }
        // Back is handled in every case, so for openType 0 the page stays; other keys return false
        // without reaching the base class, e.g. a volume key is reported as unhandled.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public static Activity getSkipDialogActivity(EvaluationWebActivity activity) {
        // These helpers all return the base class's activity field, used as the Context for
        // dialogs and toasts.
        return activity.activity;
    }

    public static Activity getRetestDialogActivity(EvaluationWebActivity activity) {
        return activity.activity;
    }

    public static void invokeRetestEvaluation(EvaluationWebActivity activity) {
        activity.loadEvaluationPage();
    }

    public static void invokeSkipEvaluation(EvaluationWebActivity activity) {
        activity.skipEvaluation();
    }

    public static Activity getLoadErrorActivity(EvaluationWebActivity activity) {
        return activity.activity;
    }

    public static Activity getDefaultActivity(EvaluationWebActivity activity) {
        return activity.activity;
    }

    public static Activity getSkipErrorActivity(EvaluationWebActivity activity) {
        return activity.activity;
    }
}
