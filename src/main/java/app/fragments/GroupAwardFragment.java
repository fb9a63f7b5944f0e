/*
 * Shows a group's award page: a header row with three ranking widgets sits above a paged list of
 * group posts, with handlers that open media, comments, child pages and a prize-claim popup. A
 * refresh first fetches the rankings and then, whether that succeeds or fails, fetches the first
 * page of posts. Load-more fetches later pages from the saved cursor. The header takes the first
 * adapter row, so positions from the adapter are shifted down by one before reaching the base
 * class's open methods. groupId is read from the arguments in loadData and sent with every
 * request; the claim popup lives in popupDialog until it is dismissed.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.detail.HobbyListFragment;
import app.datepicker.PopupDialog;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.request.GroupAddressRequest;
import app.request.GroupRewardRequest;
import app.request.RewardMomentRequest;
import app.response.ResponseDataBean;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.activities.LeaderBoardActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.AwardedListBean;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.MediaBean;
import com.ixrorel.promise.beans.RankBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.widgets.AwardedListHeaderWidget;
import com.ixrorel.promise.widgets.AwardedListWidget;

import java.util.ArrayList;
import java.util.List;

import app.adapter.GroupNewsAdapter;
import user.UserManager;
import app.dimen.DeviceUtils;
import toast.ToastUtil;

/**
 * Extends HobbyListFragment, whose adapter, recyclerView, disposables, context and listener fields
 * and open/show helpers this class relies on; it adds the award header and the rankings-then-posts
 * request chain.
 */
public class GroupAwardFragment extends HobbyListFragment {

    /**
     * Stores the one id under both "activityId" and "id"; loadData reads back only "activityId"
     * into groupId.
     */
    public static GroupAwardFragment newInstance(String activityId) {
        GroupAwardFragment contentFragment = new GroupAwardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activityId", activityId);
        bundle.putString("id", activityId);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    /**
     * Group id sent with every request and passed as activityId to the leaderboard screen; it
     * stays null on a new fragment until loadData finds arguments.
     */
    public String groupId;
    /**
     * Header row holding the three ranking widgets and the empty-content widget; it is created in
     * bindEvents, so bindData and every load must run after that.
     */
    public AwardedListHeaderWidget headerWidget;
    /**
     * Paging cursor for the post list: set to 0 on refresh, then replaced by the server's cursor
     * after each successful page.
     */
    public long cursor;

    /**
     * Currently shown prize-claim dialog, or null when none is open.
     */
    public PopupDialog popupDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            int position = data.getIntExtra("position", -1);
            // Passes the returned index and that index plus one, e.g. a position of 3 gives 3 and
            // 4.
            addComment(position, position + 1, data.getParcelableExtra("content"));
        } else if (requestCode == REQUEST_NEWS_DETAIL) {
            // News-detail results are forwarded for any result code, but only when data is present
            // and the position is not negative.
            if (data == null) {
                return;
            }
            int position = data.getIntExtra("position", -1);
            if (position < 0) {
                return;
            }
            onNewsResult(position, position + 1, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_activity_main_page;
    }

    @Override
    public void reload() {
        // A reload always refreshes, going through the same loading state and rankings-then-posts
        // chain.
        onLoadResult(true);
    }

    @Override
    public void loadData() {
        super.loadData();
        if (getArguments() != null) {
            // Without arguments groupId keeps its previous value.
            groupId = getArguments().getString("activityId");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a still-open prize popup so its window does not outlive the fragment.
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    @Override
    public void bindEvents(@NonNull View contentView) {
        super.bindEvents(contentView);
        // Kept so the load callbacks can hide the content container.
        contentContainer = contentView.findViewById(R.id.fl_content);
        // 创建头部视图
        headerWidget = new AwardedListHeaderWidget(context);
        // 设置头部填满内容
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // RecyclerView.LayoutParams are needed because the header becomes a child of the list; the
        // match-parent width keeps it from shrinking to its content.
        headerWidget.setLayoutParams(layoutParams);
        // Installing the header adds one row before the posts, which is why each adapter position
        // from the news listener is reduced by one.
        adapter.setHeaderView(headerWidget);
    }

    @Override
    public void onLoadResult(boolean isRefresh) {
        // Shows the loading state, then starts the rankings request, which in turn starts the
        // posts request.
        showLoading();
        loadAwardedList(isRefresh);
    }

    @Override
    public void bindData(@NonNull View contentView) {
        // Reaching the end of the list loads the next page without clearing the rows already
        // shown.
        adapter.setOnLoadMoreListener(this::loadMoreGroupNews);
        adapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onMediaClick(int position, View view, int index, int type) {
                // Each handler turns an adapter position into a post index by removing the header
                // row, e.g. adapter row 1 becomes post 0.
                openMediaDetails(position - 1, view, index, type);
            }

            @Override
            public void onCommentClick(int position, @Nullable CommentBean itemBean) {
                openCommentSubmit(position - 1, itemBean);
            }

            @Override
            public void onVideoClick(int position, View view, int index) {
                openVideos(position - 1, view, index);
            }

            @Override
            public void onImageClick(int position, View view, int index) {
                openImages(position - 1, view, index);
            }

            @Override
            public void onTeacherReviewClick(int position, int viewType) {
                openTeacherReviews(position - 1, viewType);
            }

            @Override
            public void onNewsClick(int position) {
                openNewsDetail(position - 1);
            }
        });
        // 榜单中的视频回调
        headerWidget.getAwardedTestimonialsWidget().setOnEventClickListener(new AwardedListWidget.OnEventClickListener() {
            @Override
            public void onItemClick(int index, View view, int viewId, RankBean itemBean) {
                // A live activity is needed for the shared-element transition.
                if (getActivity() == null) {
                    return;
                }
                MediaBean mediaBean = itemBean.getMedia();
                // Media type 1 opens a single video and type 2 a single image; any other value
                // does nothing.
                if (mediaBean.getMediaType() == 1) {
                    // 点击的是视频
                    ArrayList<VideoBean> videos = new ArrayList<>();
                    // Copies the rank entry's video fields into one VideoBean, so the detail
                    // screen receives a one-item list.
                    VideoBean video = new VideoBean();
                    video.cover = mediaBean.getVideoCovers();
                    video.duration = mediaBean.getDuration();
                    video.video = mediaBean.getVideo();
                    video.height = mediaBean.getHeight();
                    video.width = mediaBean.getWidth();
                    videos.add(video);
                    Intent intent = new Intent(context, MediaDetailsActivity.class);
                    intent.putExtra("videos", videos);
                    // The tapped view is the shared element; the image branch uses the same
                    // transition name "videos".
                    ActivityOptionsCompat activityTransitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "videos");
                    startActivity(intent, activityTransitionOptions.toBundle());
                } else if (mediaBean.getMediaType() == 2) {
                    ArrayList<ImageBean> images = new ArrayList<>();
                    ImageBean image = new ImageBean();
                    image.cover = mediaBean.getImgs();
                    images.add(image);
                    Intent intent = new Intent(context, MediaDetailsActivity.class);
                    intent.putExtra("images", images);
                    ActivityOptionsCompat activityTransitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "videos");
                    startActivity(intent, activityTransitionOptions.toBundle());
                }

            }

            @Override
            public void onCheckAllClick() {

            }
        });
        // 宝贝的榜单
        headerWidget.getHobbyRankListWidget().setOnEventClickListener(new AwardedListWidget.OnEventClickListener() {
            @Override
            public void onItemClick(int index, View view, int viewId, RankBean itemBean) {
                if (getActivity() == null) {
                    return;
                }
                // Index 0 is the prize-claim action and index 1 opens the child's posts; other
                // indexes are ignored.
                if (index == 0) {
                    // 填写领奖信息
                    View contentView = LayoutInflater.from(context).inflate(R.layout.pop_get_awarded_info_layout, null);
                    // Wires the inflated view before the dialog exists; its cancel listener reads
                    // popupDialog only when clicked, by which time it has been assigned below.
                    showPrizeInfoPopup(contentView, itemBean);
                    PopupDialog.Builder builder = new PopupDialog.Builder(context);
                    builder.params.cancelable = true;
                    popupDialog = builder
                            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            .setDimAmount(0.3f)
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Clearing the field lets onDestroy and a successful submit
                                    // skip a dialog that is already closed.
                                    popupDialog = null;
                                }
                            })
                            .setContentView(contentView)
                            .build();
                    popupDialog.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                } else if (index == 1) {
                    // 宝贝动态
                    ChildDetailBean childDetailBean = itemBean.getGroupRankChild();
                    Intent intent = new Intent(context, ChildDynamicActivity.class);
                    intent.putExtra("bean", childDetailBean);
                    startActivity(intent);
                }
            }

            @Override
            public void onCheckAllClick() {

            }
        });
        // 榜单的榜单列表
        headerWidget.getAwardedListWidget().setOnEventClickListener(new AwardedListWidget.OnEventClickListener() {
            @Override
            public void onItemClick(int index, View view, int viewId, RankBean itemBean) {
                if (getActivity() == null) {
                    return;
                }
                // In the main ranking only index 1, the child's posts, is handled.
                if (index == 1) {
                    // 点击的是宝贝动态
                    ChildDetailBean childDetailBean = itemBean.getGroupRankChild();
                    Intent intent = new Intent(context, ChildDynamicActivity.class);
                    intent.putExtra("bean", childDetailBean);
                    startActivity(intent);
                }
            }

            @Override
            public void onCheckAllClick() {
                Intent intent = new Intent(context, LeaderBoardActivity.class);
                intent.putExtra("activityId", groupId);
                intent.putExtra("type", 1);
                // childId is added only when a current child is selected.
                if (UserManager.getInstance().getCurrentChild() != null) {
                    intent.putExtra("childId", UserManager.getInstance().getCurrentChild().getChildId());
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * 提交中奖宝贝的信息
     *
     * @param itemBean   榜单
     * @param name       姓名
     * @param phone      手机号
     * @param address    地址
     * @param remarksTxt 备注
     */
    public final void submitPrizeInfo(RankBean itemBean, String name, String phone, String address, String remarksTxt) {
        // Checks name, phone and address in that order and stops at the first empty one with its
        // own toast; no request is sent then, and the popup stays open.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(context, "联系人不能为空");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, "手机号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtil.show(context, "收货地址不能为空");
            return;
        }
        // Every field goes out as a request header; remarks are optional and are sent only when
        // not empty.
        BaseRequest baseRequest = new GroupAddressRequest();
        baseRequest.addHeader("groupId", groupId);
        baseRequest.addHeader("childId", itemBean.getChildId());
        baseRequest.addHeader("address", address);
        baseRequest.addHeader("name", name);
        baseRequest.addHeader("mobile", phone);
        if (!TextUtils.isEmpty(remarksTxt)) {
            baseRequest.addHeader("remarks", remarksTxt);
        }
        // The request handle is added to disposables, like every other request in this class.
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                ToastUtil.show(context, "提交成功");
                if (popupDialog != null) {
                    popupDialog.dismiss();
                }
                // After a successful claim the rankings are refreshed, which also reloads the
                // posts from cursor 0.
                loadAwardedList(true);
            }

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // On failure only the server message is shown, and the dialog stays open with the
                // values already entered.
                ToastUtil.show(context, errorMessage);
            }
        }));
    }

    /**
     * 获取排行榜
     *
     * @param isRefresh 是否刷新
     */
    public final void loadAwardedList(final boolean isRefresh) {
        BaseRequest baseRequest = new GroupRewardRequest();
        baseRequest.addHeader("groupId", groupId);
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<AwardedListBean>() {
            @Override
            public void onSuccess(AwardedListBean result) {
                // Each ranking widget is shown only when its list is non-empty, and each gets its
                // own fixed second argument to setRankList.
                List<RankBean> rankList = result.getMedia();
                if (rankList == null || rankList.size() == 0) {
                    headerWidget.getAwardedTestimonialsWidget().setVisibility(View.GONE);
                } else {
                    headerWidget.getAwardedTestimonialsWidget().setVisibility(View.VISIBLE);
                    headerWidget.getAwardedTestimonialsWidget().setRankList(rankList, 3);
                }
                rankList = result.getMyChild();
                if (rankList == null || rankList.size() == 0) {
                    headerWidget.getHobbyRankListWidget().setVisibility(View.GONE);
                } else {
                    headerWidget.getHobbyRankListWidget().setVisibility(View.VISIBLE);
                    headerWidget.getHobbyRankListWidget().setRankList(rankList, 2);
                }
                rankList = result.getRank();
                if (rankList == null || rankList.size() == 0) {
                    headerWidget.getAwardedListWidget().setVisibility(View.GONE);
                } else {
                    headerWidget.getAwardedListWidget().setVisibility(View.VISIBLE);
                    headerWidget.getAwardedListWidget().setRankList(rankList, 1);
                }
                // Posts load only after the header is filled, so the empty-state checks in
                // loadGroupNews see the final ranking visibility.
                loadGroupNews(isRefresh);
            }

            @Override
            public void onFailure(int code, final String errorMessage) {
                // A failed rankings request hides every ranking widget but still loads posts; with
                // all three hidden, a later post failure shows the full-page empty or error state.
                contentContainer.setVisibility(View.GONE);
                headerWidget.getAwardedListWidget().setVisibility(View.GONE);
                headerWidget.getHobbyRankListWidget().setVisibility(View.GONE);
                headerWidget.getAwardedTestimonialsWidget().setVisibility(View.GONE);
                loadGroupNews(isRefresh);
            }

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }


    /**
     * 加载群动态
     *
     * @param isRefresh 是否刷新
     */
    public final void loadGroupNews(final boolean isRefresh) {
        // A refresh restarts paging at cursor 0; load-more keeps the cursor from the last page.
        if (isRefresh) {
            cursor = 0;
        }
        BaseRequest baseRequest = new RewardMomentRequest(isVisible());
        baseRequest.addHeader("groupId", groupId);
        baseRequest.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<ResponseDataBean<GroupNewsBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<GroupNewsBean> result) {
                // The load-more footer is decided before this page is added, so getItemCount still
                // counts the earlier rows. It shows only when the server reports no further pages
                // and more than 4 items (the header counted) were already present.
                adapter.setShowNoMore(!result.isHasMore() && adapter.getItemCount() > 4);
                adapter.setHasMore(result.isHasMore());
                adapter.addAllItems(result.getList());
                // 更新适配器的状态
                adapter.notifyDataSetChanged();
                // 记录光标
                cursor = result.getCursor();
                // 没有数据时隐藏列表 (the header counts: the rankings stay shown with no post)
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart(int requestCode) {
                // Starting a load hides the content container and any inline empty message left by
                // an earlier failure.
                contentContainer.setVisibility(View.GONE);
                headerWidget.getEmptyContentWidget().setVisibility(View.GONE);
                // Only a refresh clears the list; load-more calls keep the rows already shown.
                if (isRefresh) {
                    adapter.clearItems();
                }
                // listener is optional; when set, it is told at request start, before any data
                // arrives.
                if (listener != null) {
                    listener.onDataLoaded();
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, final String errorMessage) {
                // On failure with more than 4 rows present, the footer switches to the no-more
                // state.
                if (adapter.getItemCount() > 4) {
                    adapter.setShowNoMore(true);
                }
                // With no ranking widget visible the page would be blank, so the list is hidden
                // and a full-page state is shown instead.
                if (headerWidget.getAwardedListWidget().getVisibility() != View.VISIBLE
                        && headerWidget.getHobbyRankListWidget().getVisibility() != View.VISIBLE
                        && headerWidget.getAwardedTestimonialsWidget().getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                    // A 404, or a non-zero network type from NetworkUtils, shows the empty state;
                    // otherwise the network-error view offers a retry.
                    if (code == 404 || NetworkUtils.getNetworkType(context) != 0) {
                        showEmpty();
                    } else {
                        // The retry repeats the same kind of load with the same refresh flag, so
                        // its cursor handling is unchanged.
                        showNetworkError(v -> retry(isRefresh, v));
                    }
                } else {
                    // With a ranking visible the header stays in place, and the server message
                    // appears inside it only when the adapter reports no data rows.
                    if (adapter.getDataCount() == 0) {
                        headerWidget.getEmptyContentWidget().setVisibility(View.VISIBLE);
                        headerWidget.getEmptyContentWidget().setText(errorMessage);
                    }
                    adapter.notifyDataSetChanged();
                }


            }

            private void retry(boolean isRefresh, View v) {
                loadGroupNews(isRefresh);
            }
        }));
    }

    /**
     * 显示填写奖励信息的视图
     *
     * @param contentView 父视图
     * @param itemBean    奖品信息
     */
    public final void showPrizeInfoPopup(View contentView, final RankBean itemBean) {
        // Looks up the popup's views, so the inflated layout must provide all of these ids.
        LinearLayout contentLayout = contentView.findViewById(R.id.pop_ll);
        TextView goodsNameTv = contentView.findViewById(R.id.tv_rewarded_goods_name);
        final EditText nameEdit = contentView.findViewById(R.id.edit_name);
        final EditText phoneEdit = contentView.findViewById(R.id.edit_phone);
        final EditText addressEdit = contentView.findViewById(R.id.edit_address);
        final EditText remarksEdit = contentView.findViewById(R.id.edit_remarks);
        Button commitBtn = contentView.findViewById(R.id.btn_commit_info);

        // 计算出适配后的尺寸
        int width = DeviceUtils.getDisplayMetrics(context).widthPixels * DensityUtils.dpToPxInt(context, 337) / DensityUtils.dpToPxInt(context, 375);
        // Height uses 539/667 the same way; e.g. 1920 px with converted values 1078 and 1334 gives
        // 1920 * 1078 / 1334 = 1551.
        int height = DeviceUtils.getDisplayMetrics(context).heightPixels * DensityUtils.dpToPxInt(context, 539) / DensityUtils.dpToPxInt(context, 667);
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        contentLayout.setLayoutParams(layoutParams);
        // 设置奖品名称
        goodsNameTv.setText(String.format("您的奖品为：%s", itemBean.getRewardName()));

        // 点击事件
        // 取消
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupDialog is assigned right after this method returns, so it is set by the
                // time this button can be clicked.
                popupDialog.dismiss();
            }
        });
        // 提交
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields at click time, so whatever has been typed so far is what gets
                // validated and sent.
                submitPrizeInfo(itemBean, nameEdit.getText().toString(), phoneEdit.getText().toString(), addressEdit.getText().toString(), remarksEdit.getText().toString());
            }
        });
    }


    /**
     * 加载群动态
     */
    private void loadMoreGroupNews() {
        // Passing false keeps the cursor and the current rows, so the next page is appended.
        loadGroupNews(false);
    }

}
