/*
 * Adapts feed items to diary rows: getItemType returns an item's business id, createItemHolder
 * maps it to a holder and layout, and bindItem passes the item to that holder's bind. Each holder
 * gets onItemClick as its listener, so row clicks come back here with the holder's action id.
 */
package app.diary;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;

import app.bean.FeedItemBean;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.util.List;

public class DiaryAdapter extends LoadMoreAdapter<FeedItemBean, BaseViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        switch (viewType) {
            // Any id not listed, including 0 for a missing item, falls back to the day holder.
            default:
                viewHolder = new DiaryDayViewHolder(ViewInflater.inflate(parent, R.layout.item_diary_day, parent, false));
                break;
            case 30001:
                viewHolder = new TaskViewHolder(ViewInflater.inflate(parent, R.layout.item_diary_week, parent, false));
                break;
            case 30002:
                viewHolder = new AchievementViewHolder(ViewInflater.inflate(parent, R.layout.item_diary_achievement, parent, false));
                break;
            case 30003:
                viewHolder = new VideoViewHolder(ViewInflater.inflate(parent, R.layout.item_diary_seven, parent, false));
                break;
            // Uses the same layout as 30002 but a holder that sets no click listener.
            case 30004:
                viewHolder = new AchievementItemViewHolder(ViewInflater.inflate(parent, R.layout.item_diary_achievement, parent, false));
                break;
        }
        viewHolder.setListener(this::onItemClick);
        return viewHolder;
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder viewHolder, int adaptedPosition, int position, @NonNull List<Object> payloads) {
        FeedItemBean recommendCardBean = getItem(position);
        if (recommendCardBean == null) return;
        // bind casts content to its holder's bean type; a mismatch or a bad value, such as an
        // unparsable tag colour, is printed here instead of crashing the list.
        try {
            viewHolder.bind(recommendCardBean, position);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public int getItemType(int position) {
        FeedItemBean item = getItem(position);
        if (item != null) {
            return item.getBusinessId();
        }
        return 0;
    }
}
