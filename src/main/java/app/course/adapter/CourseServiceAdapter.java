/*
 * Binds each CourseConfigBean of a load-more list to a row that shows its icon through a Fresco
 * image view and its title and introduction as text. createItemHolder inflates the row and caches
 * its views in ServiceViewHolder, and bindItem fills them from the item at the bound position.
 */
package app.course.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;

import app.analysis.bean.CourseConfigBean;

import java.util.List;

/**
 * Lists course services from CourseConfigBean items: icon, title and introduction. Rows have no click
 * handling.
 */
public class CourseServiceAdapter extends LoadMoreAdapter<CourseConfigBean, CourseServiceAdapter.ServiceViewHolder> {


    /**
     * Holds the three views looked up once per inflated row, so bindItem can fill them without
     * repeated findViewById calls.
     */
    public static class ServiceViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView cover;
        private TextView title;
        private TextView description;

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            description = itemView.findViewById(R.id.tv_description);
        }

    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ServiceViewHolder(ViewInflater.inflate(parent, R.layout.item_course_service, parent, false));
    }

    @Override
    public void bindItem(@NonNull ServiceViewHolder holder, int type, int position, @NonNull List<Object> payloads) {
        CourseConfigBean service = getItem(position);
        // A null item at this position leaves the row as it was last bound.
        if (service == null) {
            return;
        }
        holder.cover.setImageURI(service.getIcon());
        holder.title.setText(service.getTitle());
        holder.description.setText(service.getIntroduction());
    }

}
