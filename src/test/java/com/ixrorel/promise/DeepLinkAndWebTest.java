package com.ixrorel.promise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.activities.message.ChatAtActivity;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.store.AppStore;
import app.store.ShadowMMKV;
import index.IndexFragment;
import standin.backend.BackendServer;
import user.UserManager;

/** Links into the app (deeplink.DeepLinkRouter on the main screen) and a web page talking to the app through its bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class DeepLinkAndWebTest {

    BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // start(0) runs the server on a port chosen for this test.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        StartChainTest.logIn();
    }

    @After
    public void stopBackend() {
        server.stop();
        // Clearing the store and the user singleton keeps one test's login from carrying over into
        // the next.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    static Intent link(String pathAndQuery) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("ixrorel-promise://app" + pathAndQuery));
    }

    static IndexActivity mainScreen(Intent start) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class);
        if (start != null) {
            // Only the data URI of the link is copied onto an explicit intent for the main screen;
            // null starts it without a link.
            intent.setData(start.getData());
        }
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        // Runs posted work so the routing has already happened when the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    @Test
    public void aLinkTheAppIsStartedWithOpensItsWebPage() {
        IndexActivity index = mainScreen(link("/h/d?url=https%3A%2F%2Fpages.example%2Fa.html"));
        Intent next = shadowOf(index).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The percent-encoded url parameter arrives decoded as the extra "url".
        assertEquals("https://pages.example/a.html", next.getStringExtra("url"));
    }

    @Test
    public void aChatLinkWithoutAnAtMessageOpensTheGroupChat() {
        IndexActivity index = mainScreen(link("/c/c?gid=g-1&bid=7"));
        Intent next = shadowOf(index).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ChatAtActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g-1", next.getStringExtra("groupId"));
        // The link has no at-message id, yet the extra is 0 rather than the default -1, so the
        // router always puts it.
        assertEquals(0L, next.getLongExtra("atMsgContentId", -1));
    }

    @Test
    public void linksArrivingLaterOpenScreensAndSwitchTabs() throws Exception {
        ActivityController<IndexActivity> page = Robolectric.buildActivity(IndexActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        IndexActivity index = page.get();
        // A later link arrives through newIntent on the running activity; its cid 20001 becomes
        // the id of the ChildDetailBean under "child".
        page.newIntent(link("/d/t?cid=20001"));
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(CreateTaskActivity.class.getName(), next.getComponent().getClassName());
        // the list screen reads the child it edits as a ChildDetailBean
        assertEquals("20001", ((ChildDetailBean) next.getParcelableExtra("child")).getChildId());
        assertTrue(next.getBooleanExtra("from_setting", false));
        // "/d" switches to the Me tab (the fifth), as a tap would after 200 ms
        page.newIntent(link("/d"));
        // Idling for 300 ms covers the 200 ms delay before the tab switches.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(5, ((IndexFragment) index.fragment).currentIndex);
        // an unknown path and a link without a path open nothing
        page.newIntent(link("/no/such"));
        page.newIntent(new Intent(Intent.ACTION_VIEW));
        // Neither link starts an activity, so nothing is queued.
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void aGroupLinkAsksTheServerForTheGroupThenOpensIt() throws Exception {
        // Gives a canned answer; the router's request carries the link's cid as groupId, and the
        // answered groupName reaches the hobby screen.
        server.answer("/group/app/getGroup", "{\"groupId\":\"g1\",\"groupName\":\"Chess\"}");
        IndexActivity index = mainScreen(link("/f/i/g?cid=g1"));
        assertEquals("g1", server.awaitCall("/group/app/getGroup", 3000).field("groupId"));
        // Waits up to 3000 ms, since the request is answered on another thread.
        Intent next = StartChainTest.nextStarted(index, 3000);
        assertEquals("com.ixrorel.promise.activities.hobby.HobbyDetailActivity", next.getComponent().getClassName());
        assertEquals("Chess", ((HobbyBean) next.getParcelableExtra("interest")).getGroupName());
    }

    @Test
    public void aNewChildLinkStopsAtFiveChildren() {
        IndexActivity index = mainScreen(null);
        List<ChildDetailBean> children = new ArrayList<>();
        // With four children a new-child link opens the create screen; with a fifth it starts
        // nothing and shows a toast about the limit of five.
        for (int i = 0; i < 4; i++) {
            ChildDetailBean child = new ChildDetailBean();
            child.childId = "c" + i;
            children.add(child);
        }
        UserManager.getInstance().setChildren(children);
        index.onNewIntent(link("/d/c"));
        assertEquals(CreateChildFileActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        ChildDetailBean fifth = new ChildDetailBean();
        fifth.childId = "c4";
        children.add(fifth);
        UserManager.getInstance().setChildren(children);
        index.onNewIntent(link("/d/c"));
        assertNull(shadowOf(index).getNextStartedActivity());
        assertEquals("创建孩子不能超过5个", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWebPageLoadsAndReachesTheAppThroughItsBridge() throws Exception {
        MemberBean member = UserManager.getInstance().getUser();
        // Sets a known mobile number so the bridge's user answer can be checked for it.
        member.setMobile("13800000000");
        UserManager.getInstance().setUser(member);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "file:///android_asset/page.html").putExtra("title", "Page");
        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, start).setup();
        // Waits up to 3000 ms for the WebView to report a loaded URL.
        StartChainTest.waitFor(() -> shadowOf(webView(page.get())).getLastLoadedUrl() != null, 3000);
        ShadowWebView web = shadowOf(webView(page.get()));
        assertEquals("file:///android_asset/page.html", web.getLastLoadedUrl());

        // the page asks for the user: it gets the user's fields but not the access token
        Object bridge = web.getJavascriptInterface("__lzyzsdBridgeNative");
        call(bridge, "jsGetUser", null, "cb_1");
        String answer = web.getLastEvaluatedJavascript();
        // The evaluated script carries the callback id and the user's mobile number, but no token
        // field.
        assertTrue(answer, answer.contains("cb_1") && answer.contains("13800000000"));
        assertFalse(answer, answer.contains("token"));

        // the page offers a share: the share button shows beside the title and opens the share sheet
        call(bridge, "jsShowShare", "{\"shareUrl\": \"https://share.example/page\"}", null);
        View share = page.get().findViewById(R.id.btn_share);
        Screens.assertOnScreen(share);
        Screens.draw(share, "web-page-share");
        Screens.tap(share);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // the page posts to the app's server and gets the answer; a request naming another server is not sent
        BackendServer other = new BackendServer().start(0);
        server.answer("/web/echo", "{\"said\":\"hi\"}");
        // The "@" form names the second server, which must receive no call; the relative request
        // goes to the app's server with word = hi.
        call(bridge, "jsPostRequest", "{\"url\": \"@" + other.host() + "/web/echo\"}", "cb_2");
        call(bridge, "jsPostRequest", "{\"url\": \"/web/echo\", \"parameters\": {\"word\": \"hi\"}}", "cb_3");
        assertEquals("hi", server.awaitCall("/web/echo", 5000).field("word"));
        // The server's answer is passed back to the page as evaluated JavaScript containing
        // "said".
        assertTrue(Screens.await(() -> web.getLastEvaluatedJavascript().contains("said")));
        assertTrue(other.calls().isEmpty());
        other.stop();

        // the page opens an app link: the router opens the screen and the page closes
        call(bridge, "jsOpenUrl", "ixrorel-promise://app/d/t?cid=9", null);
        Intent next = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(CreateTaskActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.get().isFinishing());
    }

    static WebView webView(WebActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /**
     * Reaches the bridge's callHandler(handler, data, callbackId) by reflection, then idles the
     * main looper so its effects can be checked right away.
     */
    static void call(Object bridge, String handler, String data, String callbackId) throws Exception {
        bridge.getClass().getMethod("callHandler", String.class, String.class, String.class)
                .invoke(bridge, handler, data, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
