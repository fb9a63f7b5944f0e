/*
 * Lets the user write a new comment or a reply on a business item, then returns the created
 * comment to the calling screen. Intent extras fill the target IDs and an optional reply target;
 * without businessId or contact_id the screen closes at once. Typed text is saved in a static
 * draft map keyed by businessId + contactId, so reopening the screen for the same target restores
 * it. The keyboard is opened 100 ms after start, and the screen closes when the keyboard is hidden
 * or the background is touched. Submitting sends a reply request when a reply target exists and a
 * create request otherwise; on success the result intent carries the comment and position.
 */
package com.ixrorel.promise.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.comment.CommentCreateRequest;
import app.comment.CommentReplyRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.json.GsonProvider;
import app.viewmodel.HobbyDetailViewModel;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.SubmitButton;


import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import toast.ToastUtil;

import user.UserManager;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class CommentSubmitActivity extends BaseActivity {

    /**
     * Static draft store shared by every instance within the process; the key is businessId
     * followed by contactId, for example "12" and "34" give "1234".
     */
    public static Map<String, String> map = new HashMap<>();
    public EditText contactInput;
    public SubmitButton submitButton;

    public String businessId;
    public String contactId;
    public String contactUid;
    public String replyParentId;
    public String draftKey;
    public String hobbyId;
    public CommentBean replyBean;
    /**
     * Echoed back in the result intent; it is -1 when the caller passed no "position" extra.
     */
    public int position;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_submit;
    }

    @Override
    public void onDelayedInit() {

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
        replyParentId = getIntent().getStringExtra("reply_parent_Id");
        contactUid = getIntent().getStringExtra("contact_uid");
        position = getIntent().getIntExtra("position", -1);
        hobbyId = getIntent().getStringExtra("hobby_id");
        replyBean = getIntent().getParcelableExtra("reply");
        // The key is built before the null check, but when either part is null the screen finishes
        // and the key is never used.
        draftKey = businessId + contactId;
        if (contactId == null || businessId == null) {
            ToastUtil.show(activity, "参数错误，不能评论");
            finish();
            return false;
        }
        return true;
    }

    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public void initData() {
        if (replyBean != null && replyBean.getAuthor() != null) {
            contactInput.setHint("回复 " + replyBean.getAuthor().getDisplayName());
        }
        // Restores a saved draft and puts the cursor after its last character.
        String text = map.get(draftKey);
        if (text != null) {
            contactInput.setText(text);
            contactInput.setSelection(contactInput.getText().length());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initListeners() {
        findViewById(R.id.layout_background).setOnTouchListener(this::onBackgroundTouch);
        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field removes the entry, so clearing the text after a successful submit
                // also deletes the draft.
                if (s.length() == 0) {
                    map.remove(draftKey);
                } else {
                    map.put(draftKey, s.toString());
                }
            }
        });
        final View decorView = getWindow().getDecorView();
        // Closes the screen once the visible area grows again, i.e. the soft keyboard was hidden
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Baseline visible height; 0 means no layout has been measured yet.
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.height();
                if (previousHeight == 0) {
                    previousHeight = displayHeight;
                    return;
                }
                if (previousHeight == displayHeight) {
                    return;
                }
                // A shrink of more than 200 px is taken as the keyboard opening and becomes the
                // new baseline; changes of 200 px or less are ignored and keep the old baseline.
                // Example: baseline 1800, keyboard opens to 1000, the baseline becomes 1000; when
                // it grows back to 1800 the rise of 800 closes the screen.
                if (previousHeight - displayHeight > 200) {
                    previousHeight = displayHeight;
                    return;
                }
                if (displayHeight - previousHeight > 200) {
                    previousHeight = displayHeight;
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        });
        // Shows the keyboard shortly after the screen opens
        disposables.add(Observable.timer(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    showKeyboard(aLong);
                }, Throwable::printStackTrace));
    }

    @Override
    public void registerEventBus() {

    }

    @Override
    public void unregisterEventBus() {

    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including background taps and the keyboard-hidden close, uses the fade-in
        // and fade-out animations.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * A reply target decides which request is sent; without one a top-level comment is created.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            if (replyBean != null) {
                submitReply();
                return;
            }
            submitComment();
        }
    }

    /**
     * Returns true so the touch is consumed, and any touch on the background closes the screen.
     */
    private boolean onBackgroundTouch(View view, MotionEvent event) {
        finish();
        return true;
    }

    /**
     * Makes the field focusable, focuses it, asks the input method to show the keyboard and moves
     * the cursor to the end of any restored draft.
     */
    private void showKeyboard(Long aLong) throws Throwable {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        contactInput.setFocusable(true);
        contactInput.setFocusableInTouchMode(true);
        contactInput.requestFocus();
        im.showSoftInput(contactInput, 0);
        contactInput.setSelection(contactInput.getText().length());
    }

    /**
     * Fills the author from the current user when the server response has none, and the reply
     * target's author as toAuthor when replying. The caller receives RESULT_OK with "position" and
     * "content".
     */
    public final void finishWithComment(CommentBean commentBean) {
        if (commentBean.getAuthor() == null) {
            AuthorBean authorBean = new AuthorBean();
            authorBean.avatar = UserManager.getInstance().getCurrentUser().getAvatar();
            authorBean.displayId = UserManager.getInstance().getCurrentUser().getDisplayId();
            authorBean.displayName = UserManager.getInstance().getCurrentUser().getDisplayName();
            commentBean.setAuthor(authorBean);
        }
        if (replyBean != null && commentBean.getToAuthor() == null) {
            commentBean.setToAuthor(replyBean.getAuthor());
        }
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("content", commentBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void submitReply() {
        // Whitespace-only input is trimmed to empty and nothing is sent.
        String contact = contactInput.getText().toString().trim();
        if (contact.length() == 0)
            return;
        if (replyBean == null)
            return;
        submitButton.startLoading();
        // A reply is attached to replyParentId when the caller gave one; otherwise it goes to the
        // replied comment's own ID.
        String rid = replyParentId == null ? replyBean.getCommentId() : replyParentId;
        CommentReplyRequest request = new CommentReplyRequest(isVisible());
        request.addHeader("businessId", businessId);
        request.setReplyParams(contactId, rid, replyBean.getUserId(), contact);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<CommentBean>() {
            @Override
            public void onSuccess(CommentBean data) {
                // Clearing the field before finishing removes the draft through the text watcher.
                contactInput.setText("");
                finishWithComment(data);
            }

            @Override
            public void onStart(int e) {
                submitButton.stopLoading();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the screen stays open with the text kept, so the user can try again.
                ToastUtil.show(activity, msg);
            }
        }));
    }

    public final void submitComment() {
        String contact = contactInput.getText().toString().trim();
        if (contact.length() == 0)
            return;
        submitButton.startLoading();
        CommentCreateRequest request = new CommentCreateRequest();
        request.addHeader("businessId", businessId);
        request.setCommentParams(contactId, contactUid, contact);
        // This local map only builds the "ext" header and is separate from the static draft map.
        HashMap<String, String> map = new HashMap<>();
        if (hobbyId != null) {
            map.put("source", "group");
            map.put("groupId", hobbyId);
        }

        // childId comes from HobbyDetailViewModel.currentHobbyChild first, then the account's current
        // child, and is left out when both are null.
        ChildBean currentChild = HobbyDetailViewModel.currentHobbyChild;
        if (currentChild == null) {
            if (UserManager.getInstance().getCurrentChild() != null)
                map.put("childId", UserManager.getInstance().getCurrentChild().getChildId());
        } else
            map.put("childId", currentChild.getChildId());

        // The map is sent as JSON; with no hobbyId and no child available it is the empty object
        // "{}".
        request.addHeader("ext", GsonProvider.createGson().toJson(map));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<CommentBean>() {
            @Override
            public void onSuccess(CommentBean data) {
                // Clearing the field removes the saved draft before the result is returned.
                contactInput.setText("");
                finishWithComment(data);
            }

            @Override
            public void onStart(int e) {
                submitButton.stopLoading();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the typed text stays in the field and in the draft map.
                ToastUtil.show(activity, msg);
            }
        }));
    }
}
