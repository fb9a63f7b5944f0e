/*
 * A small score-entry screen that opens with the soft keyboard up and returns a non-negative whole
 * number to its caller. A timer shows the keyboard shortly after the listeners are set. A layout
 * listener on the window watches the visible height, and any large rise in that height closes the
 * screen. A tap on the background also closes it. Submitting returns the parsed number together
 * with the position the caller passed in.
 */
package com.ixrorel.promise.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

public class EditScoreActivity extends BaseActivity {

    /**
     * Read from the "position" extra in shouldInitData, with -1 when the extra is absent, and
     * echoed back unchanged in the result.
     */
    public int position; // 第几条
    public EditText scoreInput;

    /**
     * The Long is the timer's emitted tick and is not used. The caret goes to the end of any
     * existing text.
     */
    private void showKeyboard(Long aLong) throws Exception {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        scoreInput.setFocusable(true);
        scoreInput.setFocusableInTouchMode(true);
        scoreInput.requestFocus();
        inputMethodManager.showSoftInput(scoreInput, 0);
        scoreInput.setSelection(scoreInput.getText().length());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initListeners() {

        // 一片空白处 - 背景
        findViewById(R.id.layout_background).setOnTouchListener(this::onBackgroundTouch);

        // The visible height shrinks when the keyboard opens and grows when it closes. A closing
        // keyboard is treated as the user dismissing the screen.
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public int previousHeight;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = rect.height();
                // The first layout only records the starting height. For example, a later drop
                // from 1800 to 1000 is read as the keyboard opening, and a rise from 1000 back to
                // 1800 then finishes the activity. Changes of 200 or less are ignored and leave
                // previousHeight as it was.
                if (previousHeight == 0) {
                    previousHeight = screenHeight;
                    return;
                }
                if (previousHeight == screenHeight) {
                    return;
                }
                if (previousHeight - screenHeight > 200) {
                    // 键盘弹出
                    previousHeight = screenHeight;
                    return;
                }

                if (screenHeight - previousHeight > 200) {
                    previousHeight = screenHeight;
                    // The guard stops a second finish() if the layout fires again while the screen
                    // is already closing.
                    if (!isFinishing()) {
                        finish();
                    }
                    return;
                }
            }
        });

        // The delay lets the window and the EditText finish attaching before focus and the
        // keyboard are requested. Adding the subscription to disposables ties it to the activity's
        // cleanup.
        disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showKeyboard, Throwable::printStackTrace)
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_score;
    }

    @Override
    public void initViews() {
        scoreInput = findViewById(R.id.et_contact);
    }

    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition must be set right after super.finish(), so every path that closes
        // the screen gets it.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public boolean shouldInitData() {
        position = getIntent().getIntExtra("position", -1);
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDelayedInit() {

    }

    /**
     * The caller reads "position" to know which entry was edited and "value" for the new score.
     */
    public final void returnScore(int score) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("value", score);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            try {
                // Empty or non-numeric text makes parseInt throw, and the catch keeps the screen
                // open. A negative number such as -3 is ignored without a message.
                if (Integer.parseInt(scoreInput.getText().toString()) >= 0) {
                    returnScore(Integer.parseInt(scoreInput.getText().toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean onBackgroundTouch(View view, MotionEvent motionEvent) {
        finish();
        // 在实际上的效果，是让背景处一直消耗事件
        return true;
    }
}
