package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ixrorel.promise.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/** Job 5: after scanning a web page's login code, confirming logs that page in with the code's values. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class QrLoginTest {

    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.content + 1);
            setContentView(root);
            Map<String, String> extras = new HashMap<>();
            extras.put("uuid", "web-session-7");
            extras.put("type", "pc");
            getSupportFragmentManager().beginTransaction()
                    .add(root.getId(), QrLoginFragment.newInstance(extras), "login").commitNow();
        }
    }

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString2("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString2("app_info_server_host", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Host confirm() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.findViewById(R.id.btn_ok).performClick();
        return host;
    }

    void waitFor(Host host, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void confirmSendsTheScannedValuesAndClosesOnSuccess() throws Exception {
        Host host = confirm();
        RecordedCall call = server.awaitCall("/user/login/qrcodeLogin", 5000);
        assertEquals("web-session-7", call.field("uuid"));
        assertEquals("pc", call.field("type"));
        waitFor(host, host::isFinishing);
        assertTrue(host.isFinishing());
    }

    @Test
    public void refusedLoginTellsWhyAndStays() throws Exception {
        server.stop();
        java.io.File empty = java.nio.file.Files.createTempDirectory("no-data").toFile();
        server = new BackendServer(empty).start(0);
        ApiConstants.serverHost = server.host();
        Host host = confirm();
        server.awaitCall("/user/login/qrcodeLogin", 5000);
        waitFor(host, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no data for /user/login/qrcodeLogin", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
    }
}
