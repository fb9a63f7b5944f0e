/*
 * Source-retained annotation whose int constants name three mode values, 0 through 2.
 */
package app.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ModeFlags {
    int FIRST = 0;
    int SECOND = 1;
    int THIRD = 2;
}
