/*
 * Drives the contract screen under Robolectric against the inherited backend server. open builds
 * the screen from the intent the Me tab's edit-contract entry starts, waits until the signature
 * view exists, checks and draws it, and then prepares external storage and its permissions so
 * exports can be written. The first test chains two fingerprint pages through press, feeding each
 * page's result back to the contract, then checks the fingerprint request and the link started
 * afterwards, and waits through saved for the exported PDF. The second test loads the child record
 * one step further along, so the contract opens as signed, and saves its image through the share
 * dialog.
 */
package com.ixrorel.promise.ui.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.GrowthRecordTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;


/** From the Me tab, the contract is signed (the parent's print, then the fingerprints) and exported as a PDF; a signed one is saved to the album. */
@Config(application = Application.class, shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignContractTest extends BackendScreenTest {

    /** Opens the contract from the Me tab once it shows its clauses and its signatures. */
    SignContractActivity open(String name) throws Exception {
        SignContractActivity contract = Robolectric.buildActivity(SignContractActivity.class,
                GrowthRecordTest.openFromMe(R.id.tv_edit_contract)).setup().visible().get();
        // signUserView is only set once the screen has its data, so checking or drawing the views
        // before this wait would find them unfilled.
        assertTrue(waitFor(() -> contract.signUserView != null));
        Screens.assertOnScreen(contract.scrollView, contract.contentLayout.getChildAt(0), contract.confirmButton, contract.shareButton);
        Screens.draw(contract.scrollView, name);
        // The external directory and both storage permissions are set after drawing but before any
        // tap, because the export taps below write files under external storage.
        ShadowEnvironment.addExternalDir("external");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return contract;
    }

    /**
     * Builds the fingerprint page from the intent the contract started, taps its root view as the
     * finger press, and returns the intent that page set as its result, which the caller hands
     * back to the contract.
     */
    Intent press(Intent page) {
        StartFingerprintActivity print = Robolectric.buildActivity(StartFingerprintActivity.class, page).setup().visible().get();
        Screens.tap(print.findViewById(R.id.root));
        return shadowOf(print).getResultIntent();
    }

    /** Runs the main looper, its clock included, until a file of this kind is in the album folder and the page is done with it. */
    File saved(String ending, BooleanSupplier done) throws InterruptedException {
        // files stays null until the first scan, so the loop condition keeps going on null, on an
        // empty folder, or while done is still false.
        File[] files = null;
        // At most 600 rounds, each advancing the main looper 100 ms and sleeping 20 ms of real
        // time: up to 60 s of looper time and about 12 s of sleep before the assertion below
        // decides.
        for (int i = 0; i < 600 && (files == null || files.length == 0 || !done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only runs the main looper, so a short real sleep lets work on other threads,
            // such as writing the file, move forward.
            Thread.sleep(20);
            files = new File(Environment.getExternalStorageDirectory(), "小约定").listFiles((dir, name) -> name.endsWith(ending));
        }
        // Exactly one non-empty matching file must exist, so two matches fail here just as none
        // does.
        assertTrue("no " + ending + " saved", files != null && files.length == 1 && files[0].length() > 0);
        return files[0];
    }

    @Test
    public void theContractIsSignedThenExportedAsAPdf() throws Exception {
        signIn();
        SignContractActivity contract = open("contract");

        Screens.tap(contract.confirmButton);
        // The first result request must go to the fingerprint page; press returns its result,
        // which is handed back as RESULT_OK.
        Intent sign = shadowOf(contract).getNextStartedActivityForResult().intent;
        assertEquals(StartFingerprintActivity.class.getName(), sign.getComponent().getClassName());
        shadowOf(contract).receiveResult(sign, Activity.RESULT_OK, press(sign));
        Intent prints = shadowOf(contract).getNextStartedActivityForResult().intent;
        // The second page the contract opens carries step 2 in its extras.
        assertEquals(2, prints.getIntExtra("step", 0));
        shadowOf(contract).receiveResult(prints, Activity.RESULT_OK, press(prints));
        // Only after the second print does the contract send the fingerprint request, for child
        // 20001, waited for up to 3000 ms.
        assertEquals("20001", server.awaitCall("/promise/child/fingerprint", 3000).field("childId"));
        // When the signing is done, the contract opens the app's own link for the i path.
        assertEquals("ixrorel-promise://app/i", shadowOf(contract).getNextStartedActivity().getDataString());

        Screens.tap(contract.shareButton);
        // the contract is laid out on pages, which are written one by one; then it is back on the screen
        File pdf = saved(".pdf", () -> contract.contentLayout.getChildCount() == contract.contentViews.size());
        assertTrue(pdf.getName().contains("的小约定"));
        // The first content view is laid back into the contract once export ends, so it must be
        // visible again.
        Screens.assertOnScreen(contract.contentLayout.getChildAt(0));
    }

    @Test
    public void aSignedContractIsSavedToTheAlbum() throws Exception {
        signIn();
        // Rewriting step 3 to step 4 in the child record is what makes the contract open as
        // signed, with its button reading 分享.
        server.answer("/promise/child/getChildByUserIdAll", data("promise/child/getChildByUserIdAll").replace("\"step\": 3", "\"step\": 4"));
        SignContractActivity contract = open("contract-signed");
        assertEquals("分享", contract.shareButton.getText().toString());

        Screens.tap(contract.shareButton);
        View album = findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存相册");
        Screens.draw(album, "contract-share");
        Screens.tap(album);
        // The dialog closes once the image is saved, so saved waits for both the .jpg and the
        // closed dialog.
        saved(".jpg", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
