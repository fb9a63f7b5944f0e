// Stand-in for Matisse: starts the system picker (and camera, when capture is on) and reads its result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /** Application context, for turning picked uris into paths. */
    static Context appContext;
    /** The photo file the camera was asked to write in the last pick, if any. */
    static File captureFile;
    static Uri captureUri;

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    public Matisse(Activity activity) {
        this(activity, null);
    }

    public Matisse(Fragment fragment) {
        this(fragment.requireActivity(), fragment);
    }

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
        appContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return choose(mimeTypes, true);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }

    /** The picked items (at most the pick's limit), or the photo the camera took. */
    public static List<Uri> obtainResult(Intent data) {
        // Unlike Matisse, which reads the selection list its own gallery puts in the result, this
        // stub reads the system picker's ClipData, or else its single data uri.
        List<Uri> result = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null) {
                        result.add(uri);
                    }
                }
            } else if (data.getData() != null) {
                result.add(data.getData());
            }
        }
        // The camera photo counts only when the picker returned nothing and the file has bytes,
        // since the camera fills the file but returns no uri here.
        if (result.isEmpty() && captureFile != null && captureFile.length() > 0) {
            result.add(captureUri);
        }
        int max = SelectionSpec.getInstance().maxTotal();
        // The system picker does not enforce the limit, so extras are dropped from the end; for
        // example, a limit of 3 with 5 picked keeps the first 3.
        while (result.size() > max) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    /** File paths of the picked items; items with no file of their own are copied into the app's cache. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            if (uri.equals(captureUri) && captureFile != null) {
                paths.add(captureFile.getAbsolutePath());
                continue;
            }
            // Matisse returns the paths its gallery stored; this stub looks each one up through
            // the content resolver and copies unreadable items into the cache.
            String path = appContext == null ? null : PhotoMetadataUtils.getPath(appContext.getContentResolver(), uri);
            if (path == null || !new File(path).canRead()) {
                path = copyToCache(uri);
            }
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String copyToCache(Uri uri) {
        if (appContext == null) {
            return null;
        }
        File dir = new File(appContext.getCacheDir(), "matisse");
        dir.mkdirs();
        String name = uri.getLastPathSegment();
        name = name == null ? "item" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String type = appContext.getContentResolver().getType(uri);
        String extension = type == null ? null
                : android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = new File(dir, System.currentTimeMillis() + "_" + name
                + (extension != null && !name.endsWith("." + extension) ? "." + extension : ""));
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
    }
}
