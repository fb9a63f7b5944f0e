/*
 * Shows category names as text chips built in code, with fixed height and padding; at most one
 * chip is marked selected. setSelectedPosition refreshes only the old and new rows and passes a
 * payload. bindItem uses that payload to update just the selected state without setting the text
 * again.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bean.task.DefaultCategoryBean;
import app.dimen.DensityUtils;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;

import java.util.List;

import androidx.annotation.NonNull;

public class TaskDateAdapter extends LoadMoreAdapter<DefaultCategoryBean, TaskDateAdapter.TextHolder> {

    /**
     * -1 means no chip is selected.
     */
    private int selectedPosition = -1;
    private int horizontalPadding, itemHeight;

    public TaskDateAdapter(Context context) {
        // Converted once from dp to pixels, because every chip shares the same padding and height.
        horizontalPadding = DensityUtils.dpToPxInt(context, 13);
        itemHeight = DensityUtils.dpToPxInt(context, 32);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // The one-argument setTextSize takes scaled pixels, so the text follows the user's font
        // size setting.
        textView.setTextSize(13);
        // A color state list, so setSelected in bindItem switches the text color along with the
        // background drawable.
        textView.setTextColor(parent.getResources().getColorStateList(R.color.shape_bg_widget_switch_text));
        textView.setBackgroundResource(R.drawable.shape_btn_widget_edit_task_date);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight));
        return new TextHolder(textView);
    }

    @Override
    public void bindItem(@NonNull TextHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        DefaultCategoryBean item = getItem(position);
        if (item == null) {
            return;
        }
        // 更新显示
        if (payloads.isEmpty()) {
            // A non-empty payload comes from setSelectedPosition, so the text already on the view
            // is kept and only selection is updated.
            holder.getTextView().setText(item.getName());
        }
        holder.getTextView().setSelected(selectedPosition == position);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Selecting the same index again does nothing and sends no notification.
        if (this.selectedPosition == selectedPosition) {
            return;
        }
        int lastSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // The bounds checks skip notifying for -1 or an index past the end. For example, moving
        // from -1 to 2 refreshes only row 2.
        if (lastSelectedPosition >= 0 && lastSelectedPosition < getItemCount()) {
            notifyItemChanged(lastSelectedPosition, true);
        }
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            notifyItemChanged(selectedPosition, true);
        }
    }

    public class TextHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public TextHolder(@NonNull TextView textView) {
            super(textView);
            this.textView = textView;
            textView.setOnClickListener(this::onClick);
        }

        public TextView getTextView() {
            return textView;
        }

        private void onClick(View view) {
            TaskDateAdapter.this.onItemClick(0, this, view);
        }

    }
}
