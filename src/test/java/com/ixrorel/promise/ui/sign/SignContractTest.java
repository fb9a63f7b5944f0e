package com.ixrorel.promise.ui.sign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import user.UserManager;

/** Job 35: sign the contract (the parent's print, then the fingerprints) and export it as a PDF. */
public class SignContractTest extends P12ScreenTest {

    Intent press(Intent page) {
        StartFingerprintActivity print = Robolectric.buildActivity(StartFingerprintActivity.class, page).setup().get();
        print.findViewById(R.id.root).performClick();
        return shadowOf(print).getResultIntent();
    }

    @Test
    public void signingTakesBothPrintsAndTellsTheServerThenThePdfIsAskedFor() throws Exception {
        signIn();
        // as the onboarding's reward step opens it
        SignContractActivity contract = Robolectric.buildActivity(SignContractActivity.class, new Intent()
                .putExtra("child", UserManager.getInstance().getCurrentChild()).putExtra("isStep", true)).setup().get();

        contract.findViewById(R.id.btn_over).performClick();
        Intent sign = shadowOf(contract).getNextStartedActivityForResult().intent;
        assertEquals(StartFingerprintActivity.class.getName(), sign.getComponent().getClassName());
        shadowOf(contract).receiveResult(sign, Activity.RESULT_OK, press(sign));
        Intent prints = shadowOf(contract).getNextStartedActivityForResult().intent;
        assertEquals(2, prints.getIntExtra("step", 0));
        shadowOf(contract).receiveResult(prints, Activity.RESULT_OK, press(prints));
        assertEquals("20001", server.awaitCall("/promise/child/fingerprint", 3000).field("childId"));
        assertEquals("ixrorel-promise://app/i", shadowOf(contract).getNextStartedActivity().getDataString());

        // the PDF export (request 13) first asks for the storage it writes to
        ShadowEnvironment.addExternalDir("external");
        contract.findViewById(R.id.btn_right).performClick();
        assertEquals(13, shadowOf(contract).getLastRequestedPermission().requestCode);
    }
}
