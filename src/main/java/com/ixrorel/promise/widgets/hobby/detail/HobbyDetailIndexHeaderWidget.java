/*
 * Assembles the group home page header from a banner, the bulletin, tutorial and task widgets, a
 * dynamic label and a chat room widget. setHobby must run before loadData or mergeNews, because
 * loadTutorials reads the stored hobby's group id. mergeNews zips the tutorial request, the task
 * widget's request and a caller-supplied news stream; onDataLoaded updates the child widgets from
 * the first two and passes the news result through unchanged. It also sets hasLoadedData, which
 * isDataLoaded and updateDynamicVisibility read. Scroll offsets from OffsetListener move the whole
 * header vertically.
 */
package com.ixrorel.promise.widgets.hobby.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.common.BannerController;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.to.aboomy.pager2banner.Banner;

import ui.scroll.OffsetListener;

import io.reactivex.rxjava3.core.Observable;

import app.group.request.GroupSubjectListRequest;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import app.response.ResponseBean;
import app.response.ResponseDataBean;

import listener.OnNoContentClickListener;

import app.http2.HttpResult;
import app.http2.ExecuteTransformer;
import app.rx.SchedulerTransformer;

import app.params.BaseRequest;

/**
 * 兴趣组主页面头部组件
 */
public class HobbyDetailIndexHeaderWidget extends FrameLayout implements OffsetListener {

    public BannerController bannerController;
    public Banner bannerView;
    public HobbyBulletinWidget bulletinWidget;
    public HobbyTutorialsWidget tutorialWidget;
    public HobbyTaskWidget taskWidget;

    public TextView dynamicView;
    public HobbyChatRoomWidget chatRoomWidget;

    public boolean joined;

    public HobbyDetailIndexHeaderWidget(Context context) {
        this(context, null);
    }

    public HobbyDetailIndexHeaderWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HobbyDetailIndexHeaderWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.widget_hobby_detail_index_header, this);

        bannerView = findViewById(R.id.banner_view);
        bulletinWidget = findViewById(R.id.widget_announcement);
        tutorialWidget = findViewById(R.id.widget_tutorial);
        taskWidget = findViewById(R.id.widget_punch_card_task);
        dynamicView = findViewById(R.id.tv_dynamic);
        chatRoomWidget = findViewById(R.id.widget_chat);

        bannerController = new BannerController(context, bannerView);
    }

    public boolean isDataLoaded() {
        return hasLoadedData;
    }

    public HobbyBulletinWidget getBulletinWidget() {
        return bulletinWidget;
    }

    public HobbyTaskWidget getTaskWidget() {
        return taskWidget;
    }

    public HobbyTutorialsWidget getTutorialWidget() {
        return tutorialWidget;
    }

    public HobbyBean hobby;

    /**
     * A null hobby is ignored and the previous one kept. Banners are requested only while none are
     * loaded, so repeated calls do not reload them; the key is "group_" followed by the group id.
     */
    public void setHobby(HobbyBean hobby, boolean joined) {
        if (hobby == null) {
            return;
        }
        this.hobby = hobby;
        this.joined = joined;

        tutorialWidget.setHobbyBean(hobby);
        taskWidget.setManageMode(joined, hobby.getGroupId());
        chatRoomWidget.bindHobby(hobby, joined);

        if (!bannerController.hasBanners()) {
            bannerController.loadBanners("group_" + hobby.getGroupId(), false);
        }
    }

    /**
     * Accepts every nested scroll, whatever the child, target or axis.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return true;
    }

    /**
     * An offset of 20 moves the header up 20px; onOffsetReset with the same 20 would move it down
     * 20px, since the two methods use opposite signs.
     */
    @Override
    public void onOffsetChanged(int dy) {
        setTranslationY(-dy);
    }

    @Override
    public void onOffsetReset(int dy) {
        setTranslationY(dy);
    }

    /**
     * Fetches only the tutorials and binds them; errors are just printed. The caller owns the
     * returned Disposable and must dispose it to cancel the request.
     */
    public Disposable loadData() {
        return loadTutorials().subscribe(result -> {
            bindTutorials(result);
        }, Throwable::printStackTrace);
    }

    /**
     * The news stream arrives through the parameter named length. Zip combines one item from each
     * of the three sources in order, and an error from any source ends the zipped stream.
     */
    public Observable<HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>> mergeNews(
            Observable<HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>> length,
            boolean haveRole
    ) {
        return Observable.zip(
                loadTutorials(),
                taskWidget.buildTaskRequest(),
                length,
                createDataCombiner()
        );
    }

    public boolean hasLoadedData = false;

    /**
     * A result code of 1 is treated as success; any other code clears the tutorial widget with a
     * null list and a total of 0.
     */
    private void bindTutorials(
            ResponseBean<ResponseDataBean<TutorialsBean>> result
    ) throws Throwable {
        if (result.getResultCode() == 1) {
            tutorialWidget.setTutorials(
                    joined,
                    result.getData().getList(),
                    result.getData().getTotal()
            );
        } else {
            tutorialWidget.setTutorials(joined, null, 0);
        }
    }

    /**
     * Adapts onDataLoaded to RxJava's three-argument function so it can serve as the zip combiner.
     */
    public final io.reactivex.rxjava3.functions.Function3<
            ResponseBean<ResponseDataBean<TutorialsBean>>,
            ResponseBean<List<HobbyTaskBean>>,
            HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>,
            HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>
            > createDataCombiner() {
        return (tutorialResponse, punchCardTaskResponse, groupNewsResponse) -> onDataLoaded(
                tutorialResponse, punchCardTaskResponse, groupNewsResponse
        );
    }

    /**
     * Shows the banner only if banners have arrived by now, then lets the bulletin apply its
     * deferred visibility. A failed task response clears the task widget only when the user has
     * joined and the code is positive; a code of 0 or below, or a user who has not joined, leaves
     * the widget as it was.
     */
    private HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>> onDataLoaded(
            ResponseBean<ResponseDataBean<TutorialsBean>> tutorialResponse,
            ResponseBean<List<HobbyTaskBean>> punchCardTaskResponse,
            HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>> groupNewsResponse
    ) throws Throwable {

        if (bannerController.hasBanners()) {
            bannerView.setVisibility(View.VISIBLE);
        }
        bulletinWidget.updateVisibility();
        if (tutorialResponse.getResultCode() == 1) {
            tutorialWidget.setTutorials(
                    joined,
                    tutorialResponse.getData().getList(),
                    tutorialResponse.getData().getTotal()
            );
        } else {
            tutorialWidget.setTutorials(joined, null, 0);
        }

        if (punchCardTaskResponse.getResultCode() == 1) {
            taskWidget.setPunchCardTask(punchCardTaskResponse.getData());
        } else {
            if (joined && punchCardTaskResponse.getResultCode() > 0) {
                taskWidget.setPunchCardTask(null);
            }
        }

        // Either success is enough: a tutorial code of 1 with a task code of 0 still sets this to
        // true.
        hasLoadedData = tutorialResponse.getResultCode() == 1 || punchCardTaskResponse.getResultCode() == 1;

        return groupNewsResponse;
    }

    /**
     * Asks for a single tutorial through the limit header while the total is still read from the
     * response. Results are observed on the Android main thread so bindTutorials can touch views,
     * and map unwraps the HttpResult into its response bean through an unchecked cast.
     */
    public final Observable<ResponseBean<ResponseDataBean<TutorialsBean>>> loadTutorials() {
        BaseRequest request = new GroupSubjectListRequest(getContext());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("limit", "1");
        return ExecuteTransformer.executeRequest(SchedulerTransformer.applyScheduler(Observable.just(request)))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(result -> ((HttpResult<ResponseBean<ResponseDataBean<TutorialsBean>>>) result).getData());
    }

    /**
     * The label is made INVISIBLE, keeping its space, only when the user has the role, nothing has
     * loaded and the user has not joined; every other combination shows it.
     */
    public void updateDynamicVisibility(boolean haveRole) {
        if (!haveRole || hasLoadedData || joined) {
            dynamicView.setVisibility(View.VISIBLE);
        } else {
            dynamicView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One listener is shared by all three child widgets, so it receives calls from whichever empty
     * state is tapped.
     */
    public void setOnNoContentClickListener(OnNoContentClickListener listener) {
        bulletinWidget.setOnNoContentClickListener(listener);
        tutorialWidget.setOnNoContentClickListener(listener);
        taskWidget.setOnNoContentClickListener(listener);
    }

}
