/*
 * Shows medal groups, each with a name and an inner grid of its medals. The column count is worked
 * out once from the screen width. Every bind builds a new MedalListAdapter for the group and sets
 * its click listener, and a tap on a medal opens a pager of that medal's levels for result. The
 * context must be a MedalListActivity, since the result request is made through it.
 */
package app.adapter;

import app.dimen.DeviceUtils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MedalListActivity;
import com.ixrorel.promise.activities.MedalPagerActivity;
import com.ixrorel.promise.beans.MedalNewBean;
import com.ixrorel.promise.beans.MedalWrapperBean;
import app.recycler.LoadMoreAdapter;

import app.dimen.DensityUtils;
import app.recycler.DataAdapter;
import app.recycler.OnItemClickListener;
import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 勋章列表适配器
 */

public class MedalGroupAdapter extends LoadMoreAdapter<MedalWrapperBean, MedalGroupAdapter.MedalGroupViewHolder> {

    public final int columns;
    public final Context context;

    public MedalGroupAdapter(Context context) {
        this.context = context;
        // Integer division of screen width by the pixel size of 110dp; for example 1080 pixels
        // with 110dp at 330 pixels gives 3 columns.
        columns = DeviceUtils.getDisplayMetrics(context).widthPixels / DensityUtils.dpToPxInt(context, 110);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new MedalGroupViewHolder(ViewInflater.inflate(parent, R.layout.item_new_medal_list, parent, false));
    }

    @Override
    public void bindItem(@NonNull MedalGroupViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        MedalWrapperBean medalWrapperBean = getItem(position);
        if (medalWrapperBean == null) {
            return;
        }
        holder.typeName.setText(medalWrapperBean.getName());
        // With no medals, only the group name is bound and the inner list is cleared.
        if (medalWrapperBean.getMedalNewList() == null || medalWrapperBean.getMedalNewList().size() == 0) {
            holder.medalList.setAdapter(null);
            return;
        }

        // A new inner adapter and layout manager are created on every bind, so a recycled holder
        // never keeps the previous group's medals.
        DataAdapter adapter = new MedalListAdapter();
        holder.medalList.setLayoutManager(new GridLayoutManager(context, columns));
        holder.medalList.setAdapter(adapter);
        adapter.addAllItems(medalWrapperBean.getMedalNewList());
        OnItemClickListener listener = (medalPosition, view, type) -> openMedalPager(medalWrapperBean, medalPosition, view, type);
        // The inner adapter's recyclerView and onItemClickListener fields are set directly;
        // MedalListAdapter calls this listener on every medal tap.
        adapter.recyclerView = holder.medalList;
        adapter.onItemClickListener = listener;
    }

    /**
     * Only the tapped position is used; the view and type arguments are ignored.
     */
    private void openMedalPager(MedalWrapperBean medalWrapperBean, int position, View view, int type) {

        MedalNewBean medalNewBean = medalWrapperBean.getMedalNewList().get(position);
        Intent intent = new Intent(context, MedalPagerActivity.class);
        // The medal's level list is passed through a raw ArrayList cast, so getMedalList must
        // return an ArrayList of parcelable items.
        intent.putParcelableArrayListExtra("medalBeanList", (ArrayList) medalNewBean.getMedalList());
        ((MedalListActivity) context).startActivityForResult(intent, MedalListActivity.REQUEST_CLOSE_PAGE);
    }

    public static class MedalGroupViewHolder extends RecyclerView.ViewHolder {

        public final RecyclerView medalList;

        public final TextView typeName;

        public MedalGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            medalList = itemView.findViewById(R.id.medal_list_view);
            typeName = itemView.findViewById(R.id.tv_medal_type_name);
        }
    }
}
