package app.index.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.AchievementActivity;
import com.ixrorel.promise.activities.GrowthRecordTest;
import com.ixrorel.promise.activities.task.TaskDetailActivity;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.fragments.index.IndexViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.library.bean.IntegralDetailBean;
import com.ixrorel.promise.ui.score.ScoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.index.task2.TaskUndoneHolder;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** The To-do tab lists the chosen child's tasks still to do that day, from the server, opens a task to score it or to read it, and drops a task once it is scored. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToDoTabTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Signs in the child c1 and shows the To-do tab on a host, which hands it that child as the main screen does. */
    public static IndexTaskFragment showTab() {
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId("c1");
        child.setName("小明");
        IntegralDetailBean integral = new IntegralDetailBean();
        integral.setAvailableAmount(77);
        child.setChildIntegralData(integral);
        UserManager.instance = null;
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        IndexTaskFragment tab = new IndexTaskFragment();
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), tab).commitNow();
        ShadowLooper.idleMainLooper();
        // the main screen hands the tab the chosen child through its view model
        new ViewModelProvider(host).get(IndexViewModel.class).setCurrentChild(child);
        return tab;
    }

    /** A finger pressed at the view's centre and moved by dy px through the window, in steps. */
    static void drag(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 16, action, x, y + dy * Math.min(i, 10) / 10f, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theChosenChildsTasksShowAndOpenTheirPages() throws Exception {
        IndexTaskFragment tab = showTab();
        Activity host = tab.requireActivity();

        idleUntil(() -> tab.taskAdapter.getDataCount() == 2 && tab.recyclerView.getChildCount() == 2);
        RecordedCall call = server.awaitCall("/promise/personTask/getMyTask", 1000);
        assertEquals("c1", call.field("childId"));
        assertEquals(2, tab.taskAdapter.getDataCount());
        // the day's list holds the tasks still to do; the finished one is not among them
        assertTrue(tab.recyclerView.findViewHolderForAdapterPosition(0) instanceof TaskUndoneHolder);
        assertEquals("t3", tab.taskAdapter.getItem(1).getTaskId());
        View first = tab.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("阅读", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // the header shows the days kept and the points held apart, above the tasks, in the window; the bar that
        // stands in for the header once it is scrolled away stays hidden
        assertEquals(0f, tab.topNavigationWidget.getAlpha(), 0f);
        TextView keepDay = tab.taskHeaderWidget.nameplate.keepDayButton, points = tab.taskHeaderWidget.nameplate.scoreText;
        assertEquals("坚持守约的第 1 天", keepDay.getText().toString());
        assertEquals("持有77积分", points.getText().toString());
        Screens.assertOnScreen(keepDay, points, tab.taskHeaderWidget.nameplate.avatarView, first, first.findViewById(R.id.iv_cover), first.findViewById(R.id.tv_not_up));
        Rect keepDayAt = new Rect(), pointsAt = new Rect();
        keepDay.getGlobalVisibleRect(keepDayAt);
        points.getGlobalVisibleRect(pointsAt);
        assertTrue(keepDayAt + " overlaps " + pointsAt, !Rect.intersects(keepDayAt, pointsAt));
        Screens.draw(first, "todo");
        // 补卡 turns the header into the days to make up, whose close button (a cross) turns it back
        Screens.tap(tab.taskHeaderWidget.findViewById(R.id.btn_select_day));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        View close = tab.taskHeaderWidget.findViewById(R.id.btn_close);
        Screens.assertOnScreen(close);
        Screens.draw(close, "todo-days");
        Screens.tap(close);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, tab.taskHeaderWidget.findViewById(R.id.layout_title).getVisibility());

        // the row opens the score page, its detail area the task's page
        Screens.tap(first);
        Intent score = shadowOf(host).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("t1", ((TaskBean) score.getParcelableExtra("task_bean")).getTaskId());
        assertEquals("c1", ((ChildDetailBean) score.getParcelableExtra("child_bean")).getChildId());
        View detailArea = first.findViewById(R.id.layout_detail);
        assertTrue("a finger's size: " + detailArea.getHeight() + " px", detailArea.getHeight() >= 80);
        Screens.tap(detailArea);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("position", -1));

        // a finger drags the list up: the header scrolls away under the bar that stands in for it
        drag(first, -600);
        assertEquals(1f, tab.topNavigationWidget.getAlpha(), 0f);
        Screens.assertOnScreen(tab.topNavigationWidget.nameText, tab.topNavigationWidget.totalScoreText, first);
        int[] row = new int[2];
        first.getLocationInWindow(row);
        assertTrue("the first row starts below the bar", row[1] >= tab.topNavigationWidget.getBottom());
        Screens.draw(first, "todo-scrolled");

        // a task scored on its page comes back done: it leaves the day's to-do list
        TaskBean scored = tab.taskAdapter.getItem(0);
        tab.onActivityResult(IndexTaskFragment.REQUEST_TASK_DETAIL, Activity.RESULT_OK, new Intent()
                .putExtra("position", 0).putExtra("task_bean", scored).putExtra("integral_detail", new IntegralDetailBean()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, tab.taskAdapter.getDataCount());
        assertEquals("t3", tab.taskAdapter.getItem(0).getTaskId());
    }

    /** The tab shows the child's new achievements one after another: a reward card, then a check-in card, each with its buttons in the window. */
    @Test
    public void theTabShowsEachNewAchievementInTurn() throws Exception {
        server.answer("/promise/messageTask/gets", "{\"list\":["
                + "{\"messageId\":\"m1\",\"type\":3,\"content\":{\"name\":\"阅读之星\",\"desc\":\"连续阅读7天\",\"buttonUrl\":\"${base}/files/share.png\"}},"
                + "{\"messageId\":\"m2\",\"type\":5,\"content\":{\"name\":\"打卡达人\",\"desc\":\"今天的任务都完成了\",\"buttonUrl\":\"${base}/files/ok.png\"}}]}");
        IndexTaskFragment tab = showTab();
        UserManager.getInstance().getCurrentChild().setAvatars(new CoverBean(server.scheme() + server.host() + "/files/avatar.png"));
        // the tab asks for the child's achievements a moment after it shows
        assertTrue(Screens.await(() -> !server.calls("/promise/messageTask/gets").isEmpty()));
        assertEquals("c1", server.calls("/promise/messageTask/gets").get(0).field("childId"));
        Intent[] open = new Intent[1];
        assertTrue(Screens.await(() -> (open[0] = shadowOf(tab.requireActivity()).getNextStartedActivity()) != null));
        AchievementActivity reward = Robolectric.buildActivity(AchievementActivity.class, open[0]).setup().visible().get();
        Screens.draw(reward.rewardLayout, "achievement-reward");
        assertEquals("恭喜小明获得", reward.title.getText().toString());
        assertEquals("阅读之星", reward.achievementName.getText().toString());
        Screens.assertOnScreen(reward.title, reward.achievementName, reward.achievementDesc, reward.shareButton);
        Screens.tap(reward.closeButton);
        assertTrue(reward.isFinishing());

        // closing it brings the next one, a check-in card
        AchievementActivity checkIn = Robolectric.buildActivity(AchievementActivity.class,
                shadowOf(reward).getNextStartedActivity()).setup().visible().get();
        Screens.draw(checkIn.checkInLayout, "check-in");
        assertEquals(View.GONE, checkIn.rewardLayout.getVisibility());
        assertEquals("打卡达人", checkIn.checkInTitle.getText().toString());
        Screens.assertOnScreen(checkIn.checkInTitle, checkIn.checkInDesc, checkIn.checkCloseButton, checkIn.checkInButton);
        Screens.tap(checkIn.checkInButton);
        assertTrue(checkIn.isFinishing());
    }
}
