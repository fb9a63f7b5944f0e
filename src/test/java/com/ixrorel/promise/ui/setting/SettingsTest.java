package com.ixrorel.promise.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ContactUsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.store.AppStore;
import user.UserManager;

/** Jobs 6, 84 and 86: log out from the settings, the sound switch, and contact us. */
public class SettingsTest extends P12ScreenTest {

    @Test
    public void logOutEndsTheSessionAndOpensLoginAlone() throws Exception {
        signIn();
        NewSettingActivity activity = Robolectric.buildActivity(NewSettingActivity.class).setup().get();

        activity.findViewById(R.id.btn_logout).performClick();

        assertTrue(waitFor(activity::isFinishing));
        assertEquals(1, server.calls("/user/login/logout").size());
        assertFalse(UserManager.getInstance().isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.ixrorel.promise.ui.login.LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void soundSwitchIsOnByDefaultAndRemembered() {
        CommonSettingActivity activity = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
        Switch voice = activity.findViewById(R.id.switch_voice);
        assertTrue(voice.isChecked());

        voice.performClick();

        assertFalse(AppStore.getInstance().getBoolean2(CommonSettingActivity.VOICE_SETTING_KEY, true));
        assertEquals("音效已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(Robolectric.buildActivity(CommonSettingActivity.class).setup().get().voiceSwitch.isChecked());
    }

    @Test
    public void contactUsCopiesTheQqNumberAndTheWeChatId() {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.findViewById(R.id.btn_copy_qq).performClick();
        assertEquals(ContactUsActivity.QQ_NUMBER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.btn_copy_wx).performClick();
        assertEquals(ContactUsActivity.WECHAT_ID, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
