/*
 * Opens TaskDetailActivity from a TaskBean and child extras and checks which content fragment it
 * chooses: StandardTaskDetailFragment when no task type is set, and
 * app.taskdetail.TaskDetailFragment for task type 1. Helpers compare on-screen positions and
 * replay finger drags as timed MotionEvents sent through a view's root. Two global settings are
 * changed inside single tests: the RxAndroid main-thread scheduler, to hold answers back until the
 * first frame is drawn, and ShadowChoreographer's pause, to stop an endless ticker. tearDown
 * resets both, then stops the server and clears the MMKV values and the UserManager singleton.
 */
package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.score.ScoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import java.util.Collections;

import app.store.ShadowMMKV;
import app.taskdetail.StandardTaskDetailFragment;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** A system task's landing page, its toolbar (title, record) above its head, loads the child's record and the tabs the server names, in their order; "join" edits the task to add it; the ranking tab's pages have room and the medal lists its holders with its picture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskPageTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TaskBackend.start();
    }

    @After
    public void tearDown() {
        // These are restored first, so later tests use the normal main-thread scheduler and get
        // frames again, whichever test changed them.
        RxAndroidPlugins.reset();
        ShadowChoreographer.setPaused(false);
        server.stop();
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    /**
     * Passes when the upper view's bottom edge (its window top plus its height) is at or above the
     * lower view's top. A toolbar at 0 with height 56 passes against a head at 56 and fails
     * against a head at 50.
     */
    static void assertAbove(View upper, View lower) {
        int[] top = new int[2], bottom = new int[2];
        upper.getLocationInWindow(top);
        lower.getLocationInWindow(bottom);
        assertTrue(upper + " is not above " + lower, top[1] + upper.getHeight() <= bottom[1]);
    }

    /** A finger's drag from the view's centre 800 px up, through its window. */
    public static void swipeUp(View view) {
        drag(view, -40);
    }

    /** A finger's drag from the view's centre, 20 moves of step px each, through its window. */
    static void drag(View view, int step) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The drag starts at the view's centre in window coordinates.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // All events share this down time. Moves come 16 ms apart and the up comes at 400 ms, so
        // the gesture reads as a steady drag.
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Move i sits step × i px from the start, so step -40 ends 800 px up and step 20 ends
            // 400 px down.
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, x, y + step * 20, 0));
        // One second of looper time lets any scroll or fling started by the drag settle.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /** The page of the task 每天阅读 (t1) for the child, as the To-do tab opens it. */
    private static Intent readingTaskPage(ChildDetailBean child) {
        // No task type is set, which leads TaskDetailActivity to the standard fragment in the
        // tests below.
        TaskBean task = new TaskBean();
        task.setTaskId("t1");
        task.setName("每天阅读");
        return new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task_bean", task).putExtra("child_bean", child).putExtra("position", 2);
    }

    @Test
    public void thePageShowsTheRecordAndTabsAndJoinOpensTheTaskEditor() throws Exception {
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId("c1");
        child.setName("小明");
        // A fresh UserManager holds only 小明 as a child, whatever state earlier code left behind.
        UserManager.instance = null;
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        Intent intent = readingTaskPage(child);
        // as on a device, the page has drawn its first frame before the first answer is delivered
        List<Runnable> held = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper());
        // A one-element array is used because the lambda needs an effectively final holder for a
        // flag that is changed later.
        boolean[] open = new boolean[1];
        RxAndroidPlugins.setMainThreadSchedulerHandler(main -> Schedulers.from(answer -> {
            // The lock is needed because worker threads call the scheduler to deliver answers
            // while the test thread flips the flag.
            synchronized (held) {
                if (open[0]) {
                    handler.post(answer);
                } else {
                    held.add(answer);
                }
            }
        }));
        TaskDetailActivity page = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().visible().get();
        // 100 ms of looper time draws the first frame before any answer is delivered.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        synchronized (held) {
            // The flag is set and the queue drained under one lock. An answer arriving meanwhile
            // waits and is posted after the held ones, which keeps the order.
            open[0] = true;
            held.forEach(handler::post);
        }
        StandardTaskDetailFragment content = (StandardTaskDetailFragment) page.contentFragment;
        // Both conditions together mark the page as loaded: the two tabs exist and the default
        // task has arrived.
        TaskBackend.idleUntil(() -> content.fragments.size() == 2 && content.defaultTask != null);

        RecordedCall info = server.awaitCall("/promise/personTaskDetail/childInfo", 1000);
        assertEquals("c1", info.field("childId"));
        assertEquals("t1", info.field("taskId"));
        // the loading overlay goes once the record is in; the tabs follow the server's sort values
        assertEquals(View.GONE, page.findViewById(R.id.layout_empty_container).getVisibility());
        assertEquals(Arrays.asList("动态", "排行榜"), content.tabAdapter.titles);
        assertTrue(content.fragments.get(0) instanceof app.fragments.TaskDetailFragment);
        assertTrue(content.fragments.get(1) instanceof app.fragments.TaskRankingPagerFragment);
        // The title joins the task name and its use count on two lines.
        assertEquals("每天阅读\n5人使用", content.toolBar.getTitleView().getText().toString());
        // the toolbar and its record button sit above the head, which sits above the tabs and their page
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Screens.assertOnScreen(content.toolBar.getTitleView(), content.magicIndicator, content.fragments.get(0).getView(),
                content.headWidget.findViewById(R.id.iv_task_icon), content.headWidget.findViewById(R.id.iv_avatar));
        assertAbove(content.toolBar, content.headWidget);
        Screens.draw(content.getView(), "task-page");
        Screens.tap(content.recordButton);
        assertEquals(TaskDetailRecordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        Screens.tap(content.headWidget.findViewById(R.id.btn_join_my));
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditTaskCanSaveActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the task as a DefaultTaskBean whose content is the task's text from
        // the server.
        assertEquals("每天读书20分钟", ((DefaultTaskBean) edit.getParcelableExtra("task")).getContent());

        // the ranking tab's own pages have room below its tab strip
        View ranking = content.fragments.get(1).getView();
        // Both heights above zero mean the nested tab strip and pager were given room rather than
        // squeezed to nothing.
        assertTrue(ranking.findViewById(R.id.magic_indicator).getHeight() > 0);
        assertTrue(ranking.findViewById(R.id.view_pager).getHeight() > 0);

        // the medal opens the children who earned it, each row with the medal's picture
        assertEquals(View.VISIBLE, content.headWidget.findViewById(R.id.iv_medal).getVisibility());
        Screens.tap(content.headWidget.findViewById(R.id.iv_medal));
        TaskDetailMedalActivity medal = Robolectric.buildActivity(TaskDetailMedalActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().visible().get();
        TaskBackend.idleUntil(() -> medal.recyclerView.getChildCount() > 0);
        // The medal page asks for the holders of pendant p1.
        assertEquals("p1", server.awaitCall("/promise/pendant/getMedalRecord", 1000).field("pendantId"));
        View holder = medal.recyclerView.getChildAt(0);
        assertEquals("小红", ((TextView) holder.findViewById(R.id.tv_name)).getText().toString());
        // A drawee with a controller has been given an image to load, here the medal's picture.
        assertTrue(((SimpleDraweeView) holder.findViewById(R.id.iv_medal)).hasController());
        Screens.assertOnScreen(holder.findViewById(R.id.tv_name), holder.findViewById(R.id.iv_avatar), holder.findViewById(R.id.iv_medal));
        Screens.draw(holder, "medal-holders");
    }

    @Test
    public void aCustomTasksPageOpensWithItsHeaderAndRecords() throws Exception {
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId("c1");
        TaskBean task = new TaskBean();
        task.setTaskId("t1");
        task.setName("每天阅读");
        // Task type 1 makes the activity use app.taskdetail.TaskDetailFragment instead of the
        // standard fragment.
        task.setTaskType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task_bean", task).putExtra("child_bean", child).putExtra("position", 2);
        TaskDetailActivity page = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().visible().get();
        // The month-record request is taken as the sign that the page has started loading its
        // records.
        TaskBackend.idleUntil(() -> !server.calls("/promise/moment/getMonthRecord").isEmpty());
        assertEquals("t1", server.awaitCall("/promise/personTaskDetail/childInfo", 1000).field("taskId"));
        app.taskdetail.TaskDetailFragment content = (app.taskdetail.TaskDetailFragment) page.contentFragment;
        // A non-zero height shows that the record list was laid out.
        assertTrue(content.recyclerView.getHeight() > 0);
        // the toolbar sits above the head
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Screens.assertOnScreen(content.toolbarWidget.getTitleView(), content.headWidget);
        assertAbove(content.toolbarWidget, content.headWidget);
        Screens.draw(content.getView(), "task-page-custom");
        // the head's state, 任务打卡, opens the score page
        assertEquals("任务打卡", ((TextView) content.headWidget.findViewById(R.id.tv_task_stop)).getText().toString());
        Screens.tap(content.headWidget.findViewById(R.id.layout_task_state));
        // The score page is started for a result.
        assertEquals(ScoreActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // a finger dragging the head up brings the records (here the list's empty state) into the window
        TaskBackend.idleUntil(() -> content.emptyContainer.getChildCount() > 0);
        // swipeUp drags 800 px, enough to bring the list's empty state into the window.
        swipeUp(content.headWidget);
        Screens.assertOnScreen(content.emptyContainer.getChildAt(0));
        Screens.draw(content.getView(), "task-page-custom-records");
    }

    @Test
    public void aMedalHolderWhoseChildIsGoneStillListsWithTheYear() throws Exception {
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId("c1");
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        Intent intent = readingTaskPage(child);
        TaskDetailActivity page = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().visible().get();
        StandardTaskDetailFragment content = (StandardTaskDetailFragment) page.contentFragment;
        // The null check comes first because the head widget may not exist before the page's
        // answer is handled; the medal icon being shown is the cue that the page is ready.
        TaskBackend.idleUntil(() -> content.headWidget != null && content.headWidget.findViewById(R.id.iv_medal).isShown());
        // the first holder's child is no longer sent
        server.answer("/promise/pendant/getMedalRecord", "{\"list\":[{\"createTime\":1600000000000},"
                + "{\"childResponse\":{\"childId\":\"c2\",\"name\":\"小红\"},\"createTime\":1600000000000}],\"cursor\":1,\"hasMore\":false}");
        Screens.tap(content.headWidget.findViewById(R.id.iv_medal));
        TaskDetailMedalActivity medal = Robolectric.buildActivity(TaskDetailMedalActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().visible().get();
        // Two rows must appear rather than one, because the holder without a child is still
        // listed.
        TaskBackend.idleUntil(() -> medal.recyclerView.getChildCount() > 1);
        assertTrue("both holders are listed", medal.recyclerView.getChildCount() > 1);
        View second = medal.recyclerView.getChildAt(1);
        assertEquals("小红", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        // Only a prefix of the formatted time is checked, so the last digit of the day is not
        // pinned.
        assertTrue(((TextView) second.findViewById(R.id.tv_time_get)).getText().toString().startsWith("2020年09月1"));

        // a finger pulling the holders list down starts the page's refresh
        Screens.assertOnScreen(medal.recyclerView, second.findViewById(R.id.tv_name));
        // Twenty 20 px moves pull the list 400 px down from its centre, enough for the refresh to
        // start.
        drag(medal.recyclerView, 20);
        assertTrue(medal.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void theMedalTickerOpensTheMedalsHolders() throws Exception {
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId("c1");
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        // The latest-message answer names the holder 小红 and the medal 阅读之星, which make up the line
        // the ticker shows.
        server.answer("/promise/messageTask/getLatestMessage", "[{\"childResponse\":{\"childId\":\"c2\",\"name\":\"小红\","
                + "\"avatars\":{\"m\":\"http://x/a.png\"}},\"content\":{\"name\":\"阅读之星\"}}]");
        // frames come only as the clock moves, so the ticker's endless 12 s passes do not run at once
        ShadowChoreographer.setPaused(true);
        TaskDetailActivity page = Robolectric.buildActivity(TaskDetailActivity.class, readingTaskPage(child)).setup().visible().get();
        StandardTaskDetailFragment content = (StandardTaskDetailFragment) page.contentFragment;
        // The test waits until the ticker is shown and holds at least one child view, then gives
        // it 100 ms more of looper time to lay out.
        TaskBackend.idleUntil(() -> content.medalTrackLayout.isShown() && content.medalTrackLayout.getChildCount() > 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // tapping the scrolling line 恭喜小红获得阅读之星勋章 opens the medal's holders
        Screens.tap(content.medalTrackLayout);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(TaskDetailMedalActivity.class.getName(), next.getComponent().getClassName());
        // The medal page receives the same task, t1, as the page it was opened from.
        assertEquals("t1", ((TaskBean) next.getParcelableExtra("task_bean")).getTaskId());
    }
}
