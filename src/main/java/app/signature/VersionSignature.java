/*
 * A Glide Key built from a version name, a timestamp and a version number; two keys match only
 * when all three match.
 */
package app.signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 包版本和版本号
 */
public class VersionSignature implements Key {
    @NonNull
    public final String versionName;
    public final long timestamp;
    public final int version;

    public VersionSignature(@Nullable String versionName, long timestamp, int version) {
        // A null name is stored as empty text, so equals, hashCode and the digest need no null
        // check.
        this.versionName = versionName == null ? "" : versionName;
        this.timestamp = timestamp;
        this.version = version;
    }


    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Writes 12 bytes, the 8-byte timestamp followed by the 4-byte version, then the name's
        // bytes in the CHARSET of Key.
        messageDigest.update(
                ByteBuffer.allocate(12).putLong(timestamp).putInt(version).array()
        );
        messageDigest.update(versionName.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass makes a subclass instance unequal to this class even when the
        // fields match.
        if (o == null || getClass() != o.getClass()) return false;

        VersionSignature that = (VersionSignature) o;

        if (timestamp != that.timestamp) return false;
        if (version != that.version) return false;
        return versionName.equals(that.versionName);
    }

    @Override
    public int hashCode() {
        int result = versionName.hashCode();
        // Folds the 64-bit timestamp into 32 bits by XOR of its two halves.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + version;
        return result;
    }
}
