/*
 * Source-retained annotation whose constants off and on hold 0 and 1.
 */
package app.media.audio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ModeFlags {
    int off = 0;
    int on = 1;
}
