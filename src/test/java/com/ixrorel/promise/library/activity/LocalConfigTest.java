package com.ixrorel.promise.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.LocalConfigItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.store.AppStore;
import app.logging.Logger;
import user.UserManager;

/** Job 90: the developer tools: the develop switch, the server page, the crash test's warning, log level and log server. */
public class LocalConfigTest extends P12ScreenTest {

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void theToolsOpenTheirPagesAndKeepTheirSettings() throws Exception {
        ActivityController<LocalConfigActivity> page = Robolectric.buildActivity(LocalConfigActivity.class).setup();
        LocalConfigActivity tools = page.get();
        ((LocalConfigItemView) tools.findViewById(R.id.config_switch)).switchView.performClick();
        assertTrue(AppStore.getInstance().getBoolean2("local_config_develop", false));

        tools.findViewById(R.id.item_server_address).performClick();
        assertEquals(ChangeSeverActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.item_crash).performClick();
        assertNotNull(findByText(dialog(), "你确定要测试崩溃吗？"));
        ShadowDialog.getLatestDialog().dismiss();

        int level = Logger.level;
        tools.findViewById(R.id.item_log).performClick();
        LogSettingActivity log = Robolectric.buildActivity(LogSettingActivity.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        log.channelTv.performClick();
        findByText(dialog(), "错误").performClick();
        assertEquals(4, Logger.level);
        log.inputAddress.setText("127.0.0.1");
        log.inputPort.setText("9999");
        log.findViewById(R.id.btn_save).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(9999, UserManager.getInstance().getConfig().getPort());
        log.findViewById(R.id.btn_ok).performClick();
        assertFalse(log.findViewById(R.id.btn_ok).isEnabled());

        page.pause().resume();
        assertEquals("错误", ((LocalConfigItemView) tools.findViewById(R.id.item_log)).subTitleView.getText().toString());
        Logger.level = level;
    }
}
