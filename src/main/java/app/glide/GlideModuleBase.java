package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

/**
 * Adds an empty options hook to the empty component hook, plus an enabled flag that is always
 * true.
 */
abstract public class GlideModuleBase extends GlideComponentModule implements GlideOptions {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {

    }

    public boolean isEnabled() {
        return true;
    }
}
