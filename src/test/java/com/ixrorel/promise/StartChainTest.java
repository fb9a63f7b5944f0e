/*
 * Runs the app's start under Robolectric against a BackendServer that every test gets fresh: the
 * @Before method points the app's settings at it, and the @After method stops it and resets the
 * shadowed store and the user singleton, so no login or flag leaks into the next test. Tests build
 * activities through controllers and tap through Screens, so each touch passes through the real
 * window. Then they read from the shadows which activity was started, and from the server's
 * recorded calls what reached it. waitFor and nextStarted poll the main looper against wall-clock
 * deadlines, because answers come back from other threads.
 */
package com.ixrorel.promise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.memory.BufferMemoryChunk;
import com.facebook.imagepipeline.memory.MemoryChunk;
import com.facebook.imagepipeline.memory.MemoryPooledByteBuffer;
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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.util.AdvertisingHelper;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.promise.beans.AdvertisingBean;
import com.ixrorel.promise.view.AdvertisingPictureWidget;
import com.ixrorel.promise.view.AdvertisingWidget;
import app.store.AppPrefKeys;
import app.store.AppStore;
import app.store.ShadowMMKV;
import index.IndexFragment;
import startup.DataPreloadTask;
import startup.SettingsLoadTask;
import com.ixrorel.promise.activities.NewVersionActivity;
import standin.backend.BackendServer;
import state.AppState;
import user.UserManager;

/** The app starting as Android starts it: Application, the launcher's privacy dialog, then login or the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class StartChainTest {

    /**
     * Static so the static helpers, cacheAdvert among them, can build URLs from baseUrl; a new
     * server is assigned before each test.
     */
    static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Started before the settings are written, because the scheme and host are read from the
        // running server.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
    }

    @After
    public void stopBackend() {
        server.stop();
        // Clearing the shadow store's values and the user singleton keeps stored flags, cached
        // adverts and a user set by logIn from reaching the next test.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    /**
     * Stops as soon as done holds or millis pass, running due main-looper work and sleeping 20 ms
     * on each pass. It always idles once more at the end, so work posted by the final state runs
     * too. It returns nothing, so callers check the condition again themselves.
     */
    static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, and the
     * one-slot array lets the lambda hand it out; the result is null when nothing started before
     * the deadline.
     */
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

    /**
     * LoginActivity serves as any activity here: the test expects status 1 after setup, 2 after
     * pause and stop, and 1 again after start and resume. It idles after each step so callbacks
     * posted to the looper have run before each assertion.
     */
    @Test
    public void theAppTellsWhenItComesToTheFrontAndGoesToTheBack() {
        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppState.status);
        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppState.status);
        page.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppState.status);
    }

    @Test
    public void refusingThePrivacyTermsClosesTheApp() {
        // Without SystemInit marked, setup shows the privacy dialog; tapping cancel must finish
        // the launcher, leave SystemInit unmarked and start nothing.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        Screens.tap(dialog.findViewById(R.id.btn_cancel));
        assertTrue(splash.get().isFinishing());
        assertFalse(AppPrefKeys.SystemInit.isInitialized());
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void agreeingOpensLoginWhenNobodyIsLoggedIn() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // the dialog names what is agreed to
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's title text is checked first, so the tap below finds the agree button inside
        // this dialog; agreeing marks SystemInit at once, before any page starts.
        assertNotNull(BackendScreenTest.findByText(dialog, "用户协议与隐私政策"));
        Screens.tap(BackendScreenTest.findByText(dialog, "同意"));
        assertTrue(AppPrefKeys.SystemInit.isInitialized());
        // The next page starts only after asynchronous work, hence the 5 s poll; the launch-media
        // request is awaited only after it.
        Intent next = nextStarted(splash.get(), 5000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(server.awaitCall("/app/version/getLaunchMedia", 2000));
    }

    @Test
    public void aLoggedInStartAsksForTheUserConfigAndOpensTheMainScreen() throws Exception {
        // Marking SystemInit first skips the dialog (checked just below), and logIn makes the
        // launcher head for IndexActivity instead of login.
        AppPrefKeys.SystemInit.markInitialized();
        logIn();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        // the day's quote and the logo show inside the window
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(SplashActivity.DEFAULT_CONTENT, splash.get().titleView.getText().toString());
        Screens.assertOnScreen(splash.get().titleView, splash.get().authorView, splash.get().findViewById(R.id.image_view_logo));
        Intent next = nextStarted(splash.get(), 6000);
        assertNotNull(next);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(server.awaitCall("/promise/user/config/getUserConfig", 1000));
    }

    /**
     * Sets a user whose only field is an access token; the logged-in paths in these tests rely on
     * that alone.
     */
    static void logIn() {
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
    }

    @Test
    public void loginSendsTheCodeOpensTheCodePageAndGoesOnOnceLoggedIn() throws Exception {
        // The data URI given to login is expected to reach IndexActivity unchanged once the login
        // succeeds.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setData(Uri.parse("promise://task?id=1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        // A seven-digit number is refused before any request: a toast shows and the server records
        // no sendSms call.
        login.phoneInput.setText("1380000");
        Screens.tap(login.nextButton);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("/user/secure/sendSms").isEmpty());

        login.phoneInput.setText("13800000001");
        Screens.tap(login.nextButton);
        // awaitCall returns the recorded request, whose mobile field must be the number typed in;
        // the code page then gets the same number as its phone extra.
        assertEquals("13800000001", server.awaitCall("/user/secure/sendSms", 3000).field("mobile"));
        Intent codePage = nextStarted(login, 3000);
        assertEquals(com.ixrorel.promise.ui.login.VerifySmsCodeActivity.class.getName(), codePage.getComponent().getClassName());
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
    public void theMainScreenHostsTheFiveTabsAndSwitchesBetweenThem() throws Exception {
        logIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Items are tapped by list index position - 1 while currentIndex is compared to position,
        // so it counts from 1: position 5 taps items.get(4). The last tab shows
        // PersonIndexFragment.
        IndexFragment fragment = (IndexFragment) index.fragment;
        assertEquals(5, fragment.bottomNavigation.items.size());
        for (int position = 2; position <= 5; position++) {
            Screens.tap(fragment.bottomNavigation.items.get(position - 1));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(position, fragment.currentIndex);
        }
        assertTrue(fragment.currentFragment instanceof app.album.PersonIndexFragment);
        assertNotNull(server.awaitCall("/message/v2/message/getTotalNoRead", 5000));
        // three seconds after the start the startup tasks ask their servers
        assertNotNull(server.awaitCall("/app/config/getConfig", 8000));
        assertNotNull(server.awaitCall("/app/advert/getByCode", 3000));
    }

    @Test
    public void theSettingsStartupTasksAskTheirServerAndKeepTheAnswers() throws Exception {
        logIn();
        // the main screen makes its startup tasks on a worker thread
        Thread worker = new Thread(() -> {
            try {
                new DataPreloadTask().made(RuntimeEnvironment.getApplication());
                new SettingsLoadTask().made(RuntimeEnvironment.getApplication());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        worker.join(5000);
        assertNotNull(server.awaitCall("/app/config/getConfig", 3000));
        assertNotNull(server.awaitCall("/promise/user/config/getUserConfig", 3000));
        // Polling idles the main looper, so answers handed back through it are kept; the asserted
        // values then come from the server's replies.
        waitFor(() -> UserManager.getInstance().getAppSettings() != null && UserManager.getInstance().getAbTest() != null, 3000);
        assertTrue(UserManager.getInstance().getAppSettings().canAutoPlay);
        assertEquals(1, UserManager.getInstance().getAbTest().getAbTest().getStatus());
    }

    static AdvertisingBean cacheAdvert(String md5) throws Exception {
        AdvertisingHelper helper = new AdvertisingHelper();
        AdvertisingBean bean = new AdvertisingBean();
        bean.setType(2);
        bean.setMediaUrl(server.baseUrl() + "/files/advert/splash.png");
        bean.setBeginTime(System.currentTimeMillis() - 60000);
        bean.setEndTime(System.currentTimeMillis() + 60000);
        bean.setDuration(5000);
        bean.setUrl("promise://task?id=7");
        File media = helper.getMediaFile(RuntimeEnvironment.getApplication(), bean.getMediaUrl());
        media.getParentFile().mkdirs();
        Files.copy(new File("stubs/backend/data/files/advert/splash.png").toPath(), media.toPath(), StandardCopyOption.REPLACE_EXISTING);
        bean.setMd5(md5 != null ? md5 : MD5.file(media.getPath()));
        helper.save(bean);
        return bean;
    }

    /** The splash screen showing the cached picture advert (5 s), which is its last child. */
    static View splashAdvert(SplashActivity[] splash) throws Exception {
        AppPrefKeys.SystemInit.markInitialized();
        cacheAdvert(null);
        splash[0] = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The advert is expected to be the root layout's last child, and its skip button must be
        // on screen before the tests go on.
        View advert = splash[0].rootLayout.getChildAt(splash[0].rootLayout.getChildCount() - 1);
        assertTrue(advert instanceof AdvertisingPictureWidget);
        Screens.assertOnScreen(advert.findViewById(R.id.btn_jump));
        return advert;
    }

    @Test
    public void tappingTheCachedSplashAdvertOpensItsLink() throws Exception {
        SplashActivity[] page = new SplashActivity[1];
        View advert = splashAdvert(page);
        SplashActivity splash = page[0];
        // With nobody logged in, tapping the advert's body opens login carrying the advert's link
        // as its data.
        Screens.tap(advert);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("promise://task?id=7", next.getDataString());
    }

    @Test
    public void skippingTheSplashAdvertOpensTheNextPageOnlyOnce() throws Exception {
        SplashActivity[] splash = new SplashActivity[1];
        View advert = splashAdvert(splash);
        // getNextStartedActivity takes the first intent off the queue, so nextStarted can only
        // find a second one; the 7 s wait outlasts the advert's 5 s duration.
        Screens.tap(advert.findViewById(R.id.btn_jump));
        Intent next = shadowOf(splash[0]).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // the advert's countdown would have run out by now: it opens no second page
        assertNull(nextStarted(splash[0], 7000));
    }

    @Test
    public void anAdvertWhoseFileDoesNotMatchItsMd5IsNotShown() throws Exception {
        AppPrefKeys.SystemInit.markInitialized();
        // A checksum the copied file does not have: no AdvertisingWidget child may appear, nothing
        // starts within the first second, and login follows within the next three.
        cacheAdvert("0123456789abcdef0123456789abcdef");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < splash.rootLayout.getChildCount(); i++) {
            assertFalse(splash.rootLayout.getChildAt(i) instanceof AdvertisingWidget);
        }
        assertNull(nextStarted(splash, 1000));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash, 3000).getComponent().getClassName());
    }

    @Test
    public void lowMemoryEmptiesTheImageMemoryCache() {
        // The pipeline must be configured before getInstance is used. The test closes its own
        // reference to the 8-byte buffer once it is cached, yet the cache must still hold the key
        // until TRIM_MEMORY_COMPLETE reaches the Application.
        new app.imagepipeline.PipelineConfigFactory().configureImagePipeline(RuntimeEnvironment.getApplication());
        MemoryCache<CacheKey, PooledByteBuffer> cache = ImagePipelineFactory.getInstance().getEncodedMemoryCache();
        CacheKey key = new SimpleCacheKey("cover");
        cache.cache(key, CloseableReference.of(new MemoryPooledByteBuffer(CloseableReference.of((MemoryChunk) new BufferMemoryChunk(8), MemoryChunk::close), 8))).close();
        assertTrue(cache.contains(key));
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertFalse(cache.contains(key));
    }

    @Test
    public void aForcedUpdateIsDownloadedShownAndInstalledThroughTheFileProvider() throws Exception {
        // Overrides the version check with a forced update (isForce 1) whose download points at a
        // zip the same server serves.
        server.answer("/app/version/checkVersion", "{\"version\":\"2.2.0\",\"isForce\":1,\"message\":\"新版本\","
                + "\"downloadUrl\":\"" + server.baseUrl() + "/files/icons/icon_pack.zip\"}");
        logIn();
        // the main screen's startup chain (three seconds after its delayed start) opens the update page
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent[] page = new Intent[1];
        // The main screen may start other pages first, so every started intent is drained until
        // the update page turns up, for up to 10 s.
        waitFor(() -> {
            Intent next;
            while (page[0] == null && (next = shadowOf(index).getNextStartedActivity()) != null) {
                if (NewVersionActivity.class.getName().equals(next.getComponent().getClassName())) page[0] = next;
            }
            return page[0] != null;
        }, 10000);
        assertNotNull(page[0]);
        // The bean's extra holds the downloaded file's path; a non-empty file shows the download
        // finished before the page opened.
        assertTrue(new File(page[0].<com.ixrorel.promise.beans.CheckVersionBean>getParcelableExtra("bean").getExtra()).length() > 0);
        NewVersionActivity update = Robolectric.buildActivity(NewVersionActivity.class, page[0]).setup().get();
        Screens.assertOnScreen(update.tvTitle);
        assertEquals("最新版本 2.2.0", update.tvTitle.getText().toString());
        // A forced update hides cancel; tapping OK must start ACTION_VIEW with the package-archive
        // type on a URI from the app's file provider authority.
        assertEquals(View.GONE, update.btnCancel.getVisibility());
        Screens.tap(update.findViewById(R.id.btn_ok));
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ixrorel.promise.file.provider", install.getData().getAuthority());
    }
}
