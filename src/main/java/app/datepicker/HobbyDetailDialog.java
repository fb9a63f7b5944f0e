/*
 * Builds a full-width dialog pinned to the bottom of the screen with three buttons. Each button is
 * wired to an ItemClickAction built from the dialog, a fixed index and the caller's
 * DialogInterface.OnClickListener. When a cover is set, its small image is loaded into the task
 * button as a circular thumbnail.
 */
package app.datepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.CoverBean;

import androidx.annotation.NonNull;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

import androidx.appcompat.app.AppCompatDialog;

public class HobbyDetailDialog extends AppCompatDialog {

    public HobbyDetailDialog(Context context) {
        super(context, 0);
    }

    public HobbyDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public Context context;
        public CoverBean cover;
        public DialogInterface.OnClickListener clickListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public void setCover(CoverBean cover) {
            this.cover = cover;
        }

        public void setClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public HobbyDetailDialog create() {
            final HobbyDetailDialog dialog = new HobbyDetailDialog(context, R.style.Dialog);
            View inflate = View.inflate(context, R.layout.dialog_hobby_detail_more, null);
            ImageView taskButton = inflate.findViewById(R.id.btn_task);

            // The shared listener's actions are built with index 0 for cancel, 1 for the task
            // button and 2 for publish.
            inflate.findViewById(R.id.btn_cancel).setOnClickListener(new ItemClickAction(dialog, 0, clickListener));
            taskButton.setOnClickListener(new ItemClickAction(dialog, 1, clickListener));
            inflate.findViewById(R.id.btn_publish).setOnClickListener(new ItemClickAction(dialog, 2, clickListener));

            // 设置任务图片
            if (cover != null)// 绑定封面，并显示
            {
                // The thumbnail is requested at a square of 46 dp converted to pixels, so its
                // pixel size scales with screen density.
                int size = DensityUtils.dpToPxInt(context, 46);
                // Glide.with(taskButton) ties the request to that view. The placeholder shows
                // until the circle-cropped image has loaded.
                Glide.with(taskButton)
                        .load(cover.getSmall())
                        .override(size, size)
                        .placeholder(R.drawable.default_image_circle)
                        .apply(RequestOptions.circleCropTransform())
                        .into(taskButton);
            }


            // No setCanceledOnTouchOutside call is made here, so touching outside the dialog
            // follows the dialog's default behaviour.
            dialog.setContentView(inflate);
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

}
