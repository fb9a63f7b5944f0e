/*
 * Drives BaseRequest's envelope handling through a page request that parses JSON with Gson into
 * ResponseBean<ResponseDataBean<String>>. parseAndCheck reads the body and keeps the envelope as
 * the result even when it throws PointException for a code other than 1; onError maps network
 * exceptions to their own negative codes. ResponseConsumer turns an HttpResult into callback calls
 * in a fixed order, and RequestExecutor wraps the outcome of any request, failed or not, in an
 * HttpResult tagged with the endpoint.
 */
package app.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.basic.error.PointException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Reader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.http2.HttpResult;
import app.http2.PagedItem;
import app.http2.RequestExecutor;
import app.http2.ResponseCallback;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

/** How the response envelope and a page are read, and how a failure is told. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {

    /**
     * onBefore and onAfter are overridden with empty bodies so only parsing and checking run;
     * parseBody uses a TypeToken because the nested generic type would be erased by a plain class
     * literal.
     */
    static class PageRequest extends BaseRequest<ResponseDataBean<String>> {
        @Override
        public void onBefore() {
        }

        @Override
        public void onAfter(List<PagedItem> headers, List<PagedItem> params) {
        }

        @Override
        public String getEndpoint() {
            return "/list";
        }

        @Override
        public void parseBody(Reader reader) {
            response = gson.fromJson(reader, new TypeToken<ResponseBean<ResponseDataBean<String>>>() {
            }.getType());
        }
    }

    /**
     * parseBody never sets response, which gives the state of a body that was read but yielded no
     * envelope.
     */
    static class BrokenRequest extends PageRequest {
        @Override
        public void parseBody(Reader reader) {
        }
    }

    @Test
    public void aSuccessfulEnvelopeGivesItsPage() throws Exception {
        PageRequest request = new PageRequest();
        // Trace: cursor "88" and total "10" arrive as quoted JSON strings yet come out as 88L and
        // 10, and result 1 is the success code, so no exception is thrown.
        request.parseAndCheck("{\"result\":1,\"msg\":\"ok\",\"data\":{\"list\":[\"a\",\"b\"],"
                + "\"hasMore\":true,\"cursor\":\"88\",\"total\":\"10\"}}", false);

        ResponseDataBean<String> page = request.getResult().getData();
        assertEquals(1, request.getResult().getResultCode());
        assertEquals(2, page.getList().size());
        assertTrue(page.isHasMore());
        assertEquals(88L, page.getCursor());
        assertEquals(10, page.getTotal());
    }

    @Test
    public void anyOtherResultCodeFailsWithTheServerMessage() {
        PageRequest request = new PageRequest();
        try {
            // 2001 is not 1, so parseAndCheck throws; the message includes the code, and
            // afterwards the parsed envelope still holds both the code and the server's msg.
            request.parseAndCheck("{\"result\":2001,\"msg\":\"no child\"}", false);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof PointException);
            assertTrue(e.getMessage().contains("2001"));
        }
        assertEquals(2001, request.getResult().getResultCode());
        assertEquals("no child", request.getResult().getMsg());
    }

    @Test
    public void unparsedAndMissingResponsesGetTheirOwnCodes() {
        BrokenRequest broken = new BrokenRequest();
        try {
            // Trace: response stays null after parseBody, so the check throws and the result reads
            // -103; a request never parsed at all reads -104 from getResult.
            broken.parseAndCheck("{}", false);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof PointException);
        }
        assertEquals(-103, broken.getResult().getResultCode());
        assertEquals(-104, new PageRequest().getResult().getResultCode());
    }

    @Test
    public void networkFailuresAreToldAsTimeoutOrNoNetwork() {
        PageRequest timeout = new PageRequest();
        // SocketTimeoutException maps to -501, UnknownHostException to -502, and any other
        // exception falls back to -104, the same code as an unread response.
        timeout.onError(new ArrayList<>(), new ArrayList<>(), new SocketTimeoutException());
        assertEquals(-501, timeout.getResult().getResultCode());

        PageRequest offline = new PageRequest();
        offline.onError(new ArrayList<>(), new ArrayList<>(), new UnknownHostException());
        assertEquals(-502, offline.getResult().getResultCode());

        PageRequest other = new PageRequest();
        other.onError(new ArrayList<>(), new ArrayList<>(), new IllegalStateException());
        assertEquals(-104, other.getResult().getResultCode());
    }

    @Test
    public void theCallbackHearsStartThenSuccessOrFailureThenProgress() throws Throwable {
        List<String> heard = new ArrayList<>();
        // Each call is recorded as text, so one list comparison checks both the order of calls and
        // their arguments.
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onStart(int state) {
                heard.add("start");
            }

            @Override
            public void onProgress(int currentPosition) {
                heard.add("progress");
            }

            @Override
            public void onFailure(int code, String msg) {
                heard.add("failure " + code + " " + msg);
            }

            @Override
            public void onSuccess(String data) {
                heard.add("success " + data);
            }
        };
        ResponseBean<String> ok = new ResponseBean<>();
        ok.setResultCode(1);
        ok.setData("d");
        ResponseBean<String> bad = new ResponseBean<>();
        bad.setResultCode(-502);
        bad.setMsg("offline");

        // Trace: code 1 gives start, success with "d", progress; -502 gives start, failure with
        // code and msg, progress; a null envelope gives only start and progress, with neither
        // success nor failure.
        new ResponseConsumer<>(callback).accept(result(ok));
        new ResponseConsumer<>(callback).accept(result(bad));
        new ResponseConsumer<>(callback).accept(result(null));

        assertEquals(java.util.Arrays.asList("start", "success d", "progress",
                "start", "failure -502 offline", "progress", "start", "progress"), heard);
    }

    @Test
    public void failedRequestsStillYieldAResult() throws Exception {
        // An empty url, no headers and method 1 make the request fail locally, as the inline note
        // says, so apply is exercised without a server.
        PageRequest request = new PageRequest() {
            @Override
            public String getUrl() {
                return "";
            }

            @Override
            public List<PagedItem> getHeaders() {
                return Collections.emptyList();
            }

            @Override
            public int getMethod() {
                return 1; // GET: an empty url is refused before any network use
            }
        };
        // Even on failure apply returns a result tagged "/list" whose envelope carries -104 and no
        // data.
        HttpResult<ResponseBean<ResponseDataBean<String>>> result = new RequestExecutor<ResponseBean<ResponseDataBean<String>>, PageRequest>().apply(request);
        assertEquals("/list", result.getTag());
        assertEquals(-104, result.getData().getResultCode());
        assertFalse(result.getData().getResultCode() == 1);
        assertNull(result.getData().getData());
    }

    /**
     * Wraps an envelope in RequestExecutor.SimpleResult with a fixed tag, the form that
     * ResponseConsumer.accept takes.
     */
    static HttpResult<ResponseBean<String>> result(ResponseBean<String> data) {
        return new RequestExecutor.SimpleResult<>("tag", data);
    }
}
