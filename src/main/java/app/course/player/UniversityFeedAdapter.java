/*
 * Renders the university feed in a load-more list with seven row layouts, each backed by its own
 * FeedViewHolder subclass. getItemType classifies each UniversityFeedBean. createItemHolder maps
 * that type to one of the create methods and wires a FeedClickForwarder back to this adapter, and
 * bindItem passes the item to the holder's bind. The delete flag is fixed at construction and
 * given to every holder. The OnePlayer is shared state, read only when a video holder is created.
 */
package app.course.player;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.media.OnePlayer;

import app.view.ViewInflater;

import app.university.adapter.CourseItemViewHolder;
import app.university.adapter.LiveItemViewHolder;
import app.university.adapter.TextItemViewHolder;
import app.university.adapter.UniversityFeedViewHolder;
import app.university.adapter.VideoItemViewHolder;
import app.university.adapter.VideoNoTagViewHolder;
import app.university.adapter.VideoPlayerViewHolder;

import androidx.annotation.NonNull;

import java.util.List;

public class UniversityFeedAdapter extends LoadMoreAdapter<UniversityFeedBean, FeedViewHolder> {

    /**
     * These are the row kinds getItemType returns. Zero is not among them, so a null item always
     * lands in the default branch of createItemHolder.
     */
    public final static int TYPE_TEXT = 0x101;
    public final static int TYPE_LIVE = 0x102;
    public final static int TYPE_BIG_IMAGE = 0x103;
    public final static int TYPE_SMALL_IMAGE = 0x104;
    public final static int TYPE_THREE_IMAGE = 0x105;
    public final static int TYPE_COURSE = 0x106;
    public final static int TYPE_VIDEO = 0x107;

    /**
     * Passed to every holder; FeedViewHolder uses it to decide whether btn_delete is shown and
     * wired.
     */
    public boolean showDelete;

    /**
     * Read when a video holder is built, not at bind time, so holders created before setPlayer
     * keep the earlier value, possibly null.
     */
    public OnePlayer player;

    public UniversityFeedAdapter(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        FeedViewHolder viewHolder;
        switch (viewType) {
            case TYPE_LIVE:
                viewHolder = createLiveHolder(parent);
                break;
            case TYPE_BIG_IMAGE:
                viewHolder = createBigImageHolder(parent);
                break;
            case TYPE_SMALL_IMAGE:
                viewHolder = createSmallImageHolder(parent);
                break;
            case TYPE_THREE_IMAGE:
                viewHolder = createThreeImageHolder(parent);
                break;
            case TYPE_COURSE:
                viewHolder = createCourseHolder(parent);
                break;
            case TYPE_VIDEO:
                viewHolder = createVideoHolder(parent);
                break;
            case TYPE_TEXT:
            // Unknown types, including 0 from a null item, fall back to the text layout.
            default:
                viewHolder = createTextHolder(parent);
                break;
        }
        // Every holder reports clicks back through this adapter's onItemClick.
        viewHolder.setListener(new FeedClickForwarder(this));
        return viewHolder;
    }

    @Override
    public int getItemType(int index) {
        UniversityFeedBean feedBean = getItem(index);
        // A null item reports 0, which createItemHolder turns into a text holder.
        if (feedBean == null) {
            return 0;
        }

        // The checks run in order: type 2 wins over everything, then position 2, then count. For
        // example, type 1, position 0 and count 3 gives TYPE_BIG_IMAGE, while type 2 with count 4
        // still gives TYPE_COURSE.
        if (feedBean.getType() == 2) {
            return TYPE_COURSE;
        }

        if (feedBean.getPosition() == 2) {
            return TYPE_LIVE;
        }

        // Counts outside 1 to 4, such as 0 or 5, render as text.
        switch (feedBean.getCount()) {
            case 4:
                return TYPE_VIDEO;
            case 3:
                return TYPE_BIG_IMAGE;
            case 2:
                return TYPE_THREE_IMAGE;
            case 1:
                return TYPE_SMALL_IMAGE;
            default:
                return TYPE_TEXT;
        }
    }

    @Override
    public void bindItem(@NonNull FeedViewHolder holder, int index, int position, @NonNull List<Object> payloads) {
        UniversityFeedBean feedBean = getItem(position);
        if (feedBean == null) {
            return;
        }
        // An exception from bind is printed and swallowed, so the row stays as it was and the list
        // keeps working.
        try {
            holder.bind(feedBean, position, payloads);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final FeedViewHolder createLiveHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_university_live, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new LiveItemViewHolder(itemView, showDelete);
    }

    public final FeedViewHolder createBigImageHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_university_one_big_image, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VideoItemViewHolder(itemView, showDelete);
    }

    public final FeedViewHolder createTextHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_university_only_text, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new TextItemViewHolder(itemView, showDelete);
    }

    public final FeedViewHolder createSmallImageHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_university_one_small_image, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VideoNoTagViewHolder(itemView, showDelete);
    }

    public final FeedViewHolder createThreeImageHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_university_three_image, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new UniversityFeedViewHolder(itemView, showDelete);
    }

    public final FeedViewHolder createCourseHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_university_course_list, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CourseItemViewHolder(itemView, showDelete);
    }

    public final FeedViewHolder createVideoHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_university_play_video, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // The player is attached only here; bindItem never updates it.
        VideoPlayerViewHolder viewHolder = new VideoPlayerViewHolder(itemView, showDelete);
        viewHolder.setPlayer(player);
        return viewHolder;
    }

    /**
     * Affects only video holders created after this call.
     */
    public void setPlayer(OnePlayer player) {
        this.player = player;
    }
}
