/*
 * Builds a GroupNewsAdapter in a RecyclerView of a Robolectric activity and checks the positions,
 * listener calls, visibility and requests that its rows produce. Each test first calls feed, which
 * signs in, loads the moment list fixture into the adapter and records every listener call as a
 * string in events. row then scrolls a position into view and returns its widget so a test can tap
 * it like a finger. The server calls and waitFor used in the assertions come from
 * BackendScreenTest.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ui.message.MessagesTabTest.until;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.RolesBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.widgets.group.GroupNewsItemWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.response.ResponseDataBean;
import app.util.GsonUtils;

/** The rules the moment feeds rest on: positions past a header, replies, like toggles, deleting, teacher reviews. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentFeedRulesTest extends BackendScreenTest {

    /**
     * One string per listener call; tests compare the whole list, so both order and count must
     * match.
     */
    final List<String> events = new ArrayList<>();
    FragmentActivity host;
    RecyclerView list;
    GroupNewsAdapter adapter;

    GroupNewsAdapter feed(String groupId, boolean withHeader) throws Exception {
        signIn();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        // A non-null groupId also passes true as the third argument; the delete and review tests
        // use g-1, the others null.
        adapter = new GroupNewsAdapter(new SinglePlayer(host), groupId, groupId != null);
        if (withHeader) {
            // A 10 pixel header takes adapter position 0, moving each moment one position later.
            View header = new View(host);
            header.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 10));
            adapter.setHeaderView(header);
        }
        // The fixture's moments come in order: the tests expect m-100 at index 0 and m-101 at
        // index 1.
        ResponseDataBean<GroupNewsBean> page = GsonUtils.gson.fromJson(data("promise/moment/getListByUserId"),
                new TypeToken<ResponseDataBean<GroupNewsBean>>() {
                }.getType());
        adapter.addAllItems(page.getList());
        adapter.setOnNewsActionListener(list, new GroupNewsAdapter.OnNewsActionListener() {
            public void onMediaClick(int position, View view, int index, int type) {
                events.add("media " + position);
            }

            public void onCommentClick(int position, @Nullable CommentBean commentBean) {
                // A comment tap with no target comment is recorded as null.
                events.add("comment " + position + " " + (commentBean == null ? null : commentBean.getCommentId()));
            }

            public void onVideoClick(int position, View view, int index) {
                events.add("video " + position);
            }

            public void onImageClick(int position, View view, int index) {
                events.add("image " + position);
            }

            public void onTeacherReviewClick(int position, int viewType) {
                events.add("review " + position);
            }

            public void onNewsClick(int position) {
                events.add("news " + position);
            }
        });
        list.setAdapter(adapter);
        layout();
        return adapter;
    }

    /** Lets the window lay the list out once its rows changed. */
    void layout() throws InterruptedException {
        // Waits until no layout is pending and position 0 has a holder, so rows can be looked up
        // afterwards.
        until(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(0) != null);
    }

    /** The row at this position, scrolled into the window as a finger would. */
    GroupNewsItemWidget row(int adapterPosition) throws InterruptedException {
        // Scrolls first, because a position outside the laid-out window has no view holder to
        // return.
        list.scrollToPosition(adapterPosition);
        layout();
        return (GroupNewsItemWidget) list.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    @Test
    public void rowTapsReportAdapterPositionsPastTheHeader() throws Exception {
        // With the header on, adapter positions run one past the data index.
        feed(null, true);
        Screens.draw(list, "moment-feed");
        Screens.tap(row(2));
        row(2).lastClickTime = 0; // the row's taps share a one-second guard
        Screens.tap(row(2).findViewById(R.id.btn_comment));
        assertEquals("the second moment sits at 2, behind the header; a new comment has no target",
                List.of("news 2", "comment 2 null"), events);
    }

    @Test
    public void aTapOnSomeoneElsesCommentRepliesToIt() throws Exception {
        feed(null, false);
        // A comment by user 10002, not the signed-in user, so tapping it replies and should report
        // cm-7.
        CommentBean other = GsonUtils.gson.fromJson(
                "{\"commentId\":\"cm-7\",\"parentId\":\"0\",\"userId\":\"10002\",\"content\":\"加油\",\"author\":{\"displayId\":\"10002\",\"displayName\":\"王老师\"}}",
                CommentBean.class);
        // The comments of item 1 are replaced and the row is rebound and laid out again before its
        // first comment view is tapped.
        adapter.getItem(1).setCommentList(new ArrayList<>(Collections.singletonList(other)));
        adapter.getItem(1).setCommentCount(1);
        adapter.notifyItemChanged(1);
        layout();
        Screens.tap(row(1).commentListWidget.commentViews[0]);
        assertEquals(List.of("comment 1 cm-7"), events);
    }

    @Test
    public void aLikeTogglesOnTheRow() throws Exception {
        feed(null, false);
        // The same like view is tapped twice: once to like and once to take the like back.
        View like = row(1).interactionWidget.likeButton;
        Screens.tap(like);
        // Each tap must reach the server before the count and flag are checked; the count goes
        // from 0 to 1 and back to 0.
        assertTrue(waitFor(() -> !server.calls("/interaction/dig/dig").isEmpty()));
        assertEquals("m-101", server.calls("/interaction/dig/dig").get(0).field("contentId"));
        assertTrue("one like", waitFor(() -> adapter.getItem(1).getDigCount() == 1 && adapter.getItem(1).isHasDig()));
        Screens.tap(like);
        assertTrue(waitFor(() -> !server.calls("/interaction/dig/unDig").isEmpty()));
        assertTrue("taken back", waitFor(() -> adapter.getItem(1).getDigCount() == 0 && !adapter.getItem(1).isHasDig()));
    }

    @Test
    public void onlyTheAuthorDeletesAMomentAndItLeavesTheList() throws Exception {
        feed("g-1", false);
        // The first moment is the signed-in user's and the second is not; on a row that isn't the
        // user's, delete is INVISIBLE, not GONE.
        assertEquals("not mine: no delete", View.INVISIBLE, row(1).deleteButton.getVisibility());
        assertEquals(View.VISIBLE, row(0).deleteButton.getVisibility());
        Screens.tap(row(0).deleteButton);
        // The delete is confirmed by tapping the button labelled 删除 in the dialog it opens.
        Screens.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        assertTrue(waitFor(() -> !server.calls("/promise/moment/del").isEmpty()));
        // The request carries the moment's id and the feed's group id, g-1.
        assertEquals("m-100", server.calls("/promise/moment/del").get(0).field("momentId"));
        assertEquals("g-1", server.calls("/promise/moment/del").get(0).field("groupId"));
        // After the delete only one moment is left, and m-101 moves to index 0.
        assertTrue("the row is gone", waitFor(() -> adapter.getDataCount() == 1));
        assertEquals("m-101", adapter.getItem(0).getMomentId());
    }

    @Test
    public void teachersOfTheGroupSeeTheReviewButtonAndTopWinsOverEssence() throws Exception {
        feed("g-1", false);
        // Without a role the review button is GONE.
        assertEquals(View.GONE, row(1).hobbyReviewButton.getVisibility());
        RolesBean teacher = new RolesBean();
        // A roles list holding 4, which this test gives its teacher.
        teacher.roles = new ArrayList<>(Collections.singletonList(4));
        adapter.getItem(0).setTop(true);
        adapter.getItem(0).setEssence(true);
        // Both flags of item 0 are set before the role, and the following layout rebinds the rows
        // with them.
        adapter.setUserRole(teacher);
        layout();
        assertEquals(View.VISIBLE, row(1).hobbyReviewButton.getVisibility());
        // With both top and essence set, the label shows the top text 置顶, so top wins.
        assertEquals("置顶", row(0).essenceView.getText().toString());
        Screens.tap(row(1).hobbyReviewButton);
        assertEquals(List.of("review 1"), events);
    }
}
