package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.OrderBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 72: a refund for a course order shows what comes back and is applied for only with a reason. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class OrderRefundTest {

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
        Fresco.initialize(RuntimeEnvironment.getApplication());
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
    public void aRefundNeedsAReasonAndIsAppliedFor() throws Exception {
        OrderBean order = new OrderBean();
        order.setOrderId("order-7");
        order.setCourseName("书法入门");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderRefundActivity.class).putExtra("orderBean", order);
        OrderRefundActivity activity = Robolectric.buildActivity(OrderRefundActivity.class, intent).setup().get();

        assertEquals("order-7", server.awaitCall("/cms/courseOrder/getApplyRefundInfo", 5000).field("orderId"));
        TextView refund = activity.findViewById(R.id.tv_real_refund);
        assertTrue("the refund amount shows", await(() -> refund.getText().toString().equals("¥ 200.00")));
        assertEquals("¥ 299.00", ((TextView) activity.findViewById(R.id.tv_sum)).getText().toString());
        assertEquals("4节课", ((TextView) activity.findViewById(R.id.tv_speed_class)).getText().toString());

        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue("nothing is applied for without a reason", server.calls("/cms/courseOrder/applyRefund").isEmpty());

        activity.findViewById(R.id.btn_create_course).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_2).performClick();
        assertEquals("不想上了", activity.createCourseButton.getText().toString());
        ((EditText) activity.findViewById(R.id.edit_message)).setText("时间冲突");
        activity.findViewById(R.id.btn_submit).performClick();

        RecordedCall call = server.awaitCall("/cms/courseOrder/applyRefund", 5000);
        assertEquals("order-7", call.field("orderId"));
        assertEquals("2", call.field("type"));
        assertEquals("时间冲突", call.field("remark"));
        assertTrue(await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
