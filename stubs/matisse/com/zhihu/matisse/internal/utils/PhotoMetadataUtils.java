// Stand-in for Matisse's PhotoMetadataUtils: the file path behind a picked content uri.
package com.zhihu.matisse.internal.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public final class PhotoMetadataUtils {

    private PhotoMetadataUtils() {
    }

    public static String getPath(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // Unlike Matisse, which returns getPath() for every non-content scheme, this stub returns
        // null for other schemes such as http.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Uri queryUri = uri;
        // Media-document uris are mapped to their media-store row before the query, whereas
        // Matisse queries the uri as given.
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // "image:123" / "video:45" name a row of the media store.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length == 2) {
                Uri base = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                try {
                    queryUri = ContentUris.withAppendedId(base, Long.parseLong(split[1]));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        try (Cursor cursor = resolver.query(queryUri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
