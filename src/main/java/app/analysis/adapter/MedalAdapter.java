/*
 * Shows a list of Pendant items as medal cells. createItemHolder inflates one item layout per row
 * and wraps it in a MedalViewHolder, and bindItem copies the pendant's cover URI and name into
 * that holder's image and text views. Paging and item storage come from LoadMoreAdapter, which
 * this class reaches only through getItem.
 */
package app.analysis.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.report2.Pendant;
import app.view.ViewInflater;

import java.util.List;

public class MedalAdapter extends LoadMoreAdapter<Pendant, MedalAdapter.MedalViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new MedalViewHolder(ViewInflater.inflate(parent,
                R.layout.item_data_analysis_medal,
                parent,
                false));
    }

    @Override
    public void bindItem(@NonNull MedalViewHolder medalViewHolder, int parentPosition, int position, @NonNull List<Object> payload) {
        final Pendant pendant = getItem(position);
        // A null item leaves the recycled holder showing whatever it was last bound to.
        if (pendant != null) {
            medalViewHolder.getIvMedal().setImageURI(pendant.getCover());
            medalViewHolder.getTvMedalName().setText(pendant.getName());
        }
    }

    public static class MedalViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView ivMedal;
        private TextView tvMedalName;

        public MedalViewHolder(@NonNull View itemView) {
            super(itemView);

            // Views are looked up once here, so bindItem never searches the view tree again.
            ivMedal = itemView.findViewById(R.id.iv_medal);
            tvMedalName = itemView.findViewById(R.id.tv_medal_name);
        }

        public SimpleDraweeView getIvMedal() {
            return ivMedal;
        }

        public TextView getTvMedalName() {
            return tvMedalName;
        }
    }
}
