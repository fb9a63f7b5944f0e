/*
 * Runs PayFragment inside a bare host activity against a local backend and checks which pay
 * options it enables once it has loaded its pay info. setUp clears the shadowed key-value store
 * and the user singleton, signs in a member, starts a backend and points ApiConstants at it
 * through AppStore. The test then swaps in a second backend and waits on the host's count of info
 * updates before reading the fragment's two options. tearDown stops whichever server the field
 * holds last.
 */
package com.ixrorel.promise.ui.course.pay;

import com.ixrorel.promise.Screens;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ixrorel.promise.beans.course.CourseDetailBean;
import com.ixrorel.promise.beans.course.OrderBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import user.UserManager;

/** Course payment (the paying itself: CoursePageTest): without payment channels from the server only Alipay is left to try. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class CoursePayTest {

    /**
     * Hosts the fragment and acts as its PayCallback. infoUpdates counts onPayInfoUpdated calls,
     * so a test can wait until the fragment has reported its pay info.
     */
    public static class Host extends FragmentActivity implements PayFragment.PayCallback {
        PayFragment fragment;
        int infoUpdates;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The id is one above the platform content frame, so the container's id differs from
            // it and the transaction can target this view.
            root.setId(android.R.id.content + 1);
            setContentView(root);
            CourseDetailBean course = new CourseDetailBean();
            course.displayPrice = 9900;
            fragment = PayFragment.newInstance(course);
            // commitNow attaches the fragment synchronously, so the fragment field is usable as
            // soon as onCreate returns.
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment, PayFragment.TAG).commitNow();
        }

        @Override
        public void onPayFinished(int payWay, int code, OrderBean orderBean, String billId) {
        }

        @Override
        public void onPayInfoUpdated() {
            infoUpdates++;
        }
    }

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // With instance set to null, getInstance builds a fresh manager for the member set next.
        // Nothing stored by an earlier test carries over.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutPaymentChannelsOnlyAlipayIsLeftToTry() throws Exception {
        // Replaces the setUp server with one given a path that does not exist. Only the host
        // changes, since the scheme kept from setUp still applies. The store and ApiConstants both
        // get the new host before the activity starts.
        server.stop();
        server = new BackendServer(new java.io.File("/nonexistent")).start(0);
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverHost = server.host();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Waiting for exactly one update ensures the fragment has finished with its pay info
        // before the options are read.
        assertTrue(Screens.await(() -> host.infoUpdates == 1));
        assertTrue(host.fragment.aliOption.isEnabled());
        assertFalse(host.fragment.wxOption.isEnabled());
        assertFalse("nothing is chosen for the user", host.fragment.aliOption.isSelected() || host.fragment.wxOption.isSelected());
    }
}
