/*
 * Checks how task list requests reshape parsed bodies. The cases cover merging group and hobby
 * tasks, flattening category lists into one list while keeping the paging fields, carrying each
 * category's name onto its tasks, sorting by weight, and picking one of two lists by a constructor
 * flag. Most cases go through parseAndCheck, which also decides whether a result code counts as an
 * error and throws PointException if so. The helpers ids and toMap turn results into a string and
 * a map so that each check fits in one assert.
 */
package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrorel.basic.error.PointException;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.beans.task.TaskBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.request.RecommendTaskRequest;
import api.request.TaskListRequest;
import app.http2.PagedItem;
import app.request3.TodayTaskRequest;
import app.response.ResponseDataBean;

/** Task list requests that rebuild what the server sends before the screens read it. */
@RunWith(RobolectricTestRunner.class)
public class TaskListRequestsTest {

    @Test
    public void todayTasksPutGroupTasksFirstAndMarkHobbyTasksChosen() throws Exception {
        TodayTaskRequest request = new TodayTaskRequest(false);
        // Group tasks from tasks come first, then hobbyTasks in server order: g1 h1 h2.
        request.parseAndCheck("{\"result\":1,\"data\":{\"hobbyTasks\":[{\"taskId\":\"h1\"},{\"taskId\":\"h2\"}],"
                + "\"tasks\":[{\"taskId\":\"g1\",\"finishChildren\":[{\"childId\":\"c1\"}]}]}}", false);

        List<HobbyTaskBean> tasks = request.getResult().getData();
        assertEquals("g1 h1 h2", ids(tasks));
        // Only the hobby tasks are marked selected, and the group task keeps its finishChildren.
        assertFalse(tasks.get(0).selected);
        assertTrue(tasks.get(1).selected && tasks.get(2).selected);
        assertEquals("c1", tasks.get(0).getFinishChildren().get(0).getChildId());

        TodayTaskRequest failed = new TodayTaskRequest(false);
        // parseBody with a result other than 1 keeps the code and msg but leaves data null, even
        // though tasks were sent.
        failed.parseBody(new StringReader("{\"result\":7,\"msg\":\"busy\",\"data\":{\"tasks\":[{\"taskId\":\"g1\"}]}}"));
        assertEquals(7, failed.getResult().getResultCode());
        assertEquals("busy", failed.getResult().getMsg());
        assertNull(failed.getResult().getData());
    }

    @Test
    public void searchFlattensCategoriesKeepsServerPagingAndTakes404AsNoResult() throws Exception {
        TaskSearchListRequest request = new TaskSearchListRequest(false);
        // There are three categories, and one has no tasks array: that one adds nothing, and the
        // others are joined in order as a b c.
        request.parseAndCheck("{\"result\":1,\"data\":{\"hasMore\":true,\"cursor\":7,\"total\":40,\"count\":2,\"list\":["
                + "{\"tasks\":[{\"taskId\":\"a\"},{\"taskId\":\"b\"}]},{\"name\":\"empty\"},{\"tasks\":[{\"taskId\":\"c\"}]}]}}", false);
        ResponseDataBean<TaskBean> page = request.getResult().getData();
        assertEquals("a b c", ids(page.getList()));
        // The paging fields come from the server unchanged; count stays 2 although three tasks
        // were flattened, so it is not recomputed.
        assertTrue(page.isHasMore());
        assertEquals(7, page.getCursor());
        assertEquals(40, page.getTotal());
        assertEquals(2, page.getCount());

        // 404 passes parseAndCheck without an exception and is read as no results, while 500 must
        // throw.
        new TaskSearchListRequest(false).parseAndCheck("{\"result\":404,\"msg\":\"none\"}", false);
        try {
            new TaskSearchListRequest(false).parseAndCheck("{\"result\":500,\"msg\":\"down\"}", false);
            fail("500 must be an error");
        } catch (PointException expected) {
        }
    }

    @Test
    public void categoryNameTravelsWithEachTaskAndRecommendationsSortByWeight() throws Exception {
        TaskSearchRequest search = new TaskSearchRequest(false);
        // Each task gets its category's name through getExtra.
        search.parseAndCheck("{\"result\":1,\"data\":{\"list\":[{\"name\":\"Sport\",\"tasks\":[{\"taskId\":\"run\"}]},"
                + "{\"name\":\"Read\",\"tasks\":[{\"taskId\":\"book\"}]}]}}", false);
        List<DefaultTaskBean> found = search.getResult().getData().getList();
        assertEquals("Sport", found.get(0).getExtra());
        assertEquals("Read", found.get(1).getExtra());

        RecommendTaskRequest recommend = new RecommendTaskRequest(false);
        // Tasks from all categories are pooled and sorted by weight, highest first: b 9, a 5, d 5,
        // c 2; the equal weights a and d keep their pooled order.
        recommend.parseAndCheck("{\"result\":1,\"data\":{\"list\":[{\"tasks\":[{\"taskId\":\"a\",\"weight\":5},"
                + "{\"taskId\":\"b\",\"weight\":9}]},{\"tasks\":[{\"taskId\":\"c\",\"weight\":2},{\"taskId\":\"d\",\"weight\":5}]}]}}", false);
        assertEquals("b a d c", ids(recommend.getResult().getData()));
    }

    @Test
    public void myTasksSendChildAndDayAndPickTheFinishedOrOpenList() throws Exception {
        // One body serves both requests; the last constructor argument picks finishList when true
        // and unFinishList when false.
        String body = "{\"result\":1,\"data\":{\"finishList\":[{\"taskId\":\"done\"}],\"unFinishList\":[{\"taskId\":\"open\"}]}}";
        MyTaskListRequest own = new MyTaskListRequest(RuntimeEnvironment.getApplication(), "c9", 42L, true);
        own.parseAndCheck(body, false);
        assertEquals("done", ids(own.getResult().getData()));
        // Tasks taken from the finished list are marked selected.
        assertTrue(own.getResult().getData().get(0).selected);
        assertEquals("/promise/personTask/getMyTask", own.getEndpoint());
        // The child id and the long time are sent as string params, the time as its decimal text.
        Map<String, String> fields = toMap(own.getParams());
        assertEquals("c9", fields.get("childId"));
        assertEquals("42", fields.get("time"));

        MyTaskListRequest open = new MyTaskListRequest(RuntimeEnvironment.getApplication(), "c9", 42L, false);
        open.parseAndCheck(body, false);
        assertEquals("open", ids(open.getResult().getData()));
    }

    @Test
    public void taskListMarksTheTasksAlreadyChosen() throws Exception {
        DefaultTaskBean chosen = new DefaultTaskBean();
        chosen.taskId = "b";
        // The list passed in holds tasks already chosen, and the parsed task with the same taskId,
        // b, comes back selected.
        TaskListRequest request = new TaskListRequest(false, new ArrayList<>(Collections.singletonList(chosen)));
        request.parseAndCheck("{\"result\":1,\"data\":{\"list\":[{\"taskId\":\"a\"},{\"taskId\":\"b\"}]}}", false);
        List<DefaultTaskBean> list = request.getResult().getData().getList();
        assertFalse(list.get(0).isSelected());
        assertTrue(list.get(1).isSelected());
    }

    /**
     * Joins task ids with single spaces so that an order can be checked in one assert; anything
     * that is not a TaskBean is cast to DefaultTaskBean.
     */
    private static String ids(List<? extends Object> tasks) {
        StringBuilder sb = new StringBuilder();
        for (Object task : tasks) {
            String id = task instanceof TaskBean ? ((TaskBean) task).taskId : ((DefaultTaskBean) task).taskId;
            // No space goes before the first id.
            sb.append(sb.length() == 0 ? "" : " ").append(id);
        }
        return sb.toString();
    }

    /**
     * Turns params into a map by key; if a key repeats, the last value wins.
     */
    private static Map<String, String> toMap(List<PagedItem> items) {
        Map<String, String> map = new HashMap<>();
        for (PagedItem item : items) {
            map.put(item.getKey(), item.getValue());
        }
        return map;
    }
}
