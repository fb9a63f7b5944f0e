package com.ixrorel.promise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.ui.SplashActivity;
import com.ixrorel.promise.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.AppPrefKeys;
import app.store.AppStore;
import app.store.ShadowMMKV;
import index.IndexFragment;
import startup.DataPreloadTask;
import standin.backend.BackendServer;
import user.UserManager;

/** The app starting as Android starts it: Application, the launcher's privacy dialog, then login or the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class StartChainTest {

    BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
    }

    @After
    public void stopBackend() {
        server.stop();
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null, millis);
        return next[0];
    }

    @Test
    public void applicationReadsTheServerFromItsSettings() {
        assertEquals(server.scheme(), ApiConstants.serverScheme);
        assertEquals(server.host(), ApiConstants.serverHost);
    }

    @Test
    public void refusingThePrivacyTermsClosesTheApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(splash.get().isFinishing());
        assertFalse(AppPrefKeys.SystemInit.isInitialized());
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void agreeingOpensLoginWhenNobodyIsLoggedIn() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppPrefKeys.SystemInit.isInitialized());
        Intent next = nextStarted(splash.get(), 5000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(server.awaitCall("/app/version/getLaunchMedia", 2000));
    }

    @Test
    public void aLoggedInStartAsksForTheUserConfigAndOpensTheMainScreen() throws Exception {
        AppPrefKeys.SystemInit.markInitialized();
        logIn();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = nextStarted(splash.get(), 6000);
        assertNotNull(next);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(server.awaitCall("/promise/user/config/getUserConfig", 1000));
    }

    static void logIn() {
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
    }

    @Test
    public void loginSendsTheCodeOpensTheCodePageAndGoesOnOnceLoggedIn() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setData(Uri.parse("promise://task?id=1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        login.phoneInput.setText("1380000");
        login.nextButton.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("/user/secure/sendSms").isEmpty());

        login.phoneInput.setText("13800000001");
        login.nextButton.performClick();
        assertEquals("13800000001", server.awaitCall("/user/secure/sendSms", 3000).field("mobile"));
        Intent codePage = nextStarted(login, 3000);
        assertEquals(LoginActivity.VERIFY_SMS_CODE_ACTIVITY, codePage.getComponent().getClassName());
        assertEquals("13800000001", codePage.getStringExtra("phone"));

        // the code page logs in and answers RESULT_OK
        logIn();
        shadowOf(login).receiveResult(codePage, Activity.RESULT_OK, null);
        Intent index = shadowOf(login).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
        assertEquals("promise://task?id=1", index.getDataString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theMainScreenHostsTheTabsAndSwitchesWithoutTheTabsOfPartsNotBuilt() throws Exception {
        logIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        IndexFragment fragment = (IndexFragment) index.fragment;
        assertEquals(5, fragment.bottomNavigation.items.size());
        for (int position = 2; position <= 5; position++) {
            fragment.bottomNavigation.items.get(position - 1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(position, fragment.currentIndex);
        }
        assertNotNull(server.awaitCall("/message/v2/message/getTotalNoRead", 5000));
    }

    @Test
    public void theSettingsStartupTaskAsksItsServerAndKeepsTheAnswer() throws Exception {
        // the main screen makes its startup tasks on a worker thread
        Thread worker = new Thread(() -> {
            try {
                new DataPreloadTask().made(RuntimeEnvironment.getApplication());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        worker.join(5000);
        assertNotNull(server.awaitCall("/app/config/getConfig", 3000));
        waitFor(() -> UserManager.getInstance().getAppSettings() != null, 3000);
        assertTrue(UserManager.getInstance().getAppSettings().canAutoPlay);
    }
}
