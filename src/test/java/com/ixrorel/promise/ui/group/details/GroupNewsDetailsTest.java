/*
 * Opens the detail page of a friends-circle moment the way a user does, by tapping the text of the
 * feed's first row. It then checks the page against the local backend: loading, commenting,
 * pull-to-refresh, and deleting with the result handed back to the feed. Video timing comes from
 * ShadowMediaPlayer's fixed duration and a main looper advanced with idleFor. The group test
 * instead opens HobbyDetailActivity, switches to its second tab and follows the review button into
 * TeacherReviewsActivity. Moment m-100 is the first of the circle's feed and the one in the canned
 * moment data.
 */
package com.ixrorel.promise.ui.group.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.GroupNewsActivity;
import com.ixrorel.promise.activities.TeacherReviewsActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.fragments.index.group.IndexGroupFragment;
import com.ixrorel.promise.fragments.index.group.IndexGroupTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import app.detail.HobbyListFragment;
import com.ixrorel.promise.widgets.group.GroupNewsDetailsVideosWidget;
import group.news.GroupNewsDetailsVideoFragment;
import standin.backend.RecordedCall;
import ui.message.MessagesTabTest;

/**
 * A moment of the friends circle opens with its text and comments; its author deletes it and the feed learns
 * which one went; a video moment plays with its length and progress, whose polling ends when the moment is closed.
 * A teacher of a group reviews a moment of the group's feed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupNewsDetailsTest extends BackendScreenTest {

    /** The first moment of the friends circle, tapped on its words. */
    GroupNewsDetailsActivity open() throws Exception {
        // Returns only the activity. Tests that must later drive its lifecycle use openScreen
        // instead.
        return openScreen().get();
    }

    /**
     * Returns the controller, so a test can pause, stop and destroy the page itself.
     */
    ActivityController<GroupNewsDetailsActivity> openScreen() throws Exception {
        GroupNewsActivity circle = IndexGroupTest.openCircle();
        IndexGroupFragment feed = IndexGroupTest.fragmentOf(circle);
        // The first row's holder appears only after the feed has loaded and laid out, so the tap
        // waits for it.
        assertTrue(waitFor(() -> feed.recyclerView.findViewHolderForAdapterPosition(0) != null));
        Screens.tap(feed.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content));
        // Replays the intent the tap started into a fresh details activity, keeping whatever the
        // feed put on it.
        return Robolectric.buildActivity(GroupNewsDetailsActivity.class, shadowOf(circle).getNextStartedActivity()).setup();
    }

    @Test
    public void theMomentShowsWithItsCommentsAndItsAuthorDeletesIt() throws Exception {
        signIn();
        GroupNewsDetailsActivity activity = open();
        assertEquals("m-100", server.awaitCall("/promise/moment/get", 5000).field("momentId"));
        GroupNewsDetailsVideoFragment fragment = activity.fragment;
        // The comment's row sits at adapter position 1, which is why the on-screen checks below
        // read that holder.
        assertTrue("the comment is listed", waitFor(() -> fragment.commentAdapter.getDataCount() == 1));
        assertEquals("第一天上学", fragment.headerWidget.contentView.getText().toString());
        Screens.draw(activity.getWindow().getDecorView(), "moment");
        // the moment's text and its comment under it are on screen
        Screens.assertOnScreen(fragment.headerWidget.contentView, fragment.commentList.findViewHolderForAdapterPosition(1).itemView, activity.findViewById(R.id.btn_back));
        // the author's avatar beside the name, the comment's avatar beside its words
        Screens.assertOnScreen(fragment.headerWidget.avatarView, fragment.headerWidget.nameView,
                fragment.commentList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_avatar));
        // the header's comment button (the interaction widget's) opens the comment sheet
        Screens.tap(fragment.headerWidget.interactionWidget.commentButton);
        // Only the started intent is checked. No CommentSubmitActivity is actually built.
        assertEquals(CommentSubmitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a finger's pull down the comments asks for the moment again
        assertEquals("m-100", MessagesTabTest.pullAsks(server, fragment.commentList, "/promise/moment/get").field("momentId"));

        // Delete first asks for confirmation. Only "删除" in the dialog sends the request.
        Screens.tap(activity.findViewById(R.id.btn_delete));
        Screens.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        RecordedCall del = server.awaitCall("/promise/moment/del", 5000);
        assertEquals("m-100", del.field("momentId"));
        assertTrue("the page closes", waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Position 0 is the row tapped in openScreen, so the feed learns which entry to drop.
        assertEquals(0, result.getIntExtra("position", -1));
        assertNull("no news back: the feed drops the moment", result.getParcelableExtra("news"));
    }

    @Test
    public void aVideoMomentPlaysWithItsLengthAndProgress() throws Exception {
        // Every source reports 60000 ms, so the player sees a one-minute video even though the
        // feed entry says duration 3000. The asserted 01:00 and the progress maximum of 60000
        // follow the player, not the feed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        signIn();
        // Replaces the circle's feed with one video moment, m-101. Its file is served by the local
        // backend and sized 16 by 9.
        server.answer("/promise/moment/getListByUserId", "{\"list\":[{\"momentId\":\"m-101\",\"userId\":\"10001\",\"childId\":\"20001\",\"content\":\"散步\","
                + "\"createTime\":1700000000000,\"videos\":[{\"video\":\"" + server.baseUrl() + "/files/videos/walk.mp4\",\"w\":16,\"h\":9,\"duration\":3000}],"
                + "\"childResponse\":{\"childId\":\"20001\",\"name\":\"乐乐\"}}],\"hasMore\":false,\"cursor\":0}");
        ActivityController<GroupNewsDetailsActivity> screen = openScreen();
        GroupNewsDetailsActivity activity = screen.get();
        GroupNewsDetailsVideosWidget player = activity.fragment.headerWidget.videosWidget;
        assertTrue("it plays", Screens.await(() -> player.getPlayer().isPlaying()));
        // 2 s into the minute-long video its row shows the length and how far it has played (polled every 250 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Screens.await(() -> "00:02".contentEquals(player.currentTimeView.getText()));
        assertEquals("00:02", player.currentTimeView.getText().toString());
        assertEquals("01:00", player.totalTimeView.getText().toString());
        assertEquals(60000, player.progressBar.getMax());
        // Progress may read anywhere from 2000 to 2500, a 250 ms polling step of slack either side
        // of 2250.
        assertEquals(2250, player.progressBar.getProgress(), 250);
        // the video at 16:9, with play, time and progress along its foot
        Screens.assertOnScreen(player.mediaLayout, player.playButton, player.progressBar, player.totalTimeView);
        // The media area keeps 16:9 within one pixel. For example, a 1080-pixel-wide player gives
        // 1080 * 9 / 16 = 607.
        assertEquals(player.getWidth() * 9 / 16, player.mediaLayout.getHeight(), 1);
        Screens.draw(player, "video-moment-playing");
        // back closes the page, and its progress polling ends with it
        Screens.assertOnScreen(activity.findViewById(R.id.btn_back));
        Screens.tap(activity.findViewById(R.id.btn_back));
        assertTrue(activity.isFinishing());
        // finish only marks the activity, so the controller is driven through pause, stop and
        // destroy. No disposables remaining shows the progress polling has ended.
        screen.pause().stop().destroy();
        assertEquals(0, player.disposables.size());
    }

    @Test
    public void aTeacherReviewsAMomentOfTheGroupsFeed() throws Exception {
        signIn();
        // Group g1 is answered with its name and current user roles, and its essence feed with the
        // canned moment. The second tab therefore lists m-100.
        server.answer("/group/app/getGroup", "{\"groupId\":\"g1\",\"groupName\":\"书法小组\",\"currentUserType\":{\"roles\":[4]}}");
        server.answer("/group/moment/getGroupEssenceMomentListByGroup", "{\"list\":[" + data("promise/moment/get") + "],\"cursor\":1,\"hasMore\":false}");
        HobbyBean hobby = new HobbyBean();
        hobby.setGroupId("g1");
        HobbyDetailActivity group = Robolectric.buildActivity(HobbyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HobbyDetailActivity.class).putExtra("interest", hobby)).setup().get();
        TabLayout tabs = group.findViewById(R.id.tab_layout);
        // Tabs arrive after the group loads, so the test waits for more than one before tapping
        // the second.
        assertTrue(waitFor(() -> tabs.getTabCount() > 1));
        Screens.tap(tabs.getTabAt(1).view);
        HobbyListFragment essence = (HobbyListFragment) group.pagerAdapter.pages.get(1);
        // recyclerView is checked for null first, because the page may not have built its list
        // yet. The button must be both present and visible.
        assertTrue("the moment offers a review", waitFor(() -> essence.recyclerView != null
                && essence.recyclerView.findViewById(R.id.btn_hobby_group_new_reviews) != null
                && essence.recyclerView.findViewById(R.id.btn_hobby_group_new_reviews).getVisibility() == View.VISIBLE));
        Screens.draw(group.getWindow().getDecorView(), "group-essence");
        android.widget.TextView reviewButton = essence.recyclerView.findViewById(R.id.btn_hobby_group_new_reviews);
        assertEquals("点评", reviewButton.getText().toString());
        Screens.tap(reviewButton);
        // The review screen is built from the started intent, so it carries the moment and group
        // the button chose.
        Intent open = shadowOf(group).getNextStartedActivity();
        assertEquals(TeacherReviewsActivity.class.getName(), open.getComponent().getClassName());

        TeacherReviewsActivity review = Robolectric.buildActivity(TeacherReviewsActivity.class, open).setup().get();
        ((EditText) review.findViewById(R.id.edit_input)).setText("写得很工整");
        Screens.tap(review.findViewById(R.id.btn_ok));
        // The test waits until the request exists before reading it. Its fields tie the review to
        // moment m-100 of group g1.
        assertTrue("the review is sent", waitFor(() -> !server.calls("/group/moment/teacherComment").isEmpty()));
        RecordedCall call = server.awaitCall("/group/moment/teacherComment", 1000);
        assertEquals("m-100", call.field("momentId"));
        assertEquals("g1", call.field("groupId"));
        assertEquals("写得很工整", call.field("content"));
    }
}
