/*
 * Shows relation groups, each as a row with a title and a flex layout holding one tappable label
 * per child relation. selectedRelation, given at construction, is compared by name to highlight
 * the matching label. A tap stores the label's index on its group through setRelationCode, redraws
 * every row, and then notifies the inherited onItemClickListener with the row's position.
 */
package family;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.RelationInfo;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.google.android.flexbox.FlexboxLayout;

import app.view.ViewInflater;

import java.util.List;

/**
 * 给亲友命名的适配器
 */

public class FamilyRelateAdapter extends LoadMoreAdapter<RelationInfo, FamilyRelateAdapter.FamilyRelateViewHolder> {

    /**
     * Compared with equals against each label name during binding, so null matches no label.
     * Changing this field only shows on screen after the rows are bound again.
     */
    public String selectedRelation;

    public FamilyRelateAdapter(String selectedRelation) {
        this.selectedRelation = selectedRelation;
    }

    public class FamilyRelateViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public FlexboxLayout flexLayout;

        public FamilyRelateViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            flexLayout = itemView.findViewById(R.id.flex_layout);
        }

    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new FamilyRelateViewHolder(ViewInflater.inflate(
                parent,
                R.layout.item_family_relate,
                parent,
                false
        ));
    }

    @Override
    public void bindItem(@NonNull FamilyRelateViewHolder holder, int viewType, final int position, @NonNull List<Object> payloads) {
        final RelationInfo relation = getItem(position);
        if (relation == null) {
            return;
        }
        holder.title.setText(relation.getName());
        // Clearing first is needed because holders are recycled; without it, labels from the
        // earlier group would stay and the new ones would be appended after them.
        holder.flexLayout.removeAllViews();
        for (int i = 0; i < relation.getChildRelationList().size(); i++) {
            // Inflated with the flex layout as parent but not attached, so its layout params come
            // from the flex layout; addView below attaches it.
            final TextView textView = (TextView) LayoutInflater.from(holder.title.getContext()).inflate(
                    R.layout.layout_family_relate_text,
                    holder.flexLayout,
                    false
            );
            textView.setText(relation.getChildRelationList().get(i).getName());
            // The highlight depends only on selectedRelation's name, and setRelationCode in the
            // click handler does not change it.
            if(relation.getChildRelationList().get(i).getName().equals(selectedRelation)){
                textView.setBackgroundResource(R.drawable.shape_family_relate_select);
                textView.setTextColor(Color.parseColor("#FFFFFFFF"));
            }else{
                textView.setBackgroundResource(R.drawable.shape_family_relate_normal);
                textView.setTextColor(Color.parseColor("#B3334054"));
            }
            // The index is copied into an effectively final variable so the lambda can capture it.
            final int j = i;
            textView.setOnClickListener(v -> onRelateClicked(relation, j, holder, position, v));
            holder.flexLayout.addView(textView);
        }

    }

    /**
     * j is the index within the group's child list, not the adapter position. For example, tapping
     * the third label in row 4 stores 2 on that group and reports position 4.
     */
    private void onRelateClicked(RelationInfo relation, int j, FamilyRelateViewHolder holder, int position, View v) {
        relation.setRelationCode(j);
        // Rebinds every row, not just the tapped one.
        notifyDataSetChanged();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(0, holder.itemView, position);
        }

    }
}
