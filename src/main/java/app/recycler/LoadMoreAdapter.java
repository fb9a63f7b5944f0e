/*
 * Wraps the DataAdapter rows with an optional header at position 0 and an optional trailing row
 * after the data, subtracting one from adapter positions when a header is set. The trailing row
 * exists while hasNoMore or isLoading is true: with hasNoMore it is TYPE_LOADING, whose binding
 * calls loadMore, and otherwise it is TYPE_NO_MORE. loadingPending stops loadMore from firing
 * again until setNoMore or updateNoMore reports back, and flag changes that alter the row count
 * are notified through handler posts.
 */
package app.recycler;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.view.LoadingView;
import com.ixrorel.basic.recycler.view.NoMoreView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 描      述：继承DataAdapter，支持item点击事件、添加headerView，根据状态在末尾添加加载条目或没有更多条目
 */
public abstract class LoadMoreAdapter<M, VH extends RecyclerView.ViewHolder>
        extends DataAdapter<M, RecyclerView.ViewHolder> {

    public static final long CLICK_INTERVAL = 500;

    public long lastClickTime = 0;

    /**
     * Built with no Looper argument, so it binds to the constructing thread's Looper and throws if
     * that thread has none; posted notifications run on that thread.
     */
    public Handler handler = new Handler();

    @Nullable
    public LoadMoreListener loadMoreListener;
    // 为true时在末尾显示加载条目
    public boolean hasNoMore   = false;
    // 为true时在末尾显示没有更多条目
    public boolean isLoading   = false;
    // 是否正在加载更多
    public boolean loadingPending = false;

    // 上次点击的View
    public View lastClickView;
    @Nullable
    public View headerView;

    /**
     * item点击事件
     *
     * @param type     item的类型
     * @param holder   当前点击到的holder视图
     * @param itemView 当前点击到的item视图
     */
    public void onItemClick(int type, RecyclerView.ViewHolder holder, View itemView) {
        // Only clicks that pass the check update lastClickTime, so with clicks at 0, 300 and 600
        // ms on one view, the clicks at 0 and 600 get through; a click on a different view always
        // passes.
        long currentClickTime = System.currentTimeMillis();

        // 短时间内重复点击同一个View时忽略
        if (currentClickTime - lastClickTime < CLICK_INTERVAL && itemView == lastClickView) {
            return;
        }

        lastClickTime = currentClickTime;
        lastClickView = itemView;

        if (null == recyclerView || null == onItemClickListener) {
            return;
        }
        // The position comes from the holder's row and not from itemView, so a click on an inner
        // child still maps to its row; with a header, adapter position 3 reaches the listener as
        // 2.
        int position = recyclerView.getChildAdapterPosition(holder.itemView);
        onItemClickListener.onItemClick(
                type,
                itemView,
                null != headerView ? position - 1 : position
        );
    }

    /**
     * item长按方法
     *
     * @param type     item的类型
     * @param holder   当前点击到的holder视图
     * @param itemView 当前点击到的item视图
     */
    public void onItemLongClick(int type, RecyclerView.ViewHolder holder, View itemView) {
        // Long clicks skip the repeat-click filter and use the same header-adjusted position.
        if (null == recyclerView || null == onItemLongClickListener) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(holder.itemView);
        onItemLongClickListener.onItemClick(
                type,
                itemView,
                null != headerView ? position - 1 : position
        );
    }


    /**
     * 设置是否显示加载条目
     *
     * @param hasNoMore 是否显示加载条目
     */
    public void setNoMore(boolean hasNoMore) {
        // Sets the flag without notifying RecyclerView and clears loadingPending, so the next bind
        // of the loading row may call loadMore again.
        this.hasNoMore = hasNoMore;
        this.loadingPending = false;
    }

    /**
     * 线程安全的设置是否显示加载条目
     *
     * @param hasNoMore 是否显示加载条目
     * @param refresh   状态改变时是否通过handler刷新列表
     */
    public synchronized void updateNoMore(boolean hasNoMore, boolean refresh) {
        // Without refresh, or when the value does not change, the flags update at once; otherwise
        // the update is posted, so the flag flips on the handler thread together with its notify
        // call.
        boolean boolChange = this.hasNoMore != hasNoMore;
        if (!refresh || !boolChange) {
            this.hasNoMore = hasNoMore;
            this.loadingPending = false;
            return;
        }
        final boolean finalHasNoMore = hasNoMore;
        handler.post(() -> {
            loadingPending = false;
            if (finalHasNoMore) {
                LoadMoreAdapter.this.hasNoMore = true;
                notifyDataSetChanged();
            } else {
                // 移除末尾的加载条目
                notifyItemRemoved(getItemCount() - 1);
                // Cleared after the notify. The position above is computed while getItemCount
                // still includes the trailing row, which is the last one.
                LoadMoreAdapter.this.hasNoMore = false;
            }
        });
    }

    /**
     * 设置是否显示没有更多条目，并通过handler通知列表
     *
     * @param loading 是否显示没有更多条目
     */
    public void setLoading(boolean loading) {
        // Repeated calls with the same value do nothing, so each insert or remove notice matches
        // one real change in getItemCount.
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        if (hasNoMore) {
            // The trailing row already exists, so the item count does not change.
            return;
        }
        if (loading) {
            handler.post(this::notifyLoadingInserted);
        } else {
            handler.post(this::notifyLoadingRemoved);
        }
    }

    /**
     * 获取条目类型，默认为DEFAULT
     *
     * @param position 数据中的位置
     */
    public int getItemType(int position) {
        // Subclasses return their own types here; the values 1, 2 and 3 collide with the header,
        // loading and no-more types and are routed to those fixed rows in create and bind.
        return LoadMoreType.TYPE_DEFAULT;
    }

    @Override
    public final int getItemViewType(int position) {
        if (null != headerView) {
            if (0 == position) {
                return LoadMoreType.TYPE_HEADER;
            } else {
                position -= 1;
            }
        }
        // hasNoMore is checked first, so when both flags are true the trailing row is
        // TYPE_LOADING. With a header and 3 data items, position 4 becomes 3, which equals
        // getDataCount, so it is the trailing row.
        if (hasNoMore) {
            if (position == getDataCount()) {
                return LoadMoreType.TYPE_LOADING;
            }
        }

        if (isLoading) {
            if (position == getDataCount()) {
                return LoadMoreType.TYPE_NO_MORE;
            }
        }
        // 默认返回数据中的item的类型
        return getItemType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int localItemType = getItemViewType(position);

        switch (localItemType) {
            case LoadMoreType.TYPE_HEADER:
                // 忽略header的绑定
                break;
            case LoadMoreType.TYPE_NO_MORE:
                // 忽略没有更多的绑定
                break;
            case LoadMoreType.TYPE_LOADING:
                if (!loadingPending) {
                    loadMore();
                }
                break;
            default:
                int realPosition = null == headerView ? position : position - 1;
                // The cast relies on createItemHolder having built this holder for a data type;
                // the data position is the adapter position minus one when a header is set.
                bindItem((VH) holder, localItemType, realPosition, payloads);
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case LoadMoreType.TYPE_HEADER:
                return new FixedViewHolder(headerView);
            case LoadMoreType.TYPE_NO_MORE:
                return new FixedViewHolder(createNoMoreView(parent));
            case LoadMoreType.TYPE_LOADING:
                return new FixedViewHolder(createLoadingView(parent));
            default:
                return createItemHolder(parent, viewType);
        }
    }

    /**
     * 创建加载更多的条目
     */
    public View createLoadingView(ViewGroup parent) {
        return new LoadingView(parent.getContext());
    }

    /**
     * 创建没有更多的条目
     */
    public View createNoMoreView(ViewGroup parent) {
        return new NoMoreView(parent.getContext());
    }

    /**
     * 绑定item，如果要设置点击事件，请手动在View上设置
     */
    public abstract void bindItem(@NonNull VH holder, int type, int localPosition, @NonNull List<Object> payloads);

    /**
     * 创建item，如果要设置点击事件，请手动在View上设置
     */
    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    /**
     * 加载更多
     */
    public void loadMore() {
        // The guard is repeated here, so direct calls are also held to one request until
        // loadingPending is cleared.
        if (loadingPending) {
            return;
        }
        loadingPending = true;
        if (null != loadMoreListener) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 设置headView
     */
    public void setHeaderView(@Nullable View view) {
        // Adding or removing the header shifts every row by one; no change notice is sent here.
        this.headerView = view;
    }


    public void setLoadMoreListener(@Nullable LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    private void notifyLoadingInserted() {
        // Runs after isLoading became true, so the new trailing row is the last position: with a
        // header and 5 items the count is 7, and position 6 is inserted.
        notifyItemInserted(getItemCount() - 1);
    }

    private void notifyLoadingRemoved() {
        // Runs after isLoading became false, so the count no longer includes the row and equals
        // the row's old position: with a header and 5 items the count drops back to 6, and
        // position 6 is removed.
        notifyItemRemoved(getItemCount());
    }

    @Override
    public int getItemCount() {
        int count = getDataCount();
        if (null != headerView) {
            count += 1;
        }
        if (hasNoMore || isLoading) {
            return count + 1;
        }
        return count;
    }

    /**
     * 获取是否显示加载条目
     */
    public boolean isNoMore() {
        return hasNoMore;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadMoreType {
        /**
         * 默认
         */
        int TYPE_DEFAULT = 0;
        /**
         * Header
         */
        int TYPE_HEADER = 1;
        /**
         * 正在加载中
         */
        int TYPE_LOADING = 2;
        /**
         * 没有更多
         */
        int TYPE_NO_MORE = 3;
    }

    /**
     * Plain holder for the header, loading and no-more rows, which are never bound with data.
     */
    public static class FixedViewHolder extends RecyclerView.ViewHolder {

        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
