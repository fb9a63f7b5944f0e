/*
 * Shows the user's message groups as a paged list, keeps them current from pushes, and routes taps
 * to a screen chosen by business id. The list pages through GetGroupListRequest, and page tracks
 * the last page asked for. Pushes registered on the chat dispatcher either patch one row, fetch a
 * group not yet listed, or trigger a full reload. Taps and the clear button send read-state
 * requests whose responses update the order bus count and the launcher badge. bindEvents must run
 * before bindData and any loading, since only it creates the adapter that the other methods use.
 */
package ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.GroupNewsActivity;
import com.ixrorel.promise.activities.hobby.HobbyApplyListActivity;
import com.ixrorel.promise.activities.message.ChatAtActivity;
import com.ixrorel.promise.activities.message.CommentMessageActivity;
import com.ixrorel.promise.activities.message.HomeworkMessageActivity;
import com.ixrorel.promise.activities.message.PraiseMessageActivity;
import com.ixrorel.promise.activities.message.SystemMessageActivity;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.google.android.material.appbar.PullLayout;
import com.umeng.analytics.MobclickAgent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import api.chat.ClearAllNoReadRequest;
import api.chat.ClearNoReadRequest;
import api.chat.GetGroupInfoRequest;
import api.chat.GetGroupListRequest;

import app.chat.ChatClient;
import app.chat.ChatListener;

import app.chat2.GroupMessageAdapter;

import app.binding.EmptyContentLayouts;

import app.event2.ChatMessageBean;
import app.event2.MessageGroup;
import app.event2.MessageStatistics;

import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.json.GsonProvider;

import app.params.BaseRequest;

import app.response.ResponseDataBean;

import badge.BadgeUtil;

import index.IndexTabFragment;

import toast.ToastUtil;

public class MessageListFragment extends IndexTabFragment {

    /**
     * Request code passed to ChatAtActivity.startForResult; onActivityResult acts only on results
     * that carry it.
     */
    public static final int REQUEST_CODE = 100;
    public PullLayout refreshLayout;
    public RecyclerView recyclerView;
    public Button clearButton;
    public AutoClearAnimationFrameLayout emptyContainer;
    public GroupMessageAdapter adapter;
    /**
     * Kept so onDestroy can unregister the exact listener instances that bindData registered.
     */
    public ChatListener systemListener, chatListener;
    /**
     * Page number sent in the page header. It is reset to 1 on refresh, raised by loadNextPage,
     * and lowered again when that page fails.
     */
    public int page = 1;

    public static MessageListFragment newInstance() {
        return new MessageListFragment();
    }

    @Override
    public String getPageTitle() {
        return "消息";
    }

    /**
     * Applies the result from ChatAtActivity. The row whose group id matches the groupId extra
     * gets its unread count zeroed and its first message's time and content replaced, then the
     * list is re-sorted. Another request code, a non-OK result or a null intent is ignored, and a
     * missing time extra becomes 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String groupId = data.getStringExtra("groupId");
                    long time = data.getLongExtra("time", 0L);
                    String content = data.getStringExtra("content");
                    // Linear scan. The first matching row that has a first message is updated and
                    // the method returns; a matching row without a first message is passed over.
                    for (int i = 0; i < adapter.getDataCount(); i++) {
                        if (groupId.equals(adapter.getItem(i).getGroupId())) {
                            if (adapter.getItem(i) != null &&
                                    adapter.getItem(i).getFirstMessage() != null) {
                                adapter.getItem(i).setNoReadNum(0);
                                adapter.getItem(i).getFirstMessage().setCreateTime(time);
                                adapter.getItem(i).getFirstMessage().setContent(content);
                                sortAndRefresh();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters both push listeners so the dispatcher stops calling into this fragment once it
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除消息推送监听
        ChatClient.getInstance().getDispatcher().unregisterAll(systemListener);
        ChatClient.getInstance().getDispatcher().unregisterAll(chatListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index_message;
    }

    /**
     * Only caches view references; the adapter and listeners are set up in bindEvents and
     * bindData.
     */
    @Override
    public void prepareView(@NonNull View rootView) {
        refreshLayout = rootView.findViewById(R.id.pull_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyContainer = rootView.findViewById(R.id.frame_container);
        clearButton = rootView.findViewById(R.id.btn_clear);
    }

    /**
     * Left empty; the first page is requested from onLoadResult.
     */
    @Override
    public void loadData() {

    }

    /**
     * Creates the adapter that every other method reads and attaches it with a vertical list
     * layout. It also turns off change animations, so notifyItemChanged calls for unread counts
     * redraw rows without the change animation.
     */
    @Override
    public void bindEvents(@NonNull View rootView) {
        refreshLayout.setNormalHeadHeight(0);
        adapter = new GroupMessageAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    /**
     * Shows the loading widget and refreshes from page 1, whatever isSuccess says.
     */
    @Override
    public void onLoadResult(boolean isSuccess) {
        showLoading();
        loadMessages(true);
    }

    /**
     * Wires pull-to-refresh, load-more and item clicks, then registers the push listeners, with
     * code 10301 going to onSystemMessage. Each lambda is assigned to a field in the same
     * expression, so the same instance can be unregistered in onDestroy.
     */
    @Override
    public void bindData(@NonNull View rootView) {
        refreshLayout.setOnRefreshCallback(this::reloadMessages);
        adapter.setLoadMoreListener(this::loadNextPage);
        adapter.setOnItemClickListener(recyclerView, (itemType, view, position) -> onItemClick(itemType, view, position));

        // 监听消息推送
        ChatClient.getInstance().getDispatcher().register(10301, systemListener = (type, jsonElement) -> {
            onSystemMessage(type, jsonElement);
        });
        // Code 10304 goes to onChatMessage, which replaces a recalled message's text.
        ChatClient.getInstance().getDispatcher().register(10304, chatListener = (type, jsonElement) -> {
            onChatMessage(type, jsonElement);
        });

        clearButton.setOnClickListener(view -> onClearClick(view));
    }

    // 清空消息
    private void onClearClick(View view) {
        // Asks the server to clear every unread count. Local rows change only on success; a
        // failure leaves the list as it is.
        ClearAllNoReadRequest request = new ClearAllNoReadRequest(true);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(Object data) {
                // Resets each row's unread count and at-message id, then redraws everything in one
                // pass.
                if (adapter != null && adapter.getDataCount() > 0) {
                    for (MessageGroup it : adapter.getItems()) {
                        it.setNoReadNum(0);
                        if (it.getFirstMessage() != null) {
                            it.getFirstMessage().setAtMessageId(0L);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Also zeroes the order bus count held by MessageManager.
                MessageManager.getInstance().getOrderBus().setCount(0);
            }

            @Override
            public void onFailure(int requestCode, String msg) {

            }

            @Override
            public void onProgress(int requestCode) {

            }
        }));
    }

    // 点击事件
    private void onItemClick(int itemType, View view, int position) {
        // Returns early when the position has no item. Otherwise the read-state request is sent
        // and the row's unread count is cleared locally at once, without waiting for the server.
        // The business id then picks the screen to open.
        MessageGroup item = adapter.getItem(position);
        if (item == null) return;
        markRead(item);
        adapter.getItem(position).setNoReadNum(0);
        adapter.notifyItemChanged(position);
        // Business ids 1 and 11 both open the system message screen and log an analytics event; 11
        // also passes type 11. Ids 7, 10 and 13 share the group chat screen, and any id without a
        // case shows a coming-soon toast.
        switch (item.getBusinessId()) {
            case 1:
                MobclickAgent.onEvent(context.getApplicationContext(), "personal_center", "系统消息");
                startActivity(new Intent(context, SystemMessageActivity.class));
                break;
            case 3:
                startActivity(new Intent(context, PraiseMessageActivity.class));
                break;
            case 4:
                startActivity(new Intent(context, CommentMessageActivity.class));
                break;
            case 6:
                // Type 1 is passed as an extra to the hobby application list.
                startActivity(new Intent(context, HobbyApplyListActivity.class).putExtra("type", 1));
                break;
            case 7:
            case 10:
            case 13:
                // Started for a result so onActivityResult can write back the latest message. The
                // at-message id is passed, or 0 when the row has no first message.
                ChatAtActivity.startForResult(getActivity(), item.getGroupId(), String.valueOf(item.getBusinessId()), item.getFirstMessage() != null ? item.getFirstMessage().getAtMessageId() : 0L, REQUEST_CODE);
                // The at-message id is cleared once handed over, so a later tap on this row passes
                // 0.
                if (adapter.getItem(position).getFirstMessage() != null) {
                    adapter.getItem(position).getFirstMessage().setAtMessageId(0L);
                }
                adapter.notifyItemChanged(position);
                break;
            case 8:
                startActivity(new Intent(context, GroupNewsActivity.class));
                break;
            case 9:
                startActivity(new Intent(context, HomeworkMessageActivity.class));
                break;
            case 11:
                MobclickAgent.onEvent(context.getApplicationContext(), "personal_center", "系统消息");
                Intent intent = new Intent(context, SystemMessageActivity.class);
                intent.putExtra("type", 11);
                startActivity(intent);
                break;
            default:
                ToastUtil.show(context, "敬请期待");
        }
    }

    /**
     * Requests one page of groups into the adapter. With isRefresh, the list is emptied and page
     * reset to 1 first. Otherwise the current page is requested and the results are merged through
     * processPage.
     */
    public final void loadMessages(boolean isRefresh) {
        if (isRefresh) {
            adapter.clearItems();
            page = 1;
        }
        BaseRequest request = new GetGroupListRequest(true);
        request.addHeader("page", String.valueOf(page));
        // The second argument reflects whether the adapter is empty at call time; on refresh,
        // clearItems has just run.
        disposables.add(HttpTool.requestOptionalCache(context, adapter.getDataCount() == 0, isRefresh,
                request, new DialogCallback<ResponseDataBean<MessageGroup>>() {

                    @Override
                    public void onStart(int requestCode) {
                        // Stores the request code in the inherited state field. The request start
                        // also hides the empty/loading container and stops the pull indicator; on
                        // refresh the rows are cleared again and the whole list redrawn.
                        state = requestCode;
                        getEmptyContainerOf(MessageListFragment.this).setVisibility(View.GONE);
                        getRefreshLayoutOf(MessageListFragment.this).setRefresh(false);
                        if (isRefresh) {
                            getAdapterOf(MessageListFragment.this).clearItems();
                            getAdapterOf(MessageListFragment.this).notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // The error text is shown only when there are no rows; with rows present,
                        // the existing list stays visible.
                        if (getAdapterOf(MessageListFragment.this).getDataCount() == 0) {
                            showEmpty(msg);
                        }
                        // Undoes the increment from loadNextPage. If page 3 fails, page goes back
                        // to 2, so the next load-more asks for 3 again.
                        if (!isRefresh) {
                            page--;
                        }
                        getAdapterOf(MessageListFragment.this).updateNoMore(false, true);
                    }

                    @Override
                    public void onSuccess(ResponseDataBean<MessageGroup> data) {
                        // The response's hasMore value is passed straight into setNoMore.
                        getAdapterOf(MessageListFragment.this).setHideCount(isSuccess());
                        getAdapterOf(MessageListFragment.this).setNoMore(data.isHasMore());
                        // An empty adapter takes the page as it is; otherwise processPage merges
                        // it and skips groups already listed.
                        if (getAdapterOf(MessageListFragment.this).getDataCount() == 0) {
                            getAdapterOf(MessageListFragment.this).addAllItems(data.getList());
                            getAdapterOf(MessageListFragment.this).notifyDataSetChanged();
                        } else {
                            handlePageOf(MessageListFragment.this, data);
                        }
                    }
                }));
    }

    /**
     * Increments before loading so loadMessages asks for the next page; onFailure decrements it
     * again.
     */
    private void loadNextPage() {
        page++;
        loadMessages(false);
    }

    /**
     * 处理翻页，过滤已存在的数据
     */
    public final void processPage(ResponseDataBean<MessageGroup> data) {
        // Both subscribeOn and observeOn use the main thread, so filterNewItems and the redraw
        // both run there and can touch the adapter directly.
        disposables.add(Observable.just(data.getList())
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(messageGroups -> filterNewItems(messageGroups))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(messageGroups -> onSortedItems(messageGroups), Throwable::printStackTrace));
    }

    /**
     * Pull-to-refresh callback; always reloads from page 1.
     */
    private void reloadMessages() {
        loadMessages(true);
    }

    /**
     * Handles code 10301 statistics pushes, and a group id of "0" is ignored. For business id 7,
     * the matching row is updated in place, or fetched from the server when not listed. Any other
     * business id reloads the whole list from page 1.
     */
    private void onSystemMessage(int type, com.google.gson.JsonElement jsonElement) {
        MessageStatistics statistics = GsonProvider.createGson().fromJson(jsonElement, MessageStatistics.class);
        // An exception here, such as one from a null group id, is only printed, and processing
        // continues with the checks below.
        try {
            if (statistics.getGroupId().equals("0"))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (statistics.getBusinessId() == 7) {
            int postion = -1;
            // No break: when several rows share the group id, the last one is used.
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (statistics.getGroupId() != null && statistics.getGroupId().equals(adapter.getItem(i).getGroupId())) {
                    postion = i;
                }
            }
            if (postion == -1) {
                fetchGroup(statistics);
            } else {
                adapter.getItem(postion).setNoReadNum(statistics.getCount());
                adapter.getItem(postion).getFirstMessage().setCreateTime(statistics.getCreateTime());
                adapter.getItem(postion).getFirstMessage().setContent(statistics.getTitle());
                adapter.getItem(postion).getFirstMessage().setAtMessageId(statistics.getFirstAtMsgContentId());
                // Posting to the RecyclerView defers the redraw and sort to the view's message
                // queue instead of running them inside the dispatcher callback.
                recyclerView.post(this::refreshAdapter);
            }
        } else {
            loadMessages(true);
        }
    }

    /**
     * Handles code 10304. It finds the row whose group id equals the push's content id and whose
     * first message id equals its comment id. That message's text is then replaced on the main
     * thread. The position stays -1 when nothing matches.
     */
    private void onChatMessage(int type, com.google.gson.JsonElement jsonElement){
        ChatMessageBean bean = GsonProvider.createGson().fromJson(jsonElement, ChatMessageBean.class);
        int postion = -1;
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (bean.getContentId().equals(adapter.getItem(i).getGroupId()) &&
                    adapter.getItem(i).getFirstMessage() != null &&
                    bean.getCommentId().equals(adapter.getItem(i).getFirstMessage().getMessageId())) {
                postion = i;
            }
        }
        disposables.add(Observable.just(postion)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    onMessageRecalled(integer);
                }, Throwable::printStackTrace));
    }

    /**
     * The bounds check drops -1 and any index at or past the current row count. The replacement
     * text reads that the administrator recalled a message.
     */
    private void onMessageRecalled(Integer integer) throws Throwable {
        if (integer >= 0 && integer < adapter.getDataCount()) {
            ((MessageGroup) adapter.getItems().get(integer)).getFirstMessage().setContent("管理员撤回了一条消息");
            adapter.notifyItemChanged(integer);
        }
    }

    /**
     * Clears one group's unread count on the server. The response may carry total, which sets the
     * order bus count, with 0 clearing it. It may also carry deskTopTotal, which sets the launcher
     * badge clamped at zero: -3 becomes 0, and 5 stays 5. Missing keys are skipped, and failures
     * are ignored.
     */
    public final void markRead(MessageGroup item) {
        BaseRequest request = new ClearNoReadRequest(true);
        request.addHeader("businessId", String.valueOf(item.getBusinessId()));
        request.addHeader("groupId", item.getGroupId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Map<String, Integer>>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(Map<String, Integer> data) {
                if (data.get("total") != null) {
                    Integer total = data.get("total");
                    if (total != null) {
                        if (total == 0) {
                            MessageManager.getInstance().getOrderBus().clear();
                        } else {
                            MessageManager.getInstance().getOrderBus().setCount(total);
                        }
                    }
                }
                if (data.get("deskTopTotal") != null) {
                    Integer deskTopTotal = data.get("deskTopTotal");
                    if (deskTopTotal != null) {
                        BadgeUtil.setBadgeCount(Math.max(deskTopTotal, 0), hostGetContext(MessageListFragment.this));
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, String msg) {

            }

            @Override
            public void onProgress(int requestCode) {

            }
        }));
    }

    /**
     * Runs via post from onSystemMessage; sortAndRefresh redraws again after sorting.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        sortAndRefresh();
    }

    // 如果是新的消息，添加到列表中
    private List filterNewItems(List messageGroups) throws Throwable {
        // Appends each incoming group not already in the list, with contains relying on
        // MessageGroup's equals, so groups repeated across pages are skipped. The return value is
        // the adapter's whole list, not only the new groups.
        for (Object it : messageGroups) {
            MessageGroup group = (MessageGroup) it;
            if (!adapter.getItems().contains(group)) {
                adapter.addItem(group);
            }
        }
        return adapter.getItems();
    }

    /**
     * Only redraws; the list argument is not used, and no sort is applied here.
     */
    private void onSortedItems(List messageGroups) throws Throwable {
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorts by MessageGroup's natural ordering, then redraws the whole list.
     */
    public final void sortAndRefresh() {
        Collections.sort(adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a group named by a push but not yet listed. Nothing is sent when statistics is null or
     * its group id is empty. On success the group is added, the list re-sorted and the launcher
     * badge set to 0; a null body or a failure leaves the list unchanged.
     */
    public final void fetchGroup(MessageStatistics statistics) {
        if (statistics != null && !TextUtils.isEmpty(statistics.getGroupId())) {
            BaseRequest request = new GetGroupInfoRequest(true);
            request.addHeader("businessId", String.valueOf(statistics.getBusinessId()));
            request.addHeader("groupId", statistics.getGroupId());
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<MessageGroup>() {

                @Override
                public void onStart(int requestCode) {

                }

                @Override
                public void onSuccess(MessageGroup data) {
                    if (data != null) {
                        getAdapterOf(MessageListFragment.this).addItem(data);
                        sortAndRefresh();
                        BadgeUtil.setBadgeCount(0, getContextOf(MessageListFragment.this));
                    }
                }

                @Override
                public void onFailure(int requestCode, String msg) {

                }

                @Override
                public void onProgress(int requestCode) {

                }
            }));
        }
    }

    /**
     * Replaces whatever the container holds, such as the loading widget or an earlier message,
     * with a centered empty-content widget carrying the text, then makes the container visible.
     */
    public final void showEmpty(String emptyDescribe) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used here for both width and height.
        FrameLayout.LayoutParams emptyLayoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, emptyDescribe, -2, -2);
        emptyLayoutParams.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(emptyContentWidget, emptyLayoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same container as showEmpty, so the loading widget and the empty message never show
     * together; each request's onStart hides the container.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        loadingLayoutParams.gravity = Gravity.CENTER;
        this.emptyContainer.removeAllViews();
        this.emptyContainer.addView(loadingWidget, loadingLayoutParams);
        if (this.emptyContainer.getVisibility() != View.VISIBLE) {
            this.emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static accessors that let the anonymous callbacks reach this fragment's fields and methods.
     */
    public static AutoClearAnimationFrameLayout getEmptyContainerOf(MessageListFragment messageListFragment) {
        return messageListFragment.emptyContainer;
    }

    public static PullLayout getRefreshLayoutOf(MessageListFragment messageListFragment) {
        return messageListFragment.refreshLayout;
    }

    public static GroupMessageAdapter getAdapterOf(MessageListFragment messageListFragment) {
        return messageListFragment.adapter;
    }

    public static void handlePageOf(MessageListFragment messageListFragment, ResponseDataBean responseDataBean) {
        messageListFragment.processPage(responseDataBean);
    }

    public static void showEmptyOf(MessageListFragment messageListFragment, String str) {
        messageListFragment.showEmpty(str);
    }

    public static void sortItemsOf(MessageListFragment messageListFragment) {
        messageListFragment.sortAndRefresh();
    }

    public static Context getContextOf(MessageListFragment messageListFragment) {
        return messageListFragment.context;
    }

    /**
     * Returns the same context as getContextOf.
     */
    public static Context hostGetContext(MessageListFragment messageListFragment) {
        return messageListFragment.context;
    }
}
