/*
 * Shows share options as buttons, each with a label and a top icon chosen by the item's enabled
 * flag. The adapter-wide selected flag picks either white or a fixed label color, the same for
 * every row. Button clicks go to the base onItemClick with type 0.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.Button;

import app.bean.TextRangeBean;
import app.view.ViewInflater;

import java.util.List;

public class ShareAdapter extends LoadMoreAdapter<TextRangeBean, ShareAdapter.ShareHolder> {

    /**
     * Applies to all rows alike. It is set from the constructor argument and is false by default.
     */
    public boolean selected = false;

    public ShareAdapter() {
    }

    public ShareAdapter(boolean clickable) {
        this.selected = clickable;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ShareHolder(ViewInflater.inflate(parent, R.layout.item_share, parent, false));
    }

    @Override
    public void bindItem(@NonNull ShareHolder holder, int innerPosition, int outerPosition, @NonNull List<Object> payloads) {
        TextRangeBean item = getItem(outerPosition);
        Drawable drawable;
        // getEnd and getStart are used as drawable resource ids: getEnd when the item is enabled,
        // getStart otherwise.
        if (item.getEnabled()) {
            drawable = holder.getShareButton().getResources().getDrawable(item.getEnd());
        } else {
            drawable = holder.getShareButton().getResources().getDrawable(item.getStart());
        }
        if (selected) {
            holder.getShareButton().setTextColor(Color.WHITE);
        } else {
            holder.getShareButton().setTextColor(Color.parseColor("#FF334054"));
        }
        holder.getShareButton().setText(item.getText());
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
        // first set to the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.shareButton.setCompoundDrawables(null, drawable, null, null);
    }

    public class ShareHolder extends RecyclerView.ViewHolder {

        public Button shareButton;

        public ShareHolder(@NonNull View itemView) {
            super(itemView);
            shareButton = itemView.findViewById(R.id.tv_text);
            // Only the button takes clicks, not the whole row.
            shareButton.setOnClickListener(this::onButtonClick);
        }

        private void onButtonClick(View view) {
            ShareAdapter.this.onItemClick(0, ShareHolder.this, view);
        }

        public Button getShareButton() {
            return shareButton;
        }
    }
}
