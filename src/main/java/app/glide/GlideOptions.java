/*
 * Declares one hook that receives a context and the Glide builder.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

@Deprecated
public interface GlideOptions {
    void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder);
}
