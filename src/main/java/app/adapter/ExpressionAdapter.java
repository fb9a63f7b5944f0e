/*
 * Shows a grid of expression strings, one per row, and reports a tap on any row through the shared
 * item click callback.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 表情数据适配器
 */
public class ExpressionAdapter extends LoadMoreAdapter<String, ExpressionAdapter.ExpressionViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewTyp) {
        return new ExpressionViewHolder(ViewInflater.inflate(parent, R.layout.item_expression, parent, false));
    }

    // 内容更新
    @Override
    public void bindItem(@NonNull ExpressionViewHolder holder, int position, int mergePosition, @NonNull List<Object> payloads) {
        // Each item is a plain string placed directly in the text view, looked up by the third
        // bind argument.
        holder.emojiText.setText(getItem(mergePosition));
    }

    public class ExpressionViewHolder extends RecyclerView.ViewHolder {

        public final TextView emojiText;

        public ExpressionViewHolder(@NonNull View itemView) {
            super(itemView);
            emojiText = itemView.findViewById(R.id.tv_emoji);
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            onItemClick(0, ExpressionViewHolder.this, view);
        }
    }
}
