package files;

import h.j0_2;

/**
 * Holds a value that may be null; isNull reports which.
 */
public class NullableBox<M> {
    public final M value;

    public NullableBox(@j0_2 M data) {
        this.value = data;
    }

    public M getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }
}
