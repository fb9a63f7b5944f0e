package com.ixrorel.promise.activities.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.backend.RecordedCall;
import user.UserManager;

/** Jobs 16 to 18: ask to join a child's family circle with a relation, and set a member's power. */
public class FamilyJoinTest extends P12ScreenTest {

    @Test
    public void askToJoinWithTheRelationPickedFromTheServerList() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getChildren().get(1);
        FamilyRequestActivity request = Robolectric.buildActivity(FamilyRequestActivity.class,
                new Intent().putExtra("bean", child)).setup().get();
        assertEquals(child.getName() + "亲友团", ((TextView) request.findViewById(R.id.tv_name)).getText().toString());

        // the relation row opens the picker, which lists the server's relations
        request.findViewById(R.id.item_relation).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(request).getNextStartedActivityForResult();
        assertEquals(FamilySetRelationActivity.class.getName(), picker.intent.getComponent().getClassName());
        FamilySetRelationActivity relations = Robolectric.buildActivity(FamilySetRelationActivity.class, picker.intent).setup().get();
        RecyclerView list = relations.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        ViewGroup chips = list.getChildAt(0).findViewById(R.id.flex_layout);
        chips.getChildAt(1).performClick();
        assertTrue(relations.isFinishing());
        Intent picked = shadowOf(relations).getResultIntent();
        assertEquals("2", picked.getStringExtra("relateId"));
        assertEquals("妈妈", picked.getStringExtra("relate"));

        shadowOf(request).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        ((TextView) request.findViewById(R.id.edit_message)).setText("我是乐乐妈妈");
        request.findViewById(R.id.btn_request).performClick();

        assertTrue(waitFor(request::isFinishing));
        RecordedCall call = server.awaitCall("/promise/childAuth/subApply", 1000);
        assertEquals(child.getChildId(), call.field("childId"));
        assertEquals("2", call.field("relationShip"));
        assertEquals("4", call.field("type"));
        assertEquals("我是乐乐妈妈", call.field("inviteContent"));
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRequestGoesOutBeforeARelationIsPicked() throws Exception {
        signIn();
        FamilyRequestActivity request = Robolectric.buildActivity(FamilyRequestActivity.class,
                new Intent().putExtra("bean", UserManager.getInstance().getChildren().get(1))).setup().get();

        request.findViewById(R.id.btn_request).performClick();

        assertEquals("请选择与孩子的关系", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue(server.calls("/promise/childAuth/subApply").isEmpty());
    }

    @Test
    public void powerPickerStartsOnTheMembersPowerAndReturnsTheNewOne() {
        FamilyMemberBean member = new FamilyMemberBean();
        member.userTypeAuth = "记录员";
        FamilySetPowerActivity power = Robolectric.buildActivity(FamilySetPowerActivity.class,
                new Intent().putExtra("bean", member)).setup().get();
        assertEquals(3, power.selectedPower);

        power.findViewById(R.id.tv_power_0).performClick();

        assertEquals("2", shadowOf(power).getResultIntent().getStringExtra("powerId"));
        assertEquals("管理权限", shadowOf(power).getResultIntent().getStringExtra("powerTitle"));
        assertTrue(power.isFinishing());
    }
}
