package com.ixrorel.promise.ui.course.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 69: paying for a course goes through BeeCloud, which answers unpaid, and the page is told the payment failed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class CoursePayTest {

    public static class Host extends FragmentActivity implements PayFragment.PayCallback {
        PayFragment fragment;
        int infoUpdates;
        Integer payWay;
        Integer code;
        OrderBean paidOrder;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.content + 1);
            setContentView(root);
            CourseDetailBean course = new CourseDetailBean();
            course.displayPrice = 9900;
            fragment = PayFragment.newInstance(course);
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment, PayFragment.TAG).commitNow();
        }

        @Override
        public void onPayFinished(int payWay, int code, OrderBean orderBean, String billId) {
            this.payWay = payWay;
            this.code = code;
            this.paidOrder = orderBean;
        }

        @Override
        public void onPayInfoUpdated() {
            infoUpdates++;
        }
    }

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString2("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString2("app_info_server_host", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void aCoursePaymentStaysUnpaid() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecordedCall channels = server.awaitCall("/pay/order/order/getPayWay", 5000);
        assertEquals("9900", channels.field("money"));
        assertTrue(await(() -> host.infoUpdates == 1));
        assertTrue("Alipay is offered and chosen", host.fragment.aliOption.isEnabled() && host.fragment.aliOption.isSelected());
        assertFalse("WeChat is not offered", host.fragment.wxOption.isEnabled());

        OrderBean order = new OrderBean();
        order.setOrderId("order-1");
        order.setTitle("Drawing");
        order.setPayPrice(9900);
        host.fragment.pay(order);

        assertTrue("the page hears how the payment ended", await(() -> host.code != null));
        assertEquals(PayFragment.ResultCode.RESULT_FAILED, (int) host.code);
        assertEquals(1, (int) host.payWay);
        assertSame(order, host.paidOrder);
    }

    @Test
    public void withoutPaymentChannelsOnlyAlipayIsLeftToTry() throws Exception {
        server.stop();
        server = new BackendServer(new java.io.File("/nonexistent")).start(0);
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverHost = server.host();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(await(() -> host.infoUpdates == 1));
        assertTrue(host.fragment.aliOption.isEnabled());
        assertFalse(host.fragment.wxOption.isEnabled());
        assertFalse("nothing is chosen for the user", host.fragment.aliOption.isSelected() || host.fragment.wxOption.isSelected());
    }
}
