package util.mime;

import android.webkit.MimeTypeMap;

import com.facebook.common.internal.ImmutableMap;

import java.util.Locale;
import java.util.Map;

import androidx.annotation.Nullable;

/**
 * Helpers for resolving and classifying MIME types by file extension.
 */
public class MimeTypes {

  /** Extensions resolved in addition to {@link MimeTypeMap}. */
  public static final Map<String, String> EXTENSION_TO_MIME_MAP =
      ImmutableMap.of(
          "mkv", "video/x-matroska", "glb", "model/gltf-binary");

  /**
   * Returns the text after the last dot of {@code url}.
   *
   * @param url The path or URL.
   * @return The extension, or null if there is no dot or nothing follows the last one.
   */
  @Nullable
  public static String getExtension(String url) {
    // Examples: "clip.MKV" gives "MKV", while "file." and "noext" give null. A null url throws.
    int lastDot = url.lastIndexOf('.');
    return (lastDot >= 0 && lastDot != url.length() - 1) ? url.substring(lastDot + 1) : null;
  }

  /** Returns the MIME type for the extension of {@code url}, or null if it is unknown. */
  @Nullable
  public static String getMimeType(String url) {
    String extension = getExtension(url);
    if (extension == null) {
      return null;
    }
    // A fixed locale turns "MKV" into "mkv" whatever the device language, so lookups stay stable.
    extension = extension.toLowerCase(Locale.US);

    // The helper's answer wins; EXTENSION_TO_MIME_MAP is only consulted when it returns null.
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

    // fall back to the additional mappings
    return mimeType != null ? mimeType : EXTENSION_TO_MIME_MAP.get(extension);
  }

  /** Returns whether the given MIME type is one of the additional mappings. */
  public static boolean isKnownMimeType(String mimeType) {
    return EXTENSION_TO_MIME_MAP.containsValue(mimeType);
  }

  /** Returns whether {@code mimeType} is an image format. */
  public static boolean isImageMimeType(@Nullable String mimeType) {
    // Prefix test is case-sensitive: "image/png" matches, "Image/png" does not.
    return mimeType != null
        && (mimeType.startsWith("image/"));
  }

  /** Returns whether {@code mimeType} is a model format. */
  public static boolean isModelMimeType(@Nullable String mimeType) {
    // Exact match, so only the glb mapping counts as a model.
    return mimeType != null && (mimeType.equals("model/gltf-binary"));
  }

  /**
   * Returns if the {@code mimeType} is a video MimeType.
   *
   * @param mimeType The MimeType, or null, which will return false.
   * @return True if a video MimeType.
   */
  public static boolean isVideoMimeType(@Nullable String mimeType) {
    return mimeType != null ? mimeType.startsWith("video/") : false;
  }
}
