/*
 * Adapts tutorials for the full tutorial list, picking an audio or media row for each item and
 * giving every row the full width whatever the item count. The manageable flag and the hobby come
 * from the constructor and are handed to each holder when it is built.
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

/**
 * 指导列表适配器
 */
public class TutorialsAdapter extends LoadMoreAdapter<TutorialsBean, TutorialViewHolder> {

    /**
     * Holders read these only in their constructors, so changing either field later affects rows
     * created after the change, not existing ones.
     */
    public boolean manageable;
    public HobbyBean hobby;

    public static final int VIEW_TYPE_MEDIA = 0x0101;
    public static final int VIEW_TYPE_AUDIO = 0x0102;

    public TutorialsAdapter(boolean manageable, HobbyBean hobby) {
        this.manageable = manageable;
        this.hobby = hobby;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_hobby_tutorials_list, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        TutorialViewHolder tutorialViewHolder;
        if (viewType == VIEW_TYPE_AUDIO) {
            tutorialViewHolder = new TutorialAudioViewHolder(view, manageable, hobby);
        } else {
            tutorialViewHolder = new TutorialMediaViewHolder(view, manageable);
        }
        tutorialViewHolder.setListener(this::onItemClick);
        return tutorialViewHolder;
    }

    @Override
    public void bindItem(@NonNull TutorialViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        TutorialsBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        // Holder subclasses set their media views and then call the base bind for the title,
        // status and dates.
        holder.bind(bean, position, payloads);
    }

    @Override
    public int getItemType(int position) {
        // Audio presence alone decides the type, matching the rule in TutorialWidgetAdapter.
        return getItem(position).getAudios() != null && getItem(position).getAudios().size() > 0 ? VIEW_TYPE_AUDIO : VIEW_TYPE_MEDIA;
    }
}
