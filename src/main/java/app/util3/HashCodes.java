/*
 * Builds 31-based polynomial hash codes from up to six ints or objects, giving the same values as
 * java.util.Objects.hash over the same arguments. The combineHash methods chain: each calls the
 * one taking one fewer argument and folds in its last value. The object variants first turn each
 * object into its hashCode, or 0 for null. Argument order changes the result, and int overflow
 * simply wraps.
 */
package app.util3;

import javax.annotation.Nullable;

/**
 * Hashing
 */
public class HashCodes {

    /**
     * The starting value and the multiplier of every hash below.
     */
    public static final int HASH_PRIME = 31;

    /**
     * Combines the hash codes of several objects; a null object counts as 0.
     */
    public static int hashObjects3(@Nullable Object o1, @Nullable Object o2, @Nullable Object o3) {
        return combineHash3((o1 == null) ? 0 : o1.hashCode(),
                (o2 == null) ? 0 : o2.hashCode(),
                (o3 == null) ? 0 : o3.hashCode());
    }

    public static int hashObjects4(@Nullable Object o1, @Nullable Object o2, @Nullable Object o3, @Nullable Object o4) {
        return combineHash4((o1 == null) ? 0 : o1.hashCode(),
                (o2 == null) ? 0 : o2.hashCode(),
                (o3 == null) ? 0 : o3.hashCode(),
                (o4 == null) ? 0 : o4.hashCode());
    }

    public static int hashObjects5(@Nullable Object o1, @Nullable Object o2, @Nullable Object o3, @Nullable Object o4,
                                   @Nullable Object o5) {
        return combineHash5((o1 == null) ? 0 : o1.hashCode(),
                (o2 == null) ? 0 : o2.hashCode(),
                (o3 == null) ? 0 : o3.hashCode(),
                (o4 == null) ? 0 : o4.hashCode(),
                (o5 == null) ? 0 : o5.hashCode());
    }

    public static int hashObjects6(@Nullable Object o1, @Nullable Object o2, @Nullable Object o3, @Nullable Object o4,
                                   @Nullable Object o5, @Nullable Object o6) {
        return combineHash6((o1 == null) ? 0 : o1.hashCode(),
                (o2 == null) ? 0 : o2.hashCode(),
                (o3 == null) ? 0 : o3.hashCode(),
                (o4 == null) ? 0 : o4.hashCode(),
                (o5 == null) ? 0 : o5.hashCode(),
                (o6 == null) ? 0 : o6.hashCode());
    }

    /**
     * Starts from HASH_PRIME and adds b1, e.g. combineHash1(5) is 36.
     */
    public static int combineHash1(int b1) {
        int h = HASH_PRIME;

        h = h + b1;
        return h;
    }

    /**
     * Example: combineHash2(1, 2) = (31 + 1) * 31 + 2 = 994, while combineHash2(2, 1) = 33 * 31 +
     * 1 = 1024.
     */
    public static int combineHash2(int b0, int b1) {
        int h = combineHash1(b0);

        h = h * HASH_PRIME + b1;
        return h;
    }

    /**
     * Continuing the example, combineHash3(1, 2, 3) = 994 * 31 + 3 = 30817.
     */
    public static int combineHash3(int b0, int b1, int b2) {
        int h = combineHash2(b0, b1);

        h = h * HASH_PRIME + b2;
        return h;
    }


    public static int combineHash4(int b0, int b1, int b2, int b3) {
        int h = combineHash3(b0, b1, b2);

        h = h * HASH_PRIME + b3;
        return h;
    }


    public static int combineHash5(int b0, int b1, int b2, int b3, int b4) {
        int h = combineHash4(b0, b1, b2, b3);

        h = h * HASH_PRIME + b4;
        return h;
    }


    public static int combineHash6(int b0, int b1, int b2, int b3, int b4, int b5) {
        int h = combineHash5(b0, b1, b2, b3, b4);

        h = h * HASH_PRIME + b5;
        return h;
    }


    /**
     * Same value as combineHash1 applied to the object's hash code.
     */
    public static int hashObject1(@Nullable Object o1) {
        int h = HASH_PRIME;

        h = h + (o1 == null ? 0 : o1.hashCode());
        return h;
    }


    /**
     * Same value as combineHash2 applied to the two hash codes, with null counted as 0.
     */
    public static int hashObject2(@Nullable Object o1, @Nullable Object o2) {
        int h = HASH_PRIME;

        h = h + (o1 == null ? 0 : o1.hashCode());
        h = h * HASH_PRIME + (o2 == null ? 0 : o2.hashCode());
        return h;
    }

}
