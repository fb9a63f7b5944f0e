/*
 * A shared, stateless Consumer that accepts any Throwable and discards it, for use wherever RxJava
 * needs an error handler.
 */
package app.rx;

import io.reactivex.rxjava3.functions.Consumer;

public final class IgnoreErrorConsumer implements Consumer<Throwable> {

    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    @Override
    public final void accept(Throwable ignored) {
        // Empty on purpose
    }
}
