/*
 * Shows a search result page in seven sections: activities, authors, hobbies, tasks, children,
 * articles and videos, each a FindSearchComplexWidget whose list has its own adapter. loadData()
 * builds the adapters, prepareView finds the widgets, bindEvents attaches adapters, layout
 * managers and decorations, and bindData wires the clicks. A search empties and hides every
 * section, then loadData(true) sends one GroupSearchListRequest with the keyword. On success each
 * non-empty list refills its adapter and reveals its section; on failure a network-error or empty
 * message is shown. Item taps open detail screens, and section taps ask the host through
 * tabListener to switch tabs.
 */
package app.lists;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ActiveSearchAdapter;
import app.adapter.ChildSearchAdapter;
import app.bean.HomeResponseBean;
import app.course.player.TeacherAdapter;
import app.course.player.UniversityFeedAdapter;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.hobby.adapter.HobbyRecommendAdapter;
import app.hobby.adapter.TaskAdapter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.DividerDecoration;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.request.GroupSearchListRequest;
import app.task.SearchTaskBean;
import user.UserManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.activities.NewVideoDetailActivity;
import com.ixrorel.promise.activities.UniversityDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.task.TaskDetailActivity;
import com.ixrorel.promise.beans.active.ActiveBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.widgets.FindSearchComplexWidget;

import deeplink.DeepLinkRouter;

import androidx.annotation.NonNull;

import java.util.List;

public class ComplexSearchFragment extends BaseSearchResultFragment {


    /**
     * Section widgets are found in prepareView; each stays GONE until its list receives items, and
     * search() hides them all again.
     */
    public FindSearchComplexWidget activeWidget;


    public FindSearchComplexWidget authorWidget;
    public FindSearchComplexWidget hobbyWidget;
    public FindSearchComplexWidget taskWidget;
    public FindSearchComplexWidget childWidget;
    public FindSearchComplexWidget articleWidget;
    public FindSearchComplexWidget videoWidget;

    /**
     * The adapters live on the fragment rather than on the view, so after a view rebuild
     * bindEvents reattaches them and shows any section that still holds items. Each one is null
     * until loadData() runs.
     */
    public ActiveSearchAdapter activeAdapter;
    public TeacherAdapter authorAdapter;
    public HobbyRecommendAdapter hobbyAdapter;
    public TaskAdapter taskAdapter;
    public ChildSearchAdapter childAdapter;
    public UniversityFeedAdapter articleAdapter;
    public UniversityFeedAdapter videoAdapter;

    /**
     * Set in onAttach only when the host implements TabSelectListener; otherwise it stays null and
     * the section taps do nothing.
     */
    public TabSelectListener tabListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof TabSelectListener) {
            tabListener = (TabSelectListener) context;
        }
    }

    @Override
    public void loadData(boolean fromRetry) {
        requestTime = 0;
        // The loading widget covers the page until the callback's onStart clears the container.
        showLoadingState();
        BaseRequest request = new GroupSearchListRequest(true);
        // The keyword is sent as a request header named keyword.
        request.addHeader("keyword", keyword);
        // The returned handle joins disposables, which onPause and setKeyword clear along with any
        // other pending work.
        disposables.add(HttpTool.requestWithCallback(
                request, new ResponseCallback<HomeResponseBean>() {


                    // Clearing keywordChanged here stops onResume from running the same search
                    // again.
                    @Override
                    public void onStart(int code) {
                        // 当前关键字已加载
                        keywordChanged = false;
                        // 隐藏状态容器
                        if (stateContainer.getVisibility() == View.VISIBLE) {
                            stateContainer.setVisibility(View.GONE);
                            stateContainer.removeAllViews();
                        }
                        // Ends any pull-to-refresh animation started through the base refresh
                        // callback.
                        refreshLayout.setRefresh(false);
                    }

                    // Each show method ignores an empty list, so a section with no results stays
                    // hidden, as search() left it.
                    @Override
                    public void onSuccess(HomeResponseBean data) {
                        // 数据展示
                        showAuthors(data.getUserList());
                        showHobbies(data.getHobbyGroups());
                        showTasks(data.getTaskList());
                        showChildren(data.getChildList());
                        showArticles(data.getFeedList());
                        showVideos(data.getVideoFeedList());
                        showActives(data.getActivityList());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // A negative code takes the network-error branch, whose retry button calls
                        // loadData(true). Zero or any positive code, for example 0 or 500, shows
                        // the empty message instead.
                        if (code < 0) {
                            // 网络错误
                            showNetworkError(this :: onRetryClick);
                        } else {
                            // 空
                            showEmptyState();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    // The base class's onRetryClick is private, and this::onRetryClick inside the
                    // callback refers to the callback itself, so the callback needs its own copy.
                    private void onRetryClick(View view) {
                        loadData(true);
                    }
                }));
    }

    @Override
    public void onLoadResult(boolean isEnd) {
    }


    /**
     * Creates all seven adapters. bindEvents, bindData and the show methods use them without null
     * checks, so this must run before those; search() checks for null and may run earlier.
     */
    @Override
    public void loadData() {
        activeAdapter = new ActiveSearchAdapter();
        authorAdapter = new TeacherAdapter();
        hobbyAdapter = new HobbyRecommendAdapter(false);
        taskAdapter = new TaskAdapter();
        childAdapter = new ChildSearchAdapter();
        articleAdapter = new UniversityFeedAdapter(false);
        videoAdapter = new UniversityFeedAdapter(false);

    }

    /**
     * Clears every adapter and hides every section before handing off, so old results disappear
     * even when super.search skips the load because the page is not resumed. The null checks allow
     * a call before loadData() or prepareView.
     */
    @Override
    public void search(String keyword) {
        // 清空上次的结果
        if (activeAdapter != null) {
            activeAdapter.clearItems();
            // Notifying after clearItems lets an attached list redraw as empty.
            activeAdapter.notifyDataSetChanged();
        }
        if (activeWidget != null) {
            activeWidget.setVisibility(View.GONE);
        }
        if (authorAdapter != null) {
            authorAdapter.clearItems();
            authorAdapter.notifyDataSetChanged();
        }
        if (authorWidget != null) {
            authorWidget.setVisibility(View.GONE);
        }
        if (hobbyAdapter != null) {
            hobbyAdapter.clearItems();
            hobbyAdapter.notifyDataSetChanged();
        }
        if (hobbyWidget != null) {
            hobbyWidget.setVisibility(View.GONE);
        }
        if (taskAdapter != null) {
            taskAdapter.clearItems();
            taskAdapter.notifyDataSetChanged();
        }
        if (taskWidget != null) {
            taskWidget.setVisibility(View.GONE);
        }
        if (childAdapter != null) {
            childAdapter.clearItems();
            childAdapter.notifyDataSetChanged();
        }
        if (childWidget != null) {
            childWidget.setVisibility(View.GONE);
        }
        if (articleAdapter != null) {
            articleAdapter.clearItems();
            articleAdapter.notifyDataSetChanged();
        }
        if (articleWidget != null) {
            articleWidget.setVisibility(View.GONE);
        }
        if (videoAdapter != null) {
            videoAdapter.clearItems();
            videoAdapter.notifyDataSetChanged();
        }
        if (videoWidget != null) {
            videoWidget.setVisibility(View.GONE);
        }
        super.search(keyword);
    }

    /**
     * When sizeOf reports 0 the method returns, leaving the section hidden; otherwise the list is
     * replaced rather than appended to, and the section is shown.
     */
    public final void showAuthors(List<UniversityAuthorBean> data) {
        if (CollectionUtils.sizeOf(data) == 0) {
            return;
        }
        authorAdapter.clearItems();
        authorAdapter.addAllItems(data);
        authorAdapter.notifyDataSetChanged();
        authorWidget.setVisibility(View.VISIBLE);
    }

    public final void showActives(List<ActiveBean> data) {
        if (CollectionUtils.sizeOf(data) == 0) {
            return;
        }
        activeAdapter.clearItems();
        activeAdapter.addAllItems(data);
        activeAdapter.notifyDataSetChanged();
        activeWidget.setVisibility(View.VISIBLE);
    }

    public final void showHobbies(List<HobbyBean> data) {
        if (CollectionUtils.sizeOf(data) == 0) {
            return;
        }
        // Unlike the other sections, the hobby list is detached and given a fresh horizontal
        // layout manager before the data swap, so it lays out again from a new manager.
        hobbyWidget.getListView().setAdapter(null);
        hobbyWidget.getListView().setLayoutManager(null);
        hobbyWidget.getListView().setAdapter(hobbyAdapter);
        hobbyWidget.getListView().setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        hobbyAdapter.clearItems();
        hobbyAdapter.addAllItems(data);
        hobbyAdapter.notifyDataSetChanged();
        hobbyWidget.setVisibility(View.VISIBLE);
    }

    public final void showTasks(List<SearchTaskBean> data) {
        if (CollectionUtils.sizeOf(data) == 0) {
            return;
        }
        taskAdapter.clearItems();
        taskAdapter.addAllItems(data);
        taskAdapter.notifyDataSetChanged();
        taskWidget.setVisibility(View.VISIBLE);
    }

    public final void showChildren(List<ChildDetailBean> data) {
        if (CollectionUtils.sizeOf(data) == 0) {
            return;
        }
        childAdapter.clearItems();
        childAdapter.addAllItems(data);
        childAdapter.notifyDataSetChanged();
        childWidget.setVisibility(View.VISIBLE);
    }

    public final void showArticles(List<UniversityFeedBean> data) {
        if (CollectionUtils.sizeOf(data) == 0) {
            return;
        }
        articleAdapter.clearItems();
        articleAdapter.addAllItems(data);
        articleAdapter.notifyDataSetChanged();
        articleWidget.setVisibility(View.VISIBLE);
    }

    public final void showVideos(List<UniversityFeedBean> data) {
        if (CollectionUtils.sizeOf(data) == 0) {
            return;
        }
        videoAdapter.clearItems();
        videoAdapter.addAllItems(data);
        videoAdapter.notifyDataSetChanged();
        videoWidget.setVisibility(View.VISIBLE);
    }

    /**
     * This layout holds the seven section widgets in place of the base layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_find_search_result_complex;
    }

    @Override
    public void prepareView(@NonNull View view) {
        // The base class looks up layout_pull, recycler and container_state, so this layout must
        // provide those ids too; refreshLayout is used without a null check.
        super.prepareView(view);

        activeWidget = view.findViewById(R.id.widget_active);


        authorWidget = view.findViewById(R.id.widget_author);
        hobbyWidget = view.findViewById(R.id.widget_hobby);
        taskWidget = view.findViewById(R.id.widget_task);
        childWidget = view.findViewById(R.id.widget_child);
        articleWidget = view.findViewById(R.id.widget_article);
        videoWidget = view.findViewById(R.id.widget_video);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // The base setup runs first, which also restores an empty or network-error message for an
        // unchanged keyword.
        super.bindEvents(view);

        // 活动
        activeWidget.getListView().setAdapter(activeAdapter);
        activeWidget.getListView().setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        activeWidget.getListView().addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 10)));
        // A section is re-shown here only if its adapter kept items from an earlier load, for
        // example when the view is rebuilt while the fragment survives.
        if (activeAdapter.getDataCount() > 0) {
            activeWidget.setVisibility(View.VISIBLE);
        }
        //作者
        authorWidget.getListView().setAdapter(authorAdapter);
        authorWidget.getListView().setLayoutManager(new LinearLayoutManager(context));
        // The float from dpToPx is truncated by the int cast, so for example 1.5 becomes 1.
        authorWidget.getListView().addItemDecoration(new DividerDecoration(RecyclerView.VERTICAL, 0x1a334054, (int) DensityUtils.dpToPx(context, 0.5f)));
        if (authorAdapter.getDataCount() > 0) {
            authorWidget.setVisibility(View.VISIBLE);
        }
        // 兴趣部落
        hobbyWidget.getListView().setAdapter(hobbyAdapter);
        // Hobbies and tasks scroll horizontally; the other section lists are vertical.
        hobbyWidget.getListView().setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        if (hobbyAdapter.getDataCount() > 0) {
            hobbyWidget.setVisibility(View.VISIBLE);
        }
        // 任务
        taskWidget.getListView().setAdapter(taskAdapter);
        taskWidget.getListView().setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Tasks stack two decorations, an edge spacing built from two 12 dp values and a 10 dp
        // start spacing, and RecyclerView adds up the offsets of both.
        taskWidget.getListView().addItemDecoration(new EdgeSpacingDecoration(RecyclerView.HORIZONTAL, DensityUtils.dpToPxInt(context, 12), DensityUtils.dpToPxInt(context, 12)));
        taskWidget.getListView().addItemDecoration(new StartSpacingDecoration(RecyclerView.HORIZONTAL, DensityUtils.dpToPxInt(context, 10)));
        if (taskAdapter.getDataCount() > 0) {
            taskWidget.setVisibility(View.VISIBLE);
        }
        // 娃娃动态
        childWidget.getListView().setAdapter(childAdapter);
        childWidget.getListView().setLayoutManager(new LinearLayoutManager(context));
        childWidget.getListView().addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 10)));
        childWidget.getListView().addItemDecoration(new DividerDecoration(RecyclerView.VERTICAL, 0x1a334054, (int) DensityUtils.dpToPx(context, 0.5f)));
        if (childAdapter.getDataCount() > 0) {
            childWidget.setVisibility(View.VISIBLE);
        }
        // 文章
        articleWidget.getListView().setAdapter(articleAdapter);
        articleWidget.getListView().setLayoutManager(new LinearLayoutManager(context));
        articleWidget.getListView().addItemDecoration(new DividerDecoration(RecyclerView.VERTICAL, 0x1a334054, (int) DensityUtils.dpToPx(context, 0.5f)));
        if (articleAdapter.getDataCount() > 0) {
            articleWidget.setVisibility(View.VISIBLE);
        }
        // 视频
        videoWidget.getListView().setAdapter(videoAdapter);
        videoWidget.getListView().setLayoutManager(new LinearLayoutManager(context));
        videoWidget.getListView().addItemDecoration(new DividerDecoration(RecyclerView.VERTICAL, 0x1a334054, (int) DensityUtils.dpToPx(context, 0.5f)));
        if (videoAdapter.getDataCount() > 0) {
            videoWidget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Section taps are attached to each whole widget and go to the *MoreClick handlers. Item taps
     * are registered per adapter together with its list view, and each handler reads the tapped
     * item back from that adapter by position.
     */
    @Override
    public void bindData(@NonNull View view) {
        super.bindData(view);

        activeWidget.setOnClickListener(v -> onActiveMoreClick(v));
        authorWidget.setOnClickListener(v -> onAuthorMoreClick(v));
        activeWidget.findViewById(R.id.tv_more).setVisibility(View.GONE);
        authorWidget.findViewById(R.id.tv_more).setVisibility(View.GONE);
        videoWidget.findViewById(R.id.tv_more).setVisibility(View.GONE);
        hobbyWidget.setOnClickListener(v -> onHobbyMoreClick(v));
        taskWidget.setOnClickListener(v -> onTaskMoreClick(v));
        childWidget.setOnClickListener(v -> onChildMoreClick(v));
        articleWidget.setOnClickListener(v -> onArticleMoreClick(v));
        // 点击事件


        activeAdapter.setOnItemClickListener(activeWidget.getListView(), (section, v, position) -> onActiveItemClick(section, v, position));
        authorAdapter.setOnItemClickListener(authorWidget.getListView(), (section, v, position) -> onAuthorItemClick(section, v, position));
        hobbyAdapter.setOnItemClickListener(hobbyWidget.getListView(), (section, v, position) -> onHobbyItemClick(section, v, position));
        taskAdapter.setOnItemClickListener(taskWidget.getListView(), (section, v, position) -> onTaskItemClick(section, v, position));
        childAdapter.setOnItemClickListener(childWidget.getListView(), (section, v, position) -> onChildItemClick(section, v, position));
        articleAdapter.setOnItemClickListener(articleWidget.getListView(), (section, v, position) -> onArticleItemClick(section, v, position));
        videoAdapter.setOnItemClickListener(videoWidget.getListView(), (section, v, position) -> onVideoItemClick(section, v, position));
    }

    public static final int REQUEST_CODE = 0x111;

    private void onHobbyItemClick(int section, View view, int position) {
        // 点击兴趣部落
        Intent intent = new Intent(getContext(), HobbyDetailActivity.class);
        // The tapped HobbyBean is sent as the interest extra.
        intent.putExtra("interest", hobbyAdapter.getItem(position));
        startActivity(intent);

    }

    private void onTaskItemClick(int section, View view, int position) {
        // 点击任务
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("position", position);
        // Only the inner task of the SearchTaskBean is sent, together with its list position.
        // child_bean is added only when a current child is selected, so the detail screen may or
        // may not receive it.
        intent.putExtra("task_bean", taskAdapter.getItem(position).getTask());
        if (UserManager.getInstance().getCurrentChild() != null) {
            intent.putExtra("child_bean", UserManager.getInstance().getCurrentChild());
        }
        // Starts with the custom enter and exit animations anim_alpha_in and anim_alpha_out
        // instead of the default transition.
        startActivity(intent, ActivityOptions.makeCustomAnimation(getContext(), R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle());
    }

    private void onChildItemClick(int section, View view, int position) {
        // 点击了娃娃动态
        Intent intent = new Intent(context, ChildDynamicActivity.class);
        // The whole ChildDetailBean is sent as the bean extra.
        intent.putExtra("bean", childAdapter.getItem(position));
        startActivity(intent);
    }

    private void onAuthorItemClick(int section, View view, int position) {
        // 点击作者
        if (authorAdapter.getItem(position) == null) {
            return;
        }
        Intent intent = new Intent(context, AdultActivity.class);
        // The author's display id, not the bean itself, is sent as userId.
        intent.putExtra("userId", authorAdapter.getItem(position).getDisplayId());
        startActivity(intent);
    }

    private void onActiveItemClick(int section, View view, int position) {
        // 点击活动
        ActiveBean data = activeAdapter.getItem(position);
        // TextUtils.isEmpty treats both a null and an empty schema URL as nothing to open.
        if (data == null || TextUtils.isEmpty(data.getSchemaUrl())) {
            return;
        }
        DeepLinkRouter router = new DeepLinkRouter(context);
        router.routeUri(Uri.parse(data.getSchemaUrl()));
    }

    private void onArticleItemClick(int section, View view, int position) {
        // 点击的图文
        UniversityFeedBean item = articleAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // Dispatches by feed type. Types 0 and 1 open UniversityDetailActivity with the feed and
        // its payload cast to Parcelable. Type 6 opens NewVideoDetailActivity with the payload
        // cast to UniversityFeedVideoBean and an empty string as the third argument. Any other
        // type is ignored, so a type 6 item never reaches UniversityDetailActivity. The casts
        // require the payload to match its type, and a mismatch throws ClassCastException.
        if (item.getType() == 0 || item.getType() == 1) {
            Intent intent = new Intent(context, UniversityDetailActivity.class);
            intent.putExtra("feed_bean", item);
            intent.putExtra("content_bean", (Parcelable) item.getPayload());
            startActivity(intent);
        } else if (item.getType() == 6) {
            NewVideoDetailActivity.start(context, (UniversityFeedVideoBean) item.getPayload(), "");
        }
    }

    private void onVideoItemClick(int section, View view, int position) {
        // 点击了视频
        UniversityFeedBean item = videoAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // Same type dispatch as onArticleItemClick, applied to the video section's adapter.
        if (item.getType() == 0 || item.getType() == 1) {
            Intent intent = new Intent(context, UniversityDetailActivity.class);
            intent.putExtra("feed_bean", item);
            intent.putExtra("content_bean", (Parcelable) item.getPayload());
            startActivity(intent);
        } else if (item.getType() == 6) {
            NewVideoDetailActivity.start(context, (UniversityFeedVideoBean) item.getPayload(), "");
        }
    }

    /**
     * Tab indexes used by the section clicks follow the host's tab order (HomeTabsAdapter): 1
     * hobbies, 3 tasks, 4 children and 5 articles. Activities and authors have no tab there, so
     * bindData hides their 查看更多 and these two are never reached; the videos' 查看更多 has no
     * handler, so bindData hides it too.
     */
    private void onActiveMoreClick(View view) {
        if (tabListener != null) {
            tabListener.onTabSelected(1);
        }
    }

    private void onAuthorMoreClick(View view) {
        if (tabListener != null) {
            tabListener.onTabSelected(4);
        }
    }

    private void onHobbyMoreClick(View view) {
        if (tabListener != null) {
            tabListener.onTabSelected(1);
        }
    }

    private void onTaskMoreClick(View view) {
        if (tabListener != null) {
            tabListener.onTabSelected(3);
        }
    }

    private void onChildMoreClick(View view) {
        if (tabListener != null) {
            tabListener.onTabSelected(4);
        }
    }

    private void onArticleMoreClick(View view) {
        if (tabListener != null) {
            tabListener.onTabSelected(5);
        }
    }

    @Override
    public String getPageTitle() {
        return "综合";
    }

    @Override
    public void onDetach() {
        // Releases the host listener set in onAttach. Section clicks after this do nothing.
        tabListener = null;
        super.onDetach();
    }
}
