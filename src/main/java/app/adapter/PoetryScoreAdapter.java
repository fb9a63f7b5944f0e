/*
 * Lists score messages. Each row shows the message text, its create time and a signed score whose
 * colour depends on its sign. Holders are inflated from a layout and filled in bindItem by adapter
 * position. Rows have no click handling.
 */
package app.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;

import java.util.List;
import java.util.Locale;

import androidx.annotation.NonNull;
import app.activity2.TaskMessage;
import app.view.ViewInflater;
import app.dimen.TimeUtils;

public class PoetryScoreAdapter extends LoadMoreAdapter<TaskMessage, PoetryScoreAdapter.PoetryHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View item = ViewInflater.inflate(parent, R.layout.item_poetry_score, parent, false);
        return new PoetryHolder(item);
    }

    @Override
    public void bindItem(@NonNull PoetryHolder holder, int dataIndex, int position, @NonNull List<Object> payloads) {
        // A null message returns early and leaves the recycled row's earlier text in place.
        TaskMessage message = getItem(position);
        if (message == null) {
            return;
        }
        holder.getNameView().setText(message.getMessage());
        // The time is shown as year-month-day followed by 24-hour hour:minute.
        holder.getTimeView().setText(TimeUtils.formatDateWithPattern(message.getCreateTime(), "yyyy-MM-dd HH:mm"));
        // A positive score gets an explicit plus sign and orange text, so 5 shows "+5". Zero and
        // negative scores use half-transparent slate text and show "0" or "-3", since
        // String.valueOf already writes the minus sign.
        if (message.getScore() > 0) {
            holder.getScoreView().setTextColor(Color.parseColor("#FF9331"));
            holder.getScoreView().setText(String.format(Locale.CHINA, "+%d", message.getScore()));
        } else {
            holder.getScoreView().setTextColor(Color.parseColor("#80334054"));
            holder.getScoreView().setText(String.valueOf(message.getScore()));
        }
    }

    public class PoetryHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public TextView timeView;

        public TextView scoreView;

        public PoetryHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            scoreView = itemView.findViewById(R.id.tv_score);
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public TextView getScoreView() {
            return scoreView;
        }
    }
}
