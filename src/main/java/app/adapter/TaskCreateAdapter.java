/*
 * Shows user-defined tasks as rows with a coloured background image, round cover, title, formatted
 * description and reward or penalty points. bindItem fills each row and switches its buttons by
 * selectMode: edit and delete in normal mode, a move handle in select mode. Edit and delete clicks
 * go to the adapter's onItemClick, while pressing down on the move handle calls the
 * TaskClickListener set through setListener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TaskTextFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.ImageButton;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

/**
 * 自定义任务适配器
 */
public class TaskCreateAdapter extends LoadMoreAdapter<DefaultTaskBean, TaskCreateAdapter.TaskViewHolder> {

    /**
     * Glide requests made with this activity follow its lifecycle.
     */
    private Activity activity;

    public TaskCreateAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup v, int viewType) {
        return new TaskViewHolder(app.view.ViewInflater.inflate(v, R.layout.item_create_task, v, false));
    }

    @Override
    public void bindItem(@androidx.annotation.NonNull TaskViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {
        final DefaultTaskBean item = getItem(position);
        if (item == null) {
            return;
        }
        // The background is set up only on full binds with a colour setting; payload binds leave
        // it as it is.
        if (payloads.isEmpty() && item.getColorSetting() != null) {
            // The view's own hierarchy is edited and set back, so its other settings stay.
            final com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = holder.getBackground().getHierarchy();
            try {
                hierarchy.setPlaceholderImage(
                        new ColorDrawable(Color.parseColor(item.getColorSetting().getColorValue()))
                );
            } catch (Exception ignore) {
                // 颜色无法解析时保留原有占位
            }
            holder.background.setHierarchy(hierarchy);
            holder.background.setImageURI(item.getColorSetting().getImg());
        }
        // Without covers, the Glide target is cleared so a recycled row does not show the previous
        // task's cover.
        if (item.getCovers() != null) {
            Glide.with(activity)
                    .load(item.getCovers().getUrl())
                    .placeholder(R.drawable.default_image_circle)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.getCover());
        } else {
            Glide.with(activity).clear(holder.getCover());
        }
        holder.getTitle().setText(item.getName());
        // The description text comes from TaskTextFormatter applied to the whole bean.
        holder.description.setText(TaskTextFormatter.format(item));
        // Only values above zero count. Reward 10 with punish 5 gives 完成+10分 | 失败-5分, reward alone
        // gives 完成+10分, punish alone gives 失败-5分, and neither clears the text. %.0f rounds, so 9.6
        // shows as 10.
        if (item.getReward() != null && item.getPunish() != null && item.getReward().getValue() > 0 && item.getPunish().getValue() > 0) {
            holder.integral.setText(String.format(Locale.CHINA, "完成+%.0f分 | 失败-%.0f分",
                    item.getReward().getValue(), item.getPunish().getValue()));
        } else if (item.getReward() != null && item.getReward().getValue() > 0) {
            holder.integral.setText(String.format(Locale.CHINA, "完成+%.0f分", item.getReward().getValue()));
        } else if (item.getPunish() != null && item.getPunish().getValue() > 0) {
            holder.integral.setText(String.format(Locale.CHINA, "失败-%.0f分", item.getPunish().getValue()));
        } else {
            holder.integral.setText("");
        }

        // Every bind sets all three buttons, so the buttons shown always match selectMode at bind
        // time.
        if (selectMode) {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.moveButton.setVisibility(View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.moveButton.setVisibility(View.GONE);
        }
    }


    /**
     * Read only by bindItem; setSelectMode stores the flag without notifying, so rows show the new
     * mode after the caller refreshes them.
     */
    private boolean selectMode = false;

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Inner class so its handlers can reach the adapter's onItemClick and listener.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView background;
        private ImageView cover;
        private TextView title;
        private TextView description;
        private TextView integral;
        private ImageButton editButton;
        private ImageButton deleteButton;
        private ImageButton moveButton;

        @SuppressLint("ClickableViewAccessibility")
        public TaskViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.iv_background);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            description = itemView.findViewById(R.id.tv_description);
            integral = itemView.findViewById(R.id.tv_integral);
            editButton = itemView.findViewById(R.id.btn_edit);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            moveButton = itemView.findViewById(R.id.btn_move);

            // Edit and delete share one handler; the receiver tells them apart by the view passed.
            editButton.setOnClickListener(this::onEditClick);
            deleteButton.setOnClickListener(this::onEditClick);

            // A touch listener, not a click listener, so the callback fires on press rather than
            // on release.
            moveButton.setOnTouchListener(this::onMoveTouch);
        }

        private void onEditClick(View v) {
            onItemClick(0, this, v);
        }

        private boolean onMoveTouch(View v, MotionEvent event) {
            // Reacts only to ACTION_DOWN and returns false, leaving the event unconsumed for other
            // handlers. setListener must have been called before the first press.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onClick(this);
            }
            return false;
        }

        public SimpleDraweeView getBackground() {
            return background;
        }

        public ImageView getCover() {
            return cover;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getDescription() {
            return description;
        }

        public TextView getIntegral() {
            return integral;
        }

        public ImageButton getEditButton() {
            return editButton;
        }

        public ImageButton getDeleteButton() {
            return deleteButton;
        }

        public ImageButton getMoveButton() {
            return moveButton;
        }
    }

    /**
     * Receives the holder whose move handle was pressed.
     */
    public interface TaskClickListener {
        void onClick(RecyclerView.ViewHolder holder);
    }


    private TaskClickListener listener;

    public void setListener(TaskClickListener listener) {
        this.listener = listener;
    }
}
