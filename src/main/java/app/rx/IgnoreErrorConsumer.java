package app.rx;

import jo.g_2;

/**
 * Error consumer that drops every Throwable; share INSTANCE rather than creating new ones.
 */
public final class IgnoreErrorConsumer implements g_2<Throwable> {

    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    @Override
    public final void b(Throwable ignored) {
        // Empty on purpose
    }
}
