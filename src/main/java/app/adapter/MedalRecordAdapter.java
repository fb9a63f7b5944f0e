/*
 * Shows who earned one medal and when. Each row pairs a child's avatar and name from a ChildRecord
 * with the single medal passed to the constructor. Rows are inflated from a layout and filled in
 * bindItem by adapter position. Avatar taps go to the base adapter's onItemClick with dataIndex 0.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.MedalBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.ChildRecord;
import app.dimen.TimeUtils;

import java.util.List;

import androidx.annotation.NonNull;
import app.view.ViewInflater;

public class MedalRecordAdapter extends LoadMoreAdapter<ChildRecord, MedalRecordAdapter.MedalHolder> {

    /**
     * The same medal cover is drawn on every row. It must be non-null, because bindItem calls
     * getCovers on it without a check.
     */
    public MedalBean medal;

    public MedalRecordAdapter(MedalBean bean) {
        medal = bean;
    }


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View item = ViewInflater.inflate(parent, R.layout.item_task_detail_medal_get, parent, false);
        return new MedalHolder(item);
    }

    @Override
    public void bindItem(@NonNull MedalHolder holder, int dataIndex, int position, @NonNull List<Object> payloads) {
        ChildRecord record = getItem(position);
        if (record == null) {
            return;
        }
        // The avatar is set only when both the child and its avatars exist, so a recycled row may
        // keep an earlier child's picture.
        if (record.getChildResponse() != null && record.getChildResponse().getAvatars() != null) {
            holder.getAvatar().setImageURI(record.getChildResponse().getAvatars().getUrl());
        }
        // A missing child sets a null name, which shows as empty text.
        holder.getName().setText(record.getChildResponse() != null ? record.getChildResponse().getName() : null);
        // The create time is shown as year, month and day, each followed by its Chinese unit
        // character, then 24-hour hour and minute.
        holder.getTimeView().setText(TimeUtils.formatDateWithPattern(record.getCreateTime(), "yyyy年MM月dd日 HH:mm"));
        // The medal image is skipped when the medal has no covers.
        if (medal.getCovers() != null) {
            holder.getMedal().setImageURI(medal.getCovers().getOrigin());
        }
    }

    public class MedalHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;

        public TextView name;

        public TextView timeGet;

        public SimpleDraweeView medal;

        public MedalHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            medal = itemView.findViewById(R.id.iv_medal);
            timeGet = itemView.findViewById(R.id.tv_time_get);
            // Only the avatar is clickable; the name, time and medal views have no listeners.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MedalRecordAdapter.this.onItemClick(0, MedalHolder.this, avatar);
                }
            });
        }

        public SimpleDraweeView getAvatar() {
            return avatar;
        }

        public TextView getName() {
            return name;
        }

        public TextView getTimeView() {
            return timeGet;
        }

        public SimpleDraweeView getMedal() {
            return medal;
        }
    }
}
