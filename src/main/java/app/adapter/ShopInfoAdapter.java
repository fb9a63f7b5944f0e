/*
 * Lists shop info entries as rows showing a value with its unit, a price and an edit button. Both
 * the price text and the edit button report clicks with type 0. Each passes its own view, so the
 * listener can tell them apart. A null item leaves the row unchanged.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShopInfoItem;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.ImageButton;

import java.util.List;
import java.util.Locale;

import app.display.NumberFormatter;
import app.view.ViewInflater;

public class ShopInfoAdapter extends LoadMoreAdapter<ShopInfoItem, ShopInfoAdapter.ShopInfoHolder> {


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ShopInfoHolder(ViewInflater.inflate(parent, R.layout.item_edit_exchange, parent, false));
    }

    @Override
    public void bindItem(@NonNull ShopInfoHolder holder, int innerPosition, int outerPosition, @NonNull List<Object> payloads) {
        ShopInfoItem item = getItem(outerPosition);
        if (item != null) {
            // The formatted value and the unit are joined with no separator, so the unit text
            // directly follows the number.
            holder.getNameText().setText(String.format(Locale.CHINA, "%s%s",
                    NumberFormatter.formatDecimal(item.getValue()),
                    item.getUnit()));
            // The price is shown in its plain String.valueOf form, with no locale formatting.
            holder.getScoreText().setText(String.valueOf(item.getPrice()));
        }
    }

    public class ShopInfoHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public TextView scoreText;

        public ImageButton editButton;

        public ShopInfoHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            scoreText = itemView.findViewById(R.id.tv_score);
            editButton = itemView.findViewById(R.id.btn_edit);
            scoreText.setOnClickListener(this::onScoreClick);
            editButton.setOnClickListener(this::onEditClick);
        }

        private void onScoreClick(View view) {
            // Passes the field rather than the listener's view argument; here both are the same
            // view.
            onItemClick(0, this, scoreText);
        }

        private void onEditClick(View view) {
            onItemClick(0, this, editButton);
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getScoreText() {
            return scoreText;
        }
    }
}
