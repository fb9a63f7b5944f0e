/*
 * Hosts the scan fragment in an activity that takes decoded results, then hands synthetic bitmaps
 * to the camera manager as preview frames. Results arrive through the main looper, so every frame
 * is followed by idling it before the host is checked. A blank frame yields nothing. After one
 * result, further frames are ignored until the preview is restarted. Pausing drops frames until
 * the preview surface is created again.
 */
package com.ixrorel.basic.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.QRCodeScanFragment;

/** The QR scanner: a camera frame holding a QR code reaches the screen as the code's text. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /**
     * handleDecode keeps only the latest Result; tests reset it to null to see whether another one
     * arrives.
     */
    public static class Host extends FragmentActivity implements CaptureFragment.CaptureCallback {
        Result result;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The root needs an id so the fragment transaction can place the fragment in it.
            root.setId(android.R.id.content + 1);
            setContentView(root);
            // commitNow attaches the fragment at once, so setUp can find it by the tag "scan"
            // right after the activity is set up.
            getSupportFragmentManager().beginTransaction()
                    .add(root.getId(), new QRCodeScanFragment(), "scan").commitNow();
        }

        @Override
        public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
            result = rawResult;
        }
    }

    ActivityController<Host> controller;
    Host host;
    QRCodeScanFragment fragment;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        fragment = (QRCodeScanFragment) host.getSupportFragmentManager().findFragmentByTag("scan");
        // the preview surface comes up: the camera opens and the scanner asks for a frame
        fragment.surfaceCreated(fragment.surfaceView.getHolder());
        assertNotNull(fragment.getHandler());
    }

    public static Bitmap qr(String text) throws Exception {
        // Encodes the text as a 240 by 240 matrix; set modules become black pixels and all others
        // white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Row-major index: pixel x = 3, y = 2 lands at 2 * 240 + 3 = 483.
                pixels[y * 240 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap.setPixels(pixels, 0, 240, 0, 0, 240, 240);
        return bitmap;
    }

    static Bitmap blank() {
        // An all-white frame holds no code to decode.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    @Test
    public void frameWithACodeGivesItsTextAndFramesWithoutOneAreSkipped() throws Exception {
        fragment.getCameraManager().onPreviewFrame(blank());
        ShadowLooper.idleMainLooper();
        // The blank frame leads to no callback.
        assertNull(host.result);

        fragment.getCameraManager().onPreviewFrame(qr("promise://child/42"));
        ShadowLooper.idleMainLooper();
        assertNotNull(host.result);
        // The text comes back unchanged, and the format is QR_CODE.
        assertEquals("promise://child/42", host.result.getText());
        assertEquals(BarcodeFormat.QR_CODE, host.result.getBarcodeFormat());
    }

    @Test
    public void afterAResultTheScannerWaitsForRestartThenScansAgain() throws Exception {
        fragment.getCameraManager().onPreviewFrame(qr("first"));
        ShadowLooper.idleMainLooper();
        assertEquals("first", host.result.getText());

        // no frame is taken until the screen restarts the preview
        host.result = null;
        fragment.getCameraManager().onPreviewFrame(qr("ignored"));
        ShadowLooper.idleMainLooper();
        assertNull(host.result);

        // Restarting the preview and idling the looper lets the next frame be decoded.
        fragment.restartPreviewAfterDelay();
        ShadowLooper.idleMainLooper();
        fragment.getCameraManager().onPreviewFrame(qr("second"));
        ShadowLooper.idleMainLooper();
        assertEquals("second", host.result.getText());
    }

    @Test
    public void pausedScannerDropsFramesAndResumeScansAgain() throws Exception {
        // While paused, the frame produces no result.
        controller.pause();
        fragment.getCameraManager().onPreviewFrame(qr("while paused"));
        ShadowLooper.idleMainLooper();
        assertNull(host.result);

        controller.resume();
        // After resume the test calls surfaceCreated again before sending a frame, and scanning
        // works again.
        fragment.surfaceCreated(fragment.surfaceView.getHolder());
        fragment.getCameraManager().onPreviewFrame(qr("after resume"));
        ShadowLooper.idleMainLooper();
        assertEquals("after resume", host.result.getText());
    }
}
