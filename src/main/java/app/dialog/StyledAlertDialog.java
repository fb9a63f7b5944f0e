/*
 * Builds a styled alert from the layout_ui_alert layout. AlertBuilder collects StyledText values
 * and listeners through chained setters, and create() copies each one into the matching TextView.
 * It makes the title visible when one is set and hides the description, cancel and ok buttons when
 * they are unset. A button with a listener leaves dismissal to that listener, while one without a
 * listener only dismisses. Single-button mode is applied last and hides cancel and ok whatever was
 * set for them; show() creates and shows in one step.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ixrorel.promise.library.R;

import androidx.annotation.NonNull;

/*一个对话框类。
* 窗口包括标题、消息等元素，底部有取消和确认按钮。
* */
public class StyledAlertDialog extends AppCompatDialog {
    public StyledAlertDialog(Context context) {
        super(context, 0);
    }

    public StyledAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public StyledAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Fields are public and read only inside create(), so one builder can produce several dialogs,
     * and setting a field directly has the same effect as calling its setter.
     */
    public static class AlertBuilder {
        public Context context;            // 上下文；
        /**
         * Set only by setSingleButton and never cleared by any setter; once true, create() hides
         * cancel and ok.
         */
        public boolean singleMode;         // 是否只显示单个按钮；
        public StyledText titleText;       // 窗口的标题；
        public StyledText msgText;         // 窗口的消息；
        public StyledText descText;        // 窗口的描述信息；
        public StyledText singleText;      // 窗口的单个按钮文本；
        public StyledText cancelText;      // 窗口的取消按钮文本；
        public StyledText okText;          // 窗口的确认按钮文本；
        public OnClickListener singleListener;     // 点击单个按钮的监听事件；
        public OnClickListener cancelListener;     // 点击取消按钮的监听事件；
        public OnClickListener okListener;         // 点击确认按钮的监听事件；
        /**
         * Defaults to false, and create() always passes it to setCanceledOnTouchOutside, so
         * outside taps cancel only after setCancelOnTouchOutside(true).
         */
        public boolean cancelOnTouchOutside;       // 点击对话框外部是否取消；
        public boolean okSameStyle;                // 确认按钮是否使用灰色背景样式；

        public AlertBuilder(@NonNull Context context) {
            this.context = context;
        }

        public AlertBuilder setTitle(StyledText title) {
            this.titleText = title;
            return this;
        }

        public AlertBuilder setMessage(StyledText msg) {
            this.msgText = msg;
            return this;
        }

        public AlertBuilder setDescription(StyledText desc) {
            this.descText = desc;
            return this;
        }

        /**
         * Changes only the text: okListener keeps its previous value, and if none is set a tap
         * just dismisses.
         */
        public AlertBuilder setOkText(StyledText ok) {
            this.okText = ok;
            return this;
        }

        public AlertBuilder setCancelText(StyledText cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Wraps the string in a StyledText with size 0, color 0 and no bold, so the layout's own
         * text styling stays in effect.
         */
        public AlertBuilder setCancelText(String cancel) {
            return setCancelText(new StyledText(cancel));
        }

        public AlertBuilder setCancelOnTouchOutside(boolean isClickOutCancel) {
            this.cancelOnTouchOutside = isClickOutCancel;
            return this;
        }

        public AlertBuilder setCancelButton(StyledText msg, OnClickListener clickListener) {
            this.cancelText = msg;
            this.cancelListener = clickListener;
            return this;
        }

        public AlertBuilder setOkButton(StyledText msg, OnClickListener clickListener) {
            this.okText = msg;
            this.okListener = clickListener;
            return this;
        }

        /**
         * Works like setOkButton but also sets okSameStyle; passing false turns the gray style
         * back off.
         */
        public AlertBuilder setOkButtonWithSameStyle(StyledText msg, boolean same, OnClickListener clickListener) {
            this.okText = msg;
            this.okListener = clickListener;
            this.okSameStyle = same;
            return this;
        }

        /**
         * Turns on single-button mode; singleText must then be non-null, because create() reads it
         * without a check.
         */
        public AlertBuilder setSingleButton(StyledText msg, OnClickListener clickListener) {
            this.singleText = msg;
            this.singleListener = clickListener;
            this.singleMode = true;
            return this;
        }

        public StyledAlertDialog create() {
            StyledAlertDialog dialog = new StyledAlertDialog(context, R.style.Dialog);      // 创建一个Dialog对象;
            View content = View.inflate(context, R.layout.layout_ui_alert, null);       // 将布局实例化并获取其根视图;
            TextView titleTv = content.findViewById(R.id.title_tv);     // 在布局中查找窗口标题;
            TextView msg = content.findViewById(R.id.msg_tv);           // 在布局中查找窗口消息;
            TextView cancel = content.findViewById(R.id.btn_cancel);    // 在布局中查找窗口取消按钮;
            TextView ok = content.findViewById(R.id.btn_ok);            // 在布局中查找窗口确认按钮;
            TextView single = content.findViewById(R.id.btn_single);    // 在布局中查找窗口单个按钮;
            TextView descTv = content.findViewById(R.id.msg_desc);      // 在布局中查找窗口描述信息;

            // 设置标题；
            if (titleText != null) {
                // A null title skips this block and leaves the title view at whatever visibility
                // the layout gives it.
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(titleText.getText());
                if (titleText.getSize() > 0) {
                    titleTv.setTextSize(titleText.getSize());
                }
                if (titleText.isBold()) {
                    titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                if (titleText.getColor() != 0) {
                    titleTv.setTextColor(titleText.getColor());
                }
            }

            // 设置描述信息；
            if (descText == null) {
                descTv.setVisibility(View.GONE);
            } else {
                descTv.setVisibility(View.VISIBLE);
                // Only the description text is applied; the size, bold and color held in descText
                // are ignored.
                descTv.setText(descText.getText());
            }

            // 设置消息；
            msg.setText(msgText.getText());
            // msgText is required: it is read above with no null check, so calling create()
            // without setMessage throws NullPointerException.
            if (msgText.getSize() > 0) {
                msg.setTextSize(msgText.getSize());
            }
            if (msgText.isBold()) {
                msg.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if (msgText.getColor() != 0) {
                msg.setTextColor(msgText.getColor());
            }

            // 设置消息摆放位置；
            msg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Line count is known only after layout, so alignment is chosen here before
                    // each draw. Text on one line (or not laid out yet) is centered, while a
                    // message that wraps to three lines is start-aligned. The listener is never
                    // removed and returns true so that each frame still draws.
                    if (msg.getLineCount() <= 1) {
                        msg.setGravity(Gravity.CENTER);
                    } else {
                        msg.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    }
                    return true;
                }
            });

            // 设置消息描述文本信息的布局；
            descTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Same rule for the description, so each text view picks its alignment
                    // independently.
                    if (descTv.getLineCount() <= 1) {
                        descTv.setGravity(Gravity.CENTER);
                    } else {
                        descTv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    }
                    return true;
                }
            });

            // 设置取消按钮；
            if (cancelText != null) {
                cancel.setVisibility(View.VISIBLE);
                cancel.setText(cancelText.getText());
                if (cancelText.getSize() > 0) {
                    cancel.setTextSize(cancelText.getSize());
                }
                if (cancelText.isBold()) {
                    cancel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                if (cancelText.getColor() != 0) {
                    cancel.setTextColor(cancelText.getColor());
                }
                // With a listener, the tap reports which = 0 and does not dismiss; the listener
                // must call dismiss itself if the dialog should close.
                cancel.setOnClickListener(view -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, 0);
                    } else {
                        dialog.dismiss();
                    }
                });
            } else {
                cancel.setVisibility(View.GONE);
            }

            // 设置确认按钮；
            if (okText != null) {
                ok.setVisibility(View.VISIBLE);
                ok.setText(okText.getText());
                if (okText.getSize() > 0) {
                    ok.setTextSize(okText.getSize());
                }
                if (okText.isBold()) {
                    ok.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                if (okText.getColor() != 0) {
                    ok.setTextColor(okText.getColor());
                }
                // Runs after okText's color is set, so this gray style replaces any color from
                // okText.
                if (okSameStyle) {
                    ok.setBackgroundResource(R.drawable.shape_gray_alert_c25);
                    ok.setTextColor(Color.parseColor("#80000000"));
                }
                // Reports which = 1; as with cancel, a listener that is set takes over dismissal.
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (okListener != null) {
                            okListener.onClick(dialog, 1);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                ok.setVisibility(View.GONE);
            }

            // 设置单个按钮；
            if (singleMode) {
                // Applied after the ok and cancel setup, so it hides both even when their texts
                // were set.
                ok.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                single.setVisibility(View.VISIBLE);
                single.setText(singleText.getText());
                if (singleText.getSize() > 0) {
                    single.setTextSize(singleText.getSize());
                }
                if (singleText.isBold()) {
                    single.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                if (singleText.getColor() != 0) {
                    single.setTextColor(singleText.getColor());
                }
                single.setOnClickListener(view -> {
                    if (singleListener != null) {
                        // The single button also reports which = 1, the same as ok, so a listener
                        // shared between them cannot tell the two apart by which alone.
                        singleListener.onClick(dialog, 1);
                    } else {
                        dialog.dismiss();
                    }
                });
            }

            // 设置点击窗口以外区域是否取消；
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

            // 设置视图；
            dialog.setContentView(content);

            return dialog;
        }

        // 显示消息窗口；
        public StyledAlertDialog show() {
            // Any exception from show() is printed and swallowed, so the returned dialog may not
            // be on screen.
            StyledAlertDialog dialog = create();
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dialog;
        }
    }
}
