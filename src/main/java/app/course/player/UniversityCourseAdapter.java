/*
 * Shows the course feed in a load-more list with two row kinds, course cards and ads. getItemType
 * picks the kind per item and createItemHolder builds the matching holder. Each holder gets a
 * CourseFeedClickForwarder pointing back at this adapter, and bindItem hands the item to the
 * holder's own bind. The showFooter flag is fixed at construction and passed to every holder.
 */
package app.course.player;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import app.recycler.LoadMoreAdapter;

import app.view.ViewInflater;

import app.university.adapter.CourseCardViewHolder;
import app.university.adapter.UniversityAdViewHolder;

import androidx.annotation.NonNull;

import java.util.List;

public class UniversityCourseAdapter extends LoadMoreAdapter<UniversityFeedBean, CourseFeedHolder> {

    /**
     * These values are local to this adapter; UniversityFeedAdapter reuses 0x101 and 0x102 for
     * other row kinds.
     */
    public final static int TYPE_COURSE_LIST = 0x101;
    public final static int TYPE_AD = 0x102;

    public boolean showFooter;

    public UniversityCourseAdapter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        CourseFeedHolder viewHolder;
        // Any viewType other than TYPE_COURSE_LIST, including 0 from a null item, yields an ad
        // holder.
        if (viewType == TYPE_COURSE_LIST) {
            viewHolder = createCourseHolder(parent);
        } else {
            viewHolder = createAdHolder(parent);
        }
        // Every holder reports clicks back through this adapter's onItemClick.
        viewHolder.setListener(new CourseFeedClickForwarder(this));
        return viewHolder;
    }

    @Override
    public int getItemType(int index) {
        UniversityFeedBean feedBean = getItem(index);
        if (feedBean == null) {
            return 0;
        }
        // Only type 1 is an ad; every other value, such as 0 or 2, maps to TYPE_COURSE_LIST.
        if (feedBean.getType() == 1) {
            return TYPE_AD;
        } else {
            return TYPE_COURSE_LIST;
        }
    }

    @Override
    public void bindItem(@NonNull CourseFeedHolder holder, int index, int position, @NonNull List<Object> payloads) {
        UniversityFeedBean feedBean = getItem(position);
        // Null items skip binding, and the holder keeps whatever it showed before.
        if (feedBean == null) {
            return;
        }
        holder.bind(feedBean, position, payloads);
    }

    public final CourseFeedHolder createCourseHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_university_course_list, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CourseCardViewHolder(itemView, showFooter);
    }

    public final CourseFeedHolder createAdHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_university_course_ad, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new UniversityAdViewHolder(itemView, showFooter);
    }
}
