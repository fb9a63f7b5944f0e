/*
 * Checks that the shared Gson chooses a feed item's content class from its businessId, viewStyle,
 * contentType and, for live items, the content's liveStatus, and leaves content it cannot place as
 * null. University feed items are read directly from small JSON strings built by the feed helper.
 * Recommend items are read as OptionItem. Diary and month records go through each request's
 * parseBody, which reads a {result, data} envelope from a Reader before getResult is called. The
 * month request turns its list into a map keyed by day of month.
 */
package app.feed.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ixrorel.promise.beans.DateTaskBean;
import com.ixrorel.promise.beans.DiaryDayBean;
import com.ixrorel.promise.beans.hobby.FeedRecommendTaskBean;
import com.ixrorel.promise.beans.university.UniversityAdBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedLinksBean;
import com.ixrorel.promise.beans.university.UniversityFeedLiveBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import api.request.MonthTaskRecordDayRequest;
import app.bean.DayCoverBean;
import app.bean.FeedItemBean;
import app.request.DiaryListRequest;
import app.bean.OptionItem;
import app.json.GsonProvider;

/** Feed items the server sends as {businessId, viewStyle, contentType, content}: the ids pick the content's class. */
@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {

    /**
     * Every parse below, including the round trip, goes through this one instance from the app's
     * factory.
     */
    private final Gson gson = GsonProvider.createGson();

    private UniversityFeedBean feed(String head, String content) {
        // Wraps the head fields and a content object into one item: head "businessId":1 with
        // content {} gives {"businessId":1,"content":{}}. The braces and the comma before content
        // are added here, so head must not end with a comma.
        return gson.fromJson("{" + head + ",\"content\":" + content + "}", UniversityFeedBean.class);
    }

    @Test
    public void universityFeedContentClassFollowsBusinessViewAndContentType() {
        // The same empty content reads as three different classes depending on which single id is
        // set.
        assertTrue(feed("\"businessId\":1", "{}").getPayload() instanceof UniversityAdBean);
        assertTrue(feed("\"viewStyle\":1", "{}").getPayload() instanceof UniversityFeedLinksBean);
        assertTrue(feed("\"contentType\":4", "{}").getPayload() instanceof UniversityFeedVideoBean);
        // For contentType 2 the liveStatus inside content also decides the class. The value 1
        // gives a live bean, while 3 on the next line gives no payload at all.
        assertTrue(feed("\"contentType\":2", "{\"liveStatus\":1}").getPayload() instanceof UniversityFeedLiveBean);
        assertNull(feed("\"contentType\":2", "{\"liveStatus\":3}").getPayload());

        UniversityFeedBean sent = feed("\"contentId\":\"c7\",\"businessId\":1", "{}");
        // Writing the item out and reading it back must keep both contentId, read through
        // getToken, and the ids that choose the payload class. Otherwise the second read would
        // pick no class or a different one.
        UniversityFeedBean back = gson.fromJson(gson.toJson(sent), UniversityFeedBean.class);
        assertEquals("c7", back.getToken());
        assertTrue(back.getPayload() instanceof UniversityAdBean);
    }

    @Test
    public void recommendFeedReadsTaskForBusiness8AndSkipsUnknownKinds() {
        // businessId 8 makes content a FeedRecommendTaskBean, whose taskId and taskMemberCount of
        // 3 carry through.
        OptionItem task = gson.fromJson("{\"contentId\":\"x\",\"businessId\":8,\"content\":{\"taskId\":\"t1\",\"taskMemberCount\":3}}", OptionItem.class);
        FeedRecommendTaskBean bean = task.getData();
        assertEquals("t1", bean.taskId);
        assertEquals(3, bean.getTaskMemberCount());

        // An unmatched businessId of 5 is still kept as the code, but data stays null rather than
        // being read as a task.
        OptionItem unknown = gson.fromJson("{\"businessId\":5,\"content\":{\"taskId\":\"t1\"}}", OptionItem.class);
        assertEquals(5, unknown.getCode());
        assertNull(unknown.getData());
    }

    @Test
    public void diaryFeedReadsEachKindAndDropsUnknownOnes() throws Exception {
        DiaryListRequest request = new DiaryListRequest(false);
        // Of the three items, 30000 and 30004 are expected to read while 39999 is dropped. That
        // leaves two items in their sent order, a then c.
        request.parseBody(new StringReader("{\"result\":1,\"data\":[{\"feedId\":\"a\",\"businessId\":30000,\"content\":{}},"
                + "{\"feedId\":\"b\",\"businessId\":39999,\"content\":{}},{\"feedId\":\"c\",\"businessId\":30004,\"content\":{}}]}"));
        List<FeedItemBean> items = request.getResult().getData();
        assertEquals(2, items.size());
        assertTrue(items.get(0).getContent() instanceof DiaryDayBean);
        assertEquals("c", items.get(1).feedId);
        assertTrue(items.get(1).getContent() instanceof DayCoverBean);
    }

    @Test
    public void monthRecordsAreKeyedByDayOfMonth() throws Exception {
        Calendar day = Calendar.getInstance();
        // Only the day of month, 14, matters here, because records are keyed by it.
        day.set(2026, Calendar.MARCH, 14, 9, 0);
        MonthTaskRecordDayRequest request = new MonthTaskRecordDayRequest(false);
        request.parseBody(new StringReader("{\"result\":1,\"data\":[{\"time\":" + day.getTimeInMillis()
                + ",\"taskCount\":4,\"recordCount\":2}]}"));
        Map<Integer, DateTaskBean> month = request.getResult().getData();
        // The record sits under key 14, the day of month of its time in milliseconds, with
        // taskCount 4 and recordCount 2 intact.
        assertEquals(4, month.get(14).taskCount);
        assertEquals(2, month.get(14).recordCount);
    }
}
