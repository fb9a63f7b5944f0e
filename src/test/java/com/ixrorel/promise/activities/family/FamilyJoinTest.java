/*
 * Follows a join request from scan to submission. The QR scanner reads a code and sends its last
 * path segment as a token, and the server's reply becomes the child shown on
 * FamilyRequestActivity. The relation picker returns an id and a label, and the request posts them
 * with a message to subApply. A second test checks that the page refuses to send without a
 * relation. A third drives FamilySetPowerActivity on its own, mapping a member's power label to a
 * selected index and a tap back to a power id and title.
 */
package com.ixrorel.promise.activities.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.basic.zxing.QrScanTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.QRCodeScanActivity;
import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.util.GsonUtils;
import standin.backend.RecordedCall;
import user.UserManager;

/** Ask to join a child's family circle with a relation, and set a member's power. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyJoinTest extends BackendScreenTest {

    @Test
    public void askToJoinWithTheRelationPickedFromTheServerList() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getChildren().get(1);
        // the Me tab's scanner reads the family circle's code, whose token names the child
        server.answer("/promise/childAuth/getFamilyInsertInfo", GsonUtils.gson.toJson(child));
        // Camera permission is granted up front so the scanner can open its camera in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        // Calls surfaceCreated by hand to start the camera on the preview surface, then feeds one
        // frame holding a QR code of the given URL.
        scanner.scanFragment.surfaceCreated(scanner.scanFragment.surfaceView.getHolder());
        scanner.scanFragment.getCameraManager().onPreviewFrame(QrScanTest.qr("https://qrhost.example/p/f/tok7"));
        assertTrue(waitFor(scanner::isFinishing));
        // The token sent is the URL's last path segment, tok7.
        assertEquals("tok7", server.awaitCall("/promise/childAuth/getFamilyInsertInfo", 1000).field("token"));
        FamilyRequestActivity request = Robolectric.buildActivity(FamilyRequestActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        Screens.draw(request.nameText, "request");
        Screens.assertOnScreen(findByText(request.getWindow().getDecorView(), "亲友团申请"), request.avatarView, request.nameText);
        assertEquals(child.getName() + "亲友团", request.nameText.getText().toString());

        // the relation row opens the picker, which lists the server's relations
        Screens.tap(request.relationItem);
        // The picker is started for a result, so the chosen relation comes back through
        // receiveResult below.
        ShadowActivity.IntentForResult picker = shadowOf(request).getNextStartedActivityForResult();
        assertEquals(FamilySetRelationActivity.class.getName(), picker.intent.getComponent().getClassName());
        FamilySetRelationActivity relations = Robolectric.buildActivity(FamilySetRelationActivity.class, picker.intent).setup().get();
        RecyclerView list = relations.findViewById(R.id.recycler_view);
        // Waits until position 1 is bound, which shows that the server's relations have filled the
        // list.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        Screens.draw(list, "relations");
        ViewGroup chips = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.flex_layout);
        // Chip 1 of the first group is the relation with id 2 and label 妈妈 (mother). Tapping it
        // ends the picker and returns both as string extras.
        Screens.tap(chips.getChildAt(1));
        assertTrue(relations.isFinishing());
        Intent picked = shadowOf(relations).getResultIntent();
        assertEquals("2", picked.getStringExtra("relateId"));
        assertEquals("妈妈", picked.getStringExtra("relate"));

        // Hands the pick back to the request page with RESULT_OK; the message is then typed and
        // the request sent.
        shadowOf(request).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        Screens.assertOnScreen(request.messageEdit);
        request.messageEdit.setText("我是乐乐妈妈");
        Screens.tap(request.findViewById(R.id.btn_request));

        assertTrue(waitFor(request::isFinishing));
        RecordedCall call = server.awaitCall("/promise/childAuth/subApply", 1000);
        assertEquals(child.getChildId(), call.field("childId"));
        assertEquals("2", call.field("relationShip"));
        // The request carries relation id 2 as relationShip, type 4, and the typed message as
        // inviteContent.
        assertEquals("4", call.field("type"));
        assertEquals("我是乐乐妈妈", call.field("inviteContent"));
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRequestGoesOutBeforeARelationIsPicked() throws Exception {
        signIn();
        FamilyRequestActivity request = Robolectric.buildActivity(FamilyRequestActivity.class,
                new Intent().putExtra("bean", UserManager.getInstance().getChildren().get(1))).setup().get();

        Screens.tap(request.findViewById(R.id.btn_request));

        // The toast asks for a relation to be picked. The short sleep gives any request that did
        // go out time to reach the server before the check that none did.
        assertEquals("请选择与孩子的关系", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue(server.calls("/promise/childAuth/subApply").isEmpty());
        Screens.tap(request.findViewById(R.id.btn_back));
        assertTrue(request.isFinishing());
    }

    @Test
    public void powerPickerStartsOnTheMembersPowerAndReturnsTheNewOne() {
        // No sign-in is needed: the picker works from the member bean alone, and 记录员 (recorder)
        // maps to selected index 3.
        FamilyMemberBean member = new FamilyMemberBean();
        member.userTypeAuth = "记录员";
        FamilySetPowerActivity power = Robolectric.buildActivity(FamilySetPowerActivity.class,
                new Intent().putExtra("bean", member)).setup().get();
        assertEquals(3, power.selectedPower);

        // tv_power_0 returns powerId 2 with the title 管理权限 (management rights), so view index and
        // power id differ.
        Screens.tap(power.findViewById(R.id.tv_power_0));

        assertEquals("2", shadowOf(power).getResultIntent().getStringExtra("powerId"));
        assertEquals("管理权限", shadowOf(power).getResultIntent().getStringExtra("powerTitle"));
        assertTrue(power.isFinishing());
    }
}
