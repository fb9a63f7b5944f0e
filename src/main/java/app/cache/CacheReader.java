/*
 * Looks up a request's cached reply by its cache key and turns it back into a response through the
 * request's own parser. The result is always a CacheResult tagged with that key, so a miss and a
 * broken entry both go on as a result without data.
 */
package app.cache;

import android.content.Context;

import com.ixrorel.basic.http.dao.RequestDatabase;

import java.io.StringReader;

import app.http2.HttpResult;
import app.params.BaseRequest;
import app.response.ResponseBean;
import cache.RequestModel;
import io.reactivex.rxjava3.functions.Function;

/**
 * Reads the cached response of a request (by its cache key) as a TYPE_CACHE result; the data is
 * null when nothing is cached or the cached text no longer parses.
 */
public class CacheReader<T> implements Function<BaseRequest<T>, HttpResult<ResponseBean<T>>> {
    public final Context context;

    public CacheReader(Context context) {
        this.context = context;
    }

    @Override
    public HttpResult<ResponseBean<T>> apply(BaseRequest<T> request) {
        String key = request.getCacheKey();
        ResponseBean<T> data = null;
        RequestModel model = RequestDatabase.getInstance(context).getRequestDao().query(key);
        if (model != null && model.response != null) {
            try {
                // Data is read from request.response after parsing, so parseBody must leave its
                // result there.
                request.parseBody(new StringReader(model.response));
                data = request.response;
                if (data != null) {
                    // The expire time comes from the stored row, not from the cached JSON text.
                    data.setExpireTime(model.expiration);
                }
            } catch (Exception e) {
                // A cached text that fails to parse counts as a miss instead of failing the
                // stream.
                data = null;
            }
        }
        return new CacheResult<>(key, data);
    }

    public static class CacheResult<M> implements HttpResult<M> {
        public final String tag;
        public final M data;

        public CacheResult(String tag, M data) {
            this.tag = tag;
            this.data = data;
        }

        @Override
        public M getData() {
            return data;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public int type() {
            return ResultType.TYPE_CACHE;
        }
    }
}
