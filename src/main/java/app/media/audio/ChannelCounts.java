/*
 * Source-retained annotation holding channel-count constants 1 and 2.
 */
package app.media.audio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChannelCounts {
    int mono = 1;//单声道
    int stereo = 2;// 立体声
}
