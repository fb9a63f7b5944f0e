/*
 * Puts a UniversityCommentItemWidget for comment c-42 into a bare Activity and taps its praiseView
 * against a local backend. startServer points ApiConstants at whichever server a test starts: a
 * default one for like, unlike and large counts, or one whose data root is an empty temporary
 * folder, whose answer the widget undoes. Each test waits on the comment bean's count or flag,
 * since these change only after the server answers, and then checks the view's text and selected
 * state.
 */
package com.ixrorel.promise.widgets.university;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.library.bean.MemberBean;

import com.ixrorel.promise.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/**
 * The like toggle on a content comment: the tap sends the like for that comment, the count
 * rises only once the server accepts it, a second tap takes the like back, and a refused like is
 * undone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class CommentLikeTest {

    /**
     * A new empty folder for each test, removed by JUnit afterwards; only the refusal test uses
     * it.
     */
    @Rule
    public TemporaryFolder emptyData = new TemporaryFolder();

    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fresco.initialize(activity);
    }

    @After
    public void tearDown() {
        // server is only set in startServer, so a test that fails before starting one leaves it
        // null.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Each test starts its own server so it can choose which backend answers.
     */
    private void startServer(BackendServer backend) throws Exception {
        server = backend.start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
    }

    private UniversityCommentItemWidget widgetFor(CommentBean comment) {
        UniversityCommentItemWidget widget = new UniversityCommentItemWidget(activity);
        widget.setComment(comment);
        activity.setContentView(widget);
        // Idling lets the work the widget posts while attaching settle before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return widget;
    }

    /**
     * The ids are fixed so the requests can be checked; the count is the test's starting number.
     */
    private static CommentBean comment(long digCount) {
        CommentBean comment = new CommentBean();
        comment.commentId = "c-42";
        comment.userId = "u-7";
        comment.digCount = digCount;
        return comment;
    }

    @Test
    public void likeThenUnlikeGoesThroughTheServer() throws Exception {
        startServer(new BackendServer());
        CommentBean comment = comment(3);
        UniversityCommentItemWidget widget = widgetFor(comment);

        Screens.tap(widget.praiseView);
        RecordedCall like = server.awaitCall("/interaction/dig/dig", 5000);
        assertEquals("c-42", like.field("contentId"));
        // A comment like is sent with businessId 70001 and the comment's id as contentId.
        assertEquals("70001", like.field("businessId"));
        // The count goes from 3 to 4 only after the answer, so this waits for it rather than
        // checking at once.
        Screens.await(() -> comment.getDigCount() == 4);
        assertEquals("4", widget.praiseView.getText().toString());
        assertTrue(widget.praiseView.isSelected());

        // The view stays unclickable for a time after the first tap, so this waits until a second
        // tap can register.
        Screens.await(() -> widget.praiseView.isClickable());
        Screens.tap(widget.praiseView);
        assertEquals("c-42", server.awaitCall("/interaction/dig/unDig", 5000).field("contentId"));
        Screens.await(() -> comment.getDigCount() == 3);
        assertEquals("3", widget.praiseView.getText().toString());
        assertFalse(widget.praiseView.isSelected());
        assertFalse(comment.isHasDig());
    }

    @Test
    public void aLikeKeepsALargeCountInTenThousands() throws Exception {
        startServer(new BackendServer());
        CommentBean comment = comment(12345);
        UniversityCommentItemWidget widget = widgetFor(comment);
        // 12345 is shown in tens of thousands with one decimal: 12345 / 10000 = 1.2345, shown as
        // 1.2万.
        assertEquals("1.2万", widget.praiseView.getText().toString());

        Screens.tap(widget.praiseView);
        server.awaitCall("/interaction/dig/dig", 5000);
        Screens.await(() -> comment.getDigCount() == 12346);
        // 12346 gives 1.2346, still 1.2万, so the text does not change even though the count rises.
        assertEquals("1.2万", widget.praiseView.getText().toString());
    }

    @Test
    public void aRefusedLikeIsUndone() throws Exception {
        startServer(new BackendServer(emptyData.getRoot()));
        CommentBean comment = comment(3);
        UniversityCommentItemWidget widget = widgetFor(comment);

        Screens.tap(widget.praiseView);
        // The like is marked at once on tap, before the server has answered.
        assertTrue(comment.isHasDig());
        server.awaitCall("/interaction/dig/dig", 5000);
        Screens.await(() -> !comment.isHasDig());
        assertFalse(widget.praiseView.isSelected());
        // After the refusal, the count is back at its starting 3, not 4.
        assertEquals(3, comment.getDigCount());
        assertEquals("3", widget.praiseView.getText().toString());
    }
}
