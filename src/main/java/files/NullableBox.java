/*
 * Holds one value fixed at construction, possibly null; isNull reports whether it is.
 */
package files;

import androidx.annotation.Nullable;

public class NullableBox<M> {
    public final M value;

    public NullableBox(@Nullable M data) {
        this.value = data;
    }

    public M getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }
}
