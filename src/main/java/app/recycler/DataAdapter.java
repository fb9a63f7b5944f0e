/*
 * Keeps the list behind a RecyclerView adapter and edits it by position or by object, creating a
 * synchronized ArrayList on the first add when no list is set. Edits change only the list and send
 * no change notice to RecyclerView, so callers notify the matching positions themselves. The
 * listener setters also store the RecyclerView, which subclasses use to turn a clicked view into
 * an adapter position.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 描      述：数据适配器
 */
public abstract class DataAdapter<M, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Null until the first add or setItems; setItems stores the given list itself, so later edits
     * through this adapter land in the caller's list.
     */
    public List<M> items;

    public OnItemClickListener onItemClickListener;

    public OnItemClickListener onItemLongClickListener;

    public RecyclerView recyclerView;

    /**
     * There is no bounds check here: an index below 0 or above the size throws
     * IndexOutOfBoundsException from the list.
     */
    public void insertItem(int position, M item) {
        if (null == items) {
            items = Collections.synchronizedList(new ArrayList<>());
        }
        this.items.add(position, item);
    }

    public void addItem(M item) {
        if (null == items) {
            items = Collections.synchronizedList(new ArrayList<>());
        }
        this.items.add(item);
    }

    /**
     * A null varargs array is ignored; otherwise the values are appended in their given order.
     */
    public void addItems(M... items) {
        if (null == items) {
            return;
        }
        if (null == this.items) {
            this.items = Collections.synchronizedList(new ArrayList<>());
        }
        addAllItems(Arrays.asList(items));
    }

    public void addAllItems(Collection<? extends M> items) {
        if (null == items) {
            return;
        }
        if (null == this.items) {
            this.items = Collections.synchronizedList(new ArrayList<>());
        }
        this.items.addAll(items);
    }

    public void clearItems() {
        if (null == items) {
            return;
        }
        this.items.clear();
    }

    public void removeItem(int position) {
        if (null == items) {
            return;
        }
        if (position >= 0 && position < items.size()) {
            this.items.remove(position);
        }
    }

    /**
     * Because object is typed M, List.remove(Object) is chosen even when M is Integer, so this
     * removes the first equal value and never removes by index.
     */
    public void removeObject(M object) {
        if (null == items) {
            return;
        }
        this.items.remove(object);
    }

    public void setItem(int position, M object) {
        if (null == items || position < 0 || position >= items.size()) {
            return;
        }
        this.items.set(position, object);
    }

    public void setOnItemClickListener(RecyclerView recyclerView, OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerView recyclerView, OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.onItemLongClickListener = listener;
    }

    public M getItem(int position) {
        // Returns null for a missing list or any position outside 0 to size-1, and also when the
        // stored element is null.
        return null == this.items || position < 0 || position >= items.size() ? null : this.items.get(position);
    }

    public List<M> getItems() {
        return items;
    }

    public void setItems(List<M> items) {
        this.items = items;
    }

    /**
     * 获取数据数量
     */
    public int getDataCount() {
        return null == items ? 0 : items.size();
    }
}
