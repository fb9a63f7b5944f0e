/*
 * Shows a list of category names where one row, picked by a stored index, gets a visible icon and
 * a highlight text color, and every other row hides the icon and uses a dark color. bindItem
 * compares each position with selectedPosition to decide this. A tap anywhere on a row goes to the
 * base adapter's onItemClick with type 0.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CategoryBean;
import app.recycler.LoadMoreAdapter;

import java.util.List;

import app.view.ViewInflater;
import androidx.annotation.NonNull;

public class CategoryAdapter extends LoadMoreAdapter<CategoryBean, CategoryAdapter.CategoryHolder> {

    private final Context context;
    /**
     * Starts at 0, so the first row is drawn as selected until another index is set.
     */
    private int selectedPosition;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(ViewInflater.inflate(parent, R.layout.item_goods_class_layout, parent, false));
    }

    @Override
    public void bindItem(@NonNull CategoryHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        CategoryBean categoryBean = getItem(position);
        holder.getNameText().setText(categoryBean.getName());

        // 显示选中
        if (selectedPosition == position) {
            // Both branches set the icon visibility and the text color, so a recycled holder never
            // keeps the previous row's look.
            holder.getSelectIcon().setVisibility(View.VISIBLE);
            holder.getNameText().setTextColor(ContextCompat.getColor(context, R.color.color_FF912A));
        } else {
            holder.getSelectIcon().setVisibility(View.GONE);
            holder.getNameText().setTextColor(ContextCompat.getColor(context, R.color.color_101010));
        }
    }

    /**
     * Only stores the index. A row's look changes the next time that row is bound, so callers must
     * refresh both the old and the new row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final ImageView selectIcon;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.class_name_tv);
            selectIcon = itemView.findViewById(R.id.class_select_iv);
            // The click covers the whole row, not just the text or the icon.
            itemView.setOnClickListener(view -> onClick(itemView, view));
        }

        public TextView getNameText() {
            return nameText;
        }

        public ImageView getSelectIcon() {
            return selectIcon;
        }

        private void onClick(View itemView, View view) {
            CategoryAdapter.this.onItemClick(0, this, itemView);
        }

    }
}
