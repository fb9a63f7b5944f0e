package com.ixrorel.promise.activities.task;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.AppStore;
import standin.backend.BackendServer;

/** Sets up what the app's Application would (Fresco, the server address from AppStore as initServerInfo does) and waits for the main thread. */
final class TaskBackend {

    static BackendServer start() throws Exception {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        BackendServer server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "https://");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        return server;
    }

    /** Runs the main looper until the condition holds (answers come back from a worker thread). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    private TaskBackend() {
    }
}
