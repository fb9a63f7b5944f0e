/*
 * Feeds hand-written JSON bodies straight into each request's parseBody, with no network, and
 * checks the result object the request builds. The checks cover result codes turned into 404 when
 * nothing usable arrives, filtering of channel and course entries, default expiry times and
 * reading a string as a number. Two tests also check URLs built from the static
 * ApiConstants.serverScheme and serverHost, which every request reads and which stay set between
 * tests.
 */
package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrorel.promise.beans.university.UniversitySortBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.account.RedirectLoginRequest;
import app.api.CourseConfigListRequest;
import app.api.GroupCourseByNewCourseRequest;
import app.api.RecommendCourseListRequest;
import app.http.ChannelListByStyleRequest;
import app.http3.ApiConstants;

/** Requests that filter, default or convert the server's data, and one that picks its own host. */
@RunWith(RobolectricTestRunner.class)
public class ContentRequestsTest {

    @Test
    public void searchWithNothingInAnyListBecomes404() throws Exception {
        // A body with result 1 whose lists are all empty is reported as 404, not as a success that
        // holds nothing.
        GroupSearchListRequest empty = new GroupSearchListRequest(false);
        empty.parseBody(new StringReader("{\"result\":1,\"data\":{\"cmsContentResponses\":[],\"childResponses\":[]}}"));
        assertEquals(404, empty.getResult().getResultCode());

        GroupSearchListRequest noData = new GroupSearchListRequest(false);
        // A body with no data object at all gets the same 404.
        noData.parseBody(new StringReader("{\"result\":1}"));
        assertEquals(404, noData.getResult().getResultCode());

        GroupSearchListRequest oneTask = new GroupSearchListRequest(false);
        // One entry in taskListResponseList is enough to keep result 1, and that entry's task and
        // useCount are read back through getTaskList.
        oneTask.parseBody(new StringReader("{\"result\":1,\"data\":{\"taskListResponseList\":[{\"useCount\":3,\"task\":{\"taskId\":\"t\"}}]}}"));
        assertEquals(1, oneTask.getResult().getResultCode());
        assertEquals("t", oneTask.getResult().getData().getTaskList().get(0).getTask().taskId);
        assertEquals(3, oneTask.getResult().getData().getTaskList().get(0).getUseCount());
    }

    @Test
    public void channelsAbove7AreDroppedAndAMissingExpiryLastsTwoHours() throws Exception {
        ChannelListByStyleRequest request = new ChannelListByStyleRequest(false);
        // Timestamps taken before and after parsing bracket the default expiry: with no expireTime
        // in the body, it must land between before + 7,200,000 ms and now + 7,200,000 ms.
        long before = System.currentTimeMillis();
        // Of channel types 1, 8 and 7, only 8 is dropped, so 7 stays and comes second, after 1, in
        // server order.
        request.parseBody(new StringReader("{\"result\":1,\"data\":[{\"channelType\":1},{\"channelType\":8},{\"channelType\":7}]}"));
        List<UniversitySortBean> channels = request.getResult().getData();
        assertEquals(2, channels.size());
        assertEquals(7, channels.get(1).getChannelType());
        long expiry = request.getResult().getExpireTime();
        assertTrue(expiry >= before + TimeUnit.HOURS.toMillis(2) && expiry <= System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2));

        ChannelListByStyleRequest kept = new ChannelListByStyleRequest(false);
        // An expireTime sent in the body, here 99, is kept as sent rather than replaced by the
        // default.
        kept.parseBody(new StringReader("{\"result\":1,\"expireTime\":99,\"data\":[]}"));
        assertEquals(99, kept.getResult().getExpireTime());
    }

    @Test
    public void recommendedCoursesKeepOnlyCoursesAndNoneLeftIs404() throws Exception {
        RecommendCourseListRequest request = new RecommendCourseListRequest();
        // The entry with businessId 1 is dropped and the one with businessId 3 is kept, with its
        // contentId exposed as the token.
        request.parseBody(new StringReader("{\"result\":1,\"data\":[{\"contentId\":\"a\",\"businessId\":3,\"content\":{}},"
                + "{\"contentId\":\"b\",\"businessId\":1,\"content\":{}}]}"));
        assertEquals(1, request.getResult().getData().size());
        assertEquals("a", request.getResult().getData().get(0).getToken());
        // An expiry is set even though the body has none.
        assertTrue(request.getResult().getExpireTime() > 0);

        RecommendCourseListRequest none = new RecommendCourseListRequest();
        // When filtering leaves nothing, the result becomes 404.
        none.parseBody(new StringReader("{\"result\":1,\"data\":[{\"businessId\":1,\"content\":{}}]}"));
        assertEquals(404, none.getResult().getResultCode());
    }

    @Test
    public void newCourseStartTimeIsReadAsANumber() throws Exception {
        GroupCourseByNewCourseRequest request = new GroupCourseByNewCourseRequest(false);
        // startTime arrives as the string "12345" and is exposed as the Long 12345 in data.
        request.parseBody(new StringReader("{\"result\":1,\"data\":{\"startTime\":\"12345\"}}"));
        assertEquals(1, request.getResult().getResultCode());
        assertEquals(Long.valueOf(12345L), request.getResult().getData());

        GroupCourseByNewCourseRequest missing = new GroupCourseByNewCourseRequest(false);
        // Without startTime the code becomes 0 and data is null, even though the body said 1.
        missing.parseBody(new StringReader("{\"result\":1,\"data\":{}}"));
        assertEquals(0, missing.getResult().getResultCode());
        assertNull(missing.getResult().getData());

        GroupCourseByNewCourseRequest refused = new GroupCourseByNewCourseRequest(false);
        // A code other than 1 passes through with its msg unchanged.
        refused.parseBody(new StringReader("{\"result\":3,\"msg\":\"closed\"}"));
        assertEquals(3, refused.getResult().getResultCode());
        assertEquals("closed", refused.getResult().getMsg());
    }

    @Test
    public void advertsAreCachedPerCodeAndKeptAnHourByDefault() throws Exception {
        AdvertByCodeRequest request = new AdvertByCodeRequest(true);
        // The code header is also the first param, and it is appended to the endpoint to form the
        // cache key, so each code is cached separately.
        request.addHeader("code", "home_top");
        assertEquals("/app/advert/getByCode?code=home_top", request.getCacheKey());
        assertEquals("home_top", request.getParams().get(0).getValue());
        long before = System.currentTimeMillis();
        request.parseBody(new StringReader("{\"result\":1,\"data\":[]}"));
        // The default keep time is one hour, 3,600,000 ms, counted from parse time.
        assertTrue(request.getResult().getExpireTime() >= before + 3600000);

        // The URL is scheme + host + path with nothing added between them, so the scheme must
        // already end in ://.
        ApiConstants.serverScheme = "https://";
        ApiConstants.serverHost = "api.example";
        assertEquals("https://api.example/cms/course/getCourseConfigList", new CourseConfigListRequest(false).getUrl());
    }

    @Test
    public void loginRedirectUsesPlainHttpOnDevAndTestAndSendsTheGivenHeaders() {
        Map<String, String> header = new HashMap<>();
        header.put("code", "abc");
        ApiConstants.serverScheme = "https://dev-";
        RedirectLoginRequest request = new RedirectLoginRequest(header);
        assertEquals("http://dev-open.api.example/user/login/redirect", request.getUrl());
        ApiConstants.serverScheme = "https://test-";
        assertEquals("http://test-", request.getHost());
        ApiConstants.serverScheme = "https://";
        // A scheme without dev- or test- keeps https.
        assertEquals("https://open.api.example/user/login/redirect", request.getUrl());
        // The header map given to the constructor becomes the params.
        assertEquals("abc", request.getParams().get(0).getValue());
    }
}
