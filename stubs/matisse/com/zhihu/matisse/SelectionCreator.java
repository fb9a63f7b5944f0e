// Stand-in for Matisse's SelectionCreator: collects the pick settings and opens the system picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public final class SelectionCreator {

    private final Matisse matisse;
    private final SelectionSpec selectionSpec;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.matisse = matisse;
        selectionSpec = SelectionSpec.getCleanInstance();
        selectionSpec.mimeTypeSet = mimeTypes;
        selectionSpec.mediaTypeExclusive = mediaTypeExclusive;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        selectionSpec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    /**
     * Theme, countable, orientation, spanCount, thumbnailScale, auto-hide and preview are only
     * stored by this stub, since the system picker it opens never reads them, unlike Matisse's own
     * gallery.
     */
    public SelectionCreator theme(int themeId) {
        selectionSpec.themeId = themeId;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        selectionSpec.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        selectionSpec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator maxSelectablePerMediaType(int maxImageSelectable, int maxVideoSelectable) {
        if (maxImageSelectable < 1 || maxVideoSelectable < 1) {
            throw new IllegalArgumentException("max selectable must be greater than or equal to one");
        }
        selectionSpec.maxSelectable = -1;
        selectionSpec.maxImageSelectable = maxImageSelectable;
        selectionSpec.maxVideoSelectable = maxVideoSelectable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        selectionSpec.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        selectionSpec.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        selectionSpec.orientation = orientation;
        return this;
    }

    public SelectionCreator spanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("spanCount cannot be less than 1");
        }
        selectionSpec.spanCount = spanCount;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) {
            throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        }
        selectionSpec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        selectionSpec.autoHideToobar = enable;
        return this;
    }

    public SelectionCreator showPreview(boolean showPreview) {
        selectionSpec.showPreview = showPreview;
        return this;
    }

    /** Opens the system picker for the chosen types; the result comes back to onActivityResult. */
    public void forResult(int requestCode) {
        // Unlike Matisse, which opens its own gallery activity, this stub opens the system content
        // picker, which is told only whether more than one item may be picked;
        // Matisse.obtainResult trims to the limit afterwards.
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        Set<MimeType> types = selectionSpec.mimeTypeSet;
        if (selectionSpec.onlyShowImages()) {
            pick.setType("image/*");
        } else if (selectionSpec.onlyShowVideos()) {
            pick.setType("video/*");
        } else {
            pick.setType("*/*");
        }
        if (types != null && !types.isEmpty()) {
            String[] mimeTypes = new String[types.size()];
            int i = 0;
            for (MimeType type : types) {
                mimeTypes[i++] = type.toString();
            }
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionSpec.maxTotal() > 1);

        Intent intent = pick;
        // Clearing the capture state first keeps a photo left over from an earlier pick from being
        // returned for this one.
        Matisse.captureFile = null;
        Matisse.captureUri = null;
        CaptureStrategy strategy = selectionSpec.captureStrategy;
        // Capture is offered as an extra entry in a system chooser rather than as a tile in
        // Matisse's grid, and is skipped for video-only picks.
        if (selectionSpec.capture && strategy != null && !selectionSpec.onlyShowVideos()) {
            Intent camera = cameraIntent(activity, strategy);
            if (camera != null) {
                intent = Intent.createChooser(pick, null);
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
        }
        try {
            Fragment fragment = matisse.getFragment();
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // No picker on this device: nothing is picked.
        }
    }

    /**
     * The file and its FileProvider uri are made when the pick opens, so if the user picks from
     * the gallery instead, captureFile stays set but empty, and obtainResult ignores it.
     */
    private static Intent cameraIntent(Activity activity, CaptureStrategy strategy) {
        File dir = strategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return null;
        }
        if (strategy.directory != null) {
            dir = new File(dir, strategy.directory);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, strategy.authority, file);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Matisse.captureFile = file;
        Matisse.captureUri = uri;
        return camera;
    }
}
