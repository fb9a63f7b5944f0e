/*
 * Exercises LoadMoreAdapter inside a RecyclerView that is measured and laid out by hand under
 * Robolectric. After its items the adapter shows one trailing row: a LoadingView after
 * setNoMore(true), whose binding calls the load-more listener, or a NoMoreView once
 * updateNoMore(false, true) and setLoading(true) are called. A header view takes position 0 and
 * shifts items and that row down by one. Each test changes items and flags, notifies, then calls
 * layout so rows are bound before the assertions.
 */
package app.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.view.LoadingView;
import com.ixrorel.basic.recycler.view.NoMoreView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** Paging of a list: the loading row asks for the next page once, and the end shows the no-more row. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {

    /**
     * Each item row is a plain TextView showing the item at its local position, so rows can be
     * read back as text.
     */
    static class TextAdapter extends LoadMoreAdapter<String, RecyclerView.ViewHolder> {
        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int type, int localPosition, @NonNull List<Object> payloads) {
            ((TextView) holder.itemView).setText(getItem(localPosition));
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }
    }

    RecyclerView list;
    TextAdapter adapter;
    /**
     * Counts calls of the load-more listener.
     */
    int pagesAsked;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new TextAdapter();
        adapter.setLoadMoreListener(() -> pagesAsked++);
        // Gives the list the same fixed size that layout uses for its exact measure specs.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 5000));
        list.setAdapter(adapter);
    }

    /**
     * Posted work is run first, then the list is measured and laid out at an exact size, so rows
     * are bound without waiting for a frame.
     */
    void layout() {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
    }

    /**
     * The last attached child, which is the trailing row when all rows fit.
     */
    View lastRow() {
        return list.getChildAt(list.getChildCount() - 1);
    }

    @Test
    public void loadingRowAsksForTheNextPageOnceUntilThePageArrives() {
        adapter.addAllItems(Arrays.asList("a", "b", "c"));
        adapter.setNoMore(true);
        adapter.notifyDataSetChanged();
        layout();

        // Trace: three items plus the loading row gives 4, and binding that row asked for one
        // page.
        assertEquals(4, adapter.getItemCount());
        assertTrue(lastRow() instanceof LoadingView);
        assertEquals(1, pagesAsked);

        // binding the loading row again before the page arrives asks for nothing more
        adapter.notifyItemChanged(3);
        layout();
        assertEquals(1, pagesAsked);

        // next page arrives, more to come: the loading row asks again
        adapter.addAllItems(Arrays.asList("d", "e"));
        adapter.setNoMore(true);
        adapter.notifyDataSetChanged();
        layout();
        // Trace: five items plus the loading row; binding it again after new items asks for page
        // 2, and "e" is the fifth child, index 4.
        assertEquals(2, pagesAsked);
        assertEquals("e", ((TextView) list.getChildAt(4)).getText().toString());
    }

    @Test
    public void lastPageDropsTheLoadingRowAndShowsNoMore() {
        adapter.addAllItems(Arrays.asList("a", "b", "c"));
        adapter.setNoMore(true);
        adapter.notifyDataSetChanged();
        layout();
        assertEquals(1, pagesAsked);

        // the last page: no more pages, the end row is shown
        adapter.addItem("d");
        adapter.notifyItemInserted(3);
        // Ends paging: isNoMore then reads false, and setLoading(true) shows the end row at
        // position 4, five rows in all, without asking for another page.
        adapter.updateNoMore(false, true);
        adapter.setLoading(true);
        layout();

        assertFalse(adapter.isNoMore());
        assertEquals(5, adapter.getItemCount());
        assertEquals(5, list.getChildCount());
        assertTrue(lastRow() instanceof NoMoreView);
        assertEquals(1, pagesAsked);

        // refresh from the first page: the end row goes
        adapter.setLoading(false);
        // Trace: setLoading(false) drops the end row, leaving the four items with "d" last.
        layout();
        assertEquals(4, adapter.getItemCount());
        assertEquals(4, list.getChildCount());
        assertEquals("d", ((TextView) lastRow()).getText().toString());
    }

    @Test
    public void headerShiftsRowsAndClickPositions() {
        TextView header = new TextView(list.getContext());
        adapter.setHeaderView(header);
        adapter.addAllItems(Arrays.asList("a", "b"));
        int[] clicked = {-1};
        adapter.setOnItemClickListener(list, (type, view, position) -> clicked[0] = position);
        adapter.notifyDataSetChanged();
        layout();

        assertEquals(3, adapter.getItemCount());
        assertEquals(header, list.getChildAt(0));
        RecyclerView.ViewHolder second = list.getChildViewHolder(list.getChildAt(2));
        // Trace: the header holds position 0, so the child at adapter position 2 is "b", and the
        // listener gets 1, its position among the items.
        adapter.onItemClick(0, second, second.itemView);
        assertEquals(1, clicked[0]);
    }

    @Test
    public void trailingRowNotificationsNameTheRowItself() {
        // This adapter is never attached to a RecyclerView, so only the observer registered below
        // sees its notifications.
        TextAdapter bare = new TextAdapter();
        bare.addAllItems(Arrays.asList("a", "b", "c"));
        List<String> events = new java.util.ArrayList<>();
        bare.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("+" + positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("-" + positionStart);
            }
        });

        // end row in and out: it stands at position 3, after the three items
        bare.setLoading(true);
        ShadowLooper.idleMainLooper();
        bare.setLoading(false);
        ShadowLooper.idleMainLooper();
        // loading row out when the last page came
        bare.setNoMore(true);
        bare.updateNoMore(false, true);
        ShadowLooper.idleMainLooper();
        // Trace: with three items the trailing row stands at 3: setLoading(true) inserts it there,
        // setLoading(false) removes it, and ending paging after setNoMore(true) removes the
        // loading row at 3.
        assertEquals(Arrays.asList("+3", "-3", "-3"), events);

        // with a header the row moves down by one
        events.clear();
        bare.setHeaderView(new TextView(list.getContext()));
        bare.setNoMore(true);
        bare.updateNoMore(false, true);
        ShadowLooper.idleMainLooper();
        // A header at 0 pushes the trailing row to position 4.
        assertEquals(Arrays.asList("-4"), events);
    }
}
