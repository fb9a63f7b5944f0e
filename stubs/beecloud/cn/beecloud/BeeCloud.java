// Stand-in for the BeeCloud payment SDK (not served by any registry): keeps the app's BeeCloud keys.
package cn.beecloud;

public class BeeCloud {

    private static String appId;
    private static String appSecret;
    private static boolean sandbox;

    public static void setAppIdAndSecret(String id, String secret) {
        appId = id;
        appSecret = secret;
    }

    public static void setSandbox(boolean isSandbox) {
        sandbox = isSandbox;
    }
}
