/*
 * Shows a paged feed of group news for the group id taken from the arguments, and adds teacher
 * reviews to rows as they arrive. loadComments drives paging. A first load resets the shared
 * cursor to 0, each success appends a page and stores the server's next cursor, and loadNextPage
 * continues from that cursor. bindData registers a callback with the TeacherReviewList singleton,
 * which prepends each review to its row and refreshes that row on the main thread; onDestroy
 * unregisters it. Row taps go to the matching open* methods.
 */
package app.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.adapter.GroupNewsAdapter;
import app.bean.ContentDraft;
import app.common.RequestCallback;
import app.common.TeacherReviewList;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.group.request.GroupEssenceMomentRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.response.ResponseDataBean;
import app.viewmodel.HobbyViewModel;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.group.TeacherReviewsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;

public class HobbyCommentFragment extends HobbyListFragment {

    /**
     * The paging cursor is sent as the "cursor" header. A value of 0 requests the first page, and
     * each successful response replaces it with the next one.
     */
    public long cursor = 0;

    /**
     * Kept so that onDestroy can remove exactly the instance that bindData registered.
     */
    public RequestCallback<TeacherReviewsBean> reviewsCallback;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hobby_detail_essence;
    }

    /**
     * Besides the parent's views, this also looks up contentContainer. Each load's onStart hides
     * and empties that container if it is showing.
     */
    @Override
    public void prepareView(@NonNull View view) {
        super.prepareView(view);
        // multiple_content_widget_layout
        contentContainer = view.findViewById(R.id.multiple_content_widget_layout);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        super.bindEvents(view);
        // Both spacing values are given in dp and converted to pixels, so they scale with screen
        // density.
        recyclerView.addItemDecoration(
                new EdgeSpacingDecoration(1
                        , DensityUtils.dpToPxInt(context, 15)
                        , DensityUtils.dpToPxInt(context, 30)));
    }

    @Override
    public void onDestroy() {
        // Without this removal, the singleton keeps calling a callback that touches this
        // fragment's adapter after destruction.
        TeacherReviewList.getInstance().removeListener(reviewsCallback);
        super.onDestroy();
    }

    @Override
    public void bindData(@NonNull View view) {
        TeacherReviewList.getInstance().addListener(reviewsCallback = new RequestCallback<TeacherReviewsBean>() {
            @Override
            public void onSubscribe(Disposable disposable, ContentDraft contentDraft) {

            }

            @Override
            public void onProgress(ContentDraft contentDraft, float progress) {

            }

            @Override
            public void onSuccess(ContentDraft contentDraft, TeacherReviewsBean responseData) {
                if (responseData == null) {
                    return;
                }
                // The draft's count serves as the adapter row. An index outside the current items
                // drops the review silently.
                int position = contentDraft.getCount();
                if (!CollectionUtils.isValidIndex(position, adapter.getItems())) {
                    return;
                }
                // A row without a review list first gets an empty one, so the add never hits null.
                // Each new review goes to index 0, which keeps the newest first.
                if (adapter.getItems().get(position).getTeacherCommentList() == null) {
                    adapter.getItems().get(position).setTeacherCommentList(new ArrayList<>());
                }
                adapter.getItems().get(position).getTeacherCommentList().add(0, responseData);

                // The row refresh is posted to the main thread, because RecyclerView adapter
                // notifications must run there. The non-null payload lets the adapter rebind the
                // row partially.
                disposables.add(io.reactivex.rxjava3.core.Observable.just(position)
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::notifyRowChanged, Throwable::printStackTrace));

            }

            private void notifyRowChanged(Integer rowPosition) throws Throwable {
                adapter.notifyItemChanged(rowPosition, true);
            }

            @Override
            public void onError(ContentDraft contentDraft, Throwable throwable) {

            }
        });

        // The view model comes from the activity's provider, so the user role follows the hobby
        // held at activity scope. The step is skipped when no activity is attached.
        if (getActivity() != null) {
            new ViewModelProvider(getActivity())
                    .get(HobbyViewModel.class)
                    .getHobby()
                    .observe(this, this::showHobbyVideos);
        }

        // The adapter's load-more request continues from the stored cursor instead of restarting.
        adapter.setOnLoadMoreListener(this::loadNextPage);
        adapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onMediaClick(int position, View imageView, int firstImageWidth, int lastImageWidth) {
                openMediaDetails(position, imageView, firstImageWidth, lastImageWidth);
            }

            @Override
            public void onCommentClick(int position, @Nullable CommentBean commentBean) {
                openCommentSubmit(position, commentBean);
            }

            @Override
            public void onVideoClick(int position, View videoView, int imageWidth) {
                openVideos(position, videoView, imageWidth);
            }

            @Override
            public void onImageClick(int position, View imageView, int imageCount) {
                openImages(position, imageView, imageCount);
            }

            @Override
            public void onTeacherReviewClick(int position, int imageCount) {
                openTeacherReviews(position, imageCount);
            }

            @Override
            public void onNewsClick(int position) {
                openNewsDetail(position);
            }
        });
    }

    /**
     * A reload always restarts from the first page.
     */
    @Override
    public void reload() {
        loadComments(true);
    }

    private void showHobbyVideos(HobbyBean bean) {
        adapter.setUserRole(bean.getUserRole());
    }

    /**
     * Whatever the result, a load result triggers a fresh first-page load.
     */
    @Override
    public void onLoadResult(boolean isSuccess) {
        loadComments(true);
    }

    /**
     * Stores the id and the creator flag under ARG_ID and ARG_OWNER. IdentifiedFragment.onCreate
     * reads them back into id and owner.
     */
    public static HobbyCommentFragment newInstance(String id, boolean isCreator) {
        HobbyCommentFragment fragment = new HobbyCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ID, id);
        bundle.putBoolean(ARG_OWNER, isCreator);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17 needs RESULT_OK and data. Its "position" extra, or -1 when none was sent,
        // goes to addComment together with the parcelable "content".
        if (requestCode == 17
                && resultCode == Activity.RESULT_OK
                && data != null) {
            int position = data.getIntExtra("position", -1);
            addComment(position, position, data.getParcelableExtra("content"));
        } else if (requestCode == 18 && data != null) {
            int position = data.getIntExtra("position", -1);
            if (position < 0) {
                return;
            }
            onNewsResult(position, position, resultCode, data);
        }
    }

    private void loadNextPage() {
        loadComments(false);
    }

    /**
     * A first load resets the cursor. It shows the loading state only when the list is empty, so a
     * populated list keeps its rows visible until they are replaced.
     */
    public final void loadComments(boolean isFirst) {
        if (isFirst) {
            cursor = 0;
        }
        if (isFirst && adapter.getDataCount() == 0) {
            showLoading();
        }
        BaseRequest request = new GroupEssenceMomentRequest(isVisible());
        request.addHeader("groupId", id);
        request.addHeader("cursor", String.valueOf(cursor));

        DialogCallback<ResponseDataBean<GroupNewsBean>> baseCallback = new DialogCallback<ResponseDataBean<GroupNewsBean>>(isFirst) {
            @Override
            public void onStart(int count) {
                // The host hears about each request as it starts, not when the data arrives.
                if (listener != null) {
                    listener.onDataLoaded();
                }
                // When isCancelable() is true, the old rows are cleared here, so the incoming page
                // replaces the list instead of extending it.
                if (isCancelable()) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                if (contentContainer.getVisibility() == View.VISIBLE) {
                    contentContainer.setVisibility(View.GONE);
                    contentContainer.removeAllViews();
                }
                if (adapter.getDataCount() > 0) {
                    adapter.notifyItemChanged(0, true);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<GroupNewsBean> responseData) {
                // The no-more footer needs both the last page and more than 4 rows, counted before
                // this page is added. For example, 5 existing rows with hasMore false show the
                // footer, while 3 rows do not.
                adapter.setShowNoMore(!responseData.isHasMore() && adapter.getDataCount() > 4);
                adapter.setHasMore(responseData.isHasMore());
                // The inserted range starts at the old count. With 10 rows and 5 new items, rows
                // 10 to 14 are announced.
                int position = adapter.getDataCount();
                adapter.addAllItems(responseData.getList());
                adapter.notifyItemRangeInserted(position, responseData.getList().size());
                // The cursor changes only on success, so a failed next-page request is retried
                // from the same cursor.
                cursor = responseData.getCursor();
            }

            @Override
            public void onFailure(int code, String msg) {
                // More than 4 rows turns on the footer. An empty list shows the empty state for
                // 404, and for any other code it shows a network error whose retry reloads the
                // first page.
                if (adapter.getDataCount() > 4) {
                    adapter.setShowNoMore(true);
                }
                if (adapter.getDataCount() == 0) {
                    if (code == 404) {
                        showEmpty();
                    } else {
                        showNetworkError(view -> retryLoad(view));
                    }
                }
            }

            private void retryLoad(View view) {
                loadComments(true);
            }
        };

        // The request's disposable joins the same disposables that hold the review refreshes.
        disposables.add(HttpTool.requestWithCallback(request, baseCallback));
    }

}
