/*
 * A header view for a hobby home screen that inflates one layout and shows a banner plus three
 * horizontal lists: the child's own hobby groups, recommended groups and recommended tasks.
 * buildCombinerSource starts banner loading, then zips the three fetch observables with a source
 * supplied by the caller. For each zipped tuple, applySections shows or hides each section and the
 * whole header, and passes the caller's result through unchanged. With caching on, each fetch
 * emits a cached result and then a network result, so the zip pairs cached items together and then
 * network items together. An EventBus subscription, tied to attach and detach, keeps the two hobby
 * lists in step with hobby edits made elsewhere.
 */
package com.ixrorel.promise.widgets.hobby;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyGroupListJoinActivity;
import com.ixrorel.promise.activities.hobby.HobbyGroupListRecommendActivity;
import com.ixrorel.promise.activities.task.RecommendTaskActivity;
import com.ixrorel.promise.activities.task.TaskDetailActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.google.android.material.appbar.PullLayout;
import com.to.aboomy.pager2banner.Banner;

import app.hobby.adapter.HobbyAdapter;
import app.hobby.adapter.HobbyRecommendAdapter;
import app.hobby.adapter.TaskAdapter;
import app.common.BannerController;
import app.bean.OptionItem;
import app.cache.CacheReader;
import app.cache.CacheOrNetworkMapper;
import app.listener.ClickListener;
import app.event.HobbyHolder;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.group.request.GroupFollowListByChildRequest;
import app.group.request.GroupRecommendByRandRequest;
import app.group.request.TaskRecommendListByRandRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.rx.SchedulerTransformer;
import ui.scroll.OffsetListener;
import app.task.SearchTaskBean;
import user.UserManager;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.dimen.ThreadPoolManager;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.functions.Function4;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页头部内容
 */
public class IndexHobbyHeaderWidget extends ConstraintLayout implements OffsetListener {

    /**
     * Passed to mineAdapter through setItems in the constructor; onHobbyInfoChanged looks up,
     * replaces and removes entries here and then notifies mineAdapter at the same index.
     */
    public final List<HobbyBean> mineHobbies = new ArrayList<>();
    /**
     * Passed to recommendAdapter through setItems; onHobbyInfoChanged edits it the same way as
     * mineHobbies.
     */
    public final List<HobbyBean> recommendHobbies = new ArrayList<>();

    public final HobbyRecommendAdapter mineAdapter;
    public final HobbyAdapter recommendAdapter;
    public final TaskAdapter taskAdapter;
    /**
     * Wraps the banner view; applySections reads hasBanners() to decide whether the banner is
     * shown.
     */
    public final BannerController bannerExposure;
    public final Banner banner;
    public final RecyclerView mineRecyclerView;

    public IndexHobbyHeaderWidget(Context context) {
        this(context, null);
    }

    public IndexHobbyHeaderWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here. The layout must be inflated into this view before any
     * findViewById call, because every child view looked up below comes from that layout.
     */
    public IndexHobbyHeaderWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.widget_index_hobby_header, this);

        banner = this.findViewById(R.id.banner_view);
        // Unlike the other two lists, this one gets no adapter or layout manager here;
        // bindMineList attaches both, so it stays empty until mine data is first bound.
        mineRecyclerView = findViewById(R.id.list_mine_recommend);
        RecyclerView recommendRvl = findViewById(R.id.list_view_recommend); // 兴趣组
        RecyclerView taskRvl = findViewById(R.id.list_view_task); // 任务

        findViewById(R.id.tv_person_hobby_group).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Without a selected child there is nothing to pass as "childBean", so the tap
                // does nothing.
                if (UserManager.getInstance().getChildManager().getCurrentChild() == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), HobbyGroupListJoinActivity.class);
                intent.putExtra("childBean", UserManager.getInstance().getChildManager().getCurrentChild());
                // Type 0 is passed as a fixed value; this header has no other entry point into the
                // same screen.
                intent.putExtra("type", 0);
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.tv_all_hobby_group).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Same guard as the joined-groups link: the tap is ignored until a child is
                // selected.
                if (UserManager.getInstance().getChildManager().getCurrentChild() == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), HobbyGroupListRecommendActivity.class);
                intent.putExtra("childBean", UserManager.getInstance().getChildManager().getCurrentChild());
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.tv_all_task).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The task list link needs no child, unlike the two hobby group links above.
                getContext().startActivity(new Intent(getContext(), RecommendTaskActivity.class));
            }
        });

        mineAdapter = new HobbyRecommendAdapter(false);
        mineAdapter.setItems(mineHobbies);

        taskAdapter = new TaskAdapter();

        recommendAdapter = new HobbyAdapter();
        recommendAdapter.setItems(recommendHobbies);

        // Equal 5dp edge spacing on both sides, matching the recommended hobby list below.
        mineRecyclerView.addItemDecoration(new EdgeSpacingDecoration(0, DensityUtils.dpToPxInt(context, 5), DensityUtils.dpToPxInt(context, 5)));
        mineRecyclerView.setNestedScrollingEnabled(false);

        taskRvl.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        taskRvl.addItemDecoration(new EdgeSpacingDecoration(0, DensityUtils.dpToPxInt(context, 12), DensityUtils.dpToPxInt(context, 12)));
        // Task cards get an extra 10dp start spacing on top of the 12dp edge spacing.
        taskRvl.addItemDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(context, 10)));
        taskRvl.setAdapter(taskAdapter);
        taskRvl.setNestedScrollingEnabled(false);

        recommendRvl.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recommendRvl.addItemDecoration(new EdgeSpacingDecoration(0, DensityUtils.dpToPxInt(context, 5), DensityUtils.dpToPxInt(context, 5)));
        recommendRvl.setAdapter(recommendAdapter);
        recommendRvl.setNestedScrollingEnabled(false);

        mineAdapter.setOnItemClickListener(mineRecyclerView, this::onMineHobbyClick);
        recommendAdapter.setOnItemClickListener(recommendRvl, this::onRecommendHobbyClick);

        // The lambda passes the constructor's context through, so onTaskClick builds its Intent
        // from it but still starts the activity from getContext().
        taskAdapter.setOnItemClickListener(taskRvl, (type, view, position) -> IndexHobbyHeaderWidget.this.onTaskClick(context, type, view, position));

        // Created last, after the banner view has been found, because it needs that view.
        bannerExposure = new BannerController(context, banner);
    }

    /**
     * Used as the zip combiner, so it runs once per tuple: the nth mine, task and recommend
     * responses paired with the nth caller result. Throws Throwable only to match Function4. The
     * offset starts at 40dp and grows by a fixed height for each visible section; at the end it
     * only decides whether the whole header shows.
     */
    private HttpResult<ResponseBean<ResponseDataBean<OptionItem>>> applySections(
            ResponseBean<ResponseDataBean<HobbyBean>> mineResponse,
            ResponseBean<List<SearchTaskBean>> taskResponse,
            ResponseBean<ResponseDataBean<HobbyBean>> recommendResponse,
            HttpResult<ResponseBean<ResponseDataBean<OptionItem>>> result) throws Throwable {
        int offset = DensityUtils.dpToPxInt(getContext(), 40);
        // Banner visibility follows whatever banners the controller holds when this tuple arrives.
        if (bannerExposure.hasBanners()) {
            offset += DensityUtils.dpToPxInt(getContext(), 100);
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }

        // A section is shown and rebound only on result code 1 with a non-empty list.
        if (mineResponse.getResultCode() == 1 && mineResponse.getData() != null && !CollectionUtils.isEmpty(mineResponse.getData().getList())) {
            offset += DensityUtils.dpToPxInt(getContext(), 150);
            // Example: banner present (40+100=140dp), then mine list adds 150 to reach 290. That
            // is above 40, so 16 more gives 306dp before the final check.
            if (offset > DensityUtils.dpToPxInt(getContext(), 40)) {
                offset += DensityUtils.dpToPxInt(getContext(), 16);
            }
            findViewById(R.id.layout_mine_list).setVisibility(View.VISIBLE);
            // 绑定我的兴趣爱好
            bindMineList(mineResponse);
        } else if (mineResponse.getResultCode() < -500 && findViewById(R.id.layout_mine_list).getVisibility() == VISIBLE) {
            offset += DensityUtils.dpToPxInt(getContext(), 150);
        } else {
            findViewById(R.id.layout_mine_list).setVisibility(View.GONE);
        }

        // Tasks are bound straight from the data list; sizeOf guards against a null or empty list.
        if (taskResponse.getResultCode() == 1 && CollectionUtils.sizeOf(taskResponse.getData()) > 0) {
            offset += DensityUtils.dpToPxInt(getContext(), 200);
            findViewById(R.id.layout_recommend_task_list).setVisibility(VISIBLE);
            // 绑定任务
            bindTaskList(taskResponse.getData());
        } else if (taskResponse.getResultCode() < -500 && findViewById(R.id.layout_recommend_task_list).getVisibility() == VISIBLE) {
            offset += DensityUtils.dpToPxInt(getContext(), 200);
        } else {
            findViewById(R.id.layout_recommend_task_list).setVisibility(GONE);
        }

        // Recommended groups appear only when the mine request did not return code 1. If mine
        // succeeds with an empty list, both sections end up hidden.
        if (recommendResponse.getResultCode() == 1 && recommendResponse.getData() != null && CollectionUtils.sizeOf(recommendResponse.getData().getList()) > 0 && mineResponse.getResultCode() != 1) {
            offset += DensityUtils.dpToPxInt(getContext(), 170);
            findViewById(R.id.layout_recommend_list).setVisibility(VISIBLE);
            // 绑定推荐兴趣组
            bindRecommendList(recommendResponse);
        } else if (recommendResponse.getResultCode() < -500 && findViewById(R.id.layout_recommend_list).getVisibility() == VISIBLE) {
            offset += DensityUtils.dpToPxInt(getContext(), 170);
        } else {
            findViewById(R.id.layout_recommend_list).setVisibility(GONE);
        }

        // Above the 40dp base means at least one section or the banner counted. Example: nothing
        // visible leaves exactly 40dp, so the header is GONE.
        if (offset > DensityUtils.dpToPxInt(getContext(), 40)) {
            offset += DensityUtils.dpToPxInt(getContext(), 8);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

        // The caller's result from the fourth zip source is passed through untouched; this
        // combiner works only through view side effects.
        return result;
    }

    private void onMineHobbyClick(int type, View view, int position) {
        Intent intent = new Intent(getContext(), HobbyDetailActivity.class);
        // position is the adapter index used to look up the clicked hobby.
        intent.putExtra("interest", mineAdapter.getItem(position));
        getContext().startActivity(intent);
    }

    private void onRecommendHobbyClick(int type, View view, int position) {
        Intent intent = new Intent(getContext(), HobbyDetailActivity.class);
        intent.putExtra("interest", recommendAdapter.getItem(position));
        getContext().startActivity(intent);
    }

    private void onTaskClick(Context context, int type, View view, int position) {
        // 任务点击
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("position", position);
        // The adapter item is a SearchTaskBean, and only its inner task object is sent as
        // "task_bean".
        intent.putExtra("task_bean", taskAdapter.getItem(position).getTask());
        // child_bean is added only when a child is selected. position is both the adapter index
        // and the "position" extra.
        if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
            intent.putExtra("child_bean", UserManager.getInstance().getChildManager().getCurrentChild());
        }
        getContext().startActivity(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window attachment, so hobby events are only handled while the
        // header is on screen. EventBus throws if the same subscriber registers twice, so this
        // must stay paired with the unregister below.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistered before super so no event is delivered while the view is being detached.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void setPullLayout(PullLayout pullLayout) {

    }

    /**
     * Delivered on the main thread, so list edits and adapter notifications happen where the
     * RecyclerViews are drawn. A hobby found in both lists is updated in both. Lookup uses
     * HobbyBean.equals through indexOf. Type 2 replaces the entry, type 3 removes it, and any
     * other type or an absent hobby changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHobbyInfoChanged(HobbyHolder holder) {
        int index = recommendHobbies.indexOf(holder.getHobby());
        if (index > -1 && index < recommendHobbies.size()) {
            if (holder.getHobbyType() == 2) {
                recommendHobbies.set(index, holder.getHobby());
                recommendAdapter.notifyItemChanged(index);
            } else if (holder.getHobbyType() == 3) {
                recommendHobbies.remove(index);
                recommendAdapter.notifyItemRemoved(index);
            }
        }
        index = mineHobbies.indexOf(holder.getHobby());
        if (index > -1 && index < mineHobbies.size()) {
            if (holder.getHobbyType() == 2) {
                mineHobbies.set(index, holder.getHobby());
                mineAdapter.notifyItemChanged(index);
            } else if (holder.getHobbyType() == 3) {
                mineHobbies.remove(index);
                mineAdapter.notifyItemRemoved(index);
            }
        }
    }

    @Override
    public void onOffsetChanged(int offset) {
        // Moves the header up by the scroll offset so it scrolls with the content.
        setTranslationY(-offset);
    }

    @Override
    public void onOffsetReset(int offset) {
        // Sets translation to the given offset directly rather than subtracting it.
        setTranslationY(offset);
    }

    public final void bindMineList(ResponseBean<ResponseDataBean<HobbyBean>> response) {
        TextView tv = findViewById(R.id.tv_name_1);
        // The child's name is used only when a current child exists and the user has exactly one
        // child; with several children, or none loaded, the generic title is shown.
        if (UserManager.getInstance().getChildManager().getCurrentChild() != null && UserManager.getInstance().getChildManager().getChildren() != null && UserManager.getInstance().getChildManager().getChildren().size() == 1) {
            tv.setText(String.format(Locale.CHINA, "%s的兴趣组", UserManager.getInstance().getChildManager().getCurrentChild().getName()));
        } else {
            tv.setText("宝贝的兴趣组");
        }

        // Detaching the adapter and layout manager and then attaching fresh ones drops the old
        // item views. The new LinearLayoutManager starts the list again from its first item.
        mineRecyclerView.setAdapter(null);
        mineRecyclerView.setLayoutManager(null);
        mineRecyclerView.setAdapter(mineAdapter);
        mineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        mineAdapter.clearItems();
        // Expects non-null data with a list; applySections only calls this after checking both.
        mineAdapter.addAllItems(response.getData().getList());
        mineAdapter.notifyDataSetChanged();
    }

    /**
     * The remote chain runs the request through the shared scheduler and executor, maps it through
     * CacheOrNetworkMapper, then unwraps the HttpResult on the main thread. The childId header is
     * added only when a child is selected.
     */
    public final Observable<ResponseBean<ResponseDataBean<HobbyBean>>> fetchMineHobbies(boolean useCache) {
        BaseRequest<ResponseDataBean<HobbyBean>> request = new GroupFollowListByChildRequest(getContext());
        if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getChildManager().getCurrentChild().getChildId());
        }
        Observable<ResponseBean<ResponseDataBean<HobbyBean>>> remote = ExecuteTransformer.executeRequest(
                        SchedulerTransformer
                                .applyScheduler(
                                        Observable.just(request)
                                )
                )
                .map(new CacheOrNetworkMapper<>(getContext()))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(result -> ((HttpResult) result).getData());

        if (!useCache) {
            return remote;
        } else {
            // 先读缓存，再请求网络
            return Observable.concatArray(
                    Observable.just(request)
                            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadPoolManager.getInstance().getMediumPool()))
                            .map(new CacheReader<>(getContext()))
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .map(HttpResult::getData),
                    remote);
        }
    }

    public Observable<HttpResult<ResponseBean<ResponseDataBean<OptionItem>>>> buildCombinerSource(
            Observable<HttpResult<ResponseBean<ResponseDataBean<OptionItem>>>> source, boolean cache) {

        // Started before the zip is built, so banner state is ready for whichever tuple
        // applySections handles.
        bannerExposure.loadBanners("discoverBanner", true);

        // zip emits only when every source has an nth item and stops at the shortest source. That
        // is why each fetch here emits the same number of items for a given cache flag.
        return Observable.zip(
                fetchMineHobbies(cache),
                fetchRecommendTasks(cache),
                fetchRecommendHobbies(cache),
                source,
                buildCombiner());
    }

    public final Observable<ResponseBean<ResponseDataBean<HobbyBean>>> fetchRecommendHobbies(boolean cache) {
        BaseRequest<ResponseDataBean<HobbyBean>> request = new GroupRecommendByRandRequest(getContext());
        // The limit is sent as a header value, like the childId in the other requests; no child
        // header is sent for recommendations.
        request.addHeader("limit", "10");

        Observable<ResponseBean<ResponseDataBean<HobbyBean>>> remote = ExecuteTransformer.executeRequest(
                        SchedulerTransformer
                                .applyScheduler(
                                        Observable.just(request)
                                )
                )
                .map(new CacheOrNetworkMapper<>(getContext()))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(result -> ((HttpResult) result).getData());

        if (!cache) {
            return remote;
        } else {
            // Same cache-then-network order as fetchMineHobbies.
            return Observable.concatArray(
                    Observable.just(request)
                            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadPoolManager.getInstance().getMediumPool()))
                            .map(new CacheReader<>(getContext()))
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .map(HttpResult::getData),
                    remote);
        }
    }

    public final void bindRecommendList(ResponseBean<ResponseDataBean<HobbyBean>> response) {
        // Expects non-null data with a list, as checked in applySections before this is called.
        recommendAdapter.clearItems();
        recommendAdapter.addAllItems(response.getData().getList());
        recommendAdapter.notifyDataSetChanged();
    }

    public final void bindTaskList(List<SearchTaskBean> tasks) {
        // The task list is rebound in place; unlike bindMineList, its layout manager is not
        // replaced.
        taskAdapter.clearItems();
        taskAdapter.addAllItems(tasks);
        taskAdapter.notifyDataSetChanged();
    }

    public final Observable<ResponseBean<List<SearchTaskBean>>> fetchRecommendTasks(boolean cache) {
        // When logged out there is no request. The empty responses match the item count of the
        // other sources: two with cache (cache and network), one without, so the zip still pairs
        // items.
        if (!UserManager.getInstance().isLoggedIn()) {
            if (cache) {
                return Observable.just(new ResponseBean<>(), new ResponseBean<>());
            }
            return Observable.just(new ResponseBean<>());
        }
        BaseRequest<List<SearchTaskBean>> request = new TaskRecommendListByRandRequest(getContext());
        request.addHeader("limit", "10");
        // childId is sent only when a child is selected, as in fetchMineHobbies.
        if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getChildManager().getCurrentChild().getChildId());
        }

        Observable<ResponseBean<List<SearchTaskBean>>> remote = ExecuteTransformer.executeRequest(
                        SchedulerTransformer
                                .applyScheduler(
                                        Observable.just(request)
                                )
                )
                .map(new CacheOrNetworkMapper<>(getContext()))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(result -> ((HttpResult) result).getData());

        if (!cache) {
            return remote;
        } else {
            // Same cache-then-network order as the hobby fetches.
            return Observable.concatArray(
                    Observable.just(request)
                            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadPoolManager.getInstance().getMediumPool()))
                            .map(new CacheReader<>(getContext()))
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .map(HttpResult::getData),
                    remote);
        }
    }

    public final Function4<ResponseBean<ResponseDataBean<HobbyBean>>, ResponseBean<List<SearchTaskBean>>, ResponseBean<ResponseDataBean<HobbyBean>>, HttpResult<ResponseBean<ResponseDataBean<OptionItem>>>, HttpResult<ResponseBean<ResponseDataBean<OptionItem>>>> buildCombiner() {
        // Returned as a method reference, so each call yields a combiner bound to this view.
        return this::applySections;
    }

}
