/*
 * Opens a course page through its /s/c/d link against a local BackendServer and covers the paths
 * from it. These are the outline, following a teacher and the teacher list, the services screen,
 * the paid order flow, the customer service chat, and free sign-up. openCourse is the shared entry
 * point: it routes the link, builds CourseInfoActivity from the started intent, checks the
 * getGroupCourseInfo request, and waits until details are bound and laid out. Answers registered
 * on the server before a step decide which branch the screens take. The pay test drives
 * onPayFinished directly to reach the success path.
 */
package com.ixrorel.promise.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.course.OrderBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.ui.course.pay.CourseFreeBuyActivity;
import com.ixrorel.promise.ui.course.pay.PayActivity;
import com.ixrorel.promise.ui.course.pay.PayFragment;
import com.ixrorel.promise.ui.course.pay.PayResultActivity;
import com.ixrorel.promise.web.CustomerActivity;
import com.ixrorel.promise.widgets.course.TeacherWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import deeplink.DeepLinkRouter;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** A course for sale shows its outline and opens its teachers and services; paying for it goes
 *  through the BeeCloud stand-in, which answers unpaid, so the order is not confirmed and the course stays locked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class CoursePageTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        // Clearing the singleton gives each test its own user manager.
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        ChildDetailBean child = new ChildDetailBean();
        child.childId = "c1";
        // Only the child list is set, holding c1, which the order requests must carry.
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        // ApiConstants is read back from AppStore, so both point at this test's server.
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Polls for at most 5 s of wall-clock time. Each round sleeps 20 ms and advances the looper 50
    // ms. It returns the final state of the condition.
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }

    /** The course's link (/s/c/d), as the class room and the course tab open it. */
    CourseInfoActivity openCourse() throws Exception {
        // A plain Activity launches the link, so its shadow holds the intent the router started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(from).routeUri(Uri.parse("ixrorel-promise://app/s/c/d?cid=5002&gid=3002"));
        CourseInfoActivity page = Robolectric.buildActivity(CourseInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> !server.calls("/group/course/getGroupCourseInfo").isEmpty()));
        RecordedCall call = server.calls("/group/course/getGroupCourseInfo").get(0);
        // The request fields come from the link (cid=5002, gid=3002), not from the server's
        // answer.
        assertEquals("5002", call.field("courseId"));
        assertEquals("3002", call.field("groupId"));
        // Waits until the details are bound and no layout is pending, so positions used by later
        // scrolling and on-screen checks are final.
        assertTrue(idleUntil(() -> page.courseDetail != null && !page.contentLayout.isLayoutRequested()));
        return page;
    }

    @Test
    public void aCourseForSaleShowsItsOutlineTeachersAndServices() throws Exception {
        CourseInfoActivity page = openCourse();
        assertEquals("整理小能手：收纳习惯课", page.titleText.getText().toString());
        assertEquals("12剩余名额", page.remainingText.getText().toString());
        // Of the four lessons in the answer, the adapter holds only the first three.
        assertEquals("the first three of four lessons", 3, page.lessonAdapter.getDataCount());
        assertEquals(1, page.freeLessonAdapter.getDataCount());
        // The first child of the teacher list is a TeacherWidget.
        TeacherWidget teacher = (TeacherWidget) page.teacherList.getChildAt(0);
        assertEquals("王老师", teacher.nameView.getText().toString());
        Screens.draw(page.titleText, "course");
        Screens.assertOnScreen(page.coverImage, page.titleText, page.remainingText, page.buyButton, teacher.avatarView, teacher.nameView);
        // the teacher's avatar, name and 关注 share one row
        assertEquals("关注", teacher.followButton.getText().toString());
        Screens.tap(teacher.followButton);
        // Following sends a request to /user/relation/follow.
        assertNotNull(server.awaitCall("/user/relation/follow", 5000));

        Screens.tap(page.findViewById(R.id.btn_teacher_more));
        Intent teachers = shadowOf(page).getNextStartedActivity();
        assertEquals(TeacherListActivity.class.getName(), teachers.getComponent().getClassName());
        // The teacher list receives the course id.
        assertEquals("5002", teachers.getStringExtra("course_id"));
        Screens.tap(page.findViewById(R.id.btn_more));
        CourseServiceActivity services = Robolectric.buildActivity(CourseServiceActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // each service is its icon beside its name and what it gives
        assertTrue(idleUntil(() -> services.serviceList.findViewHolderForAdapterPosition(1) != null));
        View service = services.serviceList.findViewHolderForAdapterPosition(0).itemView;
        Screens.assertOnScreen(service.findViewById(R.id.iv_cover), service.findViewById(R.id.tv_title), service.findViewById(R.id.tv_description));
        Screens.draw(services.serviceList, "course-services");
        Screens.tap(services.findViewById(R.id.btn_close));
        // The close button finishes the services screen.
        assertTrue(idleUntil(services::isFinishing));
        // Scrolls the lesson section to the top of the content before its more button is tapped.
        page.contentLayout.scrollTo(0, page.lessonLayout.getTop());
        Screens.tap(page.findViewById(R.id.btn_more_lesson));
        assertEquals(LessonListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payingForTheCourseStaysUnpaid() throws Exception {
        CourseInfoActivity page = openCourse();
        // Both ways to pay are answered as available.
        server.answer("/pay/order/order/getPayWay", "{\"alipay\":{\"available\":true},\"weixin\":{\"available\":true}}");
        Screens.tap(page.buyButton);
        Intent payIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        assertNotNull(server.awaitCall("/pay/order/order/getPayWay", 5000));
        PayFragment ways = pay.payFragment;
        // Once loaded, the pay page offers a child and has Alipay selected.
        assertTrue("the child to pay for is offered", idleUntil(() -> pay.childWidget.getChild() != null && ways.aliOption.isSelected()));
        // The button's alpha reaches 1 only when its fade has finished.
        assertTrue("the pay button fades in", idleUntil(() -> pay.payButton.isShown() && pay.payButton.getAlpha() == 1));
        Screens.draw(pay.payButton, "pay");
        // the two ways to pay are rows with their names; a tap chooses one
        assertEquals("微信支付", ((TextView) ((ViewGroup) ways.wxOption.getChildAt(0)).getChildAt(1)).getText().toString());
        // The two options exclude each other; tapping one deselects the other.
        Screens.tap(ways.wxOption);
        assertTrue(ways.wxOption.isSelected() && !ways.aliOption.isSelected());
        Screens.tap(ways.aliOption);
        assertTrue(ways.aliOption.isSelected() && !ways.wxOption.isSelected());
        Screens.tap(pay.payButton);
        RecordedCall order = server.awaitCall("/pay/order/order/create", 5000);
        // The order carries business id 30001, and its ext JSON carries course 5002 and child c1.
        assertEquals("30001", order.field("businessId"));
        assertTrue(order.field("ext").contains("\"courseId\":\"5002\"") && order.field("ext").contains("\"childId\":\"c1\""));

        assertTrue(idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null));
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        // The default passed is true, so a false value must have been set explicitly.
        assertFalse(result.getBooleanExtra("success", true));
        // an unpaid bill is never confirmed with the server
        assertTrue(server.calls("/pay/order/order/getPayResult").isEmpty());
        // The result page shown from that intent displays its failure message.
        PayResultActivity shown = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        assertEquals("支付失败", shown.messageView.getText().toString());
        // retry: back to the pay page, ready to pay again
        Screens.tap(shown.findViewById(R.id.btn_buy));
        // Retry ends the result page with RESULT_OK. Feeding that back to the pay page must leave
        // it open and its button no longer loading.
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
        shadowOf(pay).receiveResult(result, shadowOf(shown).getResultCode(), null);
        assertFalse(pay.isFinishing() || pay.payButton.isLoading());

        // paid (set by the test, as no payment service answers here): the server confirms it and the class opens
        server.answer("/pay/order/order/getPayResult", "true");
        // Calls the pay callback directly with RESULT_OK, a new OrderBean and the id b1. The
        // getPayResult answer of true registered above decides this branch.
        pay.onPayFinished(1, PayFragment.ResultCode.RESULT_OK, new OrderBean(), "b1");
        assertTrue(idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null));
        PayResultActivity paid = Robolectric.buildActivity(PayResultActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        Screens.tap(paid.findViewById(R.id.btn_ok));
        // The success page's OK button fetches group 3002 before opening the class page.
        assertEquals("3002", server.awaitCall("/group/app/getGroup", 5000).field("groupId"));
        assertTrue(idleUntil(() -> shadowOf(paid).peekNextStartedActivity() != null));
        assertEquals(ClassDetailActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());

        // The earlier failure intent builds a second result page, whose cancel button finishes it
        // with RESULT_CANCELED.
        PayResultActivity failed = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        Screens.tap(failed.findViewById(R.id.btn_cancel));
        assertTrue(failed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }

    /** The course page and the pay page open the online service. */
    @Test
    public void onlineServiceOpensFromTheCourseAndPayPages() throws Exception {
        CourseInfoActivity page = openCourse();
        // The customer button on the course page opens CustomerActivity.
        Screens.tap(page.findViewById(R.id.btn_customer));
        assertEquals(CustomerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        Screens.tap(page.buyButton);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Screens.tap(pay.findViewById(R.id.btn_customer));
        CustomerActivity chat = Robolectric.buildActivity(CustomerActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        // The chat requests its address from /app/im/getImUrl, and its url must then settle on
        // DEFAULT_SERVICE_URL.
        assertNotNull(server.awaitCall("/app/im/getImUrl", 5000));
        assertTrue(idleUntil(() -> CustomerActivity.DEFAULT_SERVICE_URL.equals(chat.url)));
    }

    @Test
    public void aFreeCourseIsSignedUpForWithoutPayment() throws Exception {
        // A course priced 0. The answer names 5003 and 3003, while openCourse still checks 5002
        // and 3002, because those are read from the request the link produced.
        server.answer("/group/course/getGroupCourseInfo", "{\"courseId\":\"5003\",\"groupId\":\"3003\",\"title\":\"亲子共读体验课\",\"displayPrice\":0}");
        CourseInfoActivity page = openCourse();
        // A price of 0 gives the buy button its free sign-up text and routes to
        // CourseFreeBuyActivity.
        assertEquals("免费报名", page.buyButton.getText().toString());
        Screens.tap(page.buyButton);
        Intent signUp = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseFreeBuyActivity.class.getName(), signUp.getComponent().getClassName());

        CourseFreeBuyActivity free = Robolectric.buildActivity(CourseFreeBuyActivity.class, signUp).setup().get();
        // Two children are listed for the free course.
        assertTrue(idleUntil(() -> free.adapter.getDataCount() == 2));
        // nothing chosen yet: no order
        assertTrue(idleUntil(() -> free.recyclerView.getChildCount() == 2));
        Screens.draw(free.recyclerView, "free-sign-up");
        Screens.tap(free.submitButton);
        // Submitting with no child chosen sends no order.
        assertTrue(server.calls("/group/order/order/create").isEmpty());
        Screens.tap(free.recyclerView.getChildAt(1));
        // The child in row 1 is already signed up; tapping it leaves the selection at -1.
        assertEquals("a child already signed up cannot be chosen", -1, free.adapter.getSelectedPosition());
        Screens.tap(free.recyclerView.getChildAt(0));
        // past the button's double-tap guard
        Thread.sleep(600);
        // Both real time and looper time move past 600 ms, so the guard is cleared whichever clock
        // it measures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Screens.tap(free.submitButton);
        RecordedCall order = server.awaitCall("/group/order/order/create", 5000);
        // The order names child c1, the one chosen in row 0.
        assertTrue(order.field("ext").contains("\"childId\":\"c1\""));
        assertTrue(idleUntil(() -> shadowOf(free).peekNextStartedActivity() != null));
        Intent result = shadowOf(free).getNextStartedActivity();
        // The default passed is false, so success must have been set explicitly.
        assertTrue(result.getBooleanExtra("success", false));
        // A free sign-up never creates a pay order.
        assertTrue(server.calls("/pay/order/order/create").isEmpty());
    }
}
