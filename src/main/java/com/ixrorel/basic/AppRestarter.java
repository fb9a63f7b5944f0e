package com.ixrorel.basic;

import android.os.Process;
import android.util.Base64;

import com.ixrorel.basic.bean.HttpEncryptionBean;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests with the key of the server mode (0 = release server, 1 = test and dev servers),
 * and restarts the app when the server is switched.
 * The signing keys of the original build are not in this checkout: the ones below are stand-ins.
 */
public class AppRestarter {
    public static final int CODE_SIGNED = 10000;
    public static final int CODE_FAILED = 10001;
    public static final String[] KEY_IDS = {"r", "t"};
    public static final String[] KEYS = {"release-signing-key-stand-in", "test-signing-key-stand-in"};

    public static volatile int mode = 0;

    public static void setMode(int newMode) {
        mode = newMode == 1 ? 1 : 0;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Switches the mode and ends the process; the next start reads the stored server settings.
     */
    public static void restartWithMode(int newMode) {
        setMode(newMode);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Signs one request with a fresh trace id; the device string travels in "p" as Base64.
     */
    public HttpEncryptionBean encrypt(String version, String timestamp, String device, String formParams, String[][] params) {
        HttpEncryptionBean bean = new HttpEncryptionBean();
        try {
            String trace = UUID.randomUUID().toString().replace("-", "");
            bean.key = KEY_IDS[mode];
            bean.trace = trace;
            bean.signature = signature(mode, version, timestamp, trace, device, formParams, params);
            bean.p = device == null ? "" : Base64.encodeToString(device.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            // The form params travel in "s", which is sent only when there are some.
            bean.s = formParams == null ? "" : Base64.encodeToString(formParams.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            bean.code = CODE_SIGNED;
        } catch (Exception e) {
            bean.code = CODE_FAILED;
        }
        return bean;
    }

    /**
     * HMAC-SHA256 (hex) with the key of the mode over the version, the timestamp, the trace id, the
     * params sorted by key ("k=v" joined by "&"), the form JSON and the device string, one per
     * line.
     */
    public static String signature(int mode, String version, String timestamp, String trace, String device,
                                   String formParams, String[][] params) throws Exception {
        String[][] sorted = params == null ? new String[0][] : params.clone();
        Arrays.sort(sorted, Comparator.comparing((String[] pair) -> pair[0] == null ? "" : pair[0]));
        StringBuilder query = new StringBuilder();
        for (String[] pair : sorted) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(pair[0]).append('=').append(pair[1] == null ? "" : pair[1]);
        }
        String payload = version + "\n" + timestamp + "\n" + trace + "\n" + query + "\n"
                + (formParams == null ? "" : formParams) + "\n" + (device == null ? "" : device);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEYS[mode].getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
