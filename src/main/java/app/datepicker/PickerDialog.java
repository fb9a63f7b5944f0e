/*
 * Builds a full-width dialog pinned to the bottom of the screen, holding a single wheel of
 * caller-supplied items of type T, with an optional title. create builds the WheelView in code and
 * configures it from the builder's stored items, cyclic flag and starting position. It then
 * appends the wheel to the inflated layout. OK reports only the wheel's current position to
 * OnPickListener. The caller maps that position back into its own items list and decides whether
 * to dismiss.
 */
package app.datepicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.zyyoona7.wheel.WheelView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

import androidx.appcompat.app.AppCompatDialog;

public class PickerDialog extends AppCompatDialog {
    public PickerDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public PickerDialog(@NonNull Context context) {
        super(context, 0);
    }

    public static class Builder<T> {

        public Context context;
        public String title;
        public List<T> items;
        public boolean cyclic;
        public OnPickListener listener;
        /**
         * Defaults to 0, the first item, when setSelectedPosition is not called.
         */
        public int selectedPosition;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setItems(List<T> items) {
            this.items = items;
        }

        public void setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
        }

        public void setListener(OnPickListener listener) {
            this.listener = listener;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        /**
         * Static accessor for a builder's listener. It takes a raw Builder, so the item type is
         * not checked.
         */
        public static OnPickListener getListener(Builder builder) {
            return builder.listener;
        }

        public PickerDialog create() {
            final PickerDialog dialog = new PickerDialog(context, R.style.Dialog);
            ViewGroup viewGroup = (ViewGroup) View.inflate(context, R.layout.dialog_picker, null);
            if (!TextUtils.isEmpty(title)) {
                TextView textView = viewGroup.findViewById(R.id.tv_title);
                textView.setText(title);
            }

            // The wheel is created here rather than inflated, so every setting it has comes from
            // this method.
            final WheelView<T> wheelView = new WheelView<>(context);

            // Line spacing is 10 dp converted to pixels.
            wheelView.setLineSpacing(DensityUtils.dpToPx(context, 10.0F));
            wheelView.setTextSize(22.0F, true);
            wheelView.setVisibleItems(7);
            wheelView.setCyclic(cyclic);
            // Data is set before the selected position so that the position refers to these items.
            wheelView.setData(items);
            wheelView.setSelectedItemPosition(selectedPosition);

            // addView without an index appends the wheel after the layout's existing children, at
            // full width and 215 dp converted to pixels in height.
            viewGroup.addView(wheelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPxInt(context, 215)));

            viewGroup.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            viewGroup.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is reported. With no listener, OK does nothing, and the
                    // dialog stays open unless the listener dismisses it.
                    if (listener != null) {
                        listener.onPicked(dialog, wheelView.getSelectedItemPosition());
                    }
                }
            });

            dialog.setCanceledOnTouchOutside(false);//点击外部不能取消
            dialog.setContentView(viewGroup);

            Window window = dialog.getWindow();
            if (window != null) {
                // 设置进入退出动画
                window.setWindowAnimations(R.style.DialogBottom);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.y = 0;// 对话框纵坐标位置
                // 设置对话框的占用宽度
                layoutParams.width = DeviceUtils.getDisplayMetrics(context).widthPixels;
                // 设置Gravity
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setAttributes(layoutParams);
            }
            return dialog;
        }

    }

    /**
     * position indexes into the list given to setItems.
     */
    public interface OnPickListener {
        void onPicked(PickerDialog dialog, int position);
    }
}
