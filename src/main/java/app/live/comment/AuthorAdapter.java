/*
 * Shows a list of authors as small circular avatars. createItemHolder builds each cell in code as
 * a square image view, the holder sets circle rounding and a placeholder once, and bindItem only
 * changes the image URL for each position, reading the items handed to setItems in the
 * constructor.
 */
package app.live.comment;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.UserBean;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

import app.dimen.DensityUtils;

public class AuthorAdapter extends LoadMoreAdapter<AuthorBean, AuthorAdapter.AuthorHolder> {

    public AuthorAdapter(List<AuthorBean> list) {
        setItems(list);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The side length is converted from 30dp each time a holder is created; at density 3 each
        // avatar is 90 by 90 px. Both dimensions use the same value, so the view stays square.
        int width = DensityUtils.dpToPxInt(parent.getContext(), 30);
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(parent.getContext());
        simpleDraweeView.setLayoutParams(new RecyclerView.LayoutParams(width, width));
        return new AuthorHolder(simpleDraweeView);
    }

    @Override
    public void bindItem(@NonNull AuthorHolder holder, int adapterPosition, int position, @NonNull List<Object> payloads) {
        UserBean userBean = getItem(position);
        // A missing user or avatar clears the image, so a recycled holder shows the placeholder
        // instead of the image it last showed.
        if (userBean == null || userBean.getAvatar() == null) {
            holder.avatar.setImageURI((String) null);
            return;
        }
        holder.avatar.setImageURI(userBean.getAvatar().getUrl());
    }

    public class AuthorHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;

        public AuthorHolder(@NonNull SimpleDraweeView itemView) {
            super(itemView);

            this.avatar = itemView;
            // Rounding and placeholder live on the view's hierarchy, so setting them once here
            // keeps them across every later rebind.
            this.avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            this.avatar.getHierarchy().setPlaceholderImage(R.color.color_white_05);

        }
    }
}
