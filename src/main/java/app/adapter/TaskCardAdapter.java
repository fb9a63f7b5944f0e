/*
 * Binds daily-task cards: a tinted background, a title, a "+N" reward, an optional progress count,
 * an optional description, an action button and an icon. The button's state comes from getStatus,
 * getIsAutoGive and getIsGive. Button taps go to the base adapter's onItemClick with type 0 and
 * the button view. The icon URI is kept in the image view's tag, so rebinding the same task does
 * not request the icon again.
 */
package app.adapter;

import androidx.core.graphics.ColorUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.DailyTaskBean;
import com.ixrorel.promise.beans.IconConfigBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

import app.view.ViewInflater;
import androidx.annotation.NonNull;

public class TaskCardAdapter extends LoadMoreAdapter<DailyTaskBean, TaskCardAdapter.TaskCardHolder> {
    private final Context context;

    public TaskCardAdapter(Context c) {
        this.context = c;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new TaskCardHolder(ViewInflater.inflate(parent, R.layout.item_task_card_layout, parent, false));
    }

    @Override
    public void bindItem(@NonNull TaskCardHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        DailyTaskBean info = getItem(position);
        IconConfigBean configBean = info.getIconConfig();
        // Opacity is scaled to 0–255, rounded, and replaces the alpha of the parsed color. For
        // example, 0.5 gives Math.round(127.5) = 128, and 1.0 gives 255.
        if (null != configBean) {
            // Color.parseColor throws on a string it cannot parse. When the task has no icon
            // config, the background is cleared.
            holder.getBgImage().setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(configBean.getBgColor()), Math.round(configBean.getOpacity() * 255)));
        } else {
            holder.getBgImage().setBackground(null);
        }
        // The reward set next is formatted with a plus sign, so a giveValue of 5 becomes "+5".
        holder.getTitleText().setText(info.getName());
        // 奖励值
        holder.getNumberText().setText(String.format(Locale.CHINA, "+%d", info.getGiveValue()));
        // 设置显示当前进度和累计进度
        if (info.getFinishCount() > 1) {
            // The count shows only for tasks that must be finished more than once: taskProcess 2
            // with finishCount 3 shows "(2/3)". A finishCount of 1 or less hides the view.
            holder.getProgressText().setVisibility(View.VISIBLE);
            holder.getProgressText().setText(String.format(Locale.CHINA, "(%d/%d)", info.getTaskProcess(), info.getFinishCount()));
        } else {
            holder.getProgressText().setVisibility(View.GONE);
        }

        // 详情

        if (TextUtils.isEmpty(info.getDescription())) {
            // A null or empty description hides the view, so it takes no space on the card.
            holder.getDescText().setVisibility(View.GONE);
        } else {
            holder.getDescText().setVisibility(View.VISIBLE);
            holder.getDescText().setText(info.getDescription());
        }

        // 按钮
        if (info.getStatus() == 1) {
            // With status 1, the button is enabled only when both getIsAutoGive and getIsGive are
            // 0. Otherwise it is disabled and uses the plain card background. Any other status
            // shows an enabled button with a third background. Every branch uses white text.
            if (info.getIsAutoGive() == 0) {
                if (info.getIsGive() == 0) {
                    holder.getActionButton().setEnabled(true);
                    holder.getActionButton().setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    holder.getActionButton().setBackgroundResource(R.drawable.shape_task_card_action_bg);
                } else {
                    // 已过发放
                    holder.getActionButton().setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    holder.getActionButton().setEnabled(false);
                    holder.getActionButton().setBackgroundResource(R.drawable.shape_task_card_bg);
                }
            } else {
                // 自动发放
                holder.getActionButton().setTextColor(ContextCompat.getColor(context, R.color.color_white));
                holder.getActionButton().setEnabled(false);
                holder.getActionButton().setBackgroundResource(R.drawable.shape_task_card_bg);
            }
            // The button is visible in both branches, so it is always shown.
            holder.getActionButton().setVisibility(View.VISIBLE);
        } else {
            holder.getActionButton().setVisibility(View.VISIBLE);
            holder.getActionButton().setBackgroundResource(R.drawable.shape_task_card_action_no_schema_un_active_bg);
            holder.getActionButton().setTextColor(ContextCompat.getColor(context, R.color.color_white));
            holder.getActionButton().setEnabled(true);
        }

        // The label comes from getBtnName whatever state the button is in.
        holder.getActionButton().setText(info.getBtnName());

        // Comparing the tag with the icon string skips setImageURI when this holder already shows
        // that icon. A null icon is stored as a null tag, so the next bind sets it again.
        if (holder.getCoverImage().getTag() == null || !holder.getCoverImage().getTag().equals(info.getIcon())) {
            holder.getCoverImage().setImageURI(info.getIcon());
            holder.getCoverImage().setTag(info.getIcon());
        }
    }

    public class TaskCardHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView coverImage;
        private final NumberTextView numberText;
        private final TextView titleText, progressText, descText;
        private final Button actionButton;
        private final SimpleDraweeView bgImage;

        public TaskCardHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.task_card_index_image);
            numberText = itemView.findViewById(R.id.task_card_num_tv);
            titleText = itemView.findViewById(R.id.task_card_title_tv);
            progressText = itemView.findViewById(R.id.task_card_current_progress_tv);
            descText = itemView.findViewById(R.id.task_card_desc_tv);
            actionButton = itemView.findViewById(R.id.task_card_action_bt);
            bgImage = itemView.findViewById(R.id.task_bg_view);
            // Only the action button is clickable, and it always reports the button itself as the
            // view.
            actionButton.setOnClickListener(this::onClick);
        }

        public SimpleDraweeView getBgImage() {
            return bgImage;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public NumberTextView getNumberText() {
            return numberText;
        }

        public TextView getProgressText() {
            return progressText;
        }

        public TextView getDescText() {
            return descText;
        }

        public Button getActionButton() {
            return actionButton;
        }

        public SimpleDraweeView getCoverImage() {
            return coverImage;
        }

        private void onClick(View view) {
            TaskCardAdapter.this.onItemClick(0, this, actionButton);
        }
    }
}
