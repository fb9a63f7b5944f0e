/*
 * Builds the task page header from a nameplate, an advert banner, a task-features strip and a
 * horizontal class list, and keeps a pull layout's head height in line with which of these are
 * shown. A new child, a new date from the features strip, or a TitleHolder event for the shown
 * child each lead to loadData. loadData zips one class request with one task request for the
 * current child and hands both replies to combineResults on the main thread. combineResults fills
 * the class list, stores the task result code in status and notifies the listeners, and
 * updateLayoutHeight then adds up the height from child, status, banner state and class-list
 * visibility. setPullLayout has to be called before anything reaches updateLayoutHeight, including
 * the banner listener, because that method writes to pullLayout unchecked.
 */
package com.ixrorel.promise.widgets.task;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import app.rx.ItemCounter;
import app.rx.SchedulerTransformer;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.AllClassesActivity;
import com.ixrorel.promise.beans.course.ClassBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.course.ClassDetailActivity;
import com.ixrorel.promise.widgets.course.LBannerWidget;
import com.google.android.material.appbar.PullLayout;

import app.common.IndexBanner;
import app.recycler.EdgeSpacingDecoration;
import app.request.ChildGetRequest;
import app.request.MyTaskListRequest;
import app.api.ChildCourseGroupContextRequest;
import app.bean.AdvertBean;
import app.course.adapter.ClassListAdapter;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.event.ChildHolder;
import app.event.TitleHolder;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import toast.ToastUtil;
import user.UserManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务页面的头部项
 *
 */
public class IndexTaskHeaderWidget extends LinearLayout implements LifecycleObserver {

    public final IndexTaskNameplateWidget nameplate;
    public final ConvenientBanner<AdvertBean> banner;
    public final IndexTaskHeaderFeaturesWidget features;
    public final LBannerWidget classBanner;
    /**
     * Adapter for the horizontal class list; it is created once and attached to the list again on
     * each class response that has classes.
     */
    public final ClassListAdapter classAdapter;

    /**
     * Handles of the running child-detail request and the zipped class/task request; each is
     * disposed before a new request of its kind and on detach, so only the latest reply is
     * applied.
     */
    public Disposable childDetailRequest, taskListRequest;

    /**
     * Loads adverts into the banner and reports changes, which trigger a height update.
     */
    public final IndexBanner bannerManager;
    /**
     * Child whose data is shown; while it is null the banner and features are hidden and no
     * request is sent.
     */
    public ChildDetailBean child;
    /**
     * Date passed to MyTaskListRequest; it is reset to 0 when the child changes, and while it is 0
     * setIntegralOfTheDay does nothing.
     */
    public long timestamp;
    /**
     * Sent with the timestamp in the task request and passed back to onDataLoaded on success.
     */
    public boolean forceReload;

    /**
     * Result code of the last task response: 1 shows the banner and features, 300100204 shows only
     * the features, any other code hides both.
     */
    public int status;

    /**
     * Its head height is set on every updateLayoutHeight call.
     */
    public PullLayout pullLayout;

    public HeaderClickListener clickListener;

    public DateChangedListener dateChangedListener;

    public EventListener eventListener;

    public IndexTaskHeaderWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public IndexTaskHeaderWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexTaskHeaderWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // The layout is inflated into this LinearLayout, so the findViewById calls below resolve
        // to its children.
        LayoutInflater.from(context).inflate(R.layout.widget_index_task_header, this);

        nameplate = findViewById(R.id.widget_nameplate);
        banner = findViewById(R.id.banner_index);
        features = findViewById(R.id.widget_features);
        classBanner = findViewById(R.id.layout_class);

        // 初始化banner管理器
        bannerManager = new IndexBanner(context, banner);

        // The nameplate's empty click is passed on as onNameplateClick and its retry as
        // onNameplateLongClick, each only when a HeaderClickListener is set.
        nameplate.setOnClickListener(new IndexTaskNameplateWidget.NameplateListener() {
            @Override
            public void onEmptyClick() {
                if (clickListener != null) {
                    clickListener.onNameplateClick();
                }
            }

            @Override
            public void onRetry() {
                if (clickListener != null) {
                    clickListener.onNameplateLongClick();
                }
            }
        });

        // banner改变监听器
        bannerManager.setListener(changed -> updateLayoutHeight());

        // 任务数据改变监听器
        features.setOnEventListener((newTimestamp, forceReload) -> updateTimestamp(newTimestamp, forceReload));

        // The features strip's manage button is routed to the header's click listener.
        features.findViewById(R.id.btn_manage_task).setOnClickListener(this::onManageTaskClick);

        // 请求banner数据
        bannerManager.loadBanners("promise_banner");

        // 班级列表
        int margin = DensityUtils.dpToPxInt(context, 10);
        // 10 dp margins converted to pixels give the class items their spacing.
        classBanner.getLessonList().addItemDecoration(new EdgeSpacingDecoration(0, margin, margin));
        // The adapter gets its click handler here but is only set on the list in combineResults.
        classAdapter = new ClassListAdapter();
        classAdapter.setOnItemClickListener(classBanner.getLessonList(), this::onClassItemClick);
        classBanner.getMoreButton().setOnClickListener(this::onAllClassesClick);
    }

    /**
     * 更新任务数据时间戳
     *
     * @param timestamp 要请求的时间戳
     */
    private void updateTimestamp(long timestamp, boolean forceReload) {
        // A repeated timestamp is ignored even if forceReload differs, so it causes no reload.
        if (this.timestamp == timestamp) {
            return;
        }
        this.timestamp = timestamp;
        this.forceReload = forceReload;
        refresh();
    }

    /**
     * 管理任务按钮点击事件
     */
    private void onManageTaskClick(View view) {
        if (clickListener != null) {
            clickListener.onManageTaskClick();
        }
    }

    /**
     * 课程列表的课程点击
     *
     * @param view     View
     * @param viewType int
     * @param position int
     */
    private void onClassItemClick(int viewType, View view, int position) {
        // The clicked ClassBean is passed to ClassDetailActivity under the key interest.
        Intent intent = new Intent(getContext(), ClassDetailActivity.class);
        intent.putExtra("interest", classAdapter.getItem(position));
        getContext().startActivity(intent);
    }

    /**
     * 全部课程列表
     *
     * @param view View
     */
    private void onAllClassesClick(View view) {
        // The full class list is opened for a child, so without one only a toast is shown.
        if (child == null) {
            ToastUtil.show(getContext(), "系统错误");
            return;
        }
        Intent intent = new Intent(getContext(), AllClassesActivity.class);
        intent.putExtra("child", child);
        getContext().startActivity(intent);
    }

    /**
     * 创建请求课程的数据流
     *
     * @return 课程请求
     */
    public final Observable<ResponseBean<ResponseDataBean<ClassBean>>> createClassObservable() {
        BaseRequest request = new ChildCourseGroupContextRequest(getContext());
        // child must be non-null here; loadData returns early before building this stream
        // otherwise.
        request.addHeader("childId", child.getChildId());

        // The request is wrapped with SchedulerTransformer and run by ExecuteTransformer, then
        // observed on the main thread and unwrapped from HttpResult so zip receives the response
        // bean.
        return ExecuteTransformer.executeRequest(SchedulerTransformer.applyScheduler(Observable.just(request)))
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> ((HttpResult) result).getData());
    }

    /**
     * 创建请求任务的数据流
     *
     * @return 任务请求
     */
    public final Observable<ResponseBean<List<TaskBean>>> createTaskObservable() {
        // Same pipeline as the class request; child id, timestamp and forceReload are read when
        // the stream is built, not when it runs.
        return ExecuteTransformer.executeRequest(SchedulerTransformer.applyScheduler(
                        Observable.just(new MyTaskListRequest(getContext(), child.getChildId(), timestamp, forceReload))))
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> ((HttpResult) result).getData());
    }

    /**
     * 合并任务请求结果
     *
     * @param classResponse 课程结果
     * @param taskResponse  任务结果
     * @return Boolean
     */
    private Boolean combineResults(ResponseBean<ResponseDataBean<ClassBean>> classResponse, ResponseBean<List<TaskBean>> taskResponse) throws Throwable {
        // The class list is shown only for result code 1 with at least one class; otherwise it is
        // hidden, which also drops 146 dp from the header height.
        if (classResponse.getResultCode() == 1 && CollectionUtils.sizeOf(classResponse.getData().getList()) > 0) {
            // Adapter and layout manager are cleared and set again, so each load starts the list
            // with a new horizontal LinearLayoutManager.
            classBanner.getLessonList().setAdapter(null);
            classBanner.getLessonList().setLayoutManager(null);
            classBanner.getLessonList().setAdapter(classAdapter);
            classBanner.getLessonList().setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            classAdapter.clearItems();
            classAdapter.addAllItems(classResponse.getData().getList());
            classAdapter.notifyDataSetChanged();
            classBanner.setVisibility(VISIBLE);
        } else {
            classBanner.setVisibility(GONE);
        }

        // 同步状态
        status = taskResponse.getResultCode();
        // status is stored first so the height update in handleCombined uses this response's code.
        // Success needs code 1 and non-null data; on any other reply the date listener hears that
        // loading ended and the event listener gets the code and message.
        if (taskResponse.getResultCode() == 1 && taskResponse.getData() != null) {
            // 获取任务数据成功
            features.setFeaturesVisible(true);
            if (eventListener != null) {
                eventListener.onLoadSuccess();
            }
            if (dateChangedListener != null) {
                dateChangedListener.onDataLoaded(forceReload, taskResponse.getData());
            }
        } else {
            if (dateChangedListener != null) {
                dateChangedListener.onLoadStateChanged(true);
            }
            if (eventListener != null) {
                eventListener.onLoadError(taskResponse.getResultCode(), taskResponse.getMsg());
            }
        }
        // Always true, so every reply pair is followed by a height update.
        return true;
    }

    /**
     * 结果应用
     *
     * @param result Boolean
     */
    private void handleCombined(Boolean result) throws Throwable {
        if (result) {
            updateLayoutHeight();
        }
    }

    /**
     * 请求失败处理
     *
     * @param throwable Throwable
     */
    private void handleLoadError(Throwable throwable) {
        // A failed request or mapping ends the load like a failed response, reporting code -1 with
        // the throwable's message.
        throwable.printStackTrace();
        if (dateChangedListener != null) {
            dateChangedListener.onLoadStateChanged(true);
        }
        if (eventListener != null) {
            eventListener.onLoadError(-1, throwable.getMessage());
        }
    }

    /**
     * 加载宝贝信息
     */
    public void loadChildDetail() {
        if (child == null) {
            return;
        }
        // An unfinished earlier detail request is cancelled so its reply cannot overwrite this
        // one.
        if (childDetailRequest != null && !childDetailRequest.isDisposed()) {
            childDetailRequest.dispose();
        }

        BaseRequest request = new ChildGetRequest(true);
        request.addHeader("childId", child.getChildId());
        final ChildDetailBean requested = child;
        // The returned Disposable is kept so a later call or detach can cancel this request.
        childDetailRequest = HttpTool.requestWithCallback(request, new ResponseCallback<ChildDetailBean>() {
            @Override
            public void onStart(int tag) {

            }

            @Override
            public void onProgress(int tag) {

            }

            @Override
            public void onSuccess(ChildDetailBean data) {
                // The new child replaces the current one, resets the nameplate's medal count to 0,
                // and is broadcast as ChildHolder code 1. A failure, or a reply for a child that is
                // no longer shown, is ignored.
                if (!requested.equals(child)) {
                    return;
                }
                child = data;
                nameplate.refresh(data, 0);
                UserManager.getInstance().updateChild(data);
                EventBus.getDefault().post(new ChildHolder(1, child));
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 加载课程数据和任务数据
     */
    public final void loadData() {
        // Listeners hear the start even with no child; then no request is sent and no end event
        // follows.
        if (dateChangedListener != null) {
            dateChangedListener.onLoadStateChanged(false);
        }
        if (eventListener != null) {
            eventListener.onLoadStart();
        }

        if (child == null) {
            return;
        }

        // 判断Observable是否存在，且是否已完成，如果未完成则需要取消，并重新创建
        if (taskListRequest != null && !taskListRequest.isDisposed()) {
            taskListRequest.dispose();
        }
        // Height is recomputed before the requests start, still using the status from the previous
        // load.
        updateLayoutHeight();
        // combineResults gets one class response and one task response. Errors are printed and
        // reported to the listeners as a finished, failed load.
        taskListRequest = Observable.zip(
                createClassObservable(),
                createTaskObservable(),
                this::combineResults)
                .subscribe(this::handleCombined, this::handleLoadError);
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        loadData();
    }

    /**
     * 设置宝贝信息
     *
     * @param child 宝贝信息
     */
    public void setChild(ChildDetailBean child, int countMedal) {
        // A reload is needed only when the child differs by equals (or none was set), while the
        // nameplate and features are updated on every call.
        boolean needRefresh = this.child == null || !this.child.equals(child);
        this.child = child;

        nameplate.refresh(child, countMedal);
        features.setChildId(child);
        if (!needRefresh) {
            return;
        }
        // A null new child resets the date and tells the date listener that loading ended, without
        // sending a request.
        if (this.child == null) {
            timestamp = 0;
            if (dateChangedListener != null) {
                dateChangedListener.onLoadStateChanged(true);
            }
        } else {
            // A new child starts from timestamp 0, so the first task request after a switch is
            // sent with date 0.
            timestamp = 0;
            refresh();
        }
        updateLayoutHeight();
    }

    /**
     * 更新头部高度
     */
    public final void updateLayoutHeight() {
        // Heights in dp: 150 base plus 60, then with a child 104 for the banner, 146 for the class
        // list and 40 for the features. With a child, status 1, banners, ItemCounter above 0 and
        // classes shown: 150 + 60 + 104 + 146 + 40 = 500 dp.
        int height = DensityUtils.dpToPxInt(getContext(), 150);
        if (child == null) {
            banner.setVisibility(View.GONE);
            features.setVisibility(GONE);
            height += DensityUtils.dpToPxInt(getContext(), 60);
        } else {
            height += DensityUtils.dpToPxInt(getContext(), 60);

            // The banner needs a successful task status, loaded banners and a positive ItemCounter
            // count; failing any of these hides it.
            if (status == 1 && bannerManager.hasBanners() && ItemCounter.count() > 0) {
                banner.setVisibility(View.VISIBLE);
                height += DensityUtils.dpToPxInt(getContext(), 104);
            } else {
                banner.setVisibility(View.GONE);
            }

            if (classBanner.getVisibility() == VISIBLE) {
                height += DensityUtils.dpToPxInt(getContext(), 146);
            }

            // Features stay visible for code 300100204 as well as 1; every other code hides them.
            if (status != 1 && status != 300100204) {
                features.setVisibility(GONE);
            } else {
                features.setVisibility(View.VISIBLE);
                height += DensityUtils.dpToPxInt(getContext(), 40);
            }
        }
        pullLayout.setNormalHeadHeight(height);
    }

    public void setPullLayout(PullLayout pullLayout) {
        this.pullLayout = pullLayout;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration makes onTaskChanged receive TitleHolder events while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Both requests are cancelled before unregistering so no reply updates a detached view.
        if (childDetailRequest != null && !childDetailRequest.isDisposed()) {
            childDetailRequest.dispose();
        }
        if (taskListRequest != null && !taskListRequest.isDisposed()) {
            taskListRequest.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Runs only when this view is added as an observer to a lifecycle; each resume then replays
     * the nameplate medal animation.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(@NonNull LifecycleOwner owner) {
        if (nameplate != null) {
            nameplate.playMedalAnimation();
        }
    }

    private void onRefreshChanged(boolean refreshing) {
        updateLayoutHeight();
    }

    /**
     * 设置头部点击回调
     *
     * @param listener HeaderClickListener
     */
    public void setOnClickListener(HeaderClickListener listener) {
        // Overloads View.setOnClickListener with another parameter type, so the view's own click
        // listener is left untouched.
        this.clickListener = listener;
    }

    /**
     * 设置日期改变回调
     *
     * @param listener DateChangedListener
     */
    public void setOnDateChangedListener(DateChangedListener listener) {
        this.dateChangedListener = listener;
    }

    public void setOnEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public interface HeaderClickListener {
        void onNameplateClick();

        void onNameplateLongClick();

        /**
         * 待办任务按钮点击
         */
        void onManageTaskClick();
    }

    /**
     * onLoadStateChanged(false) is sent at the start of loadData and true on failure or when the
     * child is set to null; success calls onDataLoaded instead.
     */
    public interface DateChangedListener {
        /**
         * 日期改变时回调给上层一个开始加载和加载完成的回调
         *
         * @param isEnd true 结束加载
         */
        void onLoadStateChanged(boolean isEnd);

        void onDataLoaded(boolean forceReload, List<TaskBean> list);
    }

    /**
     * onLoadStart fires on every loadData, onLoadSuccess on code 1 with data, onLoadError with the
     * response code or -1 for a thrown error.
     */
    public interface EventListener {
        void onLoadStart();

        void onLoadError(int code, String loadMsg);

        void onLoadSuccess();
    }


    /**
     * 当前宝贝的任务变化时刷新数据
     *
     * @param event 任务变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskChanged(TitleHolder event) {
        if (child == null) {
            return;
        }
        // The event's title carries a child id; events for other children are ignored.
        if (!child.getChildId().equals(event.getTitle())) {
            return;
        }
        // Code 2 also reloads the child details; every matching event reloads class and task data.
        if (event.getCode() == 2) {
            loadChildDetail();
        }
        refresh();
    }


    /**
     * 设置日积分值
     *
     * @param integralOfTheDay 积分
     */
    public void setIntegralOfTheDay(int integralOfTheDay) {
        // Ignored while timestamp is 0, that is after a child change and before updateTimestamp
        // sets a date.
        if (timestamp == 0) {
            return;
        }
        features.setIntegralOfTheDay(integralOfTheDay);
    }
}
