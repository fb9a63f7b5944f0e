/*
 * Checks the receiver that uploads the push token. A logged-in user is set up, a token is
 * broadcast with the receiver's action, and the local server's record of /user/device/updateToken
 * is inspected. An accepted token must be stored in AppStore under the receiver's keys with token
 * type 6. A refused call must leave the store without the token key. An empty token must not
 * produce a request at all. Each test starts its own server through serve, and stop() shuts it
 * down if one was started.
 */
package com.ixrorel.promise.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** The push token the push side broadcasts is uploaded to /user/device/updateToken and kept once accepted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class TokenUploadTest {

    private BackendServer server;

    @Before
    public void login() {
        ShadowMMKV.VALUES.clear();
        // Clearing the singleton makes getInstance build a fresh manager, so no user carries over
        // from another test.
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
    }

    @After
    public void stop() {
        // The server exists only if the test called serve.
        if (server != null) server.stop();
    }

    /**
     * Starts the given backend on a free port and points the API scheme and host at it.
     */
    private void serve(BackendServer backend) throws Exception {
        server = backend.start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
    }

    private static void broadcast(String token) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(TokenUploadReceiver.ACTION_TOKEN_UPLOAD).putExtra("token", token));
        // Idling delivers the broadcast to receivers registered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles for about one second (50 rounds of 20 ms), so a reply handled asynchronously has time
     * to land before the negative checks.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aBroadcastTokenIsUploadedAndKept() throws Exception {
        serve(new BackendServer());
        broadcast("push-token-1");

        RecordedCall call = server.awaitCall("/user/device/updateToken", 5000);
        assertNotNull(call);
        assertEquals("push-token-1", call.field("deviceToken"));
        // The token type travels as the text 6 and is stored as the integer 6.
        assertEquals("6", call.field("tokenType"));
        // Storing the token follows the reply, so this polls for up to 5 s (250 rounds of 20 ms).
        for (int i = 0; i < 250 && !AppStore.getInstance().containsKey(TokenUploadReceiver.DEVICE_TOKEN_KEY); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("push-token-1", AppStore.getInstance().getString(TokenUploadReceiver.DEVICE_TOKEN_KEY, ""));
        assertEquals(6, AppStore.getInstance().getInt(TokenUploadReceiver.DEVICE_TOKEN_TYPE_KEY, 0));
    }

    @Test
    public void aRefusedTokenIsNotKeptAndAnEmptyOneIsNotSent() throws Exception {
        // a backend without the updateToken answer refuses it
        File empty = Files.createTempDirectory("backend").toFile();
        // The server is built over an empty directory, so it holds no canned answers.
        serve(new BackendServer(empty));
        broadcast("push-token-2");
        assertNotNull(server.awaitCall("/user/device/updateToken", 5000));
        settle();
        // The refused token must not be kept.
        assertFalse(AppStore.getInstance().containsKey(TokenUploadReceiver.DEVICE_TOKEN_KEY));

        // Clearing calls ensures the earlier request cannot satisfy the check below.
        server.clearCalls();
        broadcast("");
        settle();
        // A 300 ms wait returning null shows that the empty token produced no request.
        assertNull(server.awaitCall("/user/device/updateToken", 300));
    }
}
