/*
 * Drives a group's topic screens against a BackendServer whose canned answers are set in setUp.
 * The list is reached the way a user reaches it, from the owner's group page, and each test then
 * starts from that list. setUp registers the answers for listing, deleting and publishing, and
 * points ApiConstants at the server before any screen opens, so the first list request already
 * goes there. Robolectric only records started intents, so each next screen is built by hand from
 * shadowOf(...).getNextStartedActivity(). The call helper waits for a recorded request before the
 * tests inspect it, and tearDown calls GroupPage.close() before stopping the server.
 */
package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.RecordActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.TutorialsDetailActivity;
import com.ixrorel.promise.activities.hobby.TutorialsEditActivity;
import com.ixrorel.promise.activities.hobby.TutorialsListActivity;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.widgets.hobby.detail.TutorialsPublishProgressWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import app.datepicker.DatePickerDialog;
import app.detail.HobbyDetailIndexFragment;
import app.detail.VideoTutorialFragment;
import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/**
 * From the owner's group page, a group's learning topics list from the backend stand-in;
 * the owner publishes a new one; a topic opens its detail, and the owner deletes one only after
 * confirming.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialsListTest {

    private BackendServer server;
    /**
     * Built in setUp from the intent recorded when the home tab's action button is tapped, so each
     * test starts on a fresh list screen.
     */
    private TutorialsListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // ShadowMMKV.VALUES is cleared first so that values stored by an earlier test do not reach
        // this one.
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // Registered before the group page opens, because the page asks for the list while it
        // loads. Of the two topics for g1, only s2 has a videos entry, and the video test relies
        // on that when it taps row 1.
        server.answer("/group/subject/getGroupSubjectList", "{\"list\": ["
                + "{\"subjectId\": \"s1\", \"groupId\": \"g1\", \"subjectName\": \"握笔姿势\", \"introduce\": \"三指握笔\"},"
                + "{\"subjectId\": \"s2\", \"groupId\": \"g1\", \"subjectName\": \"横竖撇捺\", \"introduce\": \"基本笔画\","
                + " \"videos\": [{\"video\": \"http://127.0.0.1/v.mp4\", \"w\": 1920, \"h\": 1080}]}],"
                + " \"cursor\": 2, \"hasMore\": false, \"total\": 2}");
        server.answer("/group/subject/deleteSubject", "true");
        // The default publish answer, which returns a new topic s3; the publish test swaps it for
        // null and then back.
        server.answer("/group/subject/replaceSubject", "{\"subjectId\": \"s3\", \"groupId\": \"g1\"}");
        // The owner's group page lists its topics on the home tab; "manage" opens them all.
        HobbyDetailActivity page = GroupPage.openAsOwner();
        HobbyDetailIndexFragment home = (HobbyDetailIndexFragment) page.pagerAdapter.pages.get(0);
        // The header widget exists only after the page's data arrives, so the wait checks it for
        // null before it reads the adapter. A count of 2 means the list answer has been applied.
        GroupPage.waitFor(() -> home.headerWidget != null && home.headerWidget.getTutorialWidget().adapter.getDataCount() == 2);
        Screens.tap(home.headerWidget.getTutorialWidget().findViewById(R.id.btn_action));
        // The tap only records the intent. Building the activity from that intent gives the list
        // screen the extras that the page passed.
        activity = Robolectric.buildActivity(TutorialsListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        // The list loads through its own request, so without this wait the draw below could
        // capture an empty or half-filled list.
        GroupPage.waitFor(() -> list.getChildCount() == 2);
        Screens.draw(list, "tutorials");
    }

    @After
    public void tearDown() {
        GroupPage.close();
        server.stop();
    }

    /**
     * Waits until the server has recorded at least one request to path, then fetches it through
     * awaitCall with a one-second limit. If older requests to the same path are still recorded,
     * the wait passes at once.
     */
    private RecordedCall call(String path) throws InterruptedException {
        GroupPage.waitFor(() -> !server.calls(path).isEmpty());
        return server.awaitCall(path, 1000);
    }

    @Test
    public void ownerPublishesANewTopic() throws Exception {
        Screens.tap(activity.findViewById(R.id.btn_next));
        TutorialsEditActivity edit = Robolectric.buildActivity(TutorialsEditActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Screens.draw(edit.findViewById(R.id.btn_ok), "tutorial-edit");
        Screens.tap(edit.findViewById(R.id.btn_start));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("the start date is picked", picker instanceof DatePickerDialog && picker.isShowing());
        picker.dismiss();
        Screens.tap(edit.findViewById(R.id.btn_publish_voice));
        // The voice button is checked only by the start of RecordActivity. The test feeds no
        // result back and goes on with the text fields.
        assertEquals(RecordActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        ((EditText) edit.findViewById(R.id.input_name)).setText("坐姿");
        ((EditText) edit.findViewById(R.id.input_description)).setText("背挺直");
        // With the publish path answered with null, this first publish ends in the failed state
        // that the progress row is waited on for below.
        server.answer("/group/subject/replaceSubject", null);
        Screens.tap(edit.findViewById(R.id.btn_ok));
        call("/group/subject/replaceSubject");
        // the failed publish stays in the list's progress row: cover, message, 重新发布 and 取消
        TutorialsPublishProgressWidget progress = activity.findViewById(R.id.widget_publish_progress);
        // The restart button being shown is the sign that the failure has reached the list's row.
        GroupPage.waitFor(() -> progress.restartButton.isShown());
        Screens.draw(progress, "tutorial-publish-failed");
        Screens.assertOnScreen(progress.coverView, progress.messageView, progress.restartButton, progress.findViewById(R.id.btn_cancel));
        assertEquals("重新发布", progress.restartButton.getText().toString());
        // Clearing the recorded calls before the retry makes call() wait for the new request
        // instead of passing at once on the failed one. The fields checked below therefore come
        // from the retry.
        server.clearCalls();
        server.answer("/group/subject/replaceSubject", "{\"subjectId\": \"s3\", \"groupId\": \"g1\"}");
        Screens.tap(progress.restartButton);
        RecordedCall publish = call("/group/subject/replaceSubject");
        // The progress row hides once the retry gets the s3 answer, so the request checked below
        // is the one that succeeded.
        GroupPage.waitFor(() -> !progress.isShown());
        assertEquals("g1", publish.field("groupId"));
        assertEquals("坐姿", publish.field("subjectName"));
        assertEquals("背挺直", publish.field("introduce"));
        assertEquals("0", publish.field("subjectType"));
    }

    @Test
    public void aVideoTopicOpensItsDetailWithThePlayerUnderTheStatusBar() throws Exception {
        // Row 1 is s2, the only topic with a video, so its detail opens the VideoTutorialFragment
        // that is read below.
        Screens.tap(list.findViewHolderForAdapterPosition(1).itemView);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialsDetailActivity.class.getName(), open.getComponent().getClassName());
        // The topic travels as a parcelable TutorialsBean under "tutorials". Its id confirms that
        // the tapped row, not the first one, was passed on.
        assertEquals("s2", ((TutorialsBean) open.getParcelableExtra("tutorials")).getSubjectId());
        TutorialsDetailActivity detail = Robolectric.buildActivity(TutorialsDetailActivity.class, open).setup().get();
        // Heights are zero until layout has run, so any size comparison before this wait would
        // compare zeros.
        GroupPage.waitFor(() -> detail.findViewById(R.id.layout_container).getHeight() > 0);
        Screens.draw(detail.findViewById(R.id.layout_container), "tutorial-video");
        VideoTutorialFragment video = (VideoTutorialFragment) detail.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // Together with the two checks after it, this places the player where the filler ends: the
        // filler is statusBarHeight tall, the player's top is at that same offset, and its height
        // is expandedHeight.
        assertEquals(video.statusBarHeight, detail.findViewById(R.id.view_filling_action_bar).getHeight());
        assertEquals(video.expandedHeight, video.playerWidget.getHeight());
        assertEquals(video.statusBarHeight, video.playerWidget.getTop());
        Screens.assertOnScreen(video.playerWidget);
        Screens.assertOnScreen(video.avatarView, video.nameView); // the author's avatar beside the name, under the player
    }

    @Test
    public void ownerDeletesATopicAfterConfirming() throws Exception {
        // Row 0 is s1. Its delete button only opens a confirmation dialog, as the next checks
        // show.
        Screens.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("asks first", dialog);
        // No delete request may exist before the dialog's OK button is tapped.
        assertEquals(0, server.calls("/group/subject/deleteSubject").size());
        Screens.tap(dialog.findViewById(R.id.btn_ok));

        RecordedCall delete = call("/group/subject/deleteSubject");
        assertEquals("g1", delete.field("groupId"));
        assertEquals("s1", delete.field("subjectId"));
        // The row is removed only after the "true" answer comes back, so the count is waited on
        // before it is asserted.
        GroupPage.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
