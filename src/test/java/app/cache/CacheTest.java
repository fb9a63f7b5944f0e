/*
 * Robolectric tests of the request cache. CacheOrNetworkMapper and NetworkResultMapper store
 * successful network results, and CacheReader reads them back for a request. network() and
 * NameRequest share the path /name, which is how a stored result is found again by the reader.
 * freshDatabase clears RequestDatabase's singleton before each test. Every cache call goes through
 * off, which runs it on a one-thread pool and returns its value or rethrows its failure.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.basic.http.dao.RequestDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Reader;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.http2.HttpResult;
import app.http2.PagedItem;
import app.http2.RequestExecutor;
import app.params.BaseRequest;
import app.response.ResponseBean;

/** Successful responses are kept per request and stand in while the network fails. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Minimal request for /name: parseBody reads a ResponseBean<String> with Gson, and the other
     * hooks do nothing.
     */
    static class NameRequest extends BaseRequest<String> {
        @Override
        public void onBefore() {
        }

        @Override
        public void onAfter(List<PagedItem> headers, List<PagedItem> params) {
        }

        @Override
        public String getEndpoint() {
            return "/name";
        }

        @Override
        public void parseBody(Reader reader) {
            response = gson.fromJson(reader, new TypeToken<ResponseBean<String>>() {
            }.getType());
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // Dropping the singleton makes the next use create a new database instance for this test.
        RequestDatabase.instance = null;
    }

    /** The cache is read and written off the main thread, as on the request pool. */
    static <V> V off(Callable<V> work) throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            // get() blocks until the work ends and wraps any exception it throws in an
            // ExecutionException.
            return pool.submit(work).get();
        } finally {
            pool.shutdown();
        }
    }

    /**
     * Builds what the network would return for /name, with the given result code, data and expiry.
     */
    static HttpResult<ResponseBean<String>> network(int code, String data, long expire) {
        ResponseBean<String> bean = new ResponseBean<>();
        bean.setResultCode(code);
        bean.setData(data);
        bean.setExpireTime(expire);
        return new RequestExecutor.SimpleResult<>("/name", bean);
    }

    @Test
    public void aSuccessIsKeptAndReadBackWithItsExpiry() throws Exception {
        // Code 1 is stored as a success; the reader then returns it as TYPE_CACHE, keeping the
        // data and the 1234 expiry.
        off(() -> new CacheOrNetworkMapper<String>(context).apply(network(1, "Tom", 1234L)));

        HttpResult<ResponseBean<String>> cached = off(() -> new CacheReader<String>(context).apply(new NameRequest()));
        assertEquals(HttpResult.ResultType.TYPE_CACHE, cached.type());
        assertEquals("Tom", cached.getData().getData());
        assertEquals(1234L, cached.getData().getExpireTime());
    }

    @Test
    public void nothingCachedGivesNoData() throws Exception {
        assertNull(off(() -> new CacheReader<String>(context).apply(new NameRequest())).getData());
    }

    @Test
    public void aFailureIsHiddenBehindACachedCopyUnlessTheNetworkIsForced() throws Exception {
        assertEquals(-502, off(() -> new CacheOrNetworkMapper<String>(context).apply(network(-502, null, 0L))).getData().getResultCode());
        // With nothing stored, the -502 failure passed through with its code; test with code 1 now
        // stores Tom.
        off(() -> new NetworkResultMapper<String>(context).test(network(1, "Tom", 0L)));

        // With Tom stored, the default mapper turns the failure into a result with null data;
        // passing true keeps the failure's own -502 code.
        assertNull(off(() -> new CacheOrNetworkMapper<String>(context).apply(network(-502, null, 0L))).getData());
        assertEquals(-502, off(() -> new CacheOrNetworkMapper<String>(context, true).apply(network(-502, null, 0L))).getData().getResultCode());

        // A -501 failure must not overwrite the stored copy: the reader still returns Tom.
        off(() -> new CacheOrNetworkMapper<String>(context).apply(network(-501, null, 0L)));
        assertEquals("Tom", off(() -> new CacheReader<String>(context).apply(new NameRequest())).getData().getData());
    }
}
