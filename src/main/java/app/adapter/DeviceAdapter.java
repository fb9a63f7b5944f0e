/*
 * Lists Lelink service entries as full-width buttons of equal height, one per entry. The
 * constructor converts the row height from 42dp to pixels once. onCreateViewHolder builds each
 * button in code, and onBindViewHolder sets its label from the entry. Taps reach the listener
 * through onItemClick together with the row's current adapter position.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import androidx.annotation.NonNull;
import app.recycler.DataAdapter;
import app.dimen.DensityUtils;

public class DeviceAdapter extends DataAdapter<LelinkServiceInfo, DeviceAdapter.DeviceHolder> {

    /**
     * 项目高度。
     */
    public int itemHeight;


    public DeviceAdapter(Context context) {
        // The height is fixed in pixels using the constructor context's density and is reused for
        // every row.
        itemHeight = DensityUtils.dpToPxInt(context, 42);
    }

    @Override
    @NonNull
    public DeviceAdapter.DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Button button = new Button(parent.getContext());
        button.setTextColor(0xFF334054);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.shape_color_334054_a05_r21);
        // Width matches the parent and height is itemHeight, so rows keep the same height whatever
        // their text.
        button.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight));
        return new DeviceHolder(button);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        LelinkServiceInfo item = getItem(position);
        if (item == null) {
            // A null entry still renders a row, showing the "unavailable" label instead of a name.
            holder.getTextView().setText("不可用");
            return;
        }
        holder.getTextView().setText(item.M());
    }

    public void onItemClick(int dataIndex, RecyclerView.ViewHolder holder, View view) {
        // Taps are dropped when no RecyclerView is attached or no listener is set. The position is
        // read from the RecyclerView at tap time, so it reflects any moves made since binding.
        if (recyclerView == null || onItemClickListener == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(holder.itemView);
        onItemClickListener.onItemClick(dataIndex, view, position);
    }

    @Override
    public int getItemCount() {
        // The item count equals the data count, so no extra rows are added.
        return getDataCount();
    }

    public class DeviceHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public DeviceHolder(@NonNull TextView itemView) {
            super(itemView);
            textView = itemView;
            // The button is both the row's text view and its only click target.
            textView.setOnClickListener(this::onClick);
        }

        private void onClick(View v) {
            DeviceAdapter.this.onItemClick(0, this, v);
        }

        public TextView getTextView() {
            return textView;
        }

    }
}
