/*
 * Lists university channels as navigation rows, each showing a UniversitySortBean's icon and
 * channel name. Row taps are sent to the adapter's onItemClick.
 */
package app.course.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversitySortBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.recycler.LoadMoreAdapter;

import androidx.annotation.NonNull;

import java.util.List;

public class UniversityNavAdapter extends LoadMoreAdapter<UniversitySortBean, UniversityNavAdapter.NavViewHolder> {
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the root's layout_ attributes, so the row gets the
        // layout manager's default layout params.
        return new NavViewHolder(View.inflate(parent.getContext(), R.layout.item_index_university_navigation, null));
    }

    @Override
    public void bindItem(@NonNull @org.jetbrains.annotations.NotNull NavViewHolder holder, int index, int position, @NonNull @org.jetbrains.annotations.NotNull List<Object> payloads) {
        // getItem may return null; bind then does nothing and the recycled row keeps its old cover
        // and name.
        holder.bind(getItem(position));
    }

    /**
     * This class is non-static so handleClick can reach the enclosing adapter's onItemClick.
     */
    public class NavViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;
        public TextView name;

        public NavViewHolder(@NonNull @org.jetbrains.annotations.NotNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_name);

            // Row clicks go to the outer adapter's onItemClick with event type 0.
            itemView.setOnClickListener(this::handleClick);
        }

        private void handleClick(View view) {
            onItemClick(0, this, view);
        }

        public void bind(UniversitySortBean sortBean) {
            if (sortBean != null) {
                cover.setImageURI(sortBean.getIcon());
                name.setText(sortBean.getChannelName());
            }
        }
    }
}
