/*
 * Checks how BaseRequest builds a request's address and payload and how AppRestarter signs it. The
 * url joins ApiConstants' scheme and host with the endpoint, and the cache key is the endpoint
 * alone; added headers and form params are trimmed, and entries with an empty key or null value
 * are dropped. getHeaders adds version, signature and other fixed entries, plus "cs" only when a
 * client session is set. ApiConstants fields, RequestHeaderBuilder.clientSession and the
 * AppRestarter mode are static, so setup resets them before each test and the mode is reset again
 * after.
 */
package app.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.basic.AppRestarter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http2.PagedItem;
import app.http3.ApiConstants;
import app.response.ResponseBean;

/** How a request is addressed, what it carries and how it is signed. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Fixed endpoint "/app/ping", empty hooks, and a body parsed into ResponseBean<String>.
     */
    static class PingRequest extends BaseRequest<String> {
        @Override
        public void onBefore() {
        }

        @Override
        public void onAfter(List<PagedItem> headers, List<PagedItem> params) {
        }

        @Override
        public String getEndpoint() {
            return "/app/ping";
        }

        @Override
        public void parseBody(Reader reader) {
            response = gson.fromJson(reader, new TypeToken<ResponseBean<String>>() {
            }.getType());
        }
    }

    @Before
    public void server() {
        ApiConstants.serverScheme = "https://test-";
        ApiConstants.serverHost = "api.service.example";
        ApiConstants.appVersion = "1.0.0";
        // One test sets a session, so it is cleared here; null means no "cs" header.
        RequestHeaderBuilder.clientSession = null;
        AppRestarter.setMode(0);
    }

    @After
    public void releaseMode() {
        // Mode 1 set in the signer test would otherwise stay in the static for later tests.
        AppRestarter.setMode(0);
    }

    @Test
    public void urlJoinsSchemeHostAndEndpoint() {
        assertEquals("https://test-api.service.example/app/ping", new PingRequest().getUrl());
        assertEquals("/app/ping", new PingRequest().getCacheKey());
    }

    @Test
    public void paramsAreTrimmedAndEmptyKeysOrNullValuesDropped() {
        PingRequest request = new PingRequest();
        // Trace: " 42 " is kept as "42", while the empty key and the null cursor are dropped, so
        // getParams, which holds values added with addHeader, has one item; of the two form params
        // only "name" survives, as "Tom".
        request.addHeader("childId", " 42 ");
        request.addHeader("", "x");
        request.addHeader("cursor", null);
        request.addParam("name", " Tom ");
        request.addParam("age", null);

        assertEquals(1, request.getParams().size());
        assertEquals("42", request.getParams().get(0).getValue());
        assertEquals(1, request.getFormParams().size());
        assertEquals("Tom", request.getFormParams().get("name"));
    }

    @Test
    public void signedHeadersCarryVersionTimeTraceAndSignature() {
        PingRequest request = new PingRequest();
        request.addHeader("childId", "42");
        Map<String, String> headers = toMap(request.getHeaders());

        assertEquals("1.0.0", headers.get("rv"));
        assertNotNull(headers.get("rt"));
        assertNotNull(headers.get("ti"));
        // Only the length of "sk" is fixed here, 64 characters; its value is not compared.
        assertEquals(64, headers.get("sk").length());
        assertNotNull(headers.get("p"));
        assertTrue(headers.get("User-Agent").startsWith("SNSNDK-HTTP/"));
        assertFalse(headers.containsKey("cs"));

        // getHeaders reads the static on each call, so the same request picks up a session set
        // after it was built.
        RequestHeaderBuilder.clientSession = "session";
        assertEquals("session", toMap(request.getHeaders()).get("cs"));
    }

    @Test
    public void signatureCoversEveryPartButNotTheParamOrder() throws Exception {
        // params and reordered hold the same pairs in a different order; changed differs in one
        // value.
        String[][] params = {{"b", "2"}, {"a", "1"}};
        String[][] reordered = {{"a", "1"}, {"b", "2"}};
        String[][] changed = {{"a", "1"}, {"b", "3"}};
        String base = AppRestarter.signature(0, "1.0.0", "100", "t", "dev", "{}", params);

        // Equal pairs in any order sign alike; each later line changes one input (a param value,
        // the third, fourth, sixth or fifth argument, or the leading int) and must change the
        // result.
        assertEquals(base, AppRestarter.signature(0, "1.0.0", "100", "t", "dev", "{}", reordered));
        assertNotEquals(base, AppRestarter.signature(0, "1.0.0", "100", "t", "dev", "{}", changed));
        assertNotEquals(base, AppRestarter.signature(0, "1.0.0", "101", "t", "dev", "{}", params));
        assertNotEquals(base, AppRestarter.signature(0, "1.0.0", "100", "u", "dev", "{}", params));
        assertNotEquals(base, AppRestarter.signature(0, "1.0.0", "100", "t", "dev", "{\"a\":1}", params));
        assertNotEquals(base, AppRestarter.signature(0, "1.0.0", "100", "t", "other", "{}", params));
        assertNotEquals(base, AppRestarter.signature(1, "1.0.0", "100", "t", "dev", "{}", params));
    }

    @Test
    public void theSignerUsesTheKeyOfTheServerMode() {
        // The key named in encrypt's result follows the static mode: "t" under mode 1 and "r"
        // under mode 0.
        AppRestarter.setMode(1);
        assertEquals("t", new AppRestarter().encrypt("1.0.0", "1", "dev", null, new String[0][]).getKey());
        AppRestarter.setMode(0);
        assertEquals("r", new AppRestarter().encrypt("1.0.0", "1", "dev", null, new String[0][]).getKey());
    }

    /**
     * A later item with the same key replaces an earlier one, so a repeated header shows only its
     * last value.
     */
    static Map<String, String> toMap(List<PagedItem> items) {
        Map<String, String> map = new HashMap<>();
        for (PagedItem item : items) {
            map.put(item.getKey(), item.getValue());
        }
        return map;
    }
}
