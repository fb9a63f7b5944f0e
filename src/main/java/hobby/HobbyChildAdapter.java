/*
 * Shows a list of member rows, each with an avatar and a name. Each wrapper bean carries either a
 * child response or a member response, and the row is filled from whichever one is present.
 * createItemHolder inflates the row, and the holder looks up its two views once; bindItem then
 * fills them for each position.
 */
package hobby;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyChildWrapperBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * 成员列表适配器
 */
public class HobbyChildAdapter extends LoadMoreAdapter<HobbyChildWrapperBean, HobbyChildAdapter.HobbyChildViewHolder> {


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new HobbyChildViewHolder(
                ViewInflater.inflate(parent, R.layout.item_hobby_manage_member, parent, false)
        );
    }

    @Override
    public void bindItem(@NonNull HobbyChildViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        HobbyChildWrapperBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        // The child response is checked first, so when a bean carries both responses, the child's
        // avatar and name are shown.
        if (bean.getChildResponse() != null) {
            // The avatar is cleared when the response carries none.
            if (bean.getChildResponse().getAvatars() != null) {
                holder.avatar.setImageURI(bean.getChildResponse().getAvatars().getUrl());
            } else {
                // The String cast picks one setImageURI overload; a bare null would match both the
                // String and the Uri versions.
                holder.avatar.setImageURI((String) null);
            }
            holder.name.setText(bean.getChildResponse().getName());
        } else if (bean.getMemberResponse() != null) {
            if (bean.getMemberResponse().getAvatar() != null) {
                holder.avatar.setImageURI(bean.getMemberResponse().getAvatar().getUrl());
            } else {
                holder.avatar.setImageURI((String) null);
            }
            holder.name.setText(bean.getMemberResponse().getName());
        }
    }

    /**
     * Keeps the avatar and name views found in the constructor, so binding does not search the
     * layout again.
     */
    public class HobbyChildViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView name;

        public HobbyChildViewHolder(@NonNull View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.iv_avatar);
            this.name = itemView.findViewById(R.id.tv_name);
        }
    }
}
