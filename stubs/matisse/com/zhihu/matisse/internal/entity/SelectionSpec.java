// Stand-in for Matisse's SelectionSpec: the settings of the current pick, shared by SelectionCreator and Matisse.
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;

import java.util.Set;

public final class SelectionSpec {

    private static SelectionSpec instance = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public boolean mediaTypeExclusive;
    public boolean showSingleMediaType;
    public int themeId;
    public int orientation;
    public boolean countable;
    public int maxSelectable;
    public int maxImageSelectable;
    public int maxVideoSelectable;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public int spanCount;
    public float thumbnailScale;
    public boolean originalable;
    public boolean autoHideToobar;
    public boolean showPreview;

    private SelectionSpec() {
        reset();
    }

    public static SelectionSpec getInstance() {
        return instance;
    }

    public static SelectionSpec getCleanInstance() {
        instance.reset();
        return instance;
    }

    private void reset() {
        mimeTypeSet = null;
        mediaTypeExclusive = true;
        showSingleMediaType = false;
        themeId = 0;
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        countable = false;
        maxSelectable = 1;
        maxImageSelectable = 0;
        maxVideoSelectable = 0;
        capture = false;
        captureStrategy = null;
        spanCount = 3;
        thumbnailScale = 0.5f;
        originalable = false;
        autoHideToobar = false;
        showPreview = true;
    }

    /**
     * Unlike Matisse, whose check also requires showSingleMediaType, this stub answers from the
     * type set alone; a null set gives false.
     */
    public boolean onlyShowImages() {
        if (mimeTypeSet == null) {
            return false;
        }
        for (MimeType type : mimeTypeSet) {
            if (!type.isImage()) {
                return false;
            }
        }
        return true;
    }

    public boolean onlyShowVideos() {
        if (mimeTypeSet == null) {
            return false;
        }
        for (MimeType type : mimeTypeSet) {
            if (!type.isVideo()) {
                return false;
            }
        }
        return true;
    }

    /** Most items the pick may return: maxSelectable, or the per-type limits added up. */
    public int maxTotal() {
        // maxTotal is added by this stub; for example, per-type limits of 9 images and 1 video
        // give 10, and both at 0 give 1.
        if (maxSelectable > 0) {
            return maxSelectable;
        }
        return Math.max(1, maxImageSelectable + maxVideoSelectable);
    }
}
