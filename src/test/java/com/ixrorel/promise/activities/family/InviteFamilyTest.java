/*
 * Opens the invite page from the family circle's invite button and checks it end to end. The
 * description names the child, and the QR image appears at 500 pixels wide once childFamilyShare
 * has been called for child 20001. The code decodes with ZXing to the server's base URL plus /p/f/
 * and the child id. Tapping share then opens a TypedShareDialog.
 */
package com.ixrorel.promise.activities.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.share.TypedShareDialog;

/** Invite relatives with the child's family QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteFamilyTest extends BackendScreenTest {

    @Test
    public void theQrCodeCarriesTheServersInvitationLink() throws Exception {
        signIn();
        // from the family circle's 邀请亲友
        FamilyGroupActivity circle = Robolectric.buildActivity(FamilyGroupActivity.class).setup().get();
        Screens.tap(circle.findViewById(R.id.btn_invite));
        InviteFamilyActivity activity = Robolectric.buildActivity(InviteFamilyActivity.class,
                shadowOf(circle).getNextStartedActivity()).setup().get();
        assertEquals("分享乐乐的二维码给亲友，邀请亲友为乐乐加油打气",
                ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        ImageView qr = activity.findViewById(R.id.iv_qr_code);

        // Waits for a bitmap drawable 500 pixels wide, the size the generated code is expected to
        // have.
        assertTrue(waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 500));
        Screens.draw(qr, "invite");
        Screens.assertOnScreen(activity.avatarView, activity.nameText, activity.descText, qr, activity.findViewById(R.id.btn_share));

        assertEquals("20001", server.awaitCall("/promise/childAuth/childFamilyShare", 1000).field("childId"));
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels row by row into one array, the form RGBLuminanceSource
        // takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader that the image holds only the code, so it decodes without
        // searching the image for it.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(server.baseUrl() + "/p/f/20001", text);
        Screens.tap(activity.findViewById(R.id.btn_share));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TypedShareDialog);
    }
}
