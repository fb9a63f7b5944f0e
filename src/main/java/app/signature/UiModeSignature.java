/*
 * Combines another Glide Key with the night-mode bits of the UI mode, so cached images differ
 * between day and night themes. create pairs the app version key from AppVersionSignatures with
 * the current configuration.
 */
package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * UI模式标识，区分白天和夜间模式
 */
public final class UiModeSignature implements Key {
    public final int uiMode;
    public final Key key;

    public UiModeSignature(int uiMode, Key key) {
        this.uiMode = uiMode;
        this.key = key;
    }


    @NonNull
    public static Key create(@NonNull Context context) {
        Key appVersionSignature = AppVersionSignatures.getSignature(context);

        Configuration configuration = context.getResources().getConfiguration();
        // The mask keeps only the night bits, so other UI mode changes, such as the device type,
        // leave the key unchanged.
        int uiMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;

        return new UiModeSignature(uiMode, appVersionSignature);
    }


    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        key.updateDiskCacheKey(messageDigest);
        // The wrapped key's bytes come first, then uiMode as 4 big-endian bytes.
        messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UiModeSignature)) {
            return false;
        }

        UiModeSignature other = (UiModeSignature) o;
        return uiMode == other.uiMode && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return Util.hashCode(key, uiMode);
    }
}
