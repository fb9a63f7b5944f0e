package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Job 45: my moments list; a moment deleted on its details page leaves the list. */
public class MyDynamicTest extends P12ScreenTest {

    @Test
    public void myMomentsListAndADeletedOneLeaves() throws Exception {
        signIn();
        MyDynamicActivity activity = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("the first page", "0", server.awaitCall("/promise/moment/getUserMomentList", 5000).field("cursor"));
        assertTrue("both moments are listed", waitFor(() -> activity.adapter.getDataCount() == 2));
        assertEquals(View.GONE, activity.contentContainer.getVisibility());

        RecyclerView list = activity.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the moment opens", opened);
        assertEquals(GroupNewsDetailsActivity.class.getName(), opened.getComponent().getClassName());

        // The details page deleted it: its result carries the position and no news.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("position", 0));
        assertEquals(1, activity.adapter.getDataCount());
        assertEquals("m-102", activity.adapter.getItem(0).getMomentId());
    }
}
