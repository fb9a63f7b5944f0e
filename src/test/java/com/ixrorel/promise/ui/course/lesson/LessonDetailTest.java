/*
 * Exercises the lesson detail page end to end under Robolectric. A deep link routed by
 * DeepLinkRouter from a bare activity fetches the lesson from /cms/app/contentInfo and starts
 * LessonDetailActivity, which shows a video, detail or live fragment depending on the lesson's
 * type and live status. setUp signs in a member with one child, points ApiConstants at a
 * BackendServer, and gives every ShadowMediaPlayer source a 200000 ms duration, so play time
 * advances by idling the main looper. idleUntil alternates real sleeps with looper idling because
 * the server answers in real time while the page's work waits on the shadowed looper.
 */
package com.ixrorel.promise.ui.course.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.widgets.hobby.HobbyVideoPlayerWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.lesson.fragment.LessonDetailFragment;
import app.lesson.fragment.LessonVideoFragment;
import app.store.AppStore;
import app.store.ShadowMMKV;
import deeplink.DeepLinkRouter;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** A lesson link opens the lesson; an ended live lesson plays its replay with its comments and leaving saves how
 *  much was watched; a recorded lesson's comment opens its replies; a lesson on air opens the live page, and leaving by its back
 *  button saves the watch progress and hands the lesson back. Each page and the views tapped lie on the 720x1280 window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class LessonDetailTest {

    BackendServer server;

    /** An ended live lesson with its replay. */
    static final String LESSON = "{\"contentId\":\"lesson-1\",\"title\":\"第一课：书包分区\",\"contentType\":2,\"liveStatus\":2,"
            + "\"liveMode\":2,\"enableComment\":true,\"author\":{\"displayId\":\"t1\",\"name\":\"王老师\"},"
            + "\"playback\":{\"video\":\"${base}/files/images/course_cover.png\",\"duration\":200000}}";

    @Before
    public void setUp() throws Exception {
        // The shadowed MMKV values and the user singleton are static, so both are reset before
        // each test.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        // The child c1 set below is the one the links' chid=c1 and the reply form's child_id refer
        // to.
        member.displayName = "乐乐妈妈";
        UserManager.getInstance().setUser(member);
        ChildDetailBean child = new ChildDetailBean();
        child.childId = "c1";
        child.name = "乐乐";
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // Every media source reports 200000 ms (200 s), the same as the replay's duration, so
        // progress is easy to work out: 4 s of 200 s is 2 percent.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Polls done for up to 5 s of wall time; each round sleeps 20 ms and then runs 50 ms of main
    // looper time. It returns the last check, so a timeout shows as false rather than as an
    // exception.
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }

    @Test
    public void anEndedLiveLessonPlaysItsReplayWithItsComments() throws Exception {
        // answer fixes the body for that path; ${base} in LESSON becomes the server's base URL, as
        // the video URL assertion below shows.
        server.answer("/cms/app/contentInfo", LESSON);
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The link names the lesson by cid, the class by gid and the child by chid; gid comes back
        // below as the class_id extra.
        new DeepLinkRouter(main).routeUri(Uri.parse("ixrorel-promise://app/s/g/v?cid=lesson-1&gid=3002&chid=c1"));
        RecordedCall info = server.awaitCall("/cms/app/contentInfo", 5000);
        assertEquals("lesson-1", info.field("contentId"));
        // The page is started only after contentInfo answers, so the test waits for the started
        // intent before reading it.
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3002", open.getStringExtra("class_id"));

        LessonDetailActivity lesson = Robolectric.buildActivity(LessonDetailActivity.class, open).setup().get();
        // liveStatus 2 with a playback opens the video fragment rather than the live one.
        assertTrue("the replay plays in the video page", lesson.currentFragment instanceof LessonVideoFragment);
        LessonBean shown = ((LessonVideoFragment) lesson.currentFragment).lessonBean;
        // The single playback becomes the lesson's one video, with ${base} expanded to the
        // server's URL.
        assertEquals(1, shown.getVideos().size());
        assertEquals(server.baseUrl() + "/files/images/course_cover.png", shown.getVideos().get(0).getVideo());
        assertTrue(idleUntil(() -> !server.calls("/group/app/getCommentByContentId").isEmpty()));
        RecordedCall comments = server.calls("/group/app/getCommentByContentId").get(0);
        assertEquals("lesson-1", comments.field("contentId"));
        // Replay comments are fetched for the lesson with businessId 60012.
        assertEquals("60012", comments.field("businessId"));
        LessonVideoFragment page = (LessonVideoFragment) lesson.currentFragment;
        // The filler view under the action bar is as tall as the page's status bar.
        assertEquals(page.statusBarHeight, lesson.findViewById(R.id.view_filling_action_bar).getLayoutParams().height);

        // 4 s into the 200 s replay, leaving saves 2 %
        assertTrue(idleUntil(() -> page.videoPlayer.getMaxProgress() >= 4000));
        // the player, the lesson's teacher and title lie on screen, one under another
        Screens.assertOnScreen(page.videoPlayer, page.authorWidget, page.headerWidget);
        Screens.draw(page.videoPlayer, "lesson-video");
        // Finishing the page sends the watch progress: 4000 ms of 200000 ms is 2 percent, sent as
        // the string "2".
        lesson.finish();
        assertEquals("2", server.awaitCall("/group/courseContent/replaceGroupCourseWatchProgress", 5000).field("percentage"));
    }

    @Test
    public void aReplayPlayedToItsEndOffersOneReplayWhichPlaysItAgainUncoveredAfterLeavingTheScreen() throws Exception {
        server.answer("/cms/app/contentInfo", LESSON);
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new DeepLinkRouter(main).routeUri(Uri.parse("ixrorel-promise://app/s/g/v?cid=lesson-1&gid=3002&chid=c1"));
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        // The controller is kept so the lifecycle can be driven through leaving and returning
        // below.
        org.robolectric.android.controller.ActivityController<LessonDetailActivity> controller =
                Robolectric.buildActivity(LessonDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        HobbyVideoPlayerWidget player = ((LessonVideoFragment) controller.get().currentFragment).videoPlayer;
        // Waits until playback has started on the shadowed media player.
        assertTrue(idleUntil(() -> player.player.isPlaying()));
        assertEquals("nothing covers the replay as it plays", 0, replayButtons(player));

        // the 200 s replay ends: one 重播 covers it; the user leaves the screen and comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
        // Idling 201 s of looper time runs past the 200 s end, after which exactly one 重播 overlay
        // is on the player.
        assertEquals(1, replayButtons(player));
        // Going through pause, stop, restart, start and resume acts out leaving the screen and
        // returning; the count must still be one afterwards.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("one 重播 after coming back", 1, replayButtons(player));
        Screens.draw(player, "lesson-video-ended");

        // 重播 plays the replay again, with nothing left over it
        Screens.tap(com.ixrorel.promise.BackendScreenTest.findByText(player, "重播"));
        // One second of idling lets playback start again and the overlay be removed before both
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.player.isPlaying());
        assertEquals("nothing covers the replay played again", 0, replayButtons(player));
        Screens.draw(player, "lesson-video-replayed");
    }

    /** The 重播 overlays on the player. */
    static int replayButtons(android.view.ViewGroup player) {
        // Counts only direct children of the player that are TextViews reading 重播, so an overlay
        // nested deeper would not be counted.
        int count = 0;
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof TextView && "重播".contentEquals(((TextView) player.getChildAt(i)).getText())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aTextLessonShowsItsAudioPlayer() throws Exception {
        // The same image URL is used under all three keys of the cover object.
        String cover = "{\"b\":\"${base}/files/images/course_cover.png\",\"m\":\"${base}/files/images/course_cover.png\",\"s\":\"${base}/files/images/course_cover.png\"}";
        // contentType 3 with one audio entry gives a text lesson whose page shows an audio player.
        server.answer("/cms/app/contentInfo", "{\"contentId\":\"lesson-3\",\"title\":\"第三课：睡前故事\",\"contentType\":3,\"author\":{\"displayId\":\"t1\"},"
                + "\"audios\":[{\"audio\":\"${base}/files/videos/walk.mp4\",\"duration\":3000,\"audioCovers\":" + cover + "}]}");
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The /l path is used here for the text and recorded lessons, the /v path above for the
        // replay.
        new DeepLinkRouter(main).routeUri(Uri.parse("ixrorel-promise://app/s/g/l?cid=lesson-3&gid=3002&chid=c1"));
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        LessonDetailActivity lesson = Robolectric.buildActivity(LessonDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // the audio's cover with the play button on it, over its time and progress
        View player = lesson.findViewById(R.id.widget_video_player);
        // The player becomes visible only after the lesson loads, so the test waits for it before
        // checking positions.
        assertTrue(idleUntil(() -> player.isShown()));
        Screens.assertOnScreen(player.findViewById(R.id.iv_cover), player.findViewById(R.id.btn_play), player.findViewById(R.id.progress_bar));
        Screens.draw(player, "text-lesson");
    }

    @Test
    public void aRecordedLessonsCommentOpensItsRepliesWhoseBarOpensTheReplyForm() throws Exception {
        // contentType 1 gives a recorded lesson shown by LessonDetailFragment; the comment list
        // holds one comment with replayCount 1.
        server.answer("/cms/app/contentInfo", "{\"contentId\":\"lesson-2\",\"title\":\"第二课：整理书桌\",\"contentType\":1,\"author\":{\"displayId\":\"t1\"}}");
        server.answer("/interaction/comment/getCommentList", "{\"total\":1,\"hasMore\":false,\"list\":[{\"commentId\":\"uc-1\","
                + "\"contentId\":\"lesson-2\",\"content\":\"孩子很喜欢\",\"replayCount\":1,\"author\":{\"displayId\":\"u-2\",\"displayName\":\"小明妈妈\"}}]}");
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new DeepLinkRouter(main).routeUri(Uri.parse("ixrorel-promise://app/s/g/l?cid=lesson-2&gid=3002&chid=c1"));
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        LessonDetailActivity lesson = Robolectric.buildActivity(LessonDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        LessonDetailFragment page = (LessonDetailFragment) lesson.currentFragment;
        RecyclerView comments = page.commentList;
        // Comments load asynchronously, so the test waits until the list has a row.
        assertTrue(idleUntil(() -> comments.getChildCount() > 0));
        View commentButton = lesson.findViewById(R.id.btn_comment);
        Screens.assertOnScreen(lesson.findViewById(R.id.widget_video_player), lesson.findViewById(R.id.widget_header), comments.getChildAt(0), commentButton);
        Screens.draw(commentButton, "recorded");
        // the comment: its avatar beside the name and the like count, the words, the time and its reply count
        View comment = comments.getChildAt(0);
        Screens.assertOnScreen(comment.findViewById(R.id.iv_avatar), comment.findViewById(R.id.tv_praise), comment.findViewById(R.id.tv_content), comment.findViewById(R.id.btn_reply_count));
        // the comment button opens the comment form
        Screens.tap(commentButton);
        // The comment button starts the comment form; only its class is checked here.
        assertEquals(LessonCommentSubmitActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());

        // a comment opens its replies as a sheet, whose reply bar opens the form for a reply to that comment
        Screens.tap(comments.getChildAt(0));
        // Tapping the comment row starts the replies page, which is then built from that intent.
        Intent open = shadowOf(lesson).getNextStartedActivity();
        assertEquals(LessonReplayCommentActivity.class.getName(), open.getComponent().getClassName());
        LessonReplayCommentActivity replies = Robolectric.buildActivity(LessonReplayCommentActivity.class, open).setup().get();
        View replyButton = replies.findViewById(R.id.btn_comment);
        Screens.assertOnScreen(replies.titleView, replies.recyclerView.getChildAt(0), replyButton);
        Screens.draw(replyButton, "lesson-replies");
        Screens.tap(replyButton);
        Intent form = shadowOf(replies).getNextStartedActivity();
        assertEquals(LessonCommentSubmitActivity.class.getName(), form.getComponent().getClassName());
        // The reply form carries the tapped comment's id as reply_parent_Id and the child c1 from
        // setUp as child_id.
        assertEquals("uc-1", form.getStringExtra("reply_parent_Id"));
        assertEquals("c1", form.getStringExtra("child_id"));
    }

    @Test
    public void aLiveLessonShowsTheStreamPageAndSavesTheProgressOnLeaving() throws Exception {
        // A lesson built in code with contentType 2 and liveStatus 1 opens the live page without a
        // deep link; position 4 should come back in the result.
        LessonBean live = new LessonBean();
        live.contentId = "lesson-3";
        live.contentType = 2;
        live.setLiveStatus(1);
        ChildDetailBean child = UserManager.getInstance().getChildren().get(0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class)
                .putExtra("bean", live).putExtra("class_id", "3002").putExtra("child", child).putExtra("position", 4);
        org.robolectric.android.controller.ActivityController<LessonDetailActivity> controller =
                Robolectric.buildActivity(LessonDetailActivity.class, open).setup();
        LessonDetailActivity lesson = controller.get();
        assertTrue("a lesson on air opens the live page", lesson.currentFragment instanceof app.lesson.fragment.LessonLiveFragment);
        // The comment list sits directly inside the chat layout.
        assertEquals(lesson.findViewById(R.id.layout_chat), lesson.findViewById(R.id.list_comment).getParent());
        // Even with the bean in the intent, the page still requests contentInfo for the lesson.
        assertTrue(idleUntil(() -> !server.calls("/cms/app/contentInfo").isEmpty()));
        View backButton = lesson.findViewById(R.id.btn_back);
        Screens.assertOnScreen(lesson.findViewById(R.id.layout_chat), lesson.findViewById(R.id.btn_comment), backButton);
        // a tap on the picture shows the player's row, whose 投屏 lies above the comment bar and takes its own tap
        View player = lesson.findViewById(R.id.widget_video_player);
        // A tap on the picture shows the player's control row, which holds the cast button.
        Screens.tap(player);
        View cast = player.findViewById(R.id.btn_airplay);
        // Waits for the cast button to show and for its row to be fully opaque, so the tap lands
        // on a shown button.
        assertTrue(idleUntil(() -> cast.isShown() && ((View) cast.getParent()).getAlpha() == 1));
        Screens.draw(backButton, "lesson-live");
        Screens.tap(cast);
        // With no playable source, the cast button only shows a toast.
        assertEquals("未知播放源，暂不能投屏", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        Screens.tap(backButton);
        assertTrue(lesson.isFinishing());
        RecordedCall progress = server.awaitCall("/group/courseContent/replaceGroupCourseWatchProgress", 5000);
        assertEquals("lesson-3", progress.field("contentId"));
        assertEquals("3002", progress.field("groupId"));
        // A live lesson left by its back button is saved as 100 percent, and the bean in the
        // result carries the same 100.
        assertEquals("100", progress.field("percentage"));
        Intent back = shadowOf(lesson).getResultIntent();
        assertEquals(4, back.getIntExtra("position", -1));
        assertEquals(100, ((LessonBean) back.getParcelableExtra("bean")).getWatchProgress());
    }

    @Test
    public void aLessonOpenedWithoutAChildStillOpensTheCommentForm() throws Exception {
        // a class lesson opened by an account with no child (the class list passes the current child, here none)
        UserManager.getInstance().setChildren(Collections.emptyList());
        // Gson builds the bean from JSON; the child extra is whatever getCurrentChild returns
        // after the child list was emptied.
        LessonBean recorded = new com.google.gson.Gson().fromJson("{\"contentId\":\"lesson-2\",\"title\":\"第二课：整理书桌\","
                + "\"contentType\":1,\"author\":{\"displayId\":\"t1\"}}", LessonBean.class);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class)
                .putExtra("bean", recorded).putExtra("class_id", "3002")
                .putExtra("child", UserManager.getInstance().getCurrentChild());
        LessonDetailActivity lesson = Robolectric.buildActivity(LessonDetailActivity.class, open).setup().get();
        assertTrue(lesson.currentFragment instanceof LessonDetailFragment);
        assertTrue(idleUntil(() -> !server.calls("/interaction/comment/getCommentList").isEmpty()));
        Screens.tap(lesson.findViewById(R.id.btn_comment));
        Intent form = shadowOf(lesson).getNextStartedActivity();
        assertEquals(LessonCommentSubmitActivity.class.getName(), form.getComponent().getClassName());
        // With no child, the form gets no child_id extra, yet it still opens.
        assertEquals(null, form.getStringExtra("child_id"));
    }
}
