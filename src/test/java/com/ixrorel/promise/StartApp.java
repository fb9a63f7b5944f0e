/*
 * Starts a local BackendServer, writes its scheme and host into the app's store and has the
 * Application reread them, then builds the launcher activity the way a fresh install opens it.
 * Each screen reached is saved twice through write: a PNG copied from Screens.draw and a text file
 * listing what texts walks out of the view tree. If the privacy dialog shows, its OK button is
 * tapped. Then the loop polls for up to 8 s for the activity the launcher starts, builds that one
 * too and saves it. The finally block stops the server on every path, early return included.
 */
package com.ixrorel.promise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.ixrorel.promise.ui.SplashActivity;

import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;

/**
 * Starts the app under Robolectric as Android starts a fresh install, pointed at the backend
 * stand-in through the app's settings: the Application, the launcher with its privacy dialog
 * (agreed), then the screen it leads to. Each screen's texts and a PNG go to target/start/.
 * Not a test (surefire runs it only when named: see README "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv",
        qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Relative to the working directory, and created at the start of start() before any write
     * needs it.
     */
    static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        BackendServer server = new BackendServer().start(0);
        try {
            // Both keys are written before initServerInfo runs;
            // applicationReadsTheServerFromItsSettings in StartChainTest checks that this order
            // leaves ApiConstants holding the server's values.
            AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
            AppStore.getInstance().putString("app_info_server_host", server.host());
            ((Application) org.robolectric.RuntimeEnvironment.getApplication()).initServerInfo();
            System.out.println("backend: " + server.baseUrl());

            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            write("1-splash", splash.getWindow().getDecorView());
            // Null when no dialog was shown during setup, as in the test that marks SystemInit
            // initialized first; the launcher then goes on by itself.
            Dialog privacy = ShadowDialog.getLatestDialog();
            if (privacy != null) {
                write("2-privacy-dialog", privacy.getWindow().getDecorView());
                Screens.tap(privacy.findViewById(R.id.btn_ok));
            }
            Intent next = null;
            // Wall-clock deadline: each pass runs the main looper's due work and takes the next
            // started intent out of the shadow's queue, then sleeps 20 ms so replies from other
            // threads can post back.
            long end = System.currentTimeMillis() + 8000;
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (next == null) {
                System.out.println("screen: " + splash.getClass().getName());
                return;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            write("3-" + type.getSimpleName(), screen.getWindow().getDecorView());
            System.out.println("screen: " + type.getName() + " (texts and PNGs in " + OUT + ")");
        } finally {
            server.stop();
        }
    }

    static void write(String name, View root) throws Exception {
        // Screens.draw writes target/screens/NAME.png; the copy replaces any file an earlier run
        // left in OUT.
        Files.copy(Screens.draw(root, name).toPath(), new File(OUT, name + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        try (PrintWriter texts = new PrintWriter(new File(OUT, name + ".txt"), StandardCharsets.UTF_8.name())) {
            texts(root, texts);
        }
        System.out.println("wrote " + name);
    }

    /**
     * Depth first, in child order: a view that is not VISIBLE is skipped together with its whole
     * subtree. A TextView prints its text, or its hint in brackets when the text is empty, so an
     * empty field hinted "Phone" prints "[Phone]".
     */
    static void texts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.println(text);
            } else if (hint != null && hint.length() > 0) {
                out.println("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
