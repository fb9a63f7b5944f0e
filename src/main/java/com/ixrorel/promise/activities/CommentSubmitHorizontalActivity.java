/*
 * Runs a landscape, full-screen comment input sheet: it reads the target post and reply context
 * from intent extras, posts the comment with CommentCreateRequest, and returns the typed text and
 * any created comment to the caller. Shortly after listeners are set, the keyboard is opened on a
 * timer. A global layout listener watches the visible window height: when the keyboard appears it
 * posts the keyboard height in an IndexHolder event, and when the keyboard goes away it closes the
 * screen. Every exit runs through finish(), which sets the result. After a successful request,
 * finishWithComment stores its intent first so that finish() returns it.
 */
package com.ixrorel.promise.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.LiveCommentBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;

import app.event.IndexHolder;
import app.http.CommentCreateRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;

import text.StringBuilderUtil;
import io.reactivex.rxjava3.core.Observable;
import toast.ToastUtil;
import user.UserManager;

import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

public class CommentSubmitHorizontalActivity extends BaseActivity {

    public EditText contactEditText;
    public SubmitButton submitButton;

    /**
     * businessId and contactId are required: shouldInitData shows a toast and finishes when either
     * is null. The other extras may be null or keep their defaults.
     */
    public String businessId;
    public String contactId;
    public String contactUid;
    public boolean live;
    /**
     * Defaults to -1. It is sent as the viewTime header only when it is greater than 0.
     */
    public long viewTime;
    /**
     * Defaults to -1 and goes back to the caller unchanged in the result intent.
     */
    public int position;
    public CommentBean reply;
    public String groupId;
    public String inputText;
    /**
     * Stays null until finishWithComment runs. finish() reuses it, so a successful post returns
     * position and content as well as msg.
     */
    private Intent commentResult;

    /**
     * Left empty, so the activity never registers itself. It only posts to the default EventBus.
     */
    @Override
    public void registerEventBus() {

    }

    @Override
    public void unregisterEventBus() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_submit;
    }

    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    /**
     * Any touch that reaches the background closes the sheet. Returning true consumes the event.
     */
    private boolean onBackgroundTouch(View v, MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void initViews() {
        contactEditText = findViewById(R.id.et_contact);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    public boolean shouldInitData() {
        // All extras are read here, before initData uses reply and inputText.
        businessId = getIntent().getStringExtra("businessId");
        contactId = getIntent().getStringExtra("contact_id");
        contactUid = getIntent().getStringExtra("contact_uid");
        live = getIntent().getBooleanExtra("is_live", false);
        viewTime = getIntent().getLongExtra("view_time", -1);
        position = getIntent().getIntExtra("position", -1);
        reply = getIntent().getParcelableExtra("reply");
        groupId = getIntent().getStringExtra("groupId");
        inputText = getIntent().getStringExtra("input");
        if (contactId == null || businessId == null) {
            ToastUtil.showToast(activity, "参数错误，不能评论");
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        // The hint becomes "reply to" plus the author's display name only when both reply and its
        // author exist. Otherwise the layout's own hint stays.
        if (reply != null && reply.getAuthor() != null) {
            contactEditText.setHint(StringBuilderUtil.create("回复 ").append(reply.getAuthor().getDisplayName()).toString());
        }
        // Restores a draft passed as "input". An empty or null draft leaves the field untouched.
        if (!TextUtils.isEmpty(inputText)) {
            contactEditText.setText(inputText);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initListeners() {
        // 点击空白区域
        findViewById(R.id.layout_background).setOnTouchListener(this::onBackgroundTouch);
        // 监听键盘弹出
        View decorView = getWindow().getDecorView();
        // Keyboard changes are inferred from the visible display frame, because the window shrinks
        // when the soft keyboard covers it.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // 获取当前页面窗口的显示范围
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.height();
                // The first layout pass only records a baseline height.
                if (lastHeight == 0) {
                    lastHeight = displayHeight;
                    return;
                }
                if (lastHeight == displayHeight) {
                    return;
                }
                // Example: the visible height drops from 1080 to 600, a difference of 480, which
                // is over 200, so this counts as the keyboard showing. With a root height of 1080
                // and rect.bottom of 600, the keyboard height is 480. Changes of 200 or less are
                // ignored and do not move lastHeight.
                if (lastHeight - displayHeight > 200) { // 监听键盘弹出
                    lastHeight = displayHeight;
                    int keyboardHeight = decorView.getRootView().getHeight() - rect.bottom;
                    EventBus.getDefault().post(new IndexHolder(keyboardHeight));
                } else if (displayHeight - lastHeight > 200) { // 键盘收起
                    lastHeight = displayHeight;
                    if (!isFinishing())
                        finish();
                }
            }
        });
        // 确保软键盘可以弹出
        disposables2.add(
                Observable.timer(100L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::showKeyboard,
                                Throwable::printStackTrace
                        )
        );
    }

    /**
     * The timer value is unused. The field is made focusable and given focus before showSoftInput,
     * and the cursor moves to the end so a restored draft continues where it left off.
     */
    private void showKeyboard(Long timeStamp) throws Throwable {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        contactEditText.setFocusable(true);
        contactEditText.setFocusableInTouchMode(true);
        contactEditText.requestFocus();
        manager.showSoftInput(contactEditText, 0);// 显示
        contactEditText.setSelection(contactEditText.getText().length());//将光标移至文字末尾

    }

    @Override
    public void setStatusBarTransparent() {
        // Forces landscape and hides both system bars. Immersive sticky lets a swipe reveal the
        // bars only briefly.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void finish() {
        // Always reports RESULT_OK, even on a plain dismissal. "msg" carries the current text so
        // the caller can keep the draft.
        Intent resultIntent = commentResult != null ? commentResult : new Intent();
        resultIntent.putExtra("msg", contactEditText.getText().toString());
        setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
        // Posting a height of 0 tells listeners that the keyboard area is gone, matching the
        // heights posted from the layout listener.
        EventBus.getDefault().post(new IndexHolder(0));
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * Fills a missing author from the logged-in user so the caller can show the comment at once.
     * It stores the intent before finish() so the intent becomes the result.
     */
    public final void finishWithComment(LiveCommentBean comment) {
        if (comment.getAuthor() == null) {
            AuthorBean authorBean = new AuthorBean();
            authorBean.avatar = UserManager.getInstance().getUser().getAvatar();
            authorBean.displayId = UserManager.getInstance().getUser().getDisplayId();
            authorBean.displayName = UserManager.getInstance().getUser().getDisplayName();
            comment.setAuthor(authorBean);
        }
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("content", comment);
        commentResult = intent;
        finish();
    }

    /**
     * Text is trimmed, and whitespace-only input is ignored without feedback.
     */
    public final void submitComment() {
        String comment = contactEditText.getText().toString().trim();
        if (comment.length() == 0) {
            return;
        }
        submitButton.startLoading();
        CommentCreateRequest createRequest = new CommentCreateRequest(true);
        createRequest.addHeader("businessId", businessId);
        createRequest.setCommentCreateParams(contactId, contactUid, comment);
        if (viewTime > 0) {
            createRequest.addHeader("viewTime", String.valueOf(viewTime));
        }
        // The ext header is added only for live content with a current child. Example: childId 42
        // and no groupId gives {"live":1,"childId":42}, and groupId 7 appends ,"groupId":7 before
        // the closing brace.
        if (live && UserManager.getInstance().getCurrentChild() != null) {
            if (TextUtils.isEmpty(groupId)) {
                createRequest.addHeader("ext", StringBuilderUtil.create("{\"live\":1,\"childId\":").append(UserManager.getInstance().getCurrentChild().getChildId()).append("}").toString());
            } else {
                createRequest.addHeader("ext", StringBuilderUtil.create("{\"live\":1,\"childId\":").append(UserManager.getInstance().getCurrentChild().getChildId()).append(",\"groupId\":").append(groupId).append("}").toString());
            }
        }
        disposables2.add(
                HttpTool.requestWithCallback(
                        createRequest,
                        new ResponseCallback<LiveCommentBean>() {
                            @Override
                            public void onSuccess(LiveCommentBean response) {
                                // Clearing the field first means the "msg" extra sent by finish()
                                // is empty after a successful post.
                                contactEditText.setText("");
                                finishWithComment(response);
                            }

                            @Override
                            public void onStart(int id) {
                                submitButton.stopLoading();
                            }

                            @Override
                            public void onProgress(int value) {

                            }

                            @Override
                            public void onFailure(int code, String bean) {
                                // The failure text is shown as given in a toast, and the sheet
                                // stays open.
                                ToastUtil.showToast(activity, bean);
                            }
                        }
                )
        );
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled here.
        if (v.getId() == R.id.btn_submit) {
            submitComment();
        }
    }
}
