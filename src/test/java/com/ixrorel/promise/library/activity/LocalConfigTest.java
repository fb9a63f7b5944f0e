/*
 * Drives the developer tools screen through one pass of taps and checks the state each tap leaves.
 * The develop switch writes a flag to AppStore, and the server item starts ChangeSeverActivity.
 * The crash item only raises a confirming dialog. The log item starts LogSettingActivity, where a
 * channel choice changes the static Logger.level and saving an address and port updates the user's
 * config. The order matters, since each dialog lookup reads the latest dialog shown.
 */
package com.ixrorel.promise.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.view.LocalConfigItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.store.AppStore;
import app.logging.Logger;
import user.UserManager;

/** The developer tools: the develop switch, the server page, the crash test's warning, log level and log server. */
public class LocalConfigTest extends BackendScreenTest {

    /**
     * Root view of the most recently shown dialog, used to find its options by their text; it
     * needs a dialog to have been shown, or getLatestDialog gives null.
     */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void theToolsOpenTheirPagesAndKeepTheirSettings() throws Exception {
        ActivityController<LocalConfigActivity> page = Robolectric.buildActivity(LocalConfigActivity.class).setup();
        LocalConfigActivity tools = page.get();
        Screens.tap(((LocalConfigItemView) tools.findViewById(R.id.config_switch)).switchView);
        assertTrue(AppStore.getInstance().getBoolean("local_config_develop", false));

        Screens.tap(tools.findViewById(R.id.item_server_address));
        assertEquals(ChangeSeverActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        Screens.tap(tools.findViewById(R.id.item_crash));
        assertNotNull(findByText(dialog(), "你确定要测试崩溃吗？"));
        // Dismissed so that the later lookup finds the log channel's dialog rather than this one.
        ShadowDialog.getLatestDialog().dismiss();

        // Logger.level is static and shared by every test in the process, so its value is kept
        // here and put back at the end.
        int level = Logger.level;
        Screens.tap(tools.findViewById(R.id.item_log));
        LogSettingActivity log = Robolectric.buildActivity(LogSettingActivity.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        Screens.tap(log.channelTv);
        Screens.tap(findByText(dialog(), "错误"));
        // Picking that entry in the channel dialog sets the level to 4.
        assertEquals(4, Logger.level);
        log.inputAddress.setText("127.0.0.1");
        log.inputPort.setText("9999");
        Screens.tap(log.findViewById(R.id.btn_save));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The port typed as text is stored in the user config as the number 9999.
        assertEquals(9999, UserManager.getInstance().getConfig().getPort());
        Screens.tap(log.findViewById(R.id.btn_ok));
        assertFalse(log.findViewById(R.id.btn_ok).isEnabled());

        // Pausing and resuming the tools page makes it read the chosen level again, which the log
        // item then shows as its subtitle.
        page.pause().resume();
        assertEquals("错误", ((LocalConfigItemView) tools.findViewById(R.id.item_log)).subTitleView.getText().toString());
        Logger.level = level;
    }
}
