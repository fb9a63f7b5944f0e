package com.ixrorel.promise.fragments.index.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 44: the friends circle lists the moments of the user's circle; a tap opens that moment. */
public class IndexGroupTest extends P12ScreenTest {

    public static class Host extends FragmentActivity {
        IndexGroupFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            fragment = IndexGroupFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }
    }

    @Test
    public void theCircleListsItsMomentsAndATapOpensOne() throws Exception {
        signIn();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals("the first page", "0", server.awaitCall("/promise/moment/getListByUserId", 5000).field("cursor"));
        IndexGroupFragment fragment = host.fragment;
        assertTrue("both moments are listed", waitFor(() -> fragment.adapter.getDataCount() == 2));

        RecyclerView list = fragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertNotNull(second);
        second.itemView.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull("the moment opens", opened);
        assertEquals(GroupNewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("position", -1));
        assertEquals("m-101", ((GroupNewsBean) opened.getParcelableExtra("news")).getMomentId());
    }
}
