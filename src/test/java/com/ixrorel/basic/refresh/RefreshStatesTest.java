/*
 * Feeds a refresh layout nested-scroll callbacks as if from its RecyclerView. Negative dy grows a
 * negative offset, and stopping the scroll either starts a refresh or springs back.
 * setRefreshing(false) then returns the layout to idle. The header stub reports 100, the distance
 * a pull must exceed, and records every value pushed to it. The last test covers a separate pull
 * layout whose header icon turns with the offset except while refreshing.
 */
package com.ixrorel.basic.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ui.scroll.OffsetController;

/** Pull to refresh: 0 idle, 1 pulling, 2 refreshing; a pull past the header refreshes, a short one springs back. */
@RunWith(RobolectricTestRunner.class)
public class RefreshStatesTest {

    /**
     * getValue returns 100, the threshold and the resting refresh offset; values records each
     * setValue in order, so its last entry is the latest position.
     */
    static class Header implements OffsetController {
        final List<Integer> values = new ArrayList<>();

        @Override
        public void setValue(int value) {
            values.add(value);
        }

        @Override
        public int getValue() {
            return 100;
        }

        @Override
        public void onOffsetReset(int offset) {
        }
    }

    RefreshLayout layout;
    RecyclerView list;
    Header header;
    /**
     * Counts calls of the refresh listener set in setUp.
     */
    int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RefreshLayout(activity);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        layout.addView(list, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(layout);
        header = new Header();
        layout.setViewHolder(header);
        layout.setRecyclerView(list);
        // The header and the list are both set before any scroll arrives; the listener only
        // increments the counter.
        layout.setOnRefreshListener(() -> refreshes++);
    }

    void pull(int dy) {
        // The pull is passed as the unconsumed dy of onNestedScroll(target, dxConsumed,
        // dyConsumed, dxUnconsumed, dyUnconsumed); negative values pull down.
        layout.onNestedScroll(list, 0, 0, 0, dy);
    }

    void settle() {
        // Runs main-looper tasks over up to one second of simulated time, so animations and posted
        // callbacks finish.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void pullPastTheHeaderRefreshesAndStopTakesItBackToIdle() {
        // Twenty pulls of -20 request -400 in total; the test only requires the offset to pass 100
        // in size, leaving room for damping.
        for (int i = 0; i < 20; i++) {
            pull(-20);
        }
        assertEquals(1, layout.state);
        assertTrue(-layout.offset > 100);

        layout.onStopNestedScroll(list);
        // Stopping past the header enters state 2; after settling, the listener has run once, the
        // offset rests at -100, and the list sits 100 px down.
        assertEquals(2, layout.state);
        settle();
        assertEquals(1, refreshes);
        assertEquals(-100, layout.offset);
        assertEquals(100f, list.getY(), 0f);

        // while refreshing the list cannot be pushed under the header
        int[] consumed = new int[2];
        layout.onNestedPreScroll(list, 0, 30, consumed);
        // All of the 30 px upward scroll is consumed while refreshing.
        assertEquals(30, consumed[1]);

        layout.setRefreshing(false);
        settle();
        assertEquals(0, layout.state);
        assertEquals(0, layout.offset);
        assertFalse(layout.isRefreshing());
        // After the refresh ends, the last value pushed to the header is 0.
        assertEquals(Integer.valueOf(0), header.values.get(header.values.size() - 1));
    }

    @Test
    public void shortPullSpringsBackWithoutRefreshing() {
        // A single pull of -20 stays short of 100, so stopping returns to state 0 with no
        // callback.
        pull(-20);
        assertEquals(1, layout.state);
        layout.onStopNestedScroll(list);
        settle();
        assertEquals(0, layout.state);
        assertEquals(0, layout.offset);
        assertEquals(0, refreshes);
    }

    @Test
    public void pullIsIgnoredWhenRefreshIsOffAndPushingUpCollapsesTheHeaderFirst() {
        // With refresh off, a pull leaves state 0; turning it back on allows the next pull.
        layout.setCanRefresh(false);
        pull(-50);
        assertEquals(0, layout.state);

        layout.setCanRefresh(true);
        pull(-40);
        int pulled = -layout.offset;
        int[] consumed = new int[2];
        layout.onNestedPreScroll(list, 0, 50, consumed);
        // The pre-scroll consumes no more than the pulled distance: pulled 40 and pushed 50
        // consumes 40 if the full pull was taken, and the offset returns to 0.
        assertEquals(Math.min(pulled, 50), consumed[1]);
        assertEquals(0, layout.offset);
    }

    @Test
    public void refreshStartedByThePageRunsTheCallbackOnce() {
        // Starting a refresh from code enters state 2 and runs the listener; a second call while
        // already refreshing does not run it again.
        layout.setRefreshing(true);
        settle();
        assertEquals(2, layout.state);
        assertEquals(1, refreshes);
        layout.setRefreshing(true);
        settle();
        assertEquals(1, refreshes);
    }

    @Test
    public void pullHeaderTurnsWhileTheCollapsingHeaderRefreshes() {
        android.content.Context context = layout.getContext();
        com.google.android.material.appbar.PullLayout pull =
                new com.google.android.material.appbar.PullLayout(context);
        com.ixrorel.promise.library.refresh.HeaderRefreshView header =
                new com.ixrorel.promise.library.refresh.HeaderRefreshView(context);
        // The header is tagged and added before onFinishInflate is called by hand, as the view
        // tree would stand after XML inflation.
        header.setTag("RefreshView");
        pull.addView(header);
        pull.onFinishInflate();
        List<String> order = new ArrayList<>();
        pull.addRefreshListener(new refresh.RefreshListener() {
            @Override
            public void onRefreshStart() {
                order.add("start");
            }

            @Override
            public void onRefreshEnd() {
                order.add("end");
            }
        });
        pull.setOnRefreshCallback(() -> order.add("load"));

        pull.notifyRefreshStarted();
        assertTrue(header.refreshing);
        // Refresh listeners hear start before the refresh callback runs.
        assertEquals(List.of("start", "load"), order);
        // offsets do not turn the icon while it spins
        float turned = header.refreshIcon.getRotation();
        // An offset of 20 during the refresh leaves the icon's rotation where it was.
        header.onOffsetChanged(pull, 20);
        assertEquals(turned, header.refreshIcon.getRotation(), 0f);

        pull.setRefresh(false);
        // setRefresh(false) stops the header and notifies listeners with end.
        assertFalse(header.refreshing);
        assertEquals(List.of("start", "load", "end"), order);
        header.onOffsetChanged(pull, header.maxOffset / 2);
        // Half of maxOffset gives about 180 degrees, within 1 degree.
        assertEquals(180f, header.refreshIcon.getRotation(), 1f);
    }
}
