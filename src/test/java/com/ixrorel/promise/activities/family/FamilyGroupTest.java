/*
 * Covers the family circle page for two roles. open builds FamilyGroupActivity as the Me tab does,
 * with an isSuper flag and the child. The static helpers list and rowText, which FamilyDetailTest
 * also uses, find a page's list and read a row's name after checking that the row is fully
 * visible. With isSuper 1 the page hides the quit button and shows the seat widgets and two tabs.
 * With isSuper 0 it shows the quit button, no seats and one tab, and leaving removes the child
 * from the account.
 */
package com.ixrorel.promise.activities.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import user.UserManager;

/** The family circle, its members and, for the super administrator, the applications; leaving it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyGroupTest extends BackendScreenTest {

    /**
     * isSuper is an int extra, 1 for the super administrator and 0 for an ordinary member in these
     * tests. visible() attaches the window so that on-screen checks see real layout.
     */
    FamilyGroupActivity open(ChildDetailBean child, int isSuper) {
        // as the Me tab starts it
        return Robolectric.buildActivity(FamilyGroupActivity.class, new Intent()
                .putExtra("isSuper", isSuper).putExtra("child", child)).setup().visible().get();
    }

    /**
     * Works on any page view that holds a view_list RecyclerView, here the tab fragments' views.
     */
    static RecyclerView list(View page) {
        return page.findViewById(R.id.view_list);
    }

    /** The row's name, on screen in a row that lies whole in its list. */
    static String rowText(RecyclerView list, int row) {
        // Idles the main looper for a second first, so pending layout and adapter updates land
        // before the row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View item = list.getChildAt(row);
        Screens.assertOnScreen(item.findViewById(R.id.tv_name));
        // Compares the row's bottom with the list's height, so a row cut off at the bottom fails
        // with its index in the message.
        assertTrue("row " + row + " lies whole in its list", item.getBottom() <= list.getHeight());
        return ((TextView) item.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void theSuperAdministratorSeesMembersSeatsAndApplications() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        FamilyGroupActivity activity = open(child, 1);
        assertEquals(View.GONE, activity.quitButton.getVisibility());
        assertEquals(View.VISIBLE, activity.seatWidgets.getVisibility());

        // The tab titles carry counts: three members and one application for this child.
        assertTrue(waitFor(() -> activity.tabAdapter.titles.equals(Arrays.asList("亲友团(3)", "申请(1)"))));
        // the title, the seats with their relatives' words, the tab strip with the pages' room and 邀请亲友
        assertEquals("乐乐的亲友团", activity.nameText.getText().toString());
        Screens.assertOnScreen(activity.nameText, findByText(activity.seatWidgets, "外婆"), activity.indicator, activity.viewPager);
        RecyclerView members = list(activity.fragments.get(0).getView());
        assertEquals(3, members.getAdapter().getItemCount());
        // A row shows the member's name with the relation in brackets, or 未选择 (not chosen) when
        // the member has none.
        assertEquals("乐乐奶奶(奶奶)", rowText(members, 1));
        assertEquals("乐乐的小姨(未选择)", rowText(members, 2));
        Screens.draw(members, "family-circle");
        // The member list is requested for the current child's id.
        assertEquals(child.getChildId(), server.awaitCall("/promise/childAuth/getChildFamilyList", 1000).field("childId"));
        // members with a seat (positionId 1 to 6) sit in it; an empty seat invites that relative
        assertEquals("10003", ((FamilyMemberBean) activity.seatWidgets.seatViews.get(3).getTag()).getUserId());
        // Seat 0 is empty, so tapping it opens the invite page with elderPosition 1 and that
        // seat's relative name. Positions run from 1 while the seat list is indexed from 0.
        Screens.tap(activity.seatWidgets.seatViews.get(0));
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteFamilyActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(1, invite.getIntExtra("elderPosition", 0));
        assertEquals("爸爸", invite.getStringExtra("elderName"));
        Screens.tap(activity.findViewById(R.id.btn_invite));
        // The general invite button passes an empty elderName, so no relative is preset.
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("elderName"));

        Screens.tap(findByText(activity.indicator, "申请(1)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing the members list forces a frame, after which the pager has moved to the
        // applications tab.
        Screens.draw(members, "family-circle-applications"); // a frame drawn settles the pager on the tab
        RecyclerView applications = list(activity.fragments.get(1).getView());
        assertTrue(waitFor(() -> applications.getAdapter().getItemCount() == 1));
        assertEquals("乐乐爸爸(爸爸)请求守护乐乐，确认一下这位亲友的权限和身份吧！", rowText(applications, 0));
    }

    @Test
    public void anOrdinaryMemberSeesOneTabAndLeavesAfterConfirming() throws Exception {
        signIn();
        // The second child is one for which the signed-in user opens the page as an ordinary
        // member.
        ChildDetailBean child = UserManager.getInstance().getChildren().get(1);
        FamilyGroupActivity activity = open(child, 0);
        assertEquals(View.VISIBLE, activity.quitButton.getVisibility());
        assertEquals(View.GONE, activity.seatWidgets.getVisibility());
        assertTrue(waitFor(() -> activity.tabAdapter.titles.equals(Arrays.asList("亲友团(3)"))));
        Screens.assertOnScreen(activity.nameText, activity.avatarView, activity.findViewById(R.id.btn_invite));
        Screens.draw(activity.nameText, "family-circle-member");

        Screens.tap(activity.quitButton);
        // Quitting first asks for confirmation, and outFamily is called only after 确定 is tapped.
        assertTrue(server.calls("/promise/childAuth/outFamily").isEmpty());
        Screens.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));

        assertTrue(waitFor(activity::isFinishing));
        assertEquals(child.getChildId(), server.awaitCall("/promise/childAuth/outFamily", 1000).field("childId"));
        // After leaving, the current child becomes 20001 and the child that was left can no longer
        // be found in the account.
        assertEquals("20001", UserManager.getInstance().getCurrentChild().getChildId());
        // the child left leaves the account's children
        assertNull(UserManager.getInstance().getChild(child.getChildId()));
    }
}
