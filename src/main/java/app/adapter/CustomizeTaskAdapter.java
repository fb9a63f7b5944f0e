/*
 * Binds default-task rows that show a background image over a color placeholder, a cover image and
 * a name. Only the choose button inside a row is clickable, and its taps go to the base adapter's
 * onItemClick with type 0 and the button as the view.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import app.view.ViewInflater;
import androidx.annotation.NonNull;

/**
 * Rows offering a default task to base a custom task on. Each bind looks up the views of its own
 * holder.
 */
public class CustomizeTaskAdapter extends LoadMoreAdapter<DefaultTaskBean, CustomizeTaskAdapter.CustomizeTaskHolder> {

    /**
     * Each new holder's constructor reassigns these fields, so once several holders exist they
     * point at the views of the holder created last.
     */
    private SimpleDraweeView backgroundImage;
    private SimpleDraweeView coverImage;
    private TextView titleText;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new CustomizeTaskHolder(ViewInflater.inflate(parent, R.layout.item_create_customize_task_name, parent, false));
    }

    @Override
    public void bindItem(@NonNull CustomizeTaskHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        DefaultTaskBean defaultTaskBean = getItem(position);
        SimpleDraweeView backgroundImage = holder.itemView.findViewById(R.id.iv_background);
        SimpleDraweeView coverImage = holder.itemView.findViewById(R.id.iv_cover);
        TextView titleText = holder.itemView.findViewById(R.id.tv_title);
        if (defaultTaskBean == null) {
            return;
        }

        // 背景
        if (defaultTaskBean.getColorSetting() != null) {
            // The placeholder color shows until the image from getImg loads, and stays if it never
            // loads. Color.parseColor throws IllegalArgumentException on a string it cannot parse:
            // "#FF912A" parses, but "FF912A" without the hash does not.
            com.facebook.drawee.generic.GenericDraweeHierarchy settings = backgroundImage.getHierarchy();
            settings.setPlaceholderImage(new ColorDrawable(Color.parseColor(defaultTaskBean.getColorSetting().getColorValue())));
            backgroundImage.setHierarchy(settings);
            backgroundImage.setImageURI(defaultTaskBean.getColorSetting().getImg());
        }
        // 封面
        if (defaultTaskBean.getCovers() != null) {
            // Without covers, the cover view keeps whatever it showed before, which on a recycled
            // holder is an earlier row's image.
            coverImage.setImageURI(defaultTaskBean.getCovers().getUrl());
        }
        // 名称
        titleText.setText(defaultTaskBean.getName());
    }

    public class CustomizeTaskHolder extends RecyclerView.ViewHolder {
        public CustomizeTaskHolder(@NonNull View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.iv_background);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(R.id.tv_title);
            // Only the choose button receives clicks, so tapping elsewhere on the row does nothing
            // here.
            itemView.findViewById(R.id.tv_choose).setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            CustomizeTaskAdapter.this.onItemClick(0, this, view);
        }
    }
}
