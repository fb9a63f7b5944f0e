package com.ixrorel.promise.activities.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.CoverBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import event.RefreshEvent;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 18: approve a request to join the family circle, or remove a member. */
public class FamilyDetailTest extends P12ScreenTest {

    public final List<RefreshEvent> refreshes = new ArrayList<>();

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        refreshes.add(event);
    }

    static FamilyMemberBean applicant() {
        FamilyMemberBean member = new FamilyMemberBean();
        member.userId = "10002";
        member.userName = "乐乐爸爸";
        member.familyRelation = "爸爸";
        member.relationShip = "1";
        member.userTypeAuth = "记录员";
        member.type = "3";
        member.authInviteId = "invite-7";
        member.inviteContent = "我是爸爸";
        member.inviteStatus = 0;
        member.avatars = new CoverBean("http://127.0.0.1/files/images/avatar_parent.png");
        return member;
    }

    FamilyDetailActivity open(FamilyMemberBean member, int type, ChildDetailBean child) {
        return Robolectric.buildActivity(FamilyDetailActivity.class, new Intent()
                .putExtra("bean", member).putExtra("type", type).putExtra("childBean", child)).setup().get();
    }

    @Test
    public void approvingARequestLetsTheMemberInWithTheirChildren() throws Exception {
        signIn();
        EventBus.getDefault().register(this);
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        int families = child.getChildIntegralData().getFamilyCount();
        FamilyDetailActivity activity = open(applicant(), 1, child);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_apply).getVisibility());
        RecyclerView children = activity.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> children.getAdapter() != null && children.getAdapter().getItemCount() == 1));
        activity.findViewById(R.id.check_view).performClick();

        activity.findViewById(R.id.btn_agree).performClick();

        assertTrue(waitFor(activity::isFinishing));
        EventBus.getDefault().unregister(this);
        RecordedCall call = server.awaitCall("/promise/childAuth/passFamilyInvite", 1000);
        assertEquals(child.getChildId(), call.field("childId"));
        assertEquals("10002", call.field("userId"));
        assertEquals("1", call.field("inviteStatus"));
        assertEquals("invite-7", call.field("authInviteId"));
        assertEquals("1", call.field("togetherStatus"));
        assertEquals("30001", call.field("togetherChildIds"));
        assertEquals(1, refreshes.size());
        assertEquals(families + 1, UserManager.getInstance().getCurrentChild().getChildIntegralData().getFamilyCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void ignoringARequestSendsStatusTwo() throws Exception {
        signIn();
        FamilyDetailActivity activity = open(applicant(), 1, UserManager.getInstance().getCurrentChild());

        activity.findViewById(R.id.btn_ignore).performClick();

        assertTrue(waitFor(activity::isFinishing));
        assertEquals("2", server.awaitCall("/promise/childAuth/passFamilyInvite", 1000).field("inviteStatus"));
    }

    @Test
    public void aMemberIsRemovedOnlyAfterConfirmation() throws Exception {
        signIn();
        FamilyMemberBean member = applicant();
        member.inviteStatus = 1;
        FamilyDetailActivity activity = open(member, 0, UserManager.getInstance().getCurrentChild());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete).getVisibility());

        activity.findViewById(R.id.btn_delete).performClick();
        assertTrue(server.calls("/promise/childAuth/removeFamily").isEmpty());
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();

        assertTrue(waitFor(activity::isFinishing));
        RecordedCall call = server.awaitCall("/promise/childAuth/removeFamily", 1000);
        assertEquals("10002", call.field("userId"));
        assertEquals("20001", call.field("childId"));
    }

    @Test
    public void nobodyCanRemoveThemselves() throws Exception {
        signIn();
        FamilyMemberBean me = applicant();
        me.userId = "10001";
        FamilyDetailActivity activity = open(me, 0, UserManager.getInstance().getCurrentChild());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());

        activity.findViewById(R.id.item_power).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
