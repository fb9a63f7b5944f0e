/*
 * Presents three fixed privacy levels, each with a title, a description and a check mark on the
 * selected one. The text comes from two parallel arrays indexed by adapter position, not from the
 * adapter's String data. The mark follows selectedIndex. Row taps go to the base adapter's
 * onItemClick with dataIndex 0. setSelectedIndex only stores the index, so the caller must refresh
 * rows to move the mark.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;

import java.util.List;

import androidx.annotation.NonNull;
import app.view.ViewInflater;

public class PrivacyAdapter extends LoadMoreAdapter<String, PrivacyAdapter.PrivacyHolder> {

    /**
     * Titles for each level, kept in the same order as levelDescriptions.
     */
    public String[] levelNames = {"公开", "亲友团", "私密"};

    public String[] levelDescriptions = {"所有人可见", "只有亲友团的人可见", "仅自己可以看到"};

    public int selectedIndex = 0;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View item = ViewInflater.inflate(parent, R.layout.item_power_set, parent, false);
        return new PrivacyHolder(item);
    }

    @Override
    public void bindItem(@NonNull PrivacyHolder holder, int dataIndex, int position, @NonNull List<Object> payloads) {
        // Both arrays are read by position, so any position of 3 or more throws
        // ArrayIndexOutOfBoundsException. The shown item count must not exceed the three levels.
        holder.getTitleView().setText(levelNames[position]);
        holder.getDescView().setText(levelDescriptions[position]);
        if (selectedIndex == position) {
            holder.getSelectIcon().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when the selection moves.
            holder.getSelectIcon().setVisibility(View.INVISIBLE);
        }
    }

    public class PrivacyHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public TextView descView;

        public ImageView selectIcon;

        public PrivacyHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            selectIcon = itemView.findViewById(R.id.iv_select);
            // The whole row is the click target, and the handler passes the row view itself.
            itemView.setOnClickListener(view -> onItemClick(itemView, view));
        }

        private void onItemClick(View itemView, View view) {
            PrivacyAdapter.this.onItemClick(0, this, itemView);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getDescView() {
            return descView;
        }

        public ImageView getSelectIcon() {
            return selectIcon;
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
