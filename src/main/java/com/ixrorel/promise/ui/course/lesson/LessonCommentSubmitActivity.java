/*
 * Collects one comment in a keyboard-driven overlay and returns the created comment to the caller;
 * the comment is either a reply to an existing comment or a new top-level comment. Launch extras
 * identify the target, and without contactId or businessId the page closes at once. A timer opens
 * the keyboard shortly after start. A global-layout listener then watches the visible window
 * height: when the keyboard rises it posts the keyboard height on EventBus, and when the keyboard
 * falls the page closes. Submitting calls submitComment or submitDirectComment depending on
 * whether a reply target was passed. On success returnResult fills any missing author fields and
 * hands the comment back with the caller's position; finish always posts a zero keyboard height.
 */
package com.ixrorel.promise.ui.course.lesson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.course.LessonCommentBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;

import app.api.CreateCommentRequest;
import app.api.ReplayCommentRequest;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.event.IndexHolder;

import toast.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import user.UserManager;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import java.util.concurrent.TimeUnit;

/**
 * 提交评论页面
 */
public class LessonCommentSubmitActivity extends BaseActivity {

    /**
     * 业务id
     */
    public String businessId;

    /**
     * Required. It is the first parameter of both requests, and without it the page does not open.
     */
    public String contactId;

    /**
     * Used only by the new-comment request, not by replies.
     */
    public String contactUid;

    /**
     * Together with childId, decides the "ext" header in both requests.
     */
    public String groupId;


    /**
     * 父评论id
     */
    public String replyParentId;

    /**
     * 评论的位置
     */
    public int position;

    /**
     * 需要回复的评论
     */
    public LessonCommentBean replyBean;

    public EditText contactInput;
    public SubmitButton submitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_submit;
    }

    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public void initViews() {
        contactInput = findViewById(R.id.et_contact);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    public boolean shouldInitData() {
        businessId = getIntent().getStringExtra("businessId");
        contactId = getIntent().getStringExtra("contact_id");
        contactUid = getIntent().getStringExtra("contact_uid");
        replyParentId = getIntent().getStringExtra("reply_parent_Id");
        // Defaults to -1 when absent and is echoed unchanged in the result intent.
        position = getIntent().getIntExtra("position", -1);
        replyBean = getIntent().getParcelableExtra("reply");
        groupId = getIntent().getStringExtra("groupId");
        childId = getIntent().getStringExtra("child_id");
        // Both ids feed every request. When either is missing the page shows a toast, closes and
        // returns false.
        if (contactId == null || businessId == null) {
            ToastUtil.show(activity, "参数错误，不能评论");
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        // The hint names the replied author only when replyBean carries one; otherwise the
        // layout's hint stays.
        if (replyBean != null && replyBean.getAuthor() != null) {
            contactInput.setHint(new StringBuilder()
                    .append("回复 ")
                    .append(replyBean.getAuthor().getDisplayName())
                    .toString());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initListeners() {
        // 设置背景监听与点击事件
        findViewById(R.id.layout_background).setOnTouchListener(this::onBackgroundTouch);
        // 当前 activity 下的跟布局
        View decorView = getWindow().getDecorView();
        // 监听软键盘的高度变化
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Zero means no baseline yet; the first layout pass only records the current height.
            public int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // The visible frame shrinks by roughly the keyboard's height when the keyboard
                // opens and grows back when it closes.
                int newHeight = r.height();
                if (lastHeight == 0) {
                    lastHeight = newHeight;
                    return;
                }

                // 高度未发生变化
                if (lastHeight == newHeight) {
                    return;
                }

                // Changes of 200 px or less are ignored and do not move lastHeight, so later
                // changes are measured from the last accepted height. Example: baseline 2000, new
                // 1150 gives an 850 drop, so the keyboard counts as shown; with root height 2340
                // and r.bottom 1150, keyHeight is 1190.
                if (lastHeight - newHeight > 200) {
                    // 键盘弹起
                    lastHeight = newHeight;
                    // 全屏高度
                    int screenHeight = decorView.getRootView().getHeight();
                    // 键盘高度
                    int keyHeight = screenHeight - r.bottom;
                    // 发送通知
                    EventBus.getDefault().post(new IndexHolder(keyHeight));
                } else if (newHeight - lastHeight > 200) {
                    // 键盘收起
                    lastHeight = newHeight;
                    // Skips a second finish, and with it a second zero-height post, when closing
                    // was already started elsewhere.
                    if (!LessonCommentSubmitActivity.this.isFinishing()) {
                        LessonCommentSubmitActivity.this.finish();
                    }
                }
            }
        });

        // 延时打开键盘
        disposables.add(
                Observable.timer(100L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::showKeyboard,
                                Throwable::printStackTrace
                        )
        );
    }

    @Override
    public void loadData() {

    }

    /**
     * Left empty: this page only posts EventBus events and subscribes to none.
     */
    @Override
    public void registerEventBus() {

    }

    @Override
    public void unregisterEventBus() {

    }

    /**
     * Lays content under the status bar and makes the bar transparent. The translucent flag is
     * cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set so that setStatusBarColor takes effect.
     */
    @Override
    public void setStatusBarTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void finish() {
        // Every close path goes through here, including keyboard dismissal, background touch and a
        // successful submit. A fade replaces the default transition.
        super.finish();
        // 通知键盘高度归零
        EventBus.getDefault().post(new IndexHolder(0));
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard(Long aLong) throws Throwable {
        // The timer tick argument is unused. The field is made focusable before requestFocus so
        // the soft keyboard can attach to it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        contactInput.setFocusable(true);
        contactInput.setFocusableInTouchMode(true);
        contactInput.requestFocus();
        imm.showSoftInput(contactInput, 0);
        // 将光标移到最后
        contactInput.setSelection(contactInput.getText().length());
    }

    /**
     * 点击背景后关闭
     */
    private boolean onBackgroundTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the event; every touch event that reaches the background calls
        // finish.
        finish();
        return true;
    }

    /**
     * The server reply may lack an author; if so, one is built from the signed-in user. For
     * replies, a missing toAuthor is taken from the replied comment's author. The comment and the
     * launch position go back as RESULT_OK, and the page closes.
     */
    public final void returnResult(LessonCommentBean response) {
        if (response.getAuthor() == null) {
            AuthorBean bean = new AuthorBean();
            bean.setAvatar(UserManager.getInstance().getUser().getAvatar());
            bean.setDisplayId(UserManager.getInstance().getUser().getDisplayId());
            bean.setDisplayName(UserManager.getInstance().getUser().getDisplayName());
            response.setAuthor(bean);
        }
        if (replyBean != null && response.getToAuthor() == null) {
            response.setToAuthor(replyBean.getAuthor());
        }

        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("content", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // The presence of replyBean chooses a reply or a new top-level comment; other clicks are
        // ignored.
        if (view.getId() == R.id.btn_submit) {
            if (replyBean != null) {
                submitComment();
            } else {
                submitDirectComment();
            }
        }
    }

    /**
     * Read from the "child_id" extra. It is used only to build the "ext" header.
     */
    public String childId;

    public final void submitComment() {
        // 取出输入的评论
        String inputContent = contactInput.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the button idle.
        if (inputContent.length() == 0) {
            return;
        }
        if (replyBean == null) {
            return;
        }
        // 显示按钮的加载动画
        submitButton.startLoading();
        // An explicit reply_parent_Id wins. Otherwise the replied comment's own id becomes the
        // parent.
        String actualParentId = replyParentId == null ? replyBean.getCommentId() : replyParentId;
        ReplayCommentRequest replayCommentRequest = new ReplayCommentRequest(
        );
        replayCommentRequest.addHeader("businessId", businessId);
        replayCommentRequest.putReplayParams(contactId, actualParentId, replyBean.getUserId(), inputContent);
        // The JSON is built by concatenation with the ids inserted unquoted. Example: childId "7"
        // with an empty groupId gives {"live":1,"childId":7}; childId "7" with groupId "9" gives
        // {"live":1,"childId":7,"groupId":9}. When both are empty, no header is added. A null
        // childId alongside a groupId inserts the text null.
        if (!TextUtils.isEmpty(childId) || !TextUtils.isEmpty(groupId)) {
            //孩子id不为空，组id为空
            if (TextUtils.isEmpty(groupId)) {
                replayCommentRequest.addHeader("ext", "{\"live\":1,\"childId\":" + childId + "}");
            } else {
                replayCommentRequest.addHeader("ext", "{\"live\":1,\"childId\":" + childId + ",\"groupId\":" + groupId + "}");
            }
        }
        disposables.add(
                HttpTool.requestWithCallback(
                        replayCommentRequest,
                        new ResponseCallback<LessonCommentBean>() {
                            @Override
                            public void onStart(int id) {
                                // 停止按钮的加载动画
                                submitButton.stopLoading();
                            }

                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onSuccess(LessonCommentBean response) {
                                // The input is cleared before returnResult closes the page.
                                contactInput.setText("");
                                returnResult(response);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // The typed text is kept, so the user can send again after the
                                // toast.
                                ToastUtil.show(activity, message);
                            }
                        }
                )
        );
    }

    public final void submitDirectComment() {
        // 取出输入的评论
        String inputContent = contactInput.getText().toString().trim();
        if (inputContent.length() == 0) {
            return;
        }
        // 显示按钮的加载动画
        submitButton.startLoading();
        // The target is contactId and contactUid, with no parent comment or replied user.
        CreateCommentRequest commentRequest = new CreateCommentRequest();
        commentRequest.addHeader("businessId", businessId);
        commentRequest.putCommentParams(contactId, contactUid, inputContent);
        // Same "ext" rules as in submitComment.
        if (!TextUtils.isEmpty(childId) || !TextUtils.isEmpty(groupId)) {
            //孩子id不为空，组id为空
            if (TextUtils.isEmpty(groupId)) {
                commentRequest.addHeader("ext", "{\"live\":1,\"childId\":" + childId + "}");
            } else {
                commentRequest.addHeader("ext", "{\"live\":1,\"childId\":" + childId + ",\"groupId\":" + groupId + "}");
            }
        }
        disposables.add(
                HttpTool.requestWithCallback(
                        commentRequest,
                        new ResponseCallback<LessonCommentBean>() {
                            @Override
                            public void onStart(int id) {
                                // 停止按钮的加载动画
                                submitButton.stopLoading();
                            }

                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onSuccess(LessonCommentBean response) {
                                contactInput.setText("");
                                returnResult(response);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtil.show(activity, message);
                            }
                        }
                )
        );
    }
}
