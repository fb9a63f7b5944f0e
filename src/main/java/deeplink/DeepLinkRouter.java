/*
 * Turns deep-link URIs into screen launches. routeUri switches on the URI path, reads short query
 * parameters, and then does one of three things: it starts an activity directly, posts a
 * TextHolder or ChildHolder event on the default EventBus, or calls one of the open helpers. Many
 * helpers first fetch a bean through HttpTool.requestWithCallback and start the target activity
 * only from onSuccess, so the launch waits for the response. Several of those callbacks leave
 * onFailure empty, so such a failed fetch opens nothing and shows nothing. Child lookups read
 * UserManager's children list and current child, and findChild falls back to the current child
 * when an id matches nobody.
 */
package deeplink;

import com.ixrorel.promise.activities.ClassRoomActivity;
import com.ixrorel.promise.activities.protocol.ExchangeOrderDetailActivity;
import com.ixrorel.promise.activities.protocol.ProtocolCurrencyActivity;
import com.ixrorel.promise.activities.protocol.ProtocolCurrencyExchangeActivity;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.ui.editExchange.EditExchangeListActivity;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.ui.message.FriendsCircleMessageActivity;
import com.ixrorel.promise.activities.GroupNewsActivity;
import com.ixrorel.promise.activities.MedalListActivity;
import com.ixrorel.promise.activities.NewVideoDetailActivity;
import com.ixrorel.promise.activities.ThemeActivity;
import com.ixrorel.promise.activities.UniversityDetailActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ixrorel.promise.activities.ChangeChildHeadDressActivity;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.CreateChildStepActivity;
import com.ixrorel.promise.activities.DiaryDetailActivity;
import com.ixrorel.promise.activities.family.FamilyGroupActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyGroupListRecommendActivity;
import com.ixrorel.promise.activities.message.ChatAtActivity;
import com.ixrorel.promise.activities.poetry.PoetryDetailActivity;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import com.ixrorel.promise.activities.task.TaskDetailActivity;
import com.ixrorel.promise.beans.ProtocolMallBean;
import com.ixrorel.promise.beans.course.HomeworkBean;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedLinksBean;
import com.ixrorel.promise.beans.university.UniversityFeedLiveBean;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.course.ClassDetailActivity;
import com.ixrorel.promise.ui.course.CourseInfoActivity;
import com.ixrorel.promise.ui.course.homework.HomeworkDetailActivity;
import com.ixrorel.promise.ui.course.lesson.LessonDetailActivity;
import com.ixrorel.promise.ui.score.ScoreActivity;
import com.ixrorel.promise.web.ActiveWebActivity;
import com.ixrorel.promise.web.WebActivity;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import app.request.ChildGetRequest;
import app.request.PersonTaskGetRequest;
import app.request.ShopProductRequest;

import app.api.ContentInfoRequest;
import app.api.HomeworkRecordRequest;

import app.request3.GetMomentRequest;

import app.group.request.GroupRequest;

import org.greenrobot.eventbus.EventBus;

import app.event.TextHolder;
import app.event.ChildHolder;

import api.request.TaskBeanRequest;


import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http2.DialogCallback;

import app.json.GsonProvider;

import app.params.BaseRequest;

import user.UserManager;

import toast.ToastUtil;

/**
 * Holds one Context and uses it both to build each Intent and to start it, so every route launches
 * its screen from that same context.
 */
public class DeepLinkRouter {

    /**
     * Used for every Intent, toast and analytics event. The anonymous callbacks capture it, so it
     * stays referenced until their responses arrive.
     */
    public final Context context;

    public DeepLinkRouter(Context context) {
        this.context = context;
    }

    /**
     * Posts a ChildHolder with code 0 and the given child only when UserManager returns a non-null
     * child for this bean's index in the children list. The index comes from indexOf, so finding
     * the bean relies on its equals.
     */
    public final void notifyChildSelected(ChildDetailBean childDetailBean) {
        int pos = UserManager.getInstance().getChildren().indexOf(childDetailBean);
        if (UserManager.getInstance().getChildAt(pos) == null) return;
        EventBus.getDefault().post(new ChildHolder(0, childDetailBean));
    }

    /**
     * Fetches the child by id, then passes the returned bean and the timestamp to openDiaryDetail,
     * which ignores a null bean. The failure, start and progress callbacks are empty, so a failed
     * fetch opens nothing.
     */
    public final void openDiaryByChild(String childId, long initStamp) {
        BaseRequest childGetRequest = new ChildGetRequest(true);
        childGetRequest.addHeader("childId", childId);
        HttpTool.requestWithCallback(childGetRequest, new ResponseCallback<ChildDetailBean>() {
            @Override
            public void onSuccess(ChildDetailBean childDetailBean) {
                openDiaryDetail(childDetailBean, initStamp);
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }

    /**
     * Two-step chain. It fetches the child, and only if the fetched bean is in UserManager's
     * children list does it call openTaskScore, which fetches the task and then opens
     * ScoreActivity.
     */
    public final void openChildTask(String childId, String taskId) {
        BaseRequest childGetRequest = new ChildGetRequest(true);
        childGetRequest.addHeader("childId", childId);
        HttpTool.requestWithCallback(childGetRequest, new ResponseCallback<ChildDetailBean>() {
            @Override
            public void onSuccess(ChildDetailBean childDetailBean) {
                // contains uses the bean's equals, so the fetched bean must compare equal to a
                // listed child for the chain to continue.
                if (UserManager.getInstance().getChildren().contains(childDetailBean))
                    openTaskScore(childDetailBean, taskId);
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }

    /**
     * Sends the homework id, record id and group id as headers. On success it opens
     * HomeworkDetailActivity with both the homework and the listed child whose id matches the
     * homework's child id.
     */
    public final void openHomework(String homeworkId, String homeworkRecordId, String groupId) {
        BaseRequest homeworkRequest = new HomeworkRecordRequest();
        homeworkRequest.addHeader("homeworkId", homeworkId);
        homeworkRequest.addHeader("homeworkRecordId", homeworkRecordId);
        homeworkRequest.addHeader("groupId", groupId);

        HttpTool.requestWithCallback(homeworkRequest, new ResponseCallback<HomeworkBean>() {

            @Override
            public void onSuccess(HomeworkBean homeworkBean) {
                // A null body or no matching listed child ends here without feedback.
                if (homeworkBean == null) return;
                ChildDetailBean selectChild = null;
                // The loop never breaks, so when two listed children share the id, the last match
                // wins.
                for (ChildDetailBean child : UserManager.getInstance().getChildren()) {
                    if (child.getChildId().equals(homeworkBean.getChildId())) {
                        selectChild = child;
                    }
                }
                if (selectChild == null) return;
                Intent intent = new Intent(context, HomeworkDetailActivity.class);
                intent.putExtra("homework", homeworkBean);
                intent.putExtra("child", selectChild);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }

    /**
     * Returns the listed child whose id equals childId. If none matches, it returns the current
     * child, and it returns null only when there is no current child either. Example: an unknown
     * or null id (equals(null) is false) with a current child set yields that current child, so
     * callers such as openMedalList open the screen for it.
     */
    public final ChildDetailBean findChild(String childId) {
        for (ChildDetailBean childDetailBean : UserManager.getInstance().getChildren()) {
            if (childDetailBean.getChildId().equals(childId))
                return childDetailBean;
        }
        if (UserManager.getInstance().getCurrentChild() != null)
            return UserManager.getInstance().getCurrentChild();
        return null;
    }

    /**
     * Requests one task for this child. childDetailBean must be non-null because its id is read
     * before the request is built.
     */
    public final void openTaskScore(ChildDetailBean childDetailBean, String taskId) {
        BaseRequest taskGetRequest = new PersonTaskGetRequest(true);
        taskGetRequest.addHeader("childId", childDetailBean.getChildId());
        taskGetRequest.addHeader("taskId", taskId);
        HttpTool.requestWithCallback(taskGetRequest, new ResponseCallback<TaskBean>() {
            @Override
            public void onSuccess(TaskBean taskBean) {
                // The membership check runs at response time, against the children list as it is
                // when the task arrives, before openScoreActivity is called.
                if (UserManager.getInstance().getChildren().contains(childDetailBean))
                    openScoreActivity(childDetailBean, taskBean);
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }

    /**
     * Dispatches on the URI path alone and never reads the scheme or host. Each case reads its own
     * query parameters, and a path that matches no case does nothing. Cases that return instead of
     * break end the same way, since nothing follows the switch.
     */
    public void routeUri(Uri uri) {
        // A null URI, or a URI without a path, is ignored.
        if (uri == null) return;
        String path = uri.getPath();
        if (path == null) return;
        switch (path) {
            // Opens FamilyGroupActivity only when cid names a listed child. The check uses a fresh
            // ChildDetailBean that holds only that id, so the match rests on ChildBean's equals.
            case "/f/a":
                String strChildId = uri.getQueryParameter("cid");
                if (TextUtils.isEmpty(strChildId)) return;
                ChildBean childBean = new ChildDetailBean();
                childBean.childId = strChildId;
                if (UserManager.getInstance().getChildren().contains(childBean)) {
                    UserManager.getInstance().getChildAt(UserManager.getInstance().getChildren().indexOf(childBean));
                    Intent familyIntent = new Intent(context, FamilyGroupActivity.class);
                    familyIntent.putExtra("isSuper", 1);
                    familyIntent.putExtra("position", 1);
                    context.startActivity(familyIntent);
                }
                break;
            // Posts TextHolder code 3 with no text; subscribers decide what that code does.
            case "/i/m":
                EventBus.getDefault().post(new TextHolder(3));
                break;
            // Opens WebActivity with the url parameter exactly as given, and does nothing when url
            // is missing or empty.
            case "/h/d":
                String strUrl = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(strUrl)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", strUrl);
                    context.startActivity(intent);
                }
                break;
            // Passes pid, unchecked, to openProtocolExchange, which opens the exchange screen only
            // when the product fetch returns a bean.
            case "/t/s/d":
                openProtocolExchange(uri.getQueryParameter("pid"));
                break;
            case "/c/x":
                // 消息中心
                context.startActivity(new Intent(context, FriendsCircleMessageActivity.class));
                break;
            case "/d/c":
                // 创建小朋友
                if (UserManager.getInstance().getChildren().size() >= 5) {
                    ToastUtil.show(context, "创建孩子不能超过5个");
                    return;
                }
                context.startActivity(new Intent(context, CreateChildFileActivity.class));
                break;
            // Opens the diary only when t is present. t must hold a decimal long because
            // Long.parseLong reads it. cid is not checked here.
            case "/d/d":
                String timeStr = uri.getQueryParameter("t");
                String childId = uri.getQueryParameter("cid");
                if (timeStr != null)
                    openDiaryByChild(childId, Long.parseLong(timeStr));
                break;
            // Posts TextHolder code 2 with no text.
            case "/i/u":
                EventBus.getDefault().post(new TextHolder(2));
                break;
            // Passes tid, unchecked, to openTaskDetail.
            case "/i/t/d":
                openTaskDetail(uri.getQueryParameter("tid"));
                break;
            // Posts the same code 3 as /i/m, then also opens GroupNewsActivity.
            case "/i/d":
                EventBus.getDefault().post(new TextHolder(3));
                context.startActivity(new Intent(context, GroupNewsActivity.class));
                break;
            // Builds one TextHolder with code 2 that carries categoryId as its text, and posts
            // that same object twice.
            case "/r/v/c":
                String categoryId = uri.getQueryParameter("categoryId");
                TextHolder holder = new TextHolder(2);
                holder.text = categoryId;
                EventBus.getDefault().post(holder);
                {
                    // 延迟 500ms 后再发送一次同一事件
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(holder);
                        }
                    }, 500);
                }
                break;
            case "/d/e":
                // 跳转兑换编辑
                String childBeanStr = uri.getQueryParameter("cid");
                Intent editExchangeIntent = new Intent(context, EditExchangeListActivity.class);
                editExchangeIntent.putExtra("child", findChild(childBeanStr));
                context.startActivity(editExchangeIntent);
                MobclickAgent.onEvent(context, "setting-edit-exchange");
                break;
            case "/d/t":
                // 跳转任务编辑
                String editTaskChildId = uri.getQueryParameter("cid");
                Intent createTaskIntent = new Intent(context, CreateTaskActivity.class);
                createTaskIntent.putExtra("child", findChild(editTaskChildId));
                createTaskIntent.putExtra("from_setting", true);
                context.startActivity(createTaskIntent);
                MobclickAgent.onEvent(context, "setting-edit-task");
                break;
            case "/p/d":
                // 头饰
                openHeadDressChange(uri.getQueryParameter("cid"));
                break;
            case "/m/l":
                // 奖章
                openMedalList(uri.getQueryParameter("cid"));
                break;
            case "/a":
                // 打开专题页面
                String activeId = uri.getQueryParameter("cid");
                Intent activeIntent = new Intent(context, ThemeActivity.class);
                activeIntent.putExtra("activityId", activeId);
                context.startActivity(activeIntent);
                break;
            case "/r":
                // 打开兑换
                context.startActivity(new Intent(context, ExchangeActivity.class));
                break;
            // /d, /f and /i each post a bare TextHolder, with codes 4, 0 and 1, and open no screen
            // of their own.
            case "/d":
                EventBus.getDefault().post(new TextHolder(4));
                break;
            case "/f":
                EventBus.getDefault().post(new TextHolder(0));
                break;
            case "/i":
                EventBus.getDefault().post(new TextHolder(1));
                break;
            case "/u/d":
                // Only an empty check is done: cid goes to ChildDynamicActivity as the string
                // extra childID, with no lookup in the children list.
                String childIdStr = uri.getQueryParameter("cid");
                if (!TextUtils.isEmpty(childIdStr)) {
                    Intent dynamicIntent = new Intent(context, ChildDynamicActivity.class);
                    dynamicIntent.putExtra("childID", childIdStr);
                    context.startActivity(dynamicIntent);
                }
                break;
            case "/f/i/g":
                openHobbyDetail(uri.getQueryParameter("cid"));
                break;
            case "/s/c/d":
                //课程详情 跳转所选班级的指定课程下面
                String courId = uri.getQueryParameter("cid");
                String classId = uri.getQueryParameter("gid");
                if (!TextUtils.isEmpty(courId) && !TextUtils.isEmpty(classId)) {
                    Intent classIntent = new Intent(context, CourseInfoActivity.class);
                    classIntent.putExtra("course_id", courId);
                    classIntent.putExtra("class_id", classId);
                    context.startActivity(classIntent);
                } else {
                    ToastUtil.show(context, "传参错误");
                }
                break;
            case "/s/c/l":
                ClassRoomActivity.launch(context);
                break;
            case "/s/g/d":
                // A non-empty gid is fetched as a group by openClassDetail; an empty one shows the
                // same toast as /s/c/d.
                String detailClassId = uri.getQueryParameter("gid");
                if (!TextUtils.isEmpty(detailClassId)) {
                    openClassDetail(detailClassId);
                } else {
                    ToastUtil.show(context, "传参错误");
                }
                break;
            // Both paths share one branch. cid becomes the content id, gid the class id, and chid
            // the child id argument of openLessonDetail. None of them is checked here.
            case "/s/g/v":
            case "/s/g/l":
                String contentId = uri.getQueryParameter("cid");
                String groupId = uri.getQueryParameter("chid");
                String lessonClassId = uri.getQueryParameter("gid");
                openLessonDetail(contentId, lessonClassId, groupId);
                break;
            case "/c/d":
                // Only a non-empty cid reaches openMomentDetail.
                String momentId = uri.getQueryParameter("cid");
                if (!TextUtils.isEmpty(momentId)) {
                    openMomentDetail(momentId);
                }
                break;
            case "/c/c":
                // gid is required. An absent or empty atid becomes 0L; any other value must parse
                // as a long. bid is passed on unchecked.
                String gId = uri.getQueryParameter("gid");
                String bId = uri.getQueryParameter("bid");
                String atId = uri.getQueryParameter("atid");
                if (!TextUtils.isEmpty(gId)) {
                    ChatAtActivity.start(context, gId, bId, TextUtils.isEmpty(atId) ? 0L : Long.parseLong(atId));
                }
                break;
            case "/s/u/d":
                // Feeds cid to openUniversityDetail; /s/u/l below takes the same route.
                String detailContentId = uri.getQueryParameter("cid");
                openUniversityDetail(detailContentId);
                break;
            case "/s/u/d/c":
                // comId is handed on unchanged to NewVideoDetailActivity once the content loads.
                String uniCid = uri.getQueryParameter("cid");
                String comId = uri.getQueryParameter("comId");
                openVideoDetail(uniCid, comId);
                break;
            case "/s/u/l":
                String listContentId = uri.getQueryParameter("cid");
                openUniversityDetail(listContentId);
                break;
            case "/l/c/t":
                // Starts the creation steps for the current child, which is passed without a null
                // check.
                CreateChildStepActivity.startStep(context, UserManager.getInstance().getCurrentChild());
                break;
            case "/t/o/d":
                // cid goes straight to ExchangeOrderDetailActivity.launch.
                String id = uri.getQueryParameter("cid");
                ExchangeOrderDetailActivity.launch(context, id);
                break;
            case "/t":
                // The current child is passed as childBean without a null check.
                Intent currencyIntent = new Intent(context, ProtocolCurrencyActivity.class);
                currencyIntent.putExtra("childBean", UserManager.getInstance().getCurrentChild());
                context.startActivity(currencyIntent);
                break;
            case "/h/d/a":
                // url is required. aid goes along as activeId even when it is absent.
                String activeUrl = uri.getQueryParameter("url");
                String activeWebId = uri.getQueryParameter("aid");
                if (!TextUtils.isEmpty(activeUrl)) {
                    Intent activeWebIntent = new Intent(context, ActiveWebActivity.class);
                    activeWebIntent.putExtra("url", activeUrl);
                    activeWebIntent.putExtra("activeId", activeWebId);
                    context.startActivity(activeWebIntent);
                }
                break;
            // Posts code 1, the same as /i, and then starts the child-then-task chain. The event
            // goes out before any request is sent, so it is posted even when the chain opens
            // nothing.
            case "/i/c":
                EventBus.getDefault().post(new TextHolder(1));
                String taskChildId = uri.getQueryParameter("cid");
                String taskId = uri.getQueryParameter("tid");
                openChildTask(taskChildId, taskId);
                break;
            case "/g":
                // 浏览兴趣小组
                Intent groupIntent = new Intent(context, HobbyGroupListRecommendActivity.class);
                groupIntent.putExtra("childBean", UserManager.getInstance().getCurrentChild());
                context.startActivity(groupIntent);
                break;
            case "/h/d/n":
                // t and c are passed unchecked to PoetryDetailActivity.start.
                String typeId = uri.getQueryParameter("t");
                String poetryId = uri.getQueryParameter("c");
                PoetryDetailActivity.start(context, typeId, poetryId);
                break;
            case "/c/h/d":
                String homeworkId = uri.getQueryParameter("hid");
                String homeworkRecordId = uri.getQueryParameter("rid");
                String homeworkGroupId = uri.getQueryParameter("gid");
                // All three of hid, rid and gid are required, and an empty one ends routing with
                // no feedback.
                if (TextUtils.isEmpty(homeworkId) || TextUtils.isEmpty(homeworkRecordId)
                        || TextUtils.isEmpty(homeworkGroupId)) {
                    return;
                }
                openHomework(homeworkId, homeworkRecordId, homeworkGroupId);
                break;
        }
    }

    /**
     * findChild may return null when cid matches nobody and there is no current child; in that
     * case the extra is null.
     */
    public final void openMedalList(String cid) {
        Intent intent = new Intent(context, MedalListActivity.class);
        intent.putExtra("childBean", findChild(cid));
        context.startActivity(intent);
    }

    /**
     * Resolves the child the same way as openMedalList, through findChild and its current-child
     * fallback.
     */
    public final void openHeadDressChange(String cid) {
        Intent intent = new Intent(context, ChangeChildHeadDressActivity.class);
        intent.putExtra("childBean", findChild(cid));
        context.startActivity(intent);
    }

    /**
     * Loads the group by id and opens ClassDetailActivity with it as the interest extra. A failure
     * toasts the server message, and a null success body still opens the screen.
     */
    public final void openClassDetail(String groupId) {
        BaseRequest groupGetRequest = new GroupRequest(true);
        groupGetRequest.addHeader("groupId", groupId);
        HttpTool.requestWithCallback(groupGetRequest, new ResponseCallback<HobbyBean>() {
            @Override
            public void onSuccess(HobbyBean hobbyBean) {
                Intent classIntent = new Intent(context, ClassDetailActivity.class);
                classIntent.putExtra("interest", hobbyBean);
                context.startActivity(classIntent);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(context, message);
            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }

    /**
     * Fetches the lesson content by id within a class; childId is not sent and is read only after
     * success. The screen opens only when findChild returns a child, which with its fallback holds
     * whenever the id matches or a current child exists.
     */
    public final void openLessonDetail(String lessonId, String groupId, String childId) {
        BaseRequest contentInfoRequest = new ContentInfoRequest(true);
        contentInfoRequest.addHeader("contentId", lessonId);
        contentInfoRequest.addHeader("groupId", groupId);
        HttpTool.requestWithCallback(contentInfoRequest, new ResponseCallback<LessonBean>() {
            @Override
            public void onSuccess(LessonBean bean) {
                Intent intent = new Intent(context, LessonDetailActivity.class);
                intent.putExtra("bean", bean);
                // The class id is forwarded from the argument, not taken from the response.
                intent.putExtra("class_id", groupId);
                if (findChild(childId) != null) {
                    intent.putExtra("child", findChild(childId));
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }

    /**
     * Fetches the product by id and opens the exchange screen only for a non-null bean. The
     * failure, start and progress callbacks are empty.
     */
    public final void openProtocolExchange(String productId) {
        BaseRequest productGetRequest = new ShopProductRequest();
        productGetRequest.addHeader("productId", productId);
        HttpTool.requestWithCallback(productGetRequest, new ResponseCallback<ProtocolMallBean>() {
            @Override
            public void onSuccess(ProtocolMallBean bean) {
                if (bean != null)
                    ProtocolCurrencyExchangeActivity.start(context, bean);
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }

    /**
     * Uses a DialogCallback instead of a plain ResponseCallback and overrides only onSuccess,
     * onFailure and onStart. Failures toast the server message.
     */
    public final void openMomentDetail(String contentId) {
        BaseRequest momentRequest = new GetMomentRequest(true);
        momentRequest.addHeader("momentId", contentId);
        HttpTool.requestWithCallback(momentRequest, new DialogCallback<GroupNewsBean>(false, null) {
            @Override
            public void onSuccess(GroupNewsBean groupNewsBean) {
                if (groupNewsBean == null) {
                    return;
                }
                Intent intent = new Intent(context, GroupNewsDetailsActivity.class);
                // The details screen gets position 0 together with the news bean.
                intent.putExtra("position", 0);
                intent.putExtra("news", groupNewsBean);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(context, message);
            }

            @Override
            public void onStart(int type) {

            }
        });

    }

    /**
     * A null child stops before either step. Otherwise the diary starts at initStamp, and the
     * child-selected event is posted after startActivity returns.
     */
    public final void openDiaryDetail(ChildDetailBean selectedChild, long initStamp) {
        if (selectedChild == null)
            return;
        Intent intent = new Intent(context, DiaryDetailActivity.class);
        intent.putExtra("time", initStamp);
        intent.putExtra("childBean", selectedChild);
        context.startActivity(intent);

        notifyChildSelected(selectedChild);
    }

    /**
     * Requests the group by id and adds the current child's id as a header only when a current
     * child exists. It uses the same request type as openClassDetail, but here a null result opens
     * nothing and failures toast the message.
     */
    public final void openHobbyDetail(String stringExtra) {
        BaseRequest hobbyDetailRequest = new GroupRequest(true);
        hobbyDetailRequest.addHeader("groupId", stringExtra);
        if (UserManager.getInstance().getCurrentChild() != null) {
            hobbyDetailRequest.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        HttpTool.requestWithCallback(hobbyDetailRequest, new ResponseCallback<HobbyBean>() {
            @Override
            public void onSuccess(HobbyBean hobbyBean) {
                if (hobbyBean != null) {
                    Intent hobbyIntent = new Intent(context, HobbyDetailActivity.class);
                    hobbyIntent.putExtra("interest", hobbyBean);
                    context.startActivity(hobbyIntent);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(context, message);
            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }

    /**
     * Takes the raw JSON and always maps it to UniversityFeedVideoBean with the shared Gson setup,
     * without reading any type field. comId is passed on to the video screen.
     */
    public final void openVideoDetail(String uniCid, String comId) {
        BaseRequest videoRequest = new app.http.ContentInfoRequest(true);
        videoRequest.addHeader("contentId", uniCid);
        HttpTool.requestWithCallback(videoRequest, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                UniversityFeedVideoBean videoBean = GsonProvider.createGson()
                        .fromJson(jsonObject, UniversityFeedVideoBean.class);
                if (videoBean != null) {
                    NewVideoDetailActivity.start(context, videoBean, comId);
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }

    /**
     * Needs both beans. It starts ScoreActivity and then posts the child-selected event for this
     * child.
     */
    public final void openScoreActivity(ChildDetailBean childDetailBean, TaskBean task) {
        if (childDetailBean == null || task == null) return;
        Intent taskIntent = new Intent(context, ScoreActivity.class);
        taskIntent.putExtra("child_bean", childDetailBean);
        taskIntent.putExtra("task_bean", task);
        context.startActivity(taskIntent);
        notifyChildSelected(childDetailBean);
    }

    /**
     * Opens TaskDetailActivity for any success, including a null task. child_bean is added only
     * when a current child exists, so the screen may get no child extra.
     */
    public final void openTaskDetail(String taskId) {
        BaseRequest taskRequest = new TaskBeanRequest(true);
        taskRequest.addHeader("taskId", taskId);
        HttpTool.requestWithCallback(taskRequest, new ResponseCallback<TaskBean>() {
            @Override
            public void onSuccess(TaskBean taskBean) {
                Intent intent = new Intent(context, TaskDetailActivity.class);
                if (UserManager.getInstance().getCurrentChild() != null)
                    intent.putExtra("child_bean", UserManager.getInstance().getCurrentChild());
                intent.putExtra("task_bean", taskBean);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }

    /**
     * Fetches feed content as raw JSON and picks the bean class from its fields before opening
     * UniversityDetailActivity with a UniversityFeedBean that describes it.
     */
    public final void openUniversityDetail(String contentId) {
        BaseRequest feedRequest = new app.http.ContentInfoRequest(true);
        feedRequest.addHeader("contentId", contentId);
        HttpTool.requestWithCallback(feedRequest, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                UniversityFeedNormalBean bean = null;
                // viewStyle 1 takes the links path. flags carries the style and token carries the
                // parsed bean's content id, and contentType is never read. A missing viewStyle
                // falls through to the contentType switch.
                if (jsonObject.get("viewStyle") != null && jsonObject.get("viewStyle").getAsInt() == 1) {
                    bean = GsonProvider.createGson().fromJson(jsonObject, UniversityFeedLinksBean.class);
                    Intent intent = new Intent(context, UniversityDetailActivity.class);
                    UniversityFeedBean feedBean = new UniversityFeedBean();
                    feedBean.flags = jsonObject.get("viewStyle").getAsInt();
                    feedBean.token = bean.getContentId();
                    intent.putExtra("feed_bean", feedBean);
                    intent.putExtra("content_bean", bean);
                    context.startActivity(intent);
                    return;
                }
                // Otherwise contentType picks the class: 1 is video, 2 is live, and any other
                // value is normal. Example: viewStyle 0 with contentType 2 parses as
                // UniversityFeedLiveBean, with position 2 and token taken from contentId.
                switch (jsonObject.get("contentType").getAsInt()) {
                    case 1:
                        bean = GsonProvider.createGson().fromJson(jsonObject, UniversityFeedVideoBean.class);
                        break;
                    case 2:
                        bean = GsonProvider.createGson().fromJson(jsonObject, UniversityFeedLiveBean.class);
                        break;
                    default:
                        bean = GsonProvider.createGson().fromJson(jsonObject, UniversityFeedNormalBean.class);
                        break;
                }
                // On this path position holds contentType and token is read from the JSON, unlike
                // the links path, which sets flags.
                UniversityFeedBean feedBean = new UniversityFeedBean();
                feedBean.position = jsonObject.get("contentType").getAsInt();
                feedBean.token = jsonObject.get("contentId").getAsString();
                // A null parsed bean opens nothing; feedBean is already built by this point but is
                // dropped.
                if (bean == null) {
                    return;
                }
                Intent intent = new Intent(context, UniversityDetailActivity.class);
                intent.putExtra("feed_bean", feedBean);
                intent.putExtra("content_bean", bean);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int type) {

            }
        });
    }
}
