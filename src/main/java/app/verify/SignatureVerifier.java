/*
 * Checks an installed package's signing certificates. isPackageSignatureValid loads the package's
 * signatures through PackageManager and passes them to matchesSignature, which compares the
 * MD5.hash of each signature's bytes against an expected string. A missing name, an unknown
 * package or an absent signature list yields false.
 */
package app.verify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import app.logging.Logger;
import com.ixrorel.basic.utils.MD5;

public class SignatureVerifier {
    public static final int CODE_10350 = 10350;
    public static final String TAG;
    public static final int CODE_10351 = 10351;
    public static final int CODE_10352 = 10352;
    public static final int CODE_10353 = 10353;
    public static final int CODE_10355 = 10355;
    public static final int CODE_10772 = 10772;

    static {
        TAG = "";
    }

    /**
     * Returns true on the first signature whose hash equals the string exactly, logging a pass; a
     * null array, a null string or no match gives false.
     */
    public static boolean matchesSignature(Signature[] signatures, String string) {
        if (signatures != null && string != null) {
            Signature[] signatureArray = signatures;
            int count = signatures.length;

            for (int index = 0; index < count; ++index) {
                Signature signature = signatureArray[index];
                String hash = MD5.hash(signature.toByteArray());

                if (string.equals(hash)) {
                    Logger.debug(TAG, "check pass");
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isPackageSignatureValid(Context context, String packageName) {
        // TextUtils.isEmpty covers both null and empty names.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            PackageInfo packageInfo;

            try {
                PackageManager packageManager = context.getPackageManager();
                // 64 = PackageManager.GET_SIGNATURES
                packageInfo = packageManager.getPackageInfo(packageName, 64);
            } catch (PackageManager.NameNotFoundException n) {
                // A package that is not installed counts as invalid rather than propagating the
                // exception.
                return false;
            }

            Signature[] signatures = packageInfo.signatures;
            return matchesSignature(signatures, "");
        }
    }
}
