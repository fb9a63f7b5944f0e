/*
 * Renders live-room comments as white text rows built in code, choosing a holder class by comment
 * type. getItemType maps each item to a view-type constant, and createItemHolder receives that
 * constant and wraps a styled TextView in the matching holder. bindItem then passes the item to
 * that holder's bind. Padding is converted from dp once in the constructor and reused for every
 * view.
 */
package app.live.comment;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.LiveCommentBean;
import app.recycler.LoadMoreAdapter;

import androidx.annotation.NonNull;

import java.util.List;

import app.dimen.DensityUtils;

import ui.livecomment.EnterRoomHolder;
import ui.livecomment.LiveCommentHolder;
import ui.livecomment.MessageHolder;

public class LiveCommentAdapter extends LoadMoreAdapter<LiveCommentBean, LiveCommentHolder> {

    public static final int VIEW_TYPE_SYSTEM = 0x101;
    public static final int VIEW_TYPE_MESSAGE = 0x102;

    /**
     * Both paddings are 4dp converted to pixels, which is 12px at density 3; changing them affects
     * only holders created afterwards.
     */
    public int verticalPadding;
    public int horizontalPadding;

    public LiveCommentAdapter(Context context) {
        verticalPadding = DensityUtils.dpToPxInt(context, 4);
        horizontalPadding = DensityUtils.dpToPxInt(context, 4);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(14);
        textView.setShadowLayer(1f, 1f, 1f, 0xFF000000);
        // Only VIEW_TYPE_SYSTEM gets a MessageHolder; VIEW_TYPE_MESSAGE, and the 0 returned for a
        // null item, both get an EnterRoomHolder.
        if (viewType == VIEW_TYPE_SYSTEM) {
            return new MessageHolder(textView);
        }
        return new EnterRoomHolder(textView);
    }

    @Override
    public void bindItem(@NonNull LiveCommentHolder holder, int adapterPosition, int position, @NonNull List<Object> payloads) {
        LiveCommentBean liveCommentBean = getItem(position);
        if (liveCommentBean == null) {
            return;
        }
        holder.bind(liveCommentBean);
    }

    @Override
    public int getItemType(int position) {
        LiveCommentBean liveCommentBean = getItem(position);
        if (liveCommentBean != null) {
            // Comment type 1 maps to VIEW_TYPE_SYSTEM and every other value maps to
            // VIEW_TYPE_MESSAGE.
            return liveCommentBean.getCommentType() == 1 ? VIEW_TYPE_SYSTEM : VIEW_TYPE_MESSAGE;
        }
        return 0;
    }
}
