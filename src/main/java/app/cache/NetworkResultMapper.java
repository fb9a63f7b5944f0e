package app.cache;

import android.content.Context;

import app.http2.HttpResult;
import app.response.ResponseBean;
import io.reactivex.rxjava3.functions.Predicate;

/**
 * Saves each successful network result to the cache and lets every result through.
 */
public class NetworkResultMapper<T> implements Predicate<HttpResult<ResponseBean<T>>> {
    public final Context context;

    public NetworkResultMapper(Context context) {
        this.context = context;
    }

    @Override
    public boolean test(HttpResult<ResponseBean<T>> result) {
        CacheOrNetworkMapper.save(context, result);
        return true;
    }
}
