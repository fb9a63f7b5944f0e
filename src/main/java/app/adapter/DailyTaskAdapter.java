/*
 * Shows daily tasks as rows of a load-more list, each with an icon, reward count, title, optional
 * progress, description and an action button whose look follows the task's status flags.
 * createItemHolder inflates the row and builds a DailyTaskViewHolder, which wires the button click
 * once. bindItem restyles every view on each bind, and button clicks reach the adapter's
 * onItemClick with the holder and the clicked view.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.DailyTaskBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

/**
 * 日常任务Adapter
 */
public class DailyTaskAdapter extends LoadMoreAdapter<DailyTaskBean, DailyTaskAdapter.DailyTaskViewHolder> {

    /**
     * Resolves the button text colours.
     */
    private final Context context;

    public DailyTaskAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup v, int viewType) {
        return new DailyTaskViewHolder(app.view.ViewInflater.inflate(
                v, R.layout.item_currency_task_layout, v, false));
    }

    @Override
    public void bindItem(@androidx.annotation.NonNull DailyTaskViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {
        final DailyTaskBean item = getItem(position);
        if (item == null) {
            return;
        }
        // 设置图标
        if (holder.getIcon().getTag() == null ||
                !holder.icon.getTag().equals(item.getIcon())) {
            // The icon view's tag holds the URI last loaded, so the image is reloaded only when a
            // recycled row receives a different icon; rebinding the same task leaves the loaded
            // image alone.
            holder.icon.setImageURI(item.getIcon());
            holder.icon.setTag(item.getIcon());
        }
        // 设置赠送数量
        holder.number.setText(String.format(Locale.CHINA, "+%d", item.getGiveValue()));
        // 设置标题
        holder.title.setText(item.getName());
        // 设置进度
        if (item.getFinishCount() > 1) {
            // Progress is shown only for tasks needing more than one completion; with taskProcess
            // 2 and finishCount 3 it reads 进度2/3.
            holder.process.setVisibility(View.VISIBLE);
            holder.process.setText(String.format(Locale.CHINA, "进度%d/%d", item.getTaskProcess(), item.getFinishCount()));
        } else {
            holder.process.setVisibility(View.GONE);
        }
        // 设置说明
        if (TextUtils.isEmpty(item.getDescription())) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(item.getDescription());
        }
        // 设置操作按钮状态
        if (item.getStatus() == 1) {
            // Button states: status 1 with isAutoGive 0 and isGive 0 is enabled, white on
            // shape_receive_bg; status 1 otherwise is disabled with the 30 colour; any other
            // status is enabled with the 70 colour. Every branch sets enabled state, colour and
            // background, so a recycled row keeps nothing from its previous task.
            if (item.getIsAutoGive() == 0) {
                if (item.getIsGive() == 0) {
                    holder.action.setEnabled(true);
                    holder.action.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    holder.action.setBackgroundResource(R.drawable.shape_receive_bg);
                } else {
                    holder.action.setTextColor(ContextCompat.getColor(context, R.color.color_334054_30));
                    holder.action.setEnabled(false);
                    holder.action.setBackgroundResource(R.drawable.shape_currency_task);
                }
            } else {
                holder.action.setTextColor(ContextCompat.getColor(context, R.color.color_334054_30));
                holder.action.setEnabled(false);
                holder.action.setBackgroundResource(R.drawable.shape_currency_task);
            }
        } else {
            holder.action.setBackgroundResource(R.drawable.shape_currency_task);
            holder.action.setTextColor(ContextCompat.getColor(context, R.color.color_334054_70));
            holder.action.setEnabled(true);
        }
        // The button text comes from the bean in every state.
        holder.action.setText(item.getBtnName());
    }

    /**
     * Inner, not static, so the click handler can reach the enclosing adapter's onItemClick.
     */
    public class DailyTaskViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView icon;
        private final NumberTextView number;
        private final TextView title;
        private final TextView action;
        private final TextView process;
        private final TextView desc;

        public DailyTaskViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_currency_task_icon);
            title = itemView.findViewById(R.id.item_currency_task_title);
            number = itemView.findViewById(R.id.item_currency_task_number);
            action = itemView.findViewById(R.id.item_currency_task_action);
            process = itemView.findViewById(R.id.item_currency_task_process);
            desc = itemView.findViewById(R.id.item_currency_task_desc);
            // Attached once per holder rather than on each bind; the handler reads nothing from
            // the bean.
            action.setOnClickListener(this::onActionClick);
        }

        private void onActionClick(View v) {
            // Forwards 0, this holder and the clicked view.
            onItemClick(0, this, v);
        }

        public SimpleDraweeView getIcon() {
            return icon;
        }

        public NumberTextView getNumber() {
            return number;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getProcess() {
            return process;
        }

        public TextView getDesc() {
            return desc;
        }

        public TextView getAction() {
            return action;
        }
    }

}
