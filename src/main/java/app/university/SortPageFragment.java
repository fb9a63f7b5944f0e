/*
 * The fragment is built through newInstance or withSort, which store the channel bean under
 * SORT_KEY. loadData reads that bean back and builds the adapter with whatever player setPlayer
 * gave it. Pages come from loadPage: onLoadResult restarts at cursor 0, the adapter's load-more
 * continues from the stored cursor, and each success replaces that cursor with the server's.
 * Playback starts through play(), which runs when the page becomes visible and after a reset load,
 * and it stops for any video row that leaves the list.
 */
package app.university;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.NewVideoDetailActivity;
import com.ixrorel.promise.activities.UniversityDetailActivity;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.beans.university.UniversitySortBean;
import com.ixrorel.promise.library.media.OnePlayer;

import app.course.player.UniversityFeedAdapter;
import app.fragment.BaseFragment;
import app.http.ContentListRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.response.ResponseDataBean;
import app.university.adapter.VideoPlayerViewHolder;

/**
 * One channel page of the Classroom tab: the channel's contents (/cms/app/contentList), paged by
 * cursor, with the tab's shared player handed to the video rows.
 */
public class SortPageFragment extends BaseFragment {

    public static final String SORT_KEY = "sort";

    public static SortPageFragment newInstance(UniversitySortBean sortBean) {
        return withSort(new SortPageFragment(), sortBean);
    }

    /**
     * This method is generic so that SpecialSortPageFragment.create can reuse the argument set-up
     * and still get its own type back.
     */
    static <F extends SortPageFragment> F withSort(F fragment, UniversitySortBean sortBean) {
        Bundle args = new Bundle();
        args.putParcelable(SORT_KEY, sortBean);
        fragment.setArguments(args);
        return fragment;
    }

    public UniversitySortBean sortBean;
    public OnePlayer player;
    public RecyclerView recyclerView;
    public UniversityFeedAdapter adapter;
    /**
     * The paging position is sent as the "cursor" header; 0 asks for the first page, and each
     * successful response overwrites it.
     */
    public long cursor;

    public void setPlayer(OnePlayer player) {
        // The player is only stored here; the adapter takes it in loadData, so a player set after
        // loadData never reaches the adapter.
        this.player = player;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sort_page;
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            sortBean = getArguments().getParcelable(SORT_KEY);
        }
        adapter = new UniversityFeedAdapter(false);
        adapter.setPlayer(player);
    }

    @Override
    public void prepareView(@NonNull View root) {
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    @Override
    public void bindEvents(@NonNull View root) {
        // This needs recyclerView from prepareView and adapter from loadData; if either is still
        // null here, the call throws.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // A video row scrolled out of the list lets go of the player; its widget then hands the video to the
        // Classroom tab's bottom player (BottomPlayEvent).
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof VideoPlayerViewHolder) {
                    ((VideoPlayerViewHolder) holder).playerWidget.releasePlayback();
                }
            }
        });
    }

    @Override
    public void bindData(@NonNull View root) {
        adapter.setLoadMoreListener(() -> loadPage(false));
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    @Override
    public void onLoadResult(boolean success) {
        // The success flag is ignored, so every load result triggers a fresh first page.
        loadPage(true);
    }

    /**
     * A page the pager brings on screen plays its visible video row.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            play();
        }
    }

    /**
     * Plays the first video row lying wholly on screen, only while this page is the one shown; a page without one
     * leaves the player as is.
     */
    public void play() {
        // recyclerView stays null until prepareView, and the pager may set the visible hint before
        // that.
        if (recyclerView == null || !getUserVisibleHint()) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            // Wholly on screen means inside the list's own bounds: with a list 1000 high, a row at
            // top -20 is skipped, and a row spanning 300 to 800 plays.
            if (holder instanceof VideoPlayerViewHolder
                    && child.getTop() >= 0 && child.getBottom() <= recyclerView.getHeight()) {
                ((VideoPlayerViewHolder) holder).playerWidget.startPlayback(false);
                return;
            }
        }
    }

    public final void loadPage(boolean reset) {
        // If the arguments hold no channel bean, nothing is requested and the list stays empty.
        if (sortBean == null) {
            return;
        }
        if (reset) {
            cursor = 0;
        }
        ContentListRequest request = new ContentListRequest(true);
        request.addHeader("channelId", sortBean.getChannelId());
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<UniversityFeedBean>>() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(ResponseDataBean<UniversityFeedBean> page) {
                // The cursor is taken from every successful page, reset or not, so the next
                // load-more continues after that page.
                cursor = page.getCursor();
                if (reset) {
                    adapter.clearItems();
                }
                // A page without a list still moves the cursor and refreshes the adapter.
                if (page.getList() != null) {
                    adapter.addAllItems(page.getList());
                }
                adapter.setNoMore(page.isHasMore());
                adapter.notifyDataSetChanged();
                if (reset) {
                    // This is posted to the list's queue rather than called inline, so play scans
                    // the rows only after this callback has returned.
                    recyclerView.post(SortPageFragment.this::play);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
            }
        }));
    }

    private void onItemClick(int type, View itemView, int position) {
        UniversityFeedBean bean = adapter.getItem(position);
        // A null item ends the click without opening anything.
        if (bean == null) {
            return;
        }
        // Type 6 rows open the video detail with the payload cast to UniversityFeedVideoBean;
        // every other type sends the feed bean and its payload, cast to Parcelable, to
        // UniversityDetailActivity.
        if (bean.getType() == 6) {
            NewVideoDetailActivity.startFromFragment(this, (UniversityFeedVideoBean) bean.getPayload(), itemView, position, -1);
        } else {
            Intent intent = new Intent(context, UniversityDetailActivity.class);
            intent.putExtra("feed_bean", bean);
            intent.putExtra("content_bean", (Parcelable) bean.getPayload());
            startActivity(intent);
        }
    }
}
