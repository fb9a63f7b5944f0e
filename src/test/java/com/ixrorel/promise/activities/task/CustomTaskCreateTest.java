package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.ShowCreateCustomizeQualificationsActivity;
import com.ixrorel.promise.ui.reward.CustomRewardTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.bootstrap.IconPackLoader;
import app.index.task.IndexTaskFragment;
import app.index.task.ToDoTabTest;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** From the child's task list (the To-do tab's "manage tasks"), 自定义任务 opens the name page; a new name goes on with 下一步, and the task is sent to the server only once it has a description, a category and an icon. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomTaskCreateTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TaskBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    /** The child's task list, from the To-do tab's "manage tasks", once it knows whether a custom task may be made. */
    static CreateTaskActivity openTaskList() throws Exception {
        IndexTaskFragment tab = ToDoTabTest.showTab();
        TaskBackend.idleUntil(() -> tab.taskAdapter.getDataCount() > 0);
        Screens.tap(tab.taskHeaderWidget.findViewById(R.id.btn_manage_task));
        CreateTaskActivity list = Robolectric.buildActivity(CreateTaskActivity.class,
                shadowOf(tab.requireActivity()).getNextStartedActivity()).setup().visible().get();
        TaskBackend.idleUntil(() -> list.actionResult != null);
        return list;
    }

    /** The task list's 自定义任务 (the server allows one more custom task) opens the name page. */
    static CreateCustomizeTaskNameActivity openNamePage(BackendServer server) throws Exception {
        server.answer("/promise/task/getIsCreate", "{\"canCreate\":true}");
        CreateTaskActivity list = openTaskList();
        Screens.tap(list.findViewById(R.id.btn_create_customize_task));
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CreateCustomizeTaskNameActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(CreateCustomizeTaskNameActivity.class, open).setup().visible().get();
    }

    /** The save button drops a second tap within its debounce window (wall clock), so taps are spaced. */
    static String toastAfterTap(View view) throws InterruptedException {
        Thread.sleep(600);
        ShadowToast.reset();
        Screens.tap(view);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveAsksForEachMissingPartInTurnThenSendsTheTask() throws Exception {
        CreateCustomizeTaskActivity activity = fillUpToTheOptions();
        View save = activity.findViewById(R.id.btn_save);
        Screens.tap(activity.checkBox);
        assertTrue(activity.checkBox.isChecked());

        Thread.sleep(600);
        Screens.tap(save);
        RecordedCall call = server.awaitCall("/promise/task/create", 5000);
        JsonObject json = JsonParser.parseString(call.field("json")).getAsJsonObject();
        assertEquals("每天跳绳100下", json.get("content").getAsString());
        assertEquals(5, json.get("categoryId").getAsInt());
        assertEquals(1, json.get("uploadResource").getAsInt());
        TaskBackend.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aReminderDeletedInThePickerIsNotSent() throws Exception {
        CreateCustomizeTaskActivity activity = fillUpToTheOptions();
        // a reminder is set with 确定, then the picker's 删除 takes it away again
        Screens.tap(activity.timingWidget);
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertTrue(activity.task.getRemindTime() >= 0);
        Screens.tap(activity.timingWidget);
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete));

        Thread.sleep(600);
        Screens.tap(activity.findViewById(R.id.btn_save));
        RecordedCall call = server.awaitCall("/promise/task/create", 5000);
        JsonObject json = JsonParser.parseString(call.field("json")).getAsJsonObject();
        assertEquals(-1, json.get("remindTime").getAsInt());
    }

    /** The create page for the new task 跳绳, with its description, category and icon chosen, scrolled down to its options. */
    private CreateCustomizeTaskActivity fillUpToTheOptions() throws Exception {
        server.answer("/promise/category/getTaskCategory", "[{\"categoryId\":3,\"name\":\"学习\"},{\"categoryId\":5,\"name\":\"运动\"}]");
        server.answer("/promise/task/search", "{\"list\":[],\"hasMore\":false}");
        server.answer("/promise/task/create", "{\"taskId\":\"n1\",\"name\":\"跳绳\",\"taskType\":1}");
        CustomRewardTest.iconPackDownloaded(IconPackLoader.TASK_ICON_DIR);
        CreateCustomizeTaskNameActivity namePage = openNamePage(server);

        // a name the library lacks: the page invites 下一步, which shows once there is a name
        namePage.nameInput.setText("跳绳");
        TaskBackend.idleUntil(() -> namePage.messageView.getText().length() > 0);
        assertEquals("没有找到相关任务，点击“下一步”创建任务吧！", namePage.messageView.getText().toString());
        assertEquals("下一步", namePage.nextButton.getText().toString());
        Screens.draw(namePage.nameInput, "name");
        Screens.assertOnScreen(namePage.messageView, namePage.findViewById(R.id.btn_close));
        Screens.tap(namePage.nextButton);
        Intent create = shadowOf(namePage).getNextStartedActivityForResult().intent;
        CreateCustomizeTaskActivity activity = Robolectric.buildActivity(CreateCustomizeTaskActivity.class, create).setup().visible().get();
        View save = activity.findViewById(R.id.btn_save);
        TaskBackend.idleUntil(() -> activity.nameInput.length() > 0);
        assertEquals("跳绳", activity.nameInput.getText().toString());

        assertEquals("请输入任务描述", toastAfterTap(save));
        activity.descriptionInput.setText("每天跳绳100下");
        assertEquals("请选择\"所属类别\"", toastAfterTap(save));

        // the categories come from the server and the icons from the pack; a finger picks the second of each
        TaskBackend.idleUntil(() -> activity.tagList.getChildCount() >= 2 && activity.iconList.getChildCount() >= 2);
        Screens.draw(save, "create");
        Screens.assertOnScreen(activity.findViewById(R.id.btn_close), activity.nameInput, activity.descriptionInput);
        Screens.tap(activity.tagList.getChildAt(1));
        assertEquals(5, activity.task.getCategoryId());
        assertEquals("请选择一个图标", toastAfterTap(save));
        Screens.tap(activity.iconList.getChildAt(1));
        assertEquals(activity.iconAdapter.getItem(1).getNameWithoutExtension(), activity.task.getCoverImgName());

        // the options, the reminder and the upload check box lie further down the page: a finger brings them up
        TaskPageTest.swipeUp(activity.iconList);
        Screens.draw(save, "create-options");
        Screens.assertOnScreen(activity.frequencyWidget, activity.timingWidget);
        return activity;
    }

    @Test
    public void atTheQuotaTheListOffersSharingTheApp() throws Exception {
        server.answer("/promise/task/getIsCreate", "{\"canCreate\":false,\"action\":1,\"msg\":\"自定义任务已达上限，分享后可再创建\"}");
        CreateTaskActivity list = openTaskList();
        Screens.tap(list.findViewById(R.id.btn_create_customize_task));
        ShowCreateCustomizeQualificationsActivity quota = Robolectric.buildActivity(ShowCreateCustomizeQualificationsActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().visible().get();
        Screens.draw(quota.okButton, "quota");
        assertEquals("自定义任务已达上限，分享后可再创建", quota.messageText.getText().toString());
        assertEquals("分享", quota.okButton.getText().toString());
        Screens.assertOnScreen(quota.messageText, quota.okButton);
        Screens.tap(quota.findViewById(R.id.iv_close));
        assertTrue(quota.isFinishing());
    }
}
