/*
 * Lists the children to switch between, each row with avatar, name, today's score, an owner label
 * for children of other users, and a dot for unread messages. The first row always gets the
 * selected background. The constructor fills the children field with a copy of the user's
 * children, sorted by creation time, but rows are bound from getItem, so the adapter's own items
 * decide what is shown.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.rx.ItemCounter;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.manager.MessageManager;
import com.facebook.drawee.view.SimpleDraweeView;

import app.binding.ChildBinder;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 切换孩子适配器
 */

public class ChildSwitchAdapter extends LoadMoreAdapter<ChildDetailBean, ChildSwitchAdapter.ChildViewHolder> {

    public List<ChildDetailBean> children;

    public ChildSwitchAdapter() {
        loadChildren();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(ViewInflater.inflate(parent, R.layout.item_switch_child, parent, false));
    }

    /**
     * The copy is taken only when ItemCounter reports a count above zero; otherwise the field
     * keeps its previous value, which is null on first construction.
     */
    public final void loadChildren() {
        if (ItemCounter.count() > 0) {
            children = new ArrayList<>();
            children.addAll(UserManager.getInstance().getChildren());
            // Sorts oldest first, by ascending creation time.
            Collections.sort(children, (o1, o2) -> Long.compare(o1.getCreateTime(), o2.getCreateTime()));
        }
    }

    @Override
    public void bindItem(@NonNull ChildViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        ChildDetailBean childDetailBean = getItem(position);
        if (childDetailBean == null)
            return;
        ChildBinder.bindAvatar(childDetailBean, holder.avatar);
        holder.name.setText(childDetailBean.getName());
        // The score text is set only when score data exists, so otherwise the view keeps what it
        // last showed.
        if (childDetailBean.getChildIntegralData() != null) holder.todayScore.setText(String.format(Locale.CHINA, "今日%d分", childDetailBean.getChildIntegralData().getTodayIntegral()));
        if (childDetailBean.isOtherPeople()) {
            holder.master.setVisibility(View.VISIBLE);
            // A user name longer than six characters is cut to its first five plus "..."; for
            // example a seven-character name shows five characters and the dots, while a name of
            // exactly six is shown whole.
            if (childDetailBean.getUserName().length() > 6) holder.master.setText(String.format(Locale.CHINA, "%s...的宝贝", childDetailBean.getUserName().substring(0, 5)));
            else holder.master.setText(String.format(Locale.CHINA, "%s的宝贝", childDetailBean.getUserName()));
        } else {
            holder.master.setVisibility(View.INVISIBLE);
        }
        // Only position 0 gets the selected background, whatever child sits there.
        if (position == 0) {
            holder.itemView.setBackgroundResource(R.drawable.iv_switch_bg_select);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.iv_switch_bg);
        }
        // The dot shows when the message manager's integer map holds this child's id as a key; the
        // stored value is not read.
        if (MessageManager.getInstance().getIntegerValues().containsKey(childDetailBean.getChildId())) {
            holder.newMessage.setVisibility(View.VISIBLE);
        } else {
            holder.newMessage.setVisibility(View.INVISIBLE);
        }
    }


    public class ChildViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView master;
        public TextView todayScore;
        public ImageView newMessage;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            master = itemView.findViewById(R.id.tv_master);
            newMessage = itemView.findViewById(R.id.iv_new_message);
            todayScore = itemView.findViewById(R.id.tv_today_score);
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            onItemClick(0, this, view);
        }
    }
}
