/*
 * Wraps any non-null object as a Glide Key whose identity comes from that object's equals and
 * hashCode. Its disk cache bytes are the object's toString text, encoded with the CHARSET of Key.
 * Keys built from equal objects match in memory, but on disk they match only if their text also
 * matches.
 */
package app.signature;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * 用Object当签名
 */
public final class ObjectKey implements Key {
    public final Object object;

    public ObjectKey(@NonNull Object object) {
        this.object = Objects.requireNonNull(object, "Argument must not be null");
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "ObjectKey{" +
                "object=" + object +
                '}';
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }


}
