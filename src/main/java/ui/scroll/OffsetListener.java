/*
 * Callbacks for scroll offset changes and resets, as sent by ScrollOffsetTracker.
 */
package ui.scroll;

/**
 * 滚动距离监听器
 */
public interface OffsetListener {

    void onOffsetReset(int offset);

    void onOffsetChanged(int value);
}
