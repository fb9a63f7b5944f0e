/*
 * Exercises the family member detail page as the circle's super administrator sees it. openRow
 * opens FamilyGroupActivity with isSuper 1 for the current child, switches to the named tab, waits
 * for the row and taps it, then builds FamilyDetailActivity from the intent that tap started. The
 * tests then tap the approve, ignore, power and delete controls. They check the requests the test
 * server recorded, the RefreshEvent posts caught by this class's own EventBus subscriber, and the
 * cached family count.
 */
package com.ixrorel.promise.activities.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import event.RefreshEvent;
import standin.backend.RecordedCall;
import user.UserManager;

/** From the family circle's lists, approve a request to join it, or remove a member. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyDetailTest extends BackendScreenTest {

    /**
     * Collects every RefreshEvent posted while this instance is registered on the default
     * EventBus. Only the approval test registers, so the list stays empty in every other test.
     */
    public final List<RefreshEvent> refreshes = new ArrayList<>();

    /**
     * Stays public and annotated so EventBus finds it when the test registers itself as a
     * subscriber.
     */
    @Subscribe
    public void onRefresh(RefreshEvent event) {
        refreshes.add(event);
    }

    /** The super administrator's family circle: a tap on a row of the tab opens its detail page. */
    FamilyDetailActivity openRow(String tab, int row) throws Exception {
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        FamilyGroupActivity circle = Robolectric.buildActivity(FamilyGroupActivity.class, new Intent()
                .putExtra("isSuper", 1).putExtra("child", child)).setup().visible().get();
        // Waits for both tab titles, so the tab text can then be found in the indicator.
        assertTrue(waitFor(() -> circle.tabAdapter.titles.size() == 2));
        Screens.tap(findByText(circle.indicator, tab));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tab whose name starts with 申请 (applications) maps to fragment 1; any other name maps
        // to fragment 0, matching the order of the two tabs.
        RecyclerView list = FamilyGroupTest.list(circle.fragments.get(tab.startsWith("申请") ? 1 : 0).getView());
        // row is zero-based, so the item count must exceed it before that row exists.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > row));
        Screens.draw(list, "family-circle-" + tab.substring(0, 2)); // a frame drawn settles the pager on the tab
        // Called only for its checks: it settles the looper and asserts that the row's name is on
        // screen and the row lies wholly inside the list. The returned text is dropped.
        FamilyGroupTest.rowText(list, row);
        Screens.assertOnScreen(list.getChildAt(row).findViewById(R.id.iv_avatar));
        Screens.tap(list.getChildAt(row));
        // Builds the detail page from the intent that the row tap started on the circle page.
        return Robolectric.buildActivity(FamilyDetailActivity.class, shadowOf(circle).getNextStartedActivity()).setup().get();
    }

    @Test
    public void approvingARequestLetsTheMemberInWithTheirChildren() throws Exception {
        signIn();
        // Registered before the page opens so that the refresh posted on approval is caught, and
        // unregistered once the page has finished.
        EventBus.getDefault().register(this);
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        // Read before approving so the test can check that the count grows by exactly one.
        int families = child.getChildIntegralData().getFamilyCount();
        FamilyDetailActivity activity = openRow("申请(1)", 0);
        RecyclerView children = activity.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> children.getAdapter() != null && children.getAdapter().getItemCount() == 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the application's part: its title, the option to join the other children, 忽略 and 同意
        TextView title = activity.findViewById(R.id.tv_apply_title);
        Screens.draw(title, "family-application");
        assertEquals("申请加入 乐乐的亲友团", title.getText().toString());
        Screens.assertOnScreen(activity.findViewById(R.id.iv_avatar), title, children.getChildAt(0).findViewById(R.id.btn_request));
        // the member's children are listed by their own names
        assertEquals("小宝", ((TextView) children.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Ticks the option to bring the applicant's other children along. The request below then
        // carries togetherStatus 1 and that child's id, 30001.
        Screens.tap(activity.findViewById(R.id.check_view));
        assertTrue(((CheckBox) activity.findViewById(R.id.check_view)).isChecked());

        Screens.tap(activity.findViewById(R.id.btn_agree));

        assertTrue(waitFor(activity::isFinishing));
        EventBus.getDefault().unregister(this);
        // The approval sends the child, the applicant's user id, inviteStatus 1 for agree, the
        // application's id and the children to join as togetherChildIds.
        RecordedCall call = server.awaitCall("/promise/childAuth/passFamilyInvite", 1000);
        assertEquals(child.getChildId(), call.field("childId"));
        assertEquals("10002", call.field("userId"));
        assertEquals("1", call.field("inviteStatus"));
        assertEquals("invite-7", call.field("authInviteId"));
        assertEquals("1", call.field("togetherStatus"));
        assertEquals("30001", call.field("togetherChildIds"));
        // One RefreshEvent, a count raised by one on the cached current child, and RESULT_OK for
        // the opener together show that the approval took effect locally.
        assertEquals(1, refreshes.size());
        assertEquals(families + 1, UserManager.getInstance().getCurrentChild().getChildIntegralData().getFamilyCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void ignoringARequestSendsStatusTwo() throws Exception {
        signIn();
        int families = UserManager.getInstance().getCurrentChild().getChildIntegralData().getFamilyCount();
        FamilyDetailActivity activity = openRow("申请(1)", 0);

        Screens.tap(activity.findViewById(R.id.btn_ignore));

        assertTrue(waitFor(activity::isFinishing));
        // Ignore uses the same endpoint as approve, with inviteStatus 2 instead of 1.
        assertEquals("2", server.awaitCall("/promise/childAuth/passFamilyInvite", 1000).field("inviteStatus"));
        // nobody joined, so the circle's count stays
        assertEquals(families, UserManager.getInstance().getCurrentChild().getChildIntegralData().getFamilyCount());
    }

    @Test
    public void anObserversPowerPickerShowsViewOnlyAndBackKeepsIt() throws Exception {
        signIn();
        // Row 2 of the members tab is a member whose power the picker opens on, with index 4
        // selected.
        FamilyDetailActivity activity = openRow("亲友团(3)", 2);
        Screens.tap(activity.findViewById(R.id.item_power));
        FamilySetPowerActivity power = Robolectric.buildActivity(FamilySetPowerActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(4, power.selectedPower);

        // Going back without a pick returns the unchanged power as the string extra powerId, "4".
        Screens.tap(power.findViewById(R.id.btn_back));

        assertTrue(power.isFinishing());
        assertEquals("4", shadowOf(power).getResultIntent().getStringExtra("powerId"));
    }

    @Test
    public void aPowerChangeThatIsNotSavedIsTold() throws Exception {
        signIn();
        FamilyDetailActivity activity = openRow("亲友团(3)", 1);
        Screens.tap(activity.findViewById(R.id.item_power));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        FamilySetPowerActivity power = Robolectric.buildActivity(FamilySetPowerActivity.class, pick).setup().get();
        Screens.assertOnScreen(power.findViewById(R.id.tv_power_2));
        Screens.tap(power.findViewById(R.id.tv_power_2));
        // Stopping the server before the picked power reaches the detail page makes the save
        // request fail. The page then reports it with the network-error toast checked below.
        server.stop();

        // Delivers the picker's result code and intent to the detail page, paired with the intent
        // the picker was started with, as a return from the picker would.
        shadowOf(activity).receiveResult(pick, shadowOf(power).getResultCode(), shadowOf(power).getResultIntent());

        assertTrue(waitFor(() -> "网络异常,请检查网络".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aMemberIsRemovedOnlyAfterConfirmation() throws Exception {
        signIn();
        // Row 1 is another member, not the viewer, so this page shows a delete button but neither
        // the application title nor the checkbox.
        FamilyDetailActivity activity = openRow("亲友团(3)", 1);
        // a member's page offers no application's part
        View delete = activity.findViewById(R.id.btn_delete);
        Screens.draw(delete, "family-member");
        assertFalse(activity.findViewById(R.id.check_view).isShown());
        assertFalse(activity.findViewById(R.id.tv_apply_title).isShown());
        Screens.assertOnScreen(activity.findViewById(R.id.item_relation), activity.findViewById(R.id.item_power));

        Screens.tap(delete);
        // The delete tap only opens a confirmation dialog. No removeFamily call goes out until 确定
        // (confirm) is tapped.
        assertTrue(server.calls("/promise/childAuth/removeFamily").isEmpty());
        Screens.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));

        assertTrue(waitFor(activity::isFinishing));
        RecordedCall call = server.awaitCall("/promise/childAuth/removeFamily", 1000);
        assertEquals("10003", call.field("userId"));
        assertEquals("20001", call.field("childId"));
    }

    @Test
    public void nobodyCanRemoveThemselves() throws Exception {
        signIn();
        // Row 0 is the signed-in user. Their delete button is gone and the power row opens
        // nothing, so no started intent is found.
        FamilyDetailActivity activity = openRow("亲友团(3)", 0);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());

        Screens.tap(activity.findViewById(R.id.item_power));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
