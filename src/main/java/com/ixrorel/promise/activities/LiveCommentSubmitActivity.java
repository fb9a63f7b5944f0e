/*
 * Collects one comment in a transparent overlay, sends it to the server and returns the created
 * comment to the screen that opened it. Intent extras picked up in shouldInitData name the target
 * and, optionally, a reply, view time, list position and live group; submitComment turns them into
 * request headers. A layout listener compares the visible window height between passes to publish
 * the keyboard height through EventBus and to close the page once the keyboard drops. Every close
 * goes through finish, which posts a height of 0 after the height posted while the keyboard was
 * up.
 */
package com.ixrorel.promise.activities;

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
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.LiveCommentBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

import app.event.IndexHolder;

import toast.ToastUtil;

import app.http.CommentCreateRequest;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import user.UserManager;

public class LiveCommentSubmitActivity extends BaseActivity {
    public EditText inputEditText;
    public SubmitButton submitButton;
    // 被评论对象ID
    public String contactId, contactUid;
    public String businessId;
    public boolean isLive = false;
    // 回复评论对象
    public CommentBean replyComment;
    public long viewTime;
    public int position;
    public String groupId;

    /**
     * Takes the timer's tick value only to fit RxJava's Consumer signature; it requests focus
     * first so showSoftInput has a focused field, then puts the cursor after any existing text.
     */
    private void showKeyboard(Long aLong) throws Throwable {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        imm.showSoftInput(inputEditText, 0);
        inputEditText.setSelection(inputEditText.getText().length());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_submit;
    }

    @Override
    public void registerEventBus() {
    }

    @Override
    public void unregisterEventBus() {
    }

    @Override
    public void initViews() {
        inputEditText = findViewById(R.id.et_contact);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    public boolean shouldInitData() {
        // The target id and business id are required; the others are optional and fall back to
        // null, false or -1.
        businessId = getIntent().getStringExtra("businessId");
        contactId = getIntent().getStringExtra("contact_id");
        contactUid = getIntent().getStringExtra("contact_uid");
        isLive = getIntent().getBooleanExtra("is_live", false);
        viewTime = getIntent().getLongExtra("view_time", -1);
        position = getIntent().getIntExtra("position", -1);
        replyComment = getIntent().getParcelableExtra("reply");
        groupId=getIntent().getStringExtra("groupId");
        // Without the target id or business id there is nothing to comment on, so the page closes
        // before initData and initListeners run.
        if (contactId == null || businessId == null) {
            ToastUtil.show(activity, "参数错误，不能评论");
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        // With no reply target, or one without an author, the layout's own hint stays.
        if(replyComment!=null&&replyComment.getAuthor()!=null){
            inputEditText.setHint(new StringBuilder().append("回复 ").append(replyComment.getAuthor().getDisplayName()).toString());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initListeners() {
        findViewById(R.id.layout_background).setOnTouchListener(this::onBackgroundTouch);

        View decorView = getWindow().getDecorView();
        // Runs on every layout pass of the window and keeps the last accepted visible height in
        // previousHeight, which starts at 0.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public int previousHeight;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int currentHeight = rect.height();
                // The first pass only records a baseline height to compare later passes with.
                if (previousHeight == 0) {
                    previousHeight = currentHeight;
                    return;
                }
                if (previousHeight == currentHeight) return;
                // Changes of 200 px or less are ignored and do not move the baseline; for example
                // 1800 to 1000 is a drop of 800, so the keyboard is treated as shown and the
                // uncovered window height below rect.bottom is posted.
                if (previousHeight - currentHeight > 200) {
                    previousHeight = currentHeight;
                    int keyboardHeight = decorView.getRootView().getHeight() - rect.bottom;
                    EventBus.getDefault().post(new IndexHolder(keyboardHeight));
                    return;
                }
                // A rise of more than 200 px means the keyboard went away, which closes the page;
                // isFinishing stops a second close if a layout pass follows.
                if (currentHeight - previousHeight > 200) {
                    previousHeight = currentHeight;
                    if (!isFinishing()) finish();
                }

            }
        });

        // The 100 ms delay lets the window settle and take focus before showKeyboard runs; the
        // disposable is kept with the activity's other subscriptions.
        disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showKeyboard, Throwable::printStackTrace));
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void setStatusBarTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 布局调整内容延伸至状态栏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 由窗口绘制状态栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private boolean onBackgroundTouch(View v, MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void finish() {
        // Posting 0 after closing lets EventBus subscribers that received the keyboard height
        // reset their layout, whichever path closed the page.
        super.finish();
        EventBus.getDefault().post(new IndexHolder(0));
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    /**
     * The caller reads "position" and "content"; a comment returned without an author gets one
     * built from the signed-in user so it can be shown right away.
     */
    public final void setResultAndFinish(LiveCommentBean bean) {
        if (bean.getAuthor() == null) {
            AuthorBean authorBean = new AuthorBean();
            authorBean.avatar = UserManager.getInstance().getUser().getAvatar();
            authorBean.displayId = UserManager.getInstance().getUser().getDisplayId();
            authorBean.displayName = UserManager.getInstance().getUser().getDisplayName();
            bean.setAuthor(authorBean);
        }
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("content", bean);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void submitComment() {
        String content = inputEditText.getText().toString().trim();
        // Text that is empty after trimming sends nothing and leaves the button as it is.
        if (content.length() == 0) return;
        // 开启加载状态
        submitButton.startLoading();
        // 评论请求
        CommentCreateRequest request = new CommentCreateRequest(true);
        request.addHeader("businessId", businessId);
        // 添加参数
        request.setCommentCreateParams(contactId, contactUid, content);
        // The default view time of -1, or 0, leaves the header out.
        if (viewTime > 0) {
            request.addHeader("viewTime", String.valueOf(viewTime));
        }
        // The ext header is built only for live comments with a current child; the group id is
        // written without quotes, so for child 7 and group 3 it reads
        // {"live":1,"childId":7,"groupId":3}.
        if (isLive && UserManager.getInstance().getCurrentChild() != null) {
            if(TextUtils.isEmpty(groupId)){
                request.addHeader("ext", "{\"live\":1," + "\"childId\":" + UserManager.getInstance().getCurrentChild().getChildId() + "}");
            }else {
                request.addHeader("ext", "{\"live\":1," + "\"childId\":" + UserManager.getInstance().getCurrentChild().getChildId() + ",\"groupId\":" + groupId + "}");
            }
        }
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<LiveCommentBean>() {
            @Override
            public void onFailure(int code, String message) {
                // On failure the typed text stays so the user can send it again.
                ToastUtil.show(activity, message);
            }

            @Override
            public void onSuccess(LiveCommentBean data) {
                // The field is cleared before the result is set and the page closes.
                inputEditText.setText("");
                setResultAndFinish(data);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onStart(int inQueueCount) {
                submitButton.stopLoading();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            submitComment();
        }
    }
}
