/*
 * Adapts tutorials for the compact widget list and chooses an audio or media holder for each item.
 * A lone item spans the full width, while several items wrap their content. Holders get the hobby
 * when they are created and forward clicks to the adapter's onItemClick.
 */
package hobby;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import app.recycler.LoadMoreAdapter;

import app.view.ViewInflater;
import androidx.annotation.NonNull;

import java.util.List;

public class TutorialWidgetAdapter extends LoadMoreAdapter<TutorialsBean, TutorialWidgetViewHolder> {

    /**
     * Any view type other than VIEW_TYPE_AUDIO falls to the media holder in createItemHolder.
     */
    public static final int VIEW_TYPE_MEDIA = 0x0101;
    public static final int VIEW_TYPE_AUDIO = 0x0102;

    /**
     * Audio holders copy this reference when they are created, so setHobby must run before they
     * are built for their covers to show; holders that already exist keep the old one.
     */
    public HobbyBean hobby;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_hobby_tutorials_widget, parent, false);
        // 只有一条数据时占满宽度
        if (getDataCount() == 1) {
            // Width is chosen when the holder is created and set again on bind, so it follows the
            // current data count.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            ));
        } else {
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            ));
        }

        TutorialWidgetViewHolder tutorialViewHolder;
        if (viewType == VIEW_TYPE_AUDIO) {
            tutorialViewHolder = new TutorialWidgetAudioViewHolder(view, hobby);
        } else {
            tutorialViewHolder = new TutorialWidgetMediaViewHolder(view);
        }
        tutorialViewHolder.setListener(this::onItemClick);
        return tutorialViewHolder;
    }

    @Override
    public void bindItem(@NonNull TutorialWidgetViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null) {
            int width = getDataCount() == 1
                    ? RecyclerView.LayoutParams.MATCH_PARENT
                    : RecyclerView.LayoutParams.WRAP_CONTENT;
            // Layout params are replaced only when the width changes, because setLayoutParams
            // requests a new layout on every call.
            if (lp.width != width) {
                lp.width = width;
                holder.itemView.setLayoutParams(lp);
            }
        }
        TutorialsBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        holder.bind(bean, position, payloads);
    }

    @Override
    public int getItemType(int position) {
        // An item with any audio is an audio row, even if it also has images or videos.
        return getItem(position).getAudios() != null && getItem(position).getAudios().size() > 0 ? VIEW_TYPE_AUDIO : VIEW_TYPE_MEDIA;
    }

    public void setHobby(HobbyBean hobby) {
        this.hobby = hobby;
    }
}
