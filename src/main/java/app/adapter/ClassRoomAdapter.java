/*
 * Shows each AdvertBean's image in a single cover view, and a tap anywhere on the row reports
 * action 0 with the row view.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.bean.AdvertBean;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ClassRoomAdapter extends LoadMoreAdapter<AdvertBean, ClassRoomAdapter.ClassRoomHolder> {


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_room_list, parent, false);
        return new ClassRoomHolder(view);
    }

    @Override
    public void bindItem(@NonNull @NotNull ClassRoomHolder holder, int holderPosition, int dataPosition, @NonNull @NotNull List<Object> payloads) {
        // The item and its getImg() are used without a null check, so both must be present for
        // every bound position.
        holder.bind(getItem(dataPosition));
    }

    public class ClassRoomHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView coverImage;

        public ClassRoomHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            itemView.setOnClickListener(this::onItemViewClick);
        }

        private void onItemViewClick(View view) {
            onItemClick(0, this, itemView);
        }

        public void bind(AdvertBean advertBean) {
            coverImage.setImageURI(advertBean.getImg().getImageUrl());
        }
    }
}
