/*
 * Checks the scanner's web login flow. A decoded login code shows a confirm sheet, confirming
 * posts the code's uuid and type to the login endpoint, cancelling finishes without a request, and
 * a code from another host shows a tip. scan grants the camera, builds QRCodeScanActivity, creates
 * the preview surface by hand and feeds one QR frame through the camera manager before idling the
 * main looper; confirm adds a tap on the OK button. Each test has its own BackendServer, reached
 * through ApiConstants.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.ixrorel.basic.zxing.QrScanTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.QRCodeScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/** After scanning a web page's login code, confirming logs that page in with the code's values; cancelling closes the scanner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class QrLoginTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        // Port 0 takes a free port, and the server's scheme and host go through AppStore into
        // ApiConstants.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The scanner (Me tab's scan button) reads the web page's login code. */
    QRCodeScanActivity scan() throws Exception {
        // The code carries uuid web-session-7 and type pc, which the confirm test expects as
        // request fields.
        return scan("https://qrhost.example/p/l/?uuid=web-session-7&type=pc");
    }

    QRCodeScanActivity scan(String code) throws Exception {
        // Granted before the activity is built, so the scanner starts with camera access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        QRCodeScanFragment camera = scanner.scanFragment;
        // Robolectric has no real surface, so surfaceCreated is called by hand to start the camera
        // path before any frame is fed.
        camera.surfaceCreated(camera.surfaceView.getHolder());
        // QrScanTest.qr renders the code into a preview frame, and onPreviewFrame hands it on the
        // way a camera frame would arrive.
        camera.getCameraManager().onPreviewFrame(QrScanTest.qr(code));
        // Idling lets the decoded result reach the main thread and show the sheet or the tip
        // before the caller looks.
        ShadowLooper.idleMainLooper();
        return scanner;
    }

    QRCodeScanActivity confirm() throws Exception {
        QRCodeScanActivity host = scan();
        Screens.tap(host.findViewById(R.id.btn_ok));
        return host;
    }

    void waitFor(Activity host, java.util.function.BooleanSupplier done) throws Exception {
        // Polls up to 100 times, 50 ms apart, for about 5 s in all. It returns quietly on timeout,
        // leaving the caller's assertion to report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void confirmSendsTheScannedValuesAndClosesOnSuccess() throws Exception {
        QRCodeScanActivity host = scan();
        TextView ok = host.findViewById(R.id.btn_ok);
        assertEquals("确认登录", ok.getText().toString());
        Screens.assertOnScreen(host.findViewById(R.id.btn_back), ok, host.findViewById(R.id.btn_cancel));
        Screens.draw(ok, "qr-login");
        Screens.tap(ok);
        // The recorded fields must match the values in the scanned code, showing they are passed
        // through unchanged.
        RecordedCall call = server.awaitCall("/user/login/qrcodeLogin", 5000);
        assertEquals("web-session-7", call.field("uuid"));
        assertEquals("pc", call.field("type"));
        // Finishing follows the server's answer, so the test waits for it instead of checking at
        // once.
        waitFor(host, host::isFinishing);
        assertTrue(host.isFinishing());
    }

    @Test
    public void refusedLoginTellsWhyAndStays() throws Exception {
        // The default server is replaced by one serving an empty data folder, so the login request
        // gets an answer without data.
        server.stop();
        java.io.File empty = java.nio.file.Files.createTempDirectory("no-data").toFile();
        server = new BackendServer(empty).start(0);
        // Only the host is repointed, and the scheme set in setUp stays in place.
        ApiConstants.serverHost = server.host();
        QRCodeScanActivity host = confirm();
        server.awaitCall("/user/login/qrcodeLogin", 5000);
        waitFor(host, () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows 暂无数据, and the scanner stays open.
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
    }

    @Test
    public void cancellingTheLoginClosesTheScanner() throws Exception {
        QRCodeScanActivity host = scan();
        Screens.tap(host.findViewById(R.id.btn_cancel));
        assertTrue(host.isFinishing());
        // No request reached the login path, so cancelling sends nothing.
        assertTrue(server.calls("/user/login/qrcodeLogin").isEmpty());
    }

    /** A code of another kind (not the app's host) leaves the scanner open with a tip saying so. */
    @Test
    public void aCodeOfAnotherKindShowsTheTipAndKeepsScanning() throws Exception {
        // The code comes from a host other than the login page's, so it is not treated as a login.
        QRCodeScanActivity host = scan("https://elsewhere.example/p/f/tok7");
        TextView tip = host.scanFragment.tipView;
        Screens.assertOnScreen(tip);
        assertEquals("暂不支持该二维码", tip.getText().toString());
        Screens.draw(tip, "scan-other-code");
        // The scanner stays open to read another code.
        assertFalse(host.isFinishing());
    }
}
