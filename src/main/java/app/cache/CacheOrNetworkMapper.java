package app.cache;

import android.content.Context;

import com.ixrorel.basic.http.dao.RequestDatabase;

import app.http2.HttpResult;
import app.response.ResponseBean;
import app.util.GsonUtils;
import cache.RequestModel;
import io.reactivex.rxjava3.functions.Function;

/**
 * A successful network result is saved to the cache and passed on. A failed one is passed on
 * without data when the request has a cached response (that one is shown instead), unless
 * forceNetwork is set.
 */
public class CacheOrNetworkMapper<T> implements Function<HttpResult<ResponseBean<T>>, HttpResult<ResponseBean<T>>> {
    public final Context context;
    public final boolean forceNetwork;

    public CacheOrNetworkMapper(Context context) {
        this(context, false);
    }

    public CacheOrNetworkMapper(Context context, boolean forceNetwork) {
        this.context = context;
        this.forceNetwork = forceNetwork;
    }

    @Override
    public HttpResult<ResponseBean<T>> apply(HttpResult<ResponseBean<T>> result) {
        if (result.getData() != null && result.getData().getResultCode() == 1) {
            save(context, result);
            return result;
        }
        if (forceNetwork) {
            return result;
        }
        RequestModel model = RequestDatabase.getInstance(context).getRequestDao().query(result.getTag());
        if (model == null || model.response == null) {
            return result;
        }
        // A cached response stands for this request (CacheReader shows it), so the failure is not
        // told: the result goes on without data.
        return new CacheReader.CacheResult<>(result.getTag(), null);
    }

    /**
     * Stores a successful result under its cache key (the result tag), with its expire time.
     */
    public static void save(Context context, HttpResult<? extends ResponseBean<?>> result) {
        if (result.getTag() == null || result.getData() == null || result.getData().getResultCode() != 1) {
            return;
        }
        RequestModel model = new RequestModel();
        model.id = RequestModel.idOf(result.getTag());
        model.path = result.getTag();
        model.updateTime = System.currentTimeMillis();
        model.expiration = result.getData().getExpireTime();
        model.response = GsonUtils.gson.toJson(result.getData());
        RequestDatabase.getInstance(context).getRequestDao().insert(model);
    }
}
