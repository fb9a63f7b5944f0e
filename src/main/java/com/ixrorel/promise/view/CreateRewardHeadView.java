/*
 * A header for choosing a child's reward rate, showing the selected child's avatar and name, a
 * seek bar for a system rate and a text view for a custom rate. The active mode is held only by
 * customTextView's visibility, which getRate and getType read: visible means custom mode using
 * customRate, otherwise the rate comes from the seek bar. An action sheet switches between modes
 * and opens InputRateDialog to collect a custom value, while setRate restores a saved rate and
 * mode. Tapping the switch area changes the child, either directly through EventBus or through
 * ChildSwitchDialog.
 */
package com.ixrorel.promise.view;

import app.dialog.ActionSheetDialog;
import app.dialog.StyledText;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.rx.ItemCounter;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.view.previewseekbar.PreviewSeekBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import ui.scroll.OffsetListener;

import app.share.ChildSwitchDialog;
import app.share.InputRateDialog;

import androidx.annotation.Nullable;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import app.event.ChildHolder;

import app.display.NumberFormatter;

import user.UserManager;

import app.binding.ChildBinder;

/**
 * 创建奖励头部布局
 */
public class CreateRewardHeadView extends LinearLayout implements OffsetListener {

    public SimpleDraweeView avatarView;
    public TextView nameView, descView, topTextView;
    public PreviewSeekBar seekBar;
    public View systemLayout;
    public TextView customTextView;
    public SimpleDraweeView endPointView;
    /**
     * The last custom value entered or restored; it is used only while customTextView is visible.
     */
    public double customRate;

    public CreateRewardHeadView(Context context) {
        super(context);
        initView();
    }

    public CreateRewardHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_reward_head, this);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        descView = findViewById(R.id.tv_desc);
        topTextView = findViewById(R.id.tv_top);
        seekBar = findViewById(R.id.pre_seek_bar);
        endPointView = findViewById(R.id.iv_end_point);
        findViewById(R.id.fl_switch).setOnClickListener(this::onSwitchViewClick);
        systemLayout = findViewById(R.id.layout_system);
        customTextView = findViewById(R.id.tv_custom);
        Button showChangeButton = findViewById(R.id.btn_show_change);
        seekBar.addOnPreviewSeekBarChangeListener(new PreviewSeekBar.OnPreviewSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(PreviewSeekBar bar, int progress) {

            }

            @Override
            public void onProgressChanged(PreviewSeekBar bar, int progress, boolean fromUser) {
                // Only progress 90 shows the end-point image; any other progress clears it.
                if (progress + 10 == 100)
                    endPointView.setImageURI(Uri.parse("res://com.ixrorel.promise/2131165822"));
                else
                    endPointView.setImageURI("");
                // The level formatted here is progress / 10 + 1, the same mapping getRate uses.
                topTextView.setText(
                        String.format(
                                Locale.CHINA,
                                "",
                                progress / 10 + 1
                        )
                );
            }

            @Override
            public void onStartTrackingTouch(PreviewSeekBar bar, int progress) {

            }
        });
        // Touches anywhere in the seek frame are forwarded to the seek bar and always reported as
        // handled, so the whole frame acts as its touch area.
        findViewById(R.id.fl_seek).setOnTouchListener(this::onSeekTouch);
        showChangeButton.setOnClickListener(this::onRewardTypeClick);
    }

    /**
     * 切换孩子
     *
     * @param v v
     */
    private void onSwitchViewClick(View v) {
        switchChild();
    }

    private boolean onSeekTouch(View v, MotionEvent event) {
        seekBar.onTouchEvent(event);
        return true;
    }

    private void onRewardTypeClick(View v) {
        showSwitchDialog();
    }

    @Override
    public void onOffsetChanged(int offset) {
        setTranslationY(-offset);
    }

    @Override
    public void onOffsetReset(int offset) {
        setTranslationY(offset);
    }

    public void setChild(ChildDetailBean child) {
        // A child without an avatar list is ignored entirely, so its name is not shown either.
        if (null == child || null == child.getAvatars())
            return;
        ChildBinder.bindAvatar(child, avatarView);
        nameView.setText(child.getName());
    }

    public void hideDescBottom(boolean gone) {
        findViewById(R.id.tv_desc_bottom).setVisibility(View.INVISIBLE);
    }

    public void setMaxNumber(int maxNumber) {
        descView.setText(String.format(Locale.CHINA, "每月最多可获得%d分", maxNumber));
    }

    public double getRate() {
        if (customTextView.getVisibility() == View.VISIBLE)
            return customRate;
        // Integer division groups progress by tens: 0 to 9 gives 1, 35 gives 4 and 90 gives 10,
        // and the int result widens to double.
        return seekBar.getProgress() / 10 + 1;
    }

    /**
     * 奖励类型
     *
     * @return 1->系统默认 2->自定义
     */
    public String getType() {
        // Custom mode is detected only through the text view's visibility, so any code that shows
        // or hides it also changes the type reported here.
        if (customTextView.getVisibility() == View.VISIBLE) {
            return "2";
        }
        return "1";
    }


    public void setRate(double rate, int type) {
        // For type 1 the seek bar steps through progress 0 up to just below rate * 10; e.g. rate 3
        // ends at 29, which getRate maps back to 29 / 10 + 1 = 3.
        if (type == 1) {
            for (int i = 0; i < rate * 10; i++) {
                seekBar.setProgress(i);
            }
        } else {
            // Any type other than 1 switches to custom mode with the given rate, the same steps
            // that showCustomRate performs.
            customTextView.setVisibility(View.VISIBLE);
            systemLayout.setVisibility(View.GONE);
            customRate = rate;
            customTextView.setText(String.format(Locale.CHINA, "", NumberFormatter.formatDecimal(rate)));
        }
    }

    /***
     * 选择类型
     *
     */
    public final void showSwitchDialog() {
        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(getContext());
        builder.cancelItem = new StyledText("");
        builder.items = new StyledText[]{
                new StyledText(""),
                new StyledText(""),
        };
        builder.itemListener = this::onSwitchChoice;
        builder.create().show();
    }

    private void onSwitchChoice(DialogInterface dialog, int which) {
        // Choice 0 returns to system mode at once; choice 1 changes the mode only when the dialog
        // calls its listener with a value.
        if (which == 0) {
            customTextView.setVisibility(View.GONE);
            systemLayout.setVisibility(View.VISIBLE);
        } else if (which == 1) {
            InputRateDialog inputRateDialog = new InputRateDialog(getContext(), R.style.AppTheme_Dialog);
            inputRateDialog.listener = this::showCustomRate;
            inputRateDialog.show();
        }
    }

    private void showCustomRate(double rate) {
        customTextView.setVisibility(View.VISIBLE);
        systemLayout.setVisibility(View.GONE);
        customRate = rate;
        customTextView.setText(String.format(Locale.CHINA, "", NumberFormatter.formatDecimal(rate)));
    }


    // 切换孩子
    public final void switchChild() {
        // When ItemCounter reports exactly 2, the second child from UserManager is posted directly
        // through EventBus; any other count opens the picker dialog.
        if (ItemCounter.count() == 2) {
            ChildDetailBean childDetailBean = UserManager.getInstance().getChildren().get(1);
            EventBus.getDefault().post(new ChildHolder(0, childDetailBean));
        } else
            new ChildSwitchDialog(getContext(), R.style.DialogBottom).show();
        // The analytics event is recorded on every call, whichever branch ran.
        MobclickAgent.onEvent(getContext(), "switch-child", "");
    }
}
