package com.ixrorel.promise.ui.group.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.group.GroupNewsBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.GsonUtils;
import group.news.GroupNewsDetailsVideoFragment;
import standin.backend.RecordedCall;

/** Job 43: a moment opens with its text and comments; its author deletes it and the feed learns which one went. */
public class GroupNewsDetailsTest extends P12ScreenTest {

    GroupNewsDetailsActivity open() throws Exception {
        GroupNewsBean news = GsonUtils.gson.fromJson(data("promise/moment/get"), GroupNewsBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNewsDetailsActivity.class)
                .putExtra("position", 3).putExtra("news", news);
        return Robolectric.buildActivity(GroupNewsDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void theMomentShowsWithItsCommentsAndItsAuthorDeletesIt() throws Exception {
        signIn();
        GroupNewsDetailsActivity activity = open();
        assertEquals("m-100", server.awaitCall("/promise/moment/get", 5000).field("momentId"));
        GroupNewsDetailsVideoFragment fragment = activity.fragment;
        assertTrue("the comment is listed", waitFor(() -> fragment.commentAdapter.getDataCount() == 1));
        assertEquals("第一天上学", fragment.headerWidget.contentView.getText().toString());

        activity.findViewById(R.id.btn_delete).performClick();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        RecordedCall del = server.awaitCall("/promise/moment/del", 5000);
        assertEquals("m-100", del.field("momentId"));
        assertTrue("the page closes", waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("position", -1));
        assertNull("no news back: the feed drops the moment", result.getParcelableExtra("news"));
    }
}
