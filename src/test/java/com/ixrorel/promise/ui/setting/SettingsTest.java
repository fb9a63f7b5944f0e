/*
 * Covers three settings flows: logging out clears the session and restarts at login, the sound
 * switch saves its state in AppStore, and the contact page copies both ids to the clipboard.
 */
package com.ixrorel.promise.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.ContactUsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.store.AppStore;
import user.UserManager;

/** Log out from the settings, the sound switch, and contact us. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends BackendScreenTest {

    @Test
    public void logOutEndsTheSessionAndOpensLoginAlone() throws Exception {
        signIn();
        NewSettingActivity activity = Robolectric.buildActivity(NewSettingActivity.class).setup().get();

        Screens.tap(activity.findViewById(R.id.btn_logout));

        // Logout goes through the server first, so the test waits for the activity to finish.
        assertTrue(waitFor(activity::isFinishing));
        // Exactly one logout request is sent.
        assertEquals(1, server.calls("/user/login/logout").size());
        assertFalse(UserManager.getInstance().isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.ixrorel.promise.ui.login.LoginActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK leaves the login screen alone in a new task; the test
        // requires exactly these flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void soundSwitchIsOnByDefaultAndRemembered() {
        // Needs no sign-in, because the switch reads only local storage.
        CommonSettingActivity activity = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
        Switch voice = activity.findViewById(R.id.switch_voice);
        // Checked when nothing has been stored, since the stored value defaults to true.
        assertTrue(voice.isChecked());

        Screens.tap(voice);

        // Reading with a default of true returns false only if false was actually written.
        assertFalse(AppStore.getInstance().getBoolean(CommonSettingActivity.VOICE_SETTING_KEY, true));
        assertEquals("音效已关闭", ShadowToast.getTextOfLatestToast());
        // A freshly built screen reads the stored value and shows the switch off.
        assertFalse(Robolectric.buildActivity(CommonSettingActivity.class).setup().get().voiceSwitch.isChecked());
    }

    @Test
    public void contactUsCopiesTheQqNumberAndTheWeChatId() throws Exception {
        // from the settings' 联系我们; both pages show their back button
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        Screens.draw(settings.findViewById(R.id.iv_back), "settings");
        Screens.tap(settings.findViewById(R.id.item_contact_us));
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Screens.draw(activity.findViewById(R.id.iv_back), "contact-us");
        Screens.assertOnScreen(findByText(activity.getWindow().getDecorView(), "联系我们"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        Screens.tap(activity.findViewById(R.id.btn_copy_qq));
        // Each copy replaces the clipboard's primary clip, so item 0 holds the latest copied text.
        assertEquals(ContactUsActivity.QQ_NUMBER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Screens.tap(activity.findViewById(R.id.btn_copy_wx));
        assertEquals(ContactUsActivity.WECHAT_ID, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // Each back button finishes only its own page.
        Screens.tap(activity.findViewById(R.id.iv_back));
        assertTrue(activity.isFinishing());
        Screens.tap(settings.findViewById(R.id.iv_back));
        assertTrue(settings.isFinishing());
    }
}
