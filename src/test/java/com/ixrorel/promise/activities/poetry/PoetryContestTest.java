/*
 * Reaches the poetry contest through its deep link and checks it against the backend's data. It
 * covers the request fields sent for the activity and child, the routine page's poem and buttons,
 * the recorder it starts, and the ranking, challenge and score pages reached by their tabs. The
 * second test rewrites the poem answer into a scored result and follows the poem through a Parcel
 * into the recorder's intent. Both sign in first, so the current child's id can go into the link
 * and be checked in the requests.
 */
package com.ixrorel.promise.activities.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.os.Looper;
import android.os.Parcel;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.poetry.PoetryBean;
import com.ixrorel.promise.record.RecordVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.poetry.PoetryRankingFragment;
import app.poetry.PoetryRoutineFragment;
import app.poetry.PoetryScoreFragment;
import deeplink.DeepLinkRouter;
import standin.backend.RecordedCall;
import user.UserManager;

/** The poetry contest, opened by its link, opens on the child's poem of the day, with the contest's rules; its ranking, challenge and score history show on pages that have room. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoetryContestTest extends BackendScreenTest {

    @Test
    public void theContestShowsItsPoemRankingChallengeAndScores() throws Exception {
        // signIn supplies the current child, whose id the link carries and the requests are
        // checked against.
        signIn();
        String childId = UserManager.getInstance().getCurrentChild().getChildId();
        // A bare activity hosts the router. The route only records the started intent, which then
        // builds the detail page.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // t carries the activity id A80 and c the child id, as the request fields checked below
        // confirm.
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/h/d/n?t=A80&c=" + childId));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // visible() attaches the window, so views get real sizes for the on-screen checks.
        PoetryDetailActivity page = Robolectric.buildActivity(PoetryDetailActivity.class, intent).setup().visible().get();
        // Waits until share and comments both have values. Each of at most 100 rounds advances the
        // looper 50 ms and sleeps 10 ms of real time for background work, so at most 5 s of looper
        // time. If they never arrive, the loop just ends and the checks below decide.
        for (int i = 0; i < 100 && (page.viewModel.getShare().getValue() == null || page.viewModel.getComments().getValue() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // get(0) throws if the poem was never requested, failing the test right there.
        RecordedCall call = server.calls("/activity/poem/get").get(0);
        assertEquals("A80", call.field("activityId"));
        assertEquals(childId, call.field("childId"));
        assertEquals("A80", server.calls("/activity/activity/getActivity").get(0).field("activityId"));

        // The routine page is picked out of the fragment manager; get() throws if it is absent.
        PoetryRoutineFragment routine = (PoetryRoutineFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PoetryRoutineFragment).findFirst().get();
        // The poem arrives through the view model, and its id must be P902.
        assertTrue(waitFor(() -> page.viewModel.getPoetry().getValue() != null));
        assertEquals("P902", page.viewModel.getPoetry().getValue().getPoemId());
        assertEquals("咏鹅", routine.currentTaskWidget.poetryName.getText().toString());
        assertEquals("提交任务", routine.doTaskButton.getText().toString());
        // the page under the tab strip has room: the poem and its buttons are on screen
        Screens.draw(page.getWindow().getDecorView(), "poem");
        Screens.assertOnScreen(routine.currentTaskWidget.poetryName, routine.currentTaskWidget.refreshButton,
                routine.currentTaskWidget.reciteTypeButton, routine.doTaskButton,
                routine.headWidget.findViewById(R.id.ivb_back), routine.headWidget.findViewById(R.id.ivb_forward));
        assertEquals("换一首", routine.currentTaskWidget.refreshButton.getText().toString());
        assertEquals("背诵", routine.currentTaskWidget.reciteTypeButton.getText().toString());

        // 提交任务 turns the page to the recording: its record button, 取消 and 上传 on screen
        Screens.tap(routine.doTaskButton);
        Screens.draw(page.getWindow().getDecorView(), "poetry-record");
        Screens.assertOnScreen(routine.createRecordWidget.recordButton, routine.cancelButton, routine.uploadButton);
        // The record button is expected to start the recorder. Its permissions are granted before
        // it is built, so setup does not stop to ask.
        Screens.tap(routine.createRecordWidget.recordButton);
        Intent record = shadowOf(page).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RecordVideoActivity.REQUIRED_PERMISSIONS);
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, record).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.draw(recorder.getWindow().getDecorView(), "recorder");
        // the recorder's buttons lie inside the window, and its back button closes it
        Screens.assertOnScreen(recorder.findViewById(R.id.ivb_start), recorder.findViewById(R.id.ivb_switch),
                recorder.findViewById(R.id.ivb_album), recorder.findViewById(R.id.ivb_close_tip), recorder.findViewById(R.id.tip_widget), recorder.findViewById(R.id.ivb_back));
        // Back is expected to finish the recorder.
        Screens.tap(recorder.findViewById(R.id.ivb_back));
        assertTrue(recorder.isFinishing());

        // the ranking, through its tab, lists the contest's children on screen
        Screens.tap(findByText(page.magicIndicator, "排行榜"));
        // the pager scrolls to the page as frames are drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fragment index 2 is the ranking page. Its root view is captured now and polled until the
        // pager shows it and 小诗人 is visible.
        View ranking = page.fragments.get(2).getView();
        assertTrue(waitFor(() -> page.viewPager.getCurrentItem() == 2 && ranking.getHeight() > 0
                && findByText(ranking, "小诗人") != null && findByText(ranking, "小诗人").isShown()));
        Screens.draw(ranking, "poetry-ranking");
        View poet = findByText(ranking, "小诗人");
        Screens.assertOnScreen(poet, ((PoetryRankingFragment) page.fragments.get(2)).recyclerView.findContainingItemView(poet).findViewById(R.id.iv_avatar));
        // The ranking is requested for the signed-in child.
        assertEquals(childId, server.calls("/activity/activity/getActivityRank").get(0).field("childId"));

        // the challenge: its rules, the day's score and the tries left
        Screens.tap(findByText(page.magicIndicator, "诗词闯关"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Index 1 is the challenge page and index 3 below is the score history; each is awaited
        // the same way after a second of looper time.
        View barrier = page.fragments.get(1).getView();
        assertTrue(waitFor(() -> page.viewPager.getCurrentItem() == 1 && barrier.getHeight() > 0
                && findByText(barrier, "剩余3次") != null && findByText(barrier, "连续答对进入下一关。").isShown()));
        Screens.draw(barrier, "barrier");
        Screens.assertOnScreen(findByText(barrier, "剩余3次"), barrier.findViewById(R.id.btn_start_barrier));
        assertEquals("开始闯关", ((TextView) barrier.findViewById(R.id.btn_start_barrier)).getText().toString());
        // Vertical order: the rule's top must be at or below the bottom of the 闯关 title.
        assertTrue("each rule reads under its title", findByText(barrier, "连续答对进入下一关。").getTop() >= findByText(barrier, "闯关").getBottom());

        // the score history
        Screens.tap(findByText(page.magicIndicator, "积分明细"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View score = page.fragments.get(3).getView();
        assertTrue(waitFor(() -> page.viewPager.getCurrentItem() == 3 && score.getHeight() > 0
                && findByText(score, "背诵《咏鹅》") != null && findByText(score, "背诵《咏鹅》").isShown()));
        Screens.draw(score, "poetry-score");
        Screens.assertOnScreen(findByText(score, "背诵《咏鹅》"), ((PoetryScoreFragment) page.fragments.get(3)).scoreHeadWidget.avatarView);
        assertEquals(childId, server.calls("/activity/activity/getActivityScoreRecord").get(0).field("childId"));
    }

    @Test
    public void aPoemToRedoReachesTheRecorderWithItsResult() throws Exception {
        signIn();
        // Edits the poem answer by exact substring: status 4 with score 0 becomes status 3 with
        // score 85, plus difficulty, comments, a moment id and one note. If that substring ever
        // changes, replace leaves the body as it was and the checks below fail.
        server.answer("/activity/poem/get", data("activity/poem/get").replace("\"status\": 4, \"score\": 0,",
                "\"status\": 3, \"score\": 85, \"difficultyRecord\": \"2\", \"comments\": \"再慢一点\", \"contentJson\": {\"momentId\": \"M9\"},"
                        + " \"poemInfoExt\": [{\"title\": \"注释\", \"content\": \"曲项：弯着脖子\"}],"));
        String childId = UserManager.getInstance().getCurrentChild().getChildId();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/h/d/n?t=A80&c=" + childId));
        PoetryDetailActivity page = Robolectric.buildActivity(PoetryDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
        PoetryRoutineFragment routine = (PoetryRoutineFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PoetryRoutineFragment).findFirst().get();
        // Waits until the poem is in and the submit button shows, since the taps that follow need
        // both.
        assertTrue(waitFor(() -> page.viewModel.getPoetry().getValue() != null && routine.doTaskButton.isShown()));
        Screens.tap(routine.doTaskButton);
        Screens.tap(routine.createRecordWidget.recordButton);
        // the intent reaches the recorder through a Parcel, as between two screens on a device
        Parcel parcel = Parcel.obtain();
        // Writing the intent, rewinding to position 0 and reading it back sends the poem extra
        // through its Parcelable code. Without the rewind, reading would start at the end of the
        // written data.
        shadowOf(page).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PoetryBean poem = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("poem");
        // Returned to the pool once the bean has been read out.
        parcel.recycle();
        // Each checked field matches the edited answer, including the momentId that came under
        // contentJson and is read back through getGroupNews.
        assertEquals("P902", poem.getPoemId());
        assertEquals(85, poem.getScore());
        assertEquals("2", poem.getDifficultyRecord());
        assertEquals("再慢一点", poem.getComments());
        assertEquals("M9", poem.getGroupNews().momentId);
        assertEquals("曲项：弯着脖子", poem.getPoemInfoExt().get(0).getContent());
    }
}
