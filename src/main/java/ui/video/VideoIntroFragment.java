/*
 * Shows the details panel beside a video player: author, follow state, description, like and
 * favourite counts, the episodes of the video's collection and a list of recommended videos. It is
 * driven by a NewVideoViewModel taken from the hosting activity: when the current-video LiveData
 * changes, showVideo stores the video in currentVideo and starts the collection, detail and
 * recommendation requests. Their results fill two adapters and are published back to the same view
 * model as lists, page index and next video. User actions such as like, favourite and follow go
 * through HttpTool and update currentVideo and the matching view only on success. Setup must run
 * in order: prepareView finds the views, bindEvents builds the view model and adapters, and
 * bindData attaches listeners and observers that use both.
 */
package ui.video;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.ui.video.NewVideoViewModel;
import com.ixrorel.promise.view.NumberTextView;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import app.request.CollectionContentRequest;
import app.request.RecommendContentRequest;

import app.share.ReportShareDialog;

import androidx.annotation.NonNull;

import app.adapter.CollectionEpisodeAdapter;
import app.adapter.VideoRecommendAdapter;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import app.comment.UnDigRequest;
import app.comment.DigRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.dimen.TimeUtils;

import app.account.UnfollowRequest;
import app.account.FollowRequest;

import app.http2.ResponseCallback;

import app.params.BaseRequest;

import app.span.VerticalDrawableSpan;

import app.span.TextBadgeDrawable;

import app.recycler.StartSpacingDecoration;
import app.recycler.EdgeSpacingDecoration;

import app.dimen.DensityUtils;

import app.response.ResponseDataBean;

import app.event.NameFlagHolder;

import app.store.AppStore;

import app.json.GsonProvider;

import app.http.ContentInfoRequest;

import app.http2.HttpTool;

import app.display.NumberFormatter;

import org.greenrobot.eventbus.EventBus;

import user.UserManager;

import toast.ToastUtil;

import app.http2.SchedulerTransformer;
import app.dimen.CollectionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Acts as the single click listener for every clickable view and dispatches on view id in onClick.
 */
public class VideoIntroFragment extends BaseFragment implements View.OnClickListener {

    /**
     * AppStore key set to true whenever the user taps either auto-play button, recording that the
     * setting was changed by hand.
     */
    public static final String AUTO_PLAY_BY_USER_KEY = "HOR_AUTO_PLAY_BY_USER";

    /**
     * AppStore key for the auto-play setting; every read here passes true as the default, so
     * auto-play counts as on until it is first turned off.
     */
    public static final String AUTO_PLAY_KEY = "HOR_AUTO_PLAY";

    /**
     * Video whose details are shown. It is set by showVideo and then replaced by the parsed
     * response in loadDetail, and every request method reads its ids from it.
     */
    public UniversityFeedVideoBean currentVideo;
    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView descriptionView;
    public SubmitButton followButton;

    public TextView descView;
    public TextView playTimeView;
    public NumberTextView likeView;
    public NumberTextView collectionView;
    public NumberTextView shareView;
    public ConstraintLayout collectionLayout;
    /**
     * Both auto-play buttons show the same stored flag and are always updated together; the second
     * one is visible only for videos outside a collection.
     */
    public Button autoPlayButton1;
    public Button autoPlayButton2;

    /**
     * Obtained from the activity scope, so any other owner using the same activity gets this
     * instance; it stays null if the fragment had no activity in bindEvents.
     */
    public NewVideoViewModel viewModel;


    // collection 合集
    public NestedScrollView scrollLayout;
    public RecyclerView collectionRecycler;
    public Button moreButton;
    // collection end

    public RecyclerView recommendRecycler;

    public VideoRecommendAdapter recommendAdapter;
    public CollectionEpisodeAdapter collectionAdapter;

    public EmptyContentWidget emptyView;
    public TextView tagView;

    /**
     * Position of currentVideo in the collection list, found by loadCollection; playNext plays the
     * item at currentIndex + 1.
     */
    public int currentIndex;

    /**
     * Subscription of the background index search in loadCollection; it is disposed at the start
     * of each new collection load so an older search cannot overwrite currentIndex.
     */
    public Disposable disposable;

    /**
     * Gate for scroll-triggered collection paging: the scroll listener clears it before requesting
     * a page, and onStart of the collection callback sets it back to true.
     */
    public boolean autoLoading = true;
    /**
     * Time the fragment was created; toggleLike sends the elapsed milliseconds as viewTime, e.g.
     * created at 1000 and liked at 6000 gives "5000".
     */
    public final long startTime = System.currentTimeMillis();


    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_video_intr;
    }

    /**
     * Empty on purpose: content arrives through the current-video LiveData observed in bindData,
     * not through a load here.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onLoadResult(boolean success) {

    }

    /**
     * bindEvents and bindData dereference these fields, so the lookups here have to be done before
     * either of them runs.
     */
    @Override
    public void prepareView(@NonNull View view) {
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        descriptionView = view.findViewById(R.id.tv_description);
        followButton = view.findViewById(R.id.btn_follow);
        descView = view.findViewById(R.id.tv_desc);
        playTimeView = view.findViewById(R.id.tv_play_time);
        likeView = view.findViewById(R.id.tv_like);
        collectionView = view.findViewById(R.id.tv_collection);
        shareView = view.findViewById(R.id.tv_share);
        collectionLayout = view.findViewById(R.id.collection_layout);
        autoPlayButton1 = view.findViewById(R.id.btn_auto_play1);
        autoPlayButton2 = view.findViewById(R.id.btn_auto_play2);

        scrollLayout = view.findViewById(R.id.scroll_layout);

        collectionRecycler = view.findViewById(R.id.recycler_view_collection);
        moreButton = view.findViewById(R.id.btn_more);

        recommendRecycler = view.findViewById(R.id.recycler_view_recomm);
        tagView = view.findViewById(R.id.tv_tag);

        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public void bindEvents(@NonNull View view) {

        // Without an attached activity no view model is created, and bindData then has no view
        // model to observe.
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity())
                    .get(NewVideoViewModel.class);
        }
        // Recommendations scroll vertically with 16 dp values for both decorations.
        recommendAdapter = new VideoRecommendAdapter();
        recommendRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recommendRecycler.setAdapter(recommendAdapter);
        recommendRecycler.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 16)));
        recommendRecycler.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 16), DensityUtils.dpToPxInt(context, 16)));


        // Collection episodes scroll horizontally, with 10 dp passed to the start decoration and
        // 16 dp to each edge.
        collectionAdapter = new CollectionEpisodeAdapter();
        collectionRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        collectionRecycler.setAdapter(collectionAdapter);
        collectionRecycler.addItemDecoration(new StartSpacingDecoration(RecyclerView.HORIZONTAL, DensityUtils.dpToPxInt(context, 10)));
        collectionRecycler.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.HORIZONTAL, DensityUtils.dpToPxInt(context, 16), DensityUtils.dpToPxInt(context, 16)));

        // Both buttons start from the stored flag, which defaults to true when nothing has been
        // saved yet.
        autoPlayButton1.setSelected(AppStore.getInstance().getBoolean(AUTO_PLAY_KEY, true));
        autoPlayButton2.setSelected(AppStore.getInstance().getBoolean(AUTO_PLAY_KEY, true));

        // collectionTag is static, so the badge is built once with the first context's density and
        // reused by later instances; its bounds are 36 by 22 dp.
        if (collectionTag == null) {
            collectionTag = new TextBadgeDrawable("合集", 0xFFFF9331, DensityUtils.dpToPx(context, 12), 0x1AFF9331);
            collectionTag.setBounds(new Rect(0, 0, DensityUtils.dpToPxInt(context, 36), DensityUtils.dpToPxInt(context, 22)));
        }

    }

    @Override
    public void bindData(@NonNull View view) {

        avatarView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        likeView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        autoPlayButton1.setOnClickListener(this);
        autoPlayButton2.setOnClickListener(this);
        moreButton.setOnClickListener(this);


        // Each new current video triggers showVideo; the total-count LiveData is used here as an
        // event channel rather than a count.
        viewModel.getCurrentVideo().observe(getViewLifecycleOwner(), this::showVideo);
        viewModel.getTotalCount().observe(getViewLifecycleOwner(), this::handleNavigationEvent);

        // Item clicks in either list only change the view model's current video, which then comes
        // back through showVideo.
        recommendAdapter.setOnItemClickListener(recommendRecycler, this::onRecommendItemClick);
        collectionAdapter.setOnItemClickListener(collectionRecycler, this::onCollectionItemClick);

        // Pages the collection while scrolling: moving toward the start loads earlier episodes,
        // any other scroll loads later ones, and autoLoading allows one request at a time.
        collectionRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 启动自动加载
                final LinearLayoutManager layoutManager = (LinearLayoutManager) collectionRecycler.getLayoutManager();
                // dx below zero means scrolling toward the first item; once the first fully
                // visible position is under 5, the first item's collection number becomes the
                // cursor with direction 2.
                if (dx < 0) {
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() < 5) {
                        if (autoLoading) {
                            autoLoading = false;

                            if (collectionAdapter.getItem(0) != null) {
                                loadCollection(false, 2, collectionAdapter.getItem(0).getCollectionNumber());
                            }
                        }
                    }
                } else {
                    // With 20 items the threshold is 14, so a first fully visible position of 15
                    // or more requests the next page after the last item's collection number with
                    // direction 1.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() > collectionAdapter.getItemCount() - 6) {
                        if (autoLoading) {
                            autoLoading = false;

                            if (collectionAdapter.getItem(collectionAdapter.getItemCount() - 1) != null) {
                                loadCollection(false, 1, collectionAdapter.getItem(collectionAdapter.getItemCount() - 1).getCollectionNumber());
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        // No click does anything until a video with a user is bound. Every branch below reads
        // currentVideo.getAuthor().
        if (currentVideo == null || currentVideo.getAuthor() == null) return;

        switch (v.getId()) {
            case R.id.tv_share:
                showShareDialog();
                break;
            case R.id.iv_avatar:
                // 查看用户信息
                final Intent intent = new Intent(getContext(), AdultActivity.class);
                intent.putExtra("userId", currentVideo.getAuthor().getDisplayId());
                startActivity(intent);
                break;
            case R.id.btn_follow:
                // isHasFlow true means the author is already followed, matching the button text
                // chosen in updateFollowState.
                if (currentVideo.getAuthor().isHasFlow()) {
                    unfollow();
                } else {
                    follow();
                }
                break;
            case R.id.tv_like:

                // like
                toggleLike();

                break;
            case R.id.tv_collection:
                // dig
                toggleCollect();


                break;
            case R.id.btn_auto_play1:
            case R.id.btn_auto_play2:

                AppStore.getInstance().putBoolean(AUTO_PLAY_BY_USER_KEY, true);

                // Flips the stored auto-play flag and mirrors the new value onto both buttons so
                // they never disagree.
                if (AppStore.getInstance().getBoolean(AUTO_PLAY_KEY, true)) {
                    AppStore.getInstance().putBoolean(AUTO_PLAY_KEY, false);
                    autoPlayButton2.setSelected(false);
                    autoPlayButton1.setSelected(false);
                } else {
                    AppStore.getInstance().putBoolean(AUTO_PLAY_KEY, true);
                    autoPlayButton2.setSelected(true);
                    autoPlayButton1.setSelected(true);
                }

                break;
            case R.id.btn_more:
                // Posts 3 to the shared total-count LiveData; this fragment's own
                // handleNavigationEvent ignores 3, so only other observers can react to it.
                viewModel.getTotalCount().setValue(3);
                break;
        }

    }

    /**
     * Runs for every current-video change. It always scrolls the panel back to the top, and a null
     * video leaves currentVideo and all lists as they were.
     */
    private void showVideo(UniversityFeedVideoBean videoBean) {

        // 顶部
        scrollLayout.scrollTo(0, 0);

        if (videoBean != null) {
            currentVideo = videoBean;

            // 拉取合集
            if (videoBean.getCollectionId() > 0) {
                autoPlayButton2.setVisibility(View.GONE);
                collectionLayout.setVisibility(View.VISIBLE);
                // Initial load: isInit clears the episode list in onStart, direction 0 and the
                // video's own collection number as cursor.
                loadCollection(true, 0, currentVideo.getCollectionNumber());
            } else {
                autoPlayButton2.setVisibility(View.VISIBLE);
                collectionLayout.setVisibility(View.GONE);
            }

            loadDetail();
            loadRecommend();
        }
    }


    /**
     * Reacts to events posted on the total-count LiveData: 1 opens the share dialog, 2 plays the
     * next video, other values do nothing.
     */
    private void handleNavigationEvent(Integer index) {
        switch (index) {
            case 1:
                showShareDialog();
                break;
            case 2:
                playNext();
                break;
        }
    }

    /**
     * Only recommendations that carry videos are made current; any exception from the lookup, such
     * as a bad position, is caught and printed instead of crashing.
     */
    private void onRecommendItemClick(final int id, final View view, final int position) {
        try {
            final UniversityFeedVideoBean videoBean = recommendAdapter.getItem(position);
            if (!CollectionUtils.isEmpty(videoBean.getVideos())) {
                viewModel.getCurrentVideo().setValue(videoBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Collection items are checked for null and for an empty video list before becoming the
     * current video.
     */
    private void onCollectionItemClick(final int id, final View view, final int position) {
        final UniversityFeedVideoBean videoBean = collectionAdapter.getItem(position);
        if (videoBean != null && !CollectionUtils.isEmpty(videoBean.getVideos())) {
            viewModel.getCurrentVideo().setValue(videoBean);
        }
    }

    /**
     * Sends a favourite or unfavourite request chosen by the current favourite flag. The button
     * stays disabled until the callback's onStart re-enables it, which blocks repeated taps while
     * the call is starting.
     */
    public final void toggleCollect() {

        collectionView.setEnabled(false);

        BaseRequest request;
        if (currentVideo.isHasFavorite()) {
            request = new UnDigRequest(isVisible(), "70007");
        } else {
            request = new DigRequest(isVisible(), "70007");
        }
        // ext is the JSON of this map: with a current child it holds childId, otherwise Gson
        // writes an empty object "{}".
        final HashMap<String, Object> hashMap = new HashMap<>();
        if (UserManager.getInstance().getCurrentChild() != null) {
            hashMap.put("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }

        request.addParam("ext", GsonProvider.createGson().toJson(hashMap));
        request.addParam("toUserId", currentVideo.getAuthor().getDisplayId());
        request.addParam("contentId", currentVideo.getContentId());

        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String body) {

                        // Count and selection use the flag before it is flipped, and the flag is
                        // flipped last. Example: not favourited with count 7 becomes text "8",
                        // selected true and flag true.
                        if (currentVideo.isHasFavorite()) {
                            collectionView.setText(String.valueOf(currentVideo.getFavouriteCount() - 1));
                            currentVideo.setFavouriteCount(currentVideo.getFavouriteCount() - 1);
                        } else {
                            collectionView.setText(String.valueOf(currentVideo.getFavouriteCount() + 1));
                            currentVideo.setFavouriteCount(currentVideo.getFavouriteCount() + 1);
                        }
                        collectionView.setSelected(!currentVideo.isHasFavorite());
                        currentVideo.setHasFavorite(!currentVideo.isHasFavorite());
                    }

                    @Override
                    public void onStart(int responseCode) {
                        collectionView.setEnabled(true);
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onFailure(int responseCode, String message) {
                        // On failure only a toast is shown; count, flag and selection stay as they
                        // were.
                        ToastUtil.show(getContext(), message);
                    }
                }
        ));
    }

    /**
     * Liking sends viewTime and the child ext; unliking sends only the author and content ids. The
     * button is disabled until onStart re-enables it.
     */
    public final void toggleLike() {
        likeView.setEnabled(false);

        BaseRequest baseRequest;
        if (!currentVideo.isHasEnjoy()) {

            baseRequest = new DigRequest(getContext(), "70006");
            baseRequest.addParam("viewTime", String.valueOf(System.currentTimeMillis() - startTime));
            final HashMap<String, Object> hashMap = new HashMap<>();
            if (UserManager.getInstance().getCurrentChild() != null) {
                hashMap.put("childId", UserManager.getInstance().getCurrentChild().getChildId());
            }
            baseRequest.addParam("ext", GsonProvider.createGson().toJson(hashMap));
        } else {
            baseRequest = new UnDigRequest(getContext(), "70006");
        }

        baseRequest.addParam("toUserId", currentVideo.getAuthor().getDisplayId());
        baseRequest.addParam("contentId", currentVideo.getContentId());

        disposables.add(HttpTool.requestWithCallback(
                baseRequest,
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String body) {
                        // Selection and count are derived from the old like flag before it is
                        // flipped. Example: liked with 10 likes gives selected false, count 9,
                        // flag false, and the text is the compact-formatted 9.
                        likeView.setSelected(!currentVideo.isHasEnjoy());
                        currentVideo.setDigCount(currentVideo.isHasEnjoy() ? (currentVideo.getDigCount() - 1) : (currentVideo.getDigCount() + 1));
                        currentVideo.setHasEnjoy(!currentVideo.isHasEnjoy());
                        likeView.setText(NumberFormatter.formatCompact(currentVideo.getDigCount()));
                    }

                    @Override
                    public void onStart(int responseCode) {
                        likeView.setEnabled(true);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int responseCode, String message) {
                        ToastUtil.show(getContext(), message);
                    }
                }
        ));
    }

    /**
     * Marks the button selected before the request and undoes that on failure. On success it
     * stores the new follow flag, refreshes the button and posts a NameFlagHolder event with the
     * author id and true.
     */
    public void follow() {
        followButton.setSelected(true);
        followButton.startLoading();
        BaseRequest baseRequest = new FollowRequest(true);
        baseRequest.addParam("displayFollowId", currentVideo.getAuthor().getDisplayId());
        disposables.add(
                HttpTool.requestWithCallback(
                        baseRequest,
                        new ResponseCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean body) {
                                currentVideo.getAuthor().setHasFlow(true);
                                updateFollowState();

                                EventBus.getDefault().post(new NameFlagHolder(currentVideo.getAuthor().getDisplayId(), true));
                            }

                            @Override
                            public void onStart(int responseCode) {
                                followButton.stopLoading();
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFailure(int responseCode, String message) {
                                followButton.setSelected(false);
                            }
                        }
                )
        );

    }

    /**
     * Unlike follow, the button is not changed before the request, so a failure leaves it showing
     * the old state; success clears the flag and posts the event with false.
     */
    public void unfollow() {
        followButton.startLoading();
        BaseRequest baseRequest = new UnfollowRequest(true);
        baseRequest.addParam("displayFollowId", currentVideo.getAuthor().getDisplayId());
        disposables.add(
                HttpTool.requestWithCallback(
                        baseRequest,
                        new ResponseCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean body) {
                                currentVideo.getAuthor().setHasFlow(false);
                                updateFollowState();

                                EventBus.getDefault().post(new NameFlagHolder(currentVideo.getAuthor().getDisplayId(), false));

                            }

                            @Override
                            public void onStart(int responseCode) {
                                followButton.stopLoading();
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFailure(int responseCode, String message) {
                            }
                        }
                )
        );
    }

    /**
     * Requests one page of the current video's collection. direction is 0 for the initial load, 1
     * for later episodes and 2 for earlier ones, and cursor is a collection number at the edge of
     * the loaded range.
     */
    public final void loadCollection(final boolean isInit, final int direction, final int cursor) {

        BaseRequest baseRequest = new CollectionContentRequest(true);
        baseRequest.addParam("collectionId", String.valueOf(currentVideo.getCollectionId()));
        baseRequest.addParam("isDown", String.valueOf(direction));
        baseRequest.addParam("cursor", String.valueOf(cursor));
        // Stops a still-running index search from an earlier load so its result cannot overwrite
        // currentIndex after this one.
        if (disposable != null) {
            disposable.dispose();
        }
        disposables.add(HttpTool.requestWithCallback(
                baseRequest,
                new ResponseCallback<ResponseDataBean<UniversityFeedVideoBean>>() {
                    @Override
                    public void onSuccess(ResponseDataBean<UniversityFeedVideoBean> body) {
                        collectionAdapter.setSourceTag(currentVideo.getContentId());
                        collectionLayout.setVisibility(View.VISIBLE);

                        // direction 2 loads earlier items, which go in front of the current ones
                        if (direction == 2) {
                            // Earlier episodes go before the loaded ones: loaded [5, 6, 7] plus
                            // page [2, 3, 4] gives [2, 3, 4, 5, 6, 7].
                            final ArrayList<UniversityFeedVideoBean> list = new ArrayList<>();
                            list.addAll(body.getList());
                            list.addAll(collectionAdapter.getItems());
                            collectionAdapter.clearItems();
                            collectionAdapter.addAllItems(list);
                        } else {
                            collectionAdapter.addAllItems(body.getList());
                        }
                        collectionAdapter.notifyDataSetChanged();
                        // The label shows the collection's total count from the response, not the
                        // number of loaded items.
                        moreButton.setText(String.format(Locale.CHINA, "%d个视频", body.getTotal()));

                        // The search runs on a copy so the background thread never reads the
                        // adapter's list while later loads change it.
                        final ArrayList<UniversityFeedVideoBean> snapshot = new ArrayList<>();
                        snapshot.addAll(collectionAdapter.getItems());
                        // Finds on a background thread the first index whose content id equals the
                        // current video's, falling back to 0 when it is absent. Example: ids [a,
                        // b, c] with current b gives 1.
                        disposable = ((Observable<ArrayList<UniversityFeedVideoBean>>) SchedulerTransformer.subscribeOnBackground(Observable.just(snapshot)))
                                .map(items -> {
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items
                                                .get(i)
                                                .getContentId()
                                                .equals(currentVideo.getContentId())
                                        ) {
                                            return i;
                                        }
                                    }
                                    return 0;
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        index -> {
                                            currentIndex = index;

                                            // Only the initial load scrolls to the current episode
                                            // and publishes the list and page index to the view
                                            // model; paging loads just update currentIndex.
                                            if (isInit) {
                                                collectionRecycler.scrollToPosition(index);
                                                final ArrayList<UniversityFeedVideoBean> list = new ArrayList<>();
                                                list.addAll(collectionAdapter.getItems());
                                                viewModel.getVideoList().setValue(list);
                                                viewModel.getPage().setValue(index);
                                            }

                                        },
                                        Throwable::printStackTrace
                                );
                    }

                    @Override
                    public void onStart(int responseCode) {
                        // Re-arms scroll paging for the next threshold crossing.
                        autoLoading = true;

                        // Clearing here on initial loads keeps episodes of a previous collection
                        // from mixing with the new page.
                        if (isInit) {
                            collectionAdapter.clearItems();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int responseCode, String message) {
                        // The row is hidden only when nothing is loaded, so a failed page request
                        // keeps episodes already shown.
                        if (collectionAdapter.getItemCount() == 0) {
                            collectionLayout.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    /**
     * Replaces the recommendation list for the current video and publishes a copy to the view
     * model; on failure it shows the empty view, clears the list and publishes null.
     */
    public final void loadRecommend() {

        BaseRequest baseRequest = new RecommendContentRequest(true);
        baseRequest.addParam("contentId", currentVideo.getContentId());
        baseRequest.addParam("fromType", "2");
        disposables.add(HttpTool.requestWithCallback(
                baseRequest,
                new ResponseCallback<ResponseDataBean<UniversityFeedVideoBean>>() {
                    @Override
                    public void onSuccess(ResponseDataBean<UniversityFeedVideoBean> body) {
                        recommendAdapter.clearItems();
                        recommendAdapter.addAllItems(body.getList());
                        recommendAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);

                        final ArrayList<UniversityFeedVideoBean> list = new ArrayList<>();
                        list.addAll(recommendAdapter.getItems());
                        viewModel.getMoreVideoList().setValue(list);
                    }

                    @Override
                    public void onStart(int responseCode) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int responseCode, String message) {
                        emptyView.setVisibility(View.VISIBLE);
                        recommendAdapter.clearItems();
                        recommendAdapter.notifyDataSetChanged();

                        viewModel.getMoreVideoList().setValue(null);
                    }
                }
        ));
    }

    /**
     * Inside a collection it plays the episode after currentIndex, and any exception from that
     * lookup, such as running past the last episode, is caught and printed. Otherwise it plays the
     * first recommendation if there is one.
     */
    public final void playNext() {

        if (currentVideo.getCollectionId() > 0 && collectionAdapter.getItemCount() > 0) {
            // 合集
            try {
                viewModel.getCurrentVideo().setValue(collectionAdapter.getItem(currentIndex + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 推荐列表
            if (recommendAdapter.getItemCount() > 0) {
                viewModel.getCurrentVideo().setValue(recommendAdapter.getItem(0));
            }
        }
    }

    /**
     * Selection and text both come from the author's follow flag, so the button always matches
     * what follow and unfollow stored.
     */
    public final void updateFollowState() {
        followButton.setSelected(currentVideo.getAuthor().isHasFlow());
        if (currentVideo.getAuthor().isHasFlow()) {
            followButton.setText("已关注");

        } else {
            followButton.setText("关注");

        }
    }

    /**
     * Fetches the full record for the current video and replaces currentVideo with the parsed
     * response. It then binds the views, publishes the record as the next video and shows the
     * collection name, or hides the collection row when the video is outside one.
     */
    public final void loadDetail() {

        BaseRequest baseRequest = new ContentInfoRequest(true);
        baseRequest.addParam("contentId", currentVideo.getContentId());
        disposables.add(HttpTool.requestWithCallback(
                baseRequest,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject body) {

                        currentVideo = GsonProvider.createGson().fromJson(
                                body,
                                UniversityFeedVideoBean.class
                        );

                        bindVideo(currentVideo);
                        viewModel.getNextVideo().setValue(currentVideo);

                        if (currentVideo.getCollectionId() > 0) {
                            // The text starts with two spaces: the badge span covers only index 0,
                            // so the first space is drawn as the badge and the second separates it
                            // from the name.
                            final SpannableString msp = new SpannableString("  " + currentVideo.getCollectionName());
                            // The collection name is also published to the view model's
                            // error-message LiveData.
                            viewModel.getErrorMessage().setValue(currentVideo.getCollectionName());
                            if (collectionTag != null) {
                                msp.setSpan(
                                        new VerticalDrawableSpan(
                                                collectionTag,
                                                DensityUtils.dpToPx(context, 6)
                                        ),
                                        0,
                                        1,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                            }
                            tagView.setText(msp);
                        } else {
                            collectionLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onStart(int responseCode) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int responseCode, String message) {
                    }
                }
        ));
    }

    /**
     * Shared by all instances and built in bindEvents; loadDetail applies the badge only when it
     * exists.
     */
    public static Drawable collectionTag;

    /**
     * Writes the video's author, follow state, texts and counts into the views. Without an author
     * it returns at once and leaves everything from the previous video on screen.
     */
    public final void bindVideo(UniversityFeedVideoBean videoBean) {

        if (videoBean.getAuthor() == null) {
            return;
        }


        if (videoBean.getAuthor().getAvatar() != null) {
            avatarView.setImageURI(videoBean.getAuthor().getAvatar().getUrl());
        }

        if (videoBean.getAuthor().getAuthorInfo() != null) {
            nameView.setText(videoBean.getAuthor().getAuthorInfo().getName());
        }

        followButton.setSelected(videoBean.getAuthor().isHasFlow());

        if (videoBean.getAuthor().isHasFlow()) {
            followButton.setText("已关注");

        } else {
            followButton.setText("关注");

        }

        // A publish time of 0 or less leaves the previous relative-time text in place.
        if (videoBean.getPublishTime() > 0) {
            descriptionView.setText(TimeUtils.formatRelativeTime(videoBean.getPublishTime()));
        }
        descView.setText(videoBean.getAbstracts());

        likeView.setSelected(videoBean.isHasEnjoy());
        likeView.setText(String.valueOf(videoBean.getDigCount()));

        collectionView.setSelected(videoBean.isHasFavorite());
        collectionView.setText(String.valueOf(videoBean.getFavouriteCount()));

        // The play count is compact-formatted, while the like and favourite counts set here are
        // plain numbers.
        playTimeView.setText(String.format(Locale.CHINA, "%s次观看", NumberFormatter.formatCompact(videoBean.getPlayCount())));
    }

    /**
     * Opens the bottom-sheet share dialog with the current video's share info.
     */
    public final void showShareDialog() {
        new ReportShareDialog(context, R.style.DialogBottom, currentVideo.getShareInfo(), "11").show();
    }

}
