/*
 * Holds two bitrate constants, 64000 and 128000, as fields of an annotation kept only in source.
 */
package app.media.audio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AudioBitrates {
    int bitrateLow = 64000;
    int bitrateHigh = 128000;
}
