package app.rx;

import android.content.Context;

import io.reactivex.rxjava3.functions.Predicate;

import app.dimen.NetworkUtils;

/**
 * Lets a request go to the network only while there is one (mobile or Wi-Fi); without it the
 * stream ends and the cached answer, if any, stays the one shown.
 */
public class RequestFilter<T> implements Predicate<T> {

    public final Context context;

    public RequestFilter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean test(T request) {
        return NetworkUtils.getNetworkType(context) >= 2;
    }
}
