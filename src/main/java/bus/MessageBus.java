package bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.CountListener;

/**
 * One unread count (orders, notices, users...) with the listeners that show it. A bus may hold
 * other buses: its count is its own plus theirs, and it is told when theirs change.
 */
public class MessageBus {
    public int count;
    public MessageBus parent;
    public final List<MessageBus> children = new CopyOnWriteArrayList<>();
    public final List<CountListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Makes child's count part of this bus's count.
     */
    public void add(MessageBus child) {
        children.add(child);
        child.parent = this;
        notifyListeners();
    }

    public int getCount() {
        int total = count;
        for (MessageBus child : children) {
            total += child.getCount();
        }
        return total;
    }

    public void setCount(int count) {
        this.count = count;
        notifyListeners();
    }

    /**
     * Back to no unread messages.
     */
    public void clear() {
        setCount(0);
    }

    public void addListener(CountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        listener.refreshCount(getCount());
    }

    public void removeListener(CountListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        int total = getCount();
        for (CountListener listener : listeners) {
            listener.refreshCount(total);
        }
        if (parent != null) {
            parent.notifyListeners();
        }
    }
}
