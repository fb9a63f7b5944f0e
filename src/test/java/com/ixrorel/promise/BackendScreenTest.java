package com.ixrorel.promise;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.basic.AppRestarter;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.params.RequestHeaderBuilder;
import app.store.ShadowMMKV;
import app.util.GsonUtils;
import standin.backend.BackendServer;
import user.UserManager;

/**
 * Screens of the account and family part against the backend stand-in: a fresh store, the app
 * pointed at the stand-in, and the user of its login answer signed in with the children it lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public abstract class BackendScreenTest {

    public BackendServer server;

    @Before
    public void startBackend() throws Exception {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        ApiConstants.appVersion = "1.0.0";
        RequestHeaderBuilder.clientSession = null;
        AppRestarter.setMode(0);
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The stand-in's data value for a path, with its base address filled in. */
    public String data(String path) throws Exception {
        String text = new String(Files.readAllBytes(new File(BackendServer.DEFAULT_DATA_DIR, path + ".json").toPath()),
                StandardCharsets.UTF_8);
        return text.replace("${base}", server.baseUrl()).replace("${host}", server.host());
    }

    public MemberBean signIn() throws Exception {
        MemberBean member = GsonUtils.gson.fromJson(data("user/login/mobile"), MemberBean.class);
        UserManager.getInstance().setUser(member);
        List<ChildDetailBean> children = GsonUtils.gson.fromJson(data("promise/child/getChildByUserIdAll"),
                new TypeToken<List<ChildDetailBean>>() {
                }.getType());
        UserManager.getInstance().setChildren(children);
        UserManager.getInstance().setCurrentChild(children.get(0));
        return member;
    }

    /**
     * Taps the view that picks a picture, picks one in the system picker and lets the crop screen
     * crop it: the page gets both answers as on a device.
     */
    public void pickPicture(Activity page, View view) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Screens.tap(view);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        File picture = new File(BackendServer.DEFAULT_DATA_DIR, "files/images/avatar_child1.png");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture.getAbsoluteFile())));
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        waitFor(cropper::isFinishing);
        shadowOf(page).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The bytes the stand-in's object storage keeps under this uploaded file's address. */
    public byte[] uploaded(String url) {
        return server.upload(url.substring((server.baseUrl() + BackendServer.FILES_PATH).length()));
    }

    /** The view under root showing this text (a dialog's button). */
    public static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
