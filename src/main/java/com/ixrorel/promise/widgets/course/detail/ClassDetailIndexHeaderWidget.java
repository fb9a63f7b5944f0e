/*
 * Builds the header of a class detail page from a banner plus bulletin, tutorial, homework, task
 * and chat room child widgets, and fills them from network results. bindHobby must run first: it
 * stores the group and manager flag that loadTutorials reads, and hands the group id and flag to
 * the homework and task widgets, which build their own requests. combineSources zips the tutorial,
 * homework and task requests with a caller-supplied news loader, so the child widgets update only
 * once all four have emitted, and the news result passes through unchanged to the caller. The
 * contentLoaded flag set during that pass then drives hasContent and updateDynamicVisibility.
 */
package com.ixrorel.promise.widgets.course.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.common.BannerController;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.course.HomeworkBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.ixrorel.promise.widgets.hobby.detail.HobbyBulletinWidget;
import com.ixrorel.promise.widgets.hobby.detail.HobbyChatRoomWidget;
import com.ixrorel.promise.widgets.hobby.detail.HobbyTaskWidget;
import com.ixrorel.promise.widgets.hobby.detail.HobbyTutorialsWidget;
import com.to.aboomy.pager2banner.Banner;

import app.group.request.GroupSubjectListRequest;

import app.http2.ExecuteTransformer;
import app.http2.HttpResult;

import app.params.BaseRequest;

import app.response.ResponseBean;
import app.response.ResponseDataBean;

import app.rx.SchedulerTransformer;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function4;

import java.util.List;

import listener.OnNoContentClickListener;

import ui.scroll.OffsetListener;

/**
 * Implements OffsetListener by translating itself vertically, so whatever reports offsets moves
 * the header along with them.
 */
public class ClassDetailIndexHeaderWidget extends FrameLayout implements OffsetListener {

    public HobbyBean hobby;
    public boolean isManager;
    /**
     * True after the last combined load when tutorials or tasks came back with result code 1; a
     * successful homework result alone does not set it.
     */
    public boolean contentLoaded = false;
    public BannerController bannerController;
    public Banner banner;
    public HobbyBulletinWidget bulletinWidget;
    public HobbyTutorialsWidget tutorialWidget;
    public ClassHomeworkWidget homeworkWidget;
    public HobbyTaskWidget taskWidget;
    public TextView dynamicView;
    public HobbyChatRoomWidget chatRoomWidget;

    public ClassDetailIndexHeaderWidget(Context context) {
        this(context, null);
    }

    public ClassDetailIndexHeaderWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassDetailIndexHeaderWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates straight into this FrameLayout so the lookups below find the children of the
        // inflated layout; the BannerController is created last because it needs the banner view.
        LayoutInflater.from(context).inflate(R.layout.widget_class_detail_index_header, this);
        banner = findViewById(R.id.banner_view);
        bulletinWidget = findViewById(R.id.widget_announcement);
        tutorialWidget = findViewById(R.id.widget_tutorial);
        homeworkWidget = findViewById(R.id.widget_homework);
        taskWidget = findViewById(R.id.widget_punch_card_task);
        dynamicView = findViewById(R.id.tv_dynamic);
        chatRoomWidget = findViewById(R.id.widget_chat);
        bannerController = new BannerController(context, banner);
    }

    @Override
    public void onOffsetChanged(int offset) {
        // Moves up by the reported offset, e.g. an offset of 120 gives translationY -120.
        setTranslationY(-offset);
    }

    @Override
    public void onOffsetReset(int offset) {
        // The reset value is applied as given, not negated, so an offset of 0 returns the header
        // to its resting position.
        setTranslationY(offset);
    }

    public void bindHobby(HobbyBean hobby, boolean isManager) {
        // A null hobby is ignored, keeping the previously bound group and manager flag.
        if (hobby == null) {
            return;
        }
        this.hobby = hobby;
        this.isManager = isManager;
        tutorialWidget.setHobbyBean(hobby);
        homeworkWidget.setGroupInfo(isManager, hobby.getGroupId());
        taskWidget.setManageMode(isManager, hobby.getGroupId());
        chatRoomWidget.bindHobby(hobby, isManager);
        // Banners are requested only while none are loaded, so rebinding after a successful load
        // makes no new request; the key is the group id prefixed with group_, e.g. id 42 gives
        // group_42.
        if (!bannerController.hasBanners()) {
            // 加载banner
            bannerController.loadBanners("group_" + hobby.getGroupId(), false);
        }
    }

    public void updateDynamicVisibility(boolean isEmpty) {
        // The label is hidden (keeping its space) only when the list is empty, neither tutorials
        // nor tasks loaded, and the viewer is not a manager; if any of the three fails it is
        // shown.
        if (isEmpty && !contentLoaded && !isManager) {
            dynamicView.setVisibility(INVISIBLE);
        } else {
            dynamicView.setVisibility(VISIBLE);
        }
    }

    /**
     * Adapter for Observable.zip: each combined emission updates the child widgets as a side
     * effect and forwards the news result as the zip output.
     */
    public final Function4<ResponseBean<ResponseDataBean<TutorialsBean>>, ResponseBean<List<HomeworkBean>>,
            ResponseBean<List<HobbyTaskBean>>, HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>,
            HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>> createCombiner() {
        return (tutorials, homework, task, news) -> updateContent(tutorials, homework, task, news);
    }

    /**
     * Requests one tutorial for the bound group through request headers, so bindHobby must have
     * set hobby; the response is observed on the main thread and unwrapped from HttpResult to the
     * ResponseBean inside.
     */
    public final Observable<ResponseBean<ResponseDataBean<TutorialsBean>>> loadTutorials() {
        BaseRequest request = new GroupSubjectListRequest(getContext());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("limit", "1");
        return ExecuteTransformer.executeRequest(SchedulerTransformer.applyScheduler(Observable.just(request)))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(result -> ((HttpResult) result).getData());
    }

    private HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>
    updateContent(ResponseBean<ResponseDataBean<TutorialsBean>> tutorials, ResponseBean<List<HomeworkBean>> homework,
                  ResponseBean<List<HobbyTaskBean>> task, HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>> news) throws Throwable {
        // The banner is only made visible here and this class never hides it again, so once shown
        // it stays shown.
        if (bannerController.hasBanners()) {
            banner.setVisibility(VISIBLE);
        }
        bulletinWidget.updateVisibility();
        // Result code 1 counts as success; any other code clears the tutorial widget with no list
        // and a total of 0.
        if (tutorials.getResultCode() == 1) {
            tutorialWidget.setTutorials(isManager, tutorials.getData().getList(), tutorials.getData().getTotal());
        } else {
            tutorialWidget.setTutorials(isManager, null, 0);
        }
        if (homework.getResultCode() == 1) {
            homeworkWidget.setPunchCardTask(homework.getData());
        } else {
            homeworkWidget.setPunchCardTask(null);
        }
        // Unlike homework, a failed task result clears the task widget only for managers with a
        // positive result code; in every other failure case the widget keeps what it showed
        // before.
        if (task.getResultCode() == 1) {
            taskWidget.setPunchCardTask(task.getData());
        } else if (isManager && task.getResultCode() > 0) {
            taskWidget.setPunchCardTask(null);
        }
        contentLoaded = tutorials.getResultCode() == 1 || task.getResultCode() == 1;
        return news;
    }

    /**
     * Same success rule as the tutorial branch of updateContent, used when tutorials are refreshed
     * on their own through subscribeTutorials.
     */
    private void updateTutorial(ResponseBean<ResponseDataBean<TutorialsBean>> tutorialsBean) throws Throwable {
        if (tutorialsBean.getResultCode() == 1) {
            tutorialWidget.setTutorials(isManager, tutorialsBean.getData().getList(), tutorialsBean.getData().getTotal());
        } else {
            tutorialWidget.setTutorials(isManager, null, 0);
        }
    }

    public boolean hasContent() {
        return contentLoaded;
    }

    public HobbyBulletinWidget getBulletinWidget() {
        return bulletinWidget;
    }

    public ClassHomeworkWidget getHomeworkWidget() {
        return homeworkWidget;
    }

    public HobbyTaskWidget getTaskWidget() {
        return taskWidget;
    }

    public HobbyTutorialsWidget getTutorialWidget() {
        return tutorialWidget;
    }

    /**
     * The caller owns the returned Disposable; errors are only printed.
     */
    public Disposable subscribeTutorials() {
        return loadTutorials()
                .subscribe(
                        this::updateTutorial,
                        Throwable::printStackTrace
                );
    }

    public Observable<HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>>
    combineSources(Observable<HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>> newsLoader, boolean isLoadMore) {
        // zip pairs the n-th emission of each source, so if any one source completes without
        // emitting, the combiner never runs and no news result reaches the subscriber.
        return Observable.zip(
                loadTutorials(),
                homeworkWidget.loadHomeworks(),
                taskWidget.buildTaskRequest(),
                newsLoader,
                createCombiner()
        );
    }

    /**
     * Forwards one listener to the four content widgets; the chat room widget is not given it.
     */
    public void setOnNoContentClickListener(OnNoContentClickListener listener){
        bulletinWidget.setOnNoContentClickListener(listener);
        tutorialWidget.setOnNoContentClickListener(listener);
        homeworkWidget.setOnNoContentClickListener(listener);
        taskWidget.setOnNoContentClickListener(listener);
    }
}
